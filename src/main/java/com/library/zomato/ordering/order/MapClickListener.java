/*
 * Opens the pickup restaurant's coordinates in any installed app that handles geo URIs.
 */
package com.library.zomato.ordering.order;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The restaurant's map on the pickup page: opens the location in a maps app.
 */
class MapClickListener implements View.OnClickListener {

    final PickupDetailsFragment fragment;

    MapClickListener(PickupDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // For example, latitude 12.9 and longitude 77.6 give geo:12.9,77.6?q=12.9,77.6, which
        // centres on that point and pins it.
        String position = fragment.latitude + "," + fragment.longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position));
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
