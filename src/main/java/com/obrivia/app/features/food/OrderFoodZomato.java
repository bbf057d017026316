/*
 * A fragment that starts the ordering SDK's online ordering flow the first time it becomes visible
 * with its view created. It uses coordinates read from PreferenceUtils. The visibility hint and
 * onStart cooperate through isViewShown, so whichever of the two runs second triggers fetchData.
 */
package com.obrivia.app.features.food;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.OrderSDKConfig;
import com.obrivia.app.R;
import com.obrivia.app.utils.PreferenceUtils;

public class OrderFoodZomato extends Fragment {

    private Activity activity;
    private Context mContext;
    /**
     * Set by setUserVisibleHint(true) when no view exists yet, and checked in onStart to start the
     * fetch that was skipped there.
     */
    private boolean isViewShown = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context is what fetchData passes to OrderSDK, so fetchData must not run
        // before attach.
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_order_food_zomato, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Covers the case where the hint became true before the view existed. A fragment already
        // marked visible still fetches here once its view is started.
        if (!isViewShown && getUserVisibleHint()) {
            isViewShown = true;
            fetchData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every true hint with a view present calls fetchData again; isViewShown is not consulted
        // on this path.
        if (isVisibleToUser) {
            if (this.getView() != null) {
                isViewShown = true;
                fetchData();
            } else {
                isViewShown = false;
            }
        }
    }

    public void fetchData() {
        // The stored string is parsed, so a non-numeric value makes this throw
        // NumberFormatException.
        double Lat = Double.parseDouble(PreferenceUtils.getDummyLat("0.0"));
        Double Lon = Double.valueOf(PreferenceUtils.getDummyLon("0.0"));
        // Coordinates and the location-search setting are applied before startOnlineOrdering, so
        // the flow starts with these values already set.
        OrderSDK.setCoordinates(Lat, Lon);
        OrderSDKConfig.allowLocationSearch(true);
        OrderSDK.startOnlineOrdering(mContext);
    }

}
