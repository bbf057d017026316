/*
 * Opens the cab screen: starts MqttConnectionManagerService, copies the drop coordinates and
 * COMING_FROM flag from the launching intent into arguments for a new FragmentCabs, and puts that
 * fragment in content_holder.
 */
package com.obrivia.app.features.cabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.obrivia.app.R;
import com.obrivia.app.mqtt.MqttConnectionManagerService;

public class CabActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cab);
        startService(new Intent(this, MqttConnectionManagerService.class));

        Bundle bundle = new Bundle();
        // Missing coordinates default to 0.0, so the fragment always receives both keys.
        bundle.putDouble("dropLat", getIntent().getDoubleExtra("dropLat", 0.0));
        bundle.putDouble("dropLng", getIntent().getDoubleExtra("dropLng", 0.0));

        // The COMING_FROM key is added only when the intent extra is true.
        if (getIntent().getBooleanExtra("COMING_FROM", false)) {
            bundle.putBoolean("COMING_FROM", true);
        }

        FragmentCabs mIntroFragment = new FragmentCabs();
        mIntroFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_holder, mIntroFragment);
        // This commit does not throw if the activity state has already been saved, but the
        // transaction can then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
