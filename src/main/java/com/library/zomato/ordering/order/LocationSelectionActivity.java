/*
 * Activity that creates the locality picker fragment once, passes it a copy of the launch extras,
 * and lets that fragment handle the back button first.
 */
package com.library.zomato.ordering.order;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.library.zomato.ordering.R;

/**
 * Hosts the locality picker (LocationSelectionFragment). It ends with result 101 (an address,
 * in "addressSelectedBundle") or 102 (a delivery area), set by the fragment.
 */
public class LocationSelectionActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_layout);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // The extras are copied into a new bundle, so the fragment's arguments are separate
            // from the intent's. With no extras, the fragment gets an empty bundle.
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            LocationSelectionFragment fragment = new LocationSelectionFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "LocationSelectionFragment").commit();
        }
    }

    @Override
    public void onBackPressed() {
        android.app.Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
        // Only a fragment of the shared base type is asked. If it returns true, it has consumed
        // back and the activity stays open.
        if (fragment instanceof ZomatoFragment && ((ZomatoFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
