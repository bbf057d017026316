/*
 * Shows the third onboarding page by inflating fragment_onboarding_three.
 */
package com.obrivia.app.features.onBoarding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrivia.app.R;

/**
 * The third page of the onboarding pager. Its layout's root carries the tag "2", by which
 * OnboardingActivity's page transformer moves this page's background layers.
 */
public class FragmentThree extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view itself. Passing container
        // still gives the root its layout parameters.
        return inflater.inflate(R.layout.fragment_onboarding_three, container, false);
    }
}
