/*
 * Array adapter over cab name strings, using the layout resource id given; its count is the
 * superclass count, the size of the list.
 */
package com.obrivia.app.features.cabs;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

class HintAdapter extends ArrayAdapter<String> {
    public HintAdapter(Context context, ArrayList<String> cabs, int textViewResourceId) {
        super(context, textViewResourceId, cabs);
    }
    @Override
    public int getCount() {
        return super.getCount();
    }
}
