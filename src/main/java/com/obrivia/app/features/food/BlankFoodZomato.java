/*
 * A fragment whose whole content is an empty FrameLayout.
 */
package com.obrivia.app.features.food;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An empty page. The tab hosts show it for a tab whose work happens elsewhere (Order Online
 * starts the ordering screens from the tab itself) and for a tab title they do not know.
 */
public class BlankFoodZomato extends Fragment {

    /**
     * Public no-argument constructor, which the framework needs in order to re-create the fragment
     * after a configuration change or process death.
     */
    public BlankFoodZomato() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No layout is inflated. Each view creation returns a new empty FrameLayout built with the
        // inflater's context.
        return new FrameLayout(inflater.getContext());
    }
}
