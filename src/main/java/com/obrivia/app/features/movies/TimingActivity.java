/*
 * Hosts FragmentTimingsTab: it starts MqttConnectionManagerService, reads the movie id extra, and
 * places a new FragmentTimingsTab carrying that id into content_holder.
 */
package com.obrivia.app.features.movies;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.obrivia.app.R;
import com.obrivia.app.mqtt.MqttConnectionManagerService;

public class TimingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing);

        // starting mqtt connection
        startService(new Intent(TimingActivity.this,MqttConnectionManagerService.class));

        // fetching data sent
        String movieID = getIntent().getStringExtra("BOOKMYSHOW_MOVIE_ID");
        // A null or empty movie id asks the activity to finish.
        if (movieID == null || movieID.equals(""))finish();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // FragmentTimingsTab reads the id under this same key in its onCreate.
        bundle.putString("BOOKMYSHOW_MOVIE_ID", movieID);
        FragmentTimingsTab fragmentTimingsTabList = new FragmentTimingsTab();
        fragmentTimingsTabList.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_holder, fragmentTimingsTabList);
        // commitAllowingStateLoss skips the saved-state check that commit makes, so it does not
        // throw if the activity's state was already saved.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
