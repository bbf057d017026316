/*
 * Starts the MQTT connection service, then reads drop-off coordinates from the launching intent.
 * If both are non-zero, it shows a FragmentCabs in the content holder and passes the same
 * coordinates on as fragment arguments. Otherwise it shows a toast and closes.
 */
package com.obrivia.app.features.food;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.obrivia.app.R;
import com.obrivia.app.features.cabs.FragmentCabs;
import com.obrivia.app.mqtt.MqttConnectionManagerService;

public class BookRideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing);
        // The service is started before the coordinate check, so it keeps running even when the
        // activity then closes straight away.
        Intent i = new Intent(BookRideActivity.this, MqttConnectionManagerService.class);
        startService(i);
        double dropLat = getIntent().getDoubleExtra("dropLat", 0);
        double dropLng = getIntent().getDoubleExtra("dropLng", 0);
        // getDoubleExtra returns the 0 default when an extra is absent. Either coordinate equal to
        // exactly 0, missing or real, ends the activity before any fragment is added.
        if(dropLat == 0 || dropLng == 0)
        {
            Toast.makeText(this, getString(R.string.restaurant_location_unavailable), Toast.LENGTH_SHORT).show();
            finish();
            return;
        };
        Bundle args = new Bundle();
        args.putDouble("dropLat", dropLat);
        args.putDouble("dropLng", dropLng);
        FragmentCabs fragmentCabs = new FragmentCabs();
        fragmentCabs.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_holder, fragmentCabs);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
