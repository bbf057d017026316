/*
 * Shows the pickup restaurant's name, address and a static map image, and moves on to payment
 * details. onActivityCreated measures the screen, builds the image loader and reads name, address
 * and coordinates from the arguments. populateViews then fills the views and decides whether a map
 * is shown. proceed, run from the proceed button's listener or after a successful
 * phone-verification result, replaces this fragment with PaymentDetailsFragment and passes on the
 * same arguments bundle.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.imaging.ImageLoader;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.Analytics;

public class PickupDetailsFragment extends ZomatoFragment {

    Bundle arguments;
    Activity activity;
    int displayWidth;
    View rootView;
    /**
     * Set only in onDestroy, so other code can tell the fragment is finished.
     */
    boolean destroyed = false;

    SharedPreferences prefs;
    private int mapPadding;
    private String restaurantName;
    private String restaurantAddress;
    double latitude;
    double longitude;
    private ImageLoader mapLoader;
    private OrderSDK orderSdk;
    LayoutInflater inflater;

    /**
     * Request code that onActivityResult expects for a phone-verification result.
     */
    int phoneVerificationRequestCode = 300;

    public PickupDetailsFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
        this.inflater = inflater;

        // Inflated with a null parent, so the layout params are set by hand on the next line.
        View mainView = inflater.inflate(R.layout.ordering_pickup_details, null);
        mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return mainView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        this.rootView = this.getView();

        WindowManager wm = this.activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        this.displayWidth = display.getWidth();
        // One fortieth of the screen width, e.g. 1080 / 40 = 27 px.
        this.mapPadding = this.displayWidth / 40;

        this.prefs = AppPreferences.getPreferences();
        this.orderSdk = OrderSDK.getInstance();

        this.mapLoader = new ImageLoader(orderSdk, null, activity);

        configureActionBar();

        this.arguments = this.getArguments();
        // Each value is read only when its key is present, so a missing latitude or longitude
        // stays 0.0. Without arguments the views are never filled.
        if (this.arguments != null) {
            if (this.arguments.containsKey("res_name")) {
                this.restaurantName = this.arguments.getString("res_name");
            }

            if (this.arguments.containsKey("res_address")) {
                this.restaurantAddress = this.arguments.getString("res_address");
            }

            if (this.arguments.containsKey("res_latitude")) {
                this.latitude = this.arguments.getDouble("res_latitude");
            }

            if (this.arguments.containsKey("res_longitude")) {
                this.longitude = this.arguments.getDouble("res_longitude");
            }

            this.populateViews();
        }

    }

    private void populateViews() {
        TextView restaurantTextview = (TextView) this.rootView.findViewById(R.id.restaurant_name);
        restaurantTextview.setText(this.restaurantName);

        TextView restaurantAddressView = (TextView) this.rootView.findViewById(R.id.restaurant_address);
        restaurantAddressView.setText(this.restaurantAddress);

        TextView actionButtonText = (TextView) rootView.findViewById(R.id.proceedTextView);
        actionButtonText.setText(getString(R.string.proceed_for_payment));

        final RelativeLayout actionButton = (RelativeLayout) this.rootView.findViewById(R.id.proceed_button);
        actionButton.setOnClickListener(new HideKeyboardAndProceedListener(this));

        RelativeLayout mapContainer = (RelativeLayout) this.rootView.findViewById(R.id.rest_address_map_container);
        // The map appears only when both coordinates are non-zero. If either one is exactly 0.0,
        // the whole map container is hidden.
        if (this.latitude != 0.0D && this.longitude != 0.0D) {
            ImageView mapView = (ImageView) this.rootView.findViewById(R.id.rest_address_map);
            this.loadStaticMap(mapView);
        } else {
            mapContainer.setVisibility(View.GONE);
        }

    }

    private void loadStaticMap(ImageView mapView) {
        // For a 1080 px screen the image is loaded at most 1080 - 54 = 1026 px wide and 1080 * 3 /
        // 10 = 324 px high, while the view and its parent are sized to the full 1080 px width.
        int mapWidth = this.displayWidth - this.displayWidth / 20;
        mapView.getLayoutParams().width = this.displayWidth;
        ((RelativeLayout) mapView.getParent()).getLayoutParams().height = this.displayWidth * 3 / 10;
        ((RelativeLayout) mapView.getParent()).getLayoutParams().width = this.displayWidth;
        // The base address comes from the local.server.url system property, with a fallback
        // default. The same coordinates are used for both the map centre and the marker.
        String mapUrl = System.getProperty("local.server.url", "http://localhost:8765") + "/maps.googleapis.com/maps/api/staticmap?center=" + this.latitude + "," + this.longitude + "&zoom=14&size=320x160&maptype=roadmap&scale=2&markers=icon:http%3A%2F%2Fassets.example%2Fimages%2Fresprite_location%2Fpin_res2x.png|scale:2|" + this.latitude + "," + this.longitude;
        this.loadMap(mapUrl, (Bitmap) null, mapView, "static_map", mapWidth, this.displayWidth * 3 / 10, false);
        ((RelativeLayout) mapView.getParent()).setOnClickListener(new MapClickListener(this));
    }

    /**
     * The call is passed straight to the shared mapLoader; cacheName and manageCache control how
     * the result is cached.
     */
    private void loadMap(String imageUrl, Bitmap defaultImage, ImageView imageView, final String cacheName, int maxWidth, int maxHeight, boolean manageCache) {
        this.mapLoader.loadImage(imageUrl, defaultImage, imageView, cacheName, maxWidth, maxHeight, manageCache);
    }

    /**
     * The payment fragment gets this fragment's own arguments bundle, so the restaurant keys
     * travel on to it. The transaction is put on the back stack, so back returns here.
     */
    final void proceed() {
        Analytics.trackEvent(activity, "O2_CHECKOUT_FLOW", "SelectPayment", "");

        PaymentDetailsFragment paymentDetailsFragment = new PaymentDetailsFragment();
        paymentDetailsFragment.setArguments(this.arguments);

        FragmentManager fragmentManager = this.getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment, paymentDetailsFragment).addToBackStack(null).commit();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Proceeds only for request code 300 with RESULT_OK and a true phone_verification_complete
        // extra. The stored is_phone_verified flag must also be true.
        if (requestCode == phoneVerificationRequestCode &&
                resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null &&
                data.getExtras().containsKey("phone_verification_complete") && data.getExtras().getBoolean("phone_verification_complete", false)) {
            boolean isPhoneVerificationComplete = prefs.getBoolean("is_phone_verified", false);
            if (isPhoneVerificationComplete) {
                proceed();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Logs the back press under the pickup step and returns false, which leaves the press
        // unhandled here.
        Analytics.trackEvent(activity, "O2_CHECKOUT_FLOW", "Back", "Pickup");

        return false;
    }

    @Override
    public boolean onNewArguments(Bundle newArgs) {
        return false;
    }

    private void configureActionBar() {
        // The cast assumes the host is an ActionBarActivity. The custom action bar view is turned
        // off so the plain title set below is shown.
        ActionBarActivity mainActivity = (ActionBarActivity) activity;
        ActionBar actionBar = mainActivity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        ToolbarHelper.setTitle(activity.getResources().getString(R.string.pickup_details), activity);
    }
}
