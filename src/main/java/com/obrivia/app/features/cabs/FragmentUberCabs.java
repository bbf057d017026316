/*
 * Shows nearby Uber products as a horizontal list of selectable rows and drives a booking through
 * UberRequestsPresenter callbacks. Pickup coordinates fetch product availability, which fills the
 * shared recyclerCabsData list and productIds; later fare and ETA callbacks patch those rows by
 * product id or by index. Booking checks the coordinates, runs an OAuth login in a WebView dialog
 * while the stored auth flag is false, then fetches payment methods; estimate results lead to a
 * fare confirmation dialog and a booking request. Once a ride id comes back, start polls the ride
 * status every two seconds until a final status, a null model or an error, using the static
 * isStarted flag. setProgressListener and setmListener must be called before callbacks or clicks
 * arrive, because both listeners are used without null checks.
 */
package com.obrivia.app.features.cabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.RecyclerCabsAdapterData;
import com.obrivia.app.models.cabridebookinguber.BaseFareEstimateModel;
import com.obrivia.app.models.cabridebookinguber.PaymentMethodResponse;
import com.obrivia.app.models.cabridebookinguber.PaymentOptions;
import com.obrivia.app.models.cabridebookinguber.Ride;
import com.obrivia.app.models.cabridebookinguber.RideBookingModel;
import com.obrivia.app.models.cabridebookinguber.RideEstimate;
import com.obrivia.app.models.cabridebookinguber.RideRequestParameters;
import com.obrivia.app.models.cabridebookinguber.UberErrorModel;
import com.obrivia.app.models.cabridebookinguber.UberErrorObject;
import com.obrivia.app.models.cabridebookinguber.UberProductFareList;
import com.obrivia.app.models.cabridebookinguber.UserActivity;
import com.obrivia.app.models.cabridebookinguber.UserActivityPage;
import com.obrivia.app.models.cabs.UberTokenReceivedBody;
import com.obrivia.app.models.cabs.YourRidesData;
import com.obrivia.app.models.rideavailabilityuber.Price;
import com.obrivia.app.models.rideavailabilityuber.UberRideAvailabilityData;
import com.obrivia.app.presenter.UberRequestsPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.uber.sdk.android.core.auth.LoginManager;
import com.uber.sdk.core.auth.AccessToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FragmentUberCabs extends Fragment implements UberRequestsPresenter.UberPaymentRequestMethod, UberRequestsPresenter.UberPresenterAuthSendSuccess,
        UberRequestsPresenter.UberPresenterRequestEstimate, UberRequestsPresenter.UberPresenterRideBookingResponse, UberRequestsPresenter.UberPresenterToUberCabsView {

    private static final String TAG = "FragmentUberCabs";
    /**
     * Authorization request URL, passed through Constants.getLocalPage before it is loaded in both
     * login dialogs.
     */
    private static final String UBER_AUTH_HIT_URL = "https://login.uber.com/oauth/v2/authorize?client_id=YOUR_UBER_CLIENT_ID&response_type=code";

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Replaced on each availability response; callbacks and hideButton reach the current instance
     * through this field.
     */
    UberRecyclerCabsAdapter adapter;

    private AccessToken accessToken1;
    /**
     * Host callbacks that learn whether a row is selected and whether the share panel should show.
     * They are used without a null check, so setmListener must run before any row click.
     */
    private FragmentCabsTab.ToFragmentCabsTabsButtonColor mListener;
    /**
     * Product ids in row order, rebuilt by every adapter constructor, so indexOf on a product id
     * gives the row that fare callbacks update.
     */
    private List<String> productIds;
    /**
     * Holds whichever login dialog was shown last, so the WebView callbacks can dismiss it.
     */
    private AlertDialog mDialogWebViewOla = null;
    //presenter
    UberRequestsPresenter presenter;
    //update UI
    private FragmentCabsTab.ToFragmentCabsTabsProgress progressListener;
    /**
     * Row of the last click; hideButton redraws only this row.
     */
    private int mPosition;
    private boolean isReceiverRegistered = false;
    private LoginManager loginManager;
    View rootView;

    /**
     * Row drawn highlighted, or -1 for none; bindItem greys every other row.
     */
    int selectedPosition = -1;
    /**
     * Set by a row click and not cleared when the row is deselected; requestEstimate refuses to
     * proceed while it is null.
     */
    String selectedProductId = null;
    String selectedDisplayName = null;
    /**
     * Payment method id sent with the booking; only a non-null requestEstimate argument replaces
     * it.
     */
    String selectedPaymentMethodId = null;
    Gson gson = new Gson();

    /**
     * Single list instance shared with the adapters. extractData clears and refills it in place,
     * and the fare and ETA callbacks edit its elements.
     */
    List<RecyclerCabsAdapterData> recyclerCabsData = new ArrayList<>();

    /**
     * Kept between calls: setPickUpDrop keeps old values for null arguments, while startCabBooking
     * overwrites all four, nulls included.
     */
    Double pickupLatitude = null;
    Double pickupLongitude = null;
    Double dropoffLatitude = null;
    Double dropoffLongitude = null;
    /**
     * Static, so every instance of this fragment shares one polling state; start keeps
     * rescheduling while it is true.
     */
    public static boolean isStarted = true;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The presenter is created here, so presenter calls need this to have run first; uberLogin is
     * the one path that creates it when it is missing. The first adapter wraps the still-empty
     * recyclerCabsData list and leaves productIds empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.recycler_cabs, container, false);
        presenter = new UberRequestsPresenter();
        ButterKnife.bind(this, rootView);

        // Rows scroll horizontally.
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(true);
        adapter = new UberRecyclerCabsAdapter(recyclerCabsData);
        mRecyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: ");
    }

    /**
     * Rebuilds recyclerCabsData in place from the availability products and returns that same
     * list. An ETA string is parsed as seconds and integer-divided by 60, so "150" gives 2
     * minutes, and a missing ETA becomes 2. A non-numeric ETA makes Integer.parseInt throw.
     */
    private List<RecyclerCabsAdapterData> extractData(UberRideAvailabilityData uberRideData) {
        recyclerCabsData.clear();
        for (int i = 0; i < uberRideData.getProducts().size(); i++) {
            RecyclerCabsAdapterData recyclerCabsAdapterData = new RecyclerCabsAdapterData();
            if (uberRideData.getProducts().get(i).getExpectedEta() != null) {
                int tempEta = Integer.parseInt(uberRideData.getProducts().get(i).getExpectedEta()) / 60;
                recyclerCabsAdapterData.setEta(tempEta);
            } else {
                recyclerCabsAdapterData.setEta(2);
            }
            // Fare text is the currency code followed directly by the base value, so code USD and
            // base 5 give USD5. Fare callbacks may overwrite it later.
            recyclerCabsAdapterData.setBaseFare(uberRideData.getProducts().get(i).getPriceDetails().getCurrencyCode() + uberRideData.getProducts().get(i).getPriceDetails().getBase());
            recyclerCabsAdapterData.setProductId(uberRideData.getProducts().get(i).getProductId());
            recyclerCabsAdapterData.setApiType("Uber");
            recyclerCabsAdapterData.setDisplayName(uberRideData.getProducts().get(i).getDisplayName());
            recyclerCabsData.add(recyclerCabsAdapterData);
        }
        return recyclerCabsData;
    }

    public void setmListener(FragmentCabsTab.ToFragmentCabsTabsButtonColor mListener) {
        this.mListener = mListener;
    }


    /**
     * Each price is matched to its row through productIds, and prices whose ids are not in the
     * current list are ignored. The whole list is redrawn once at the end.
     */
    @Override
    public void onRideFareDataReceived(ArrayList<Price> faresData) {
        progressListener.setVisibility(View.GONE);
        for (Price data : faresData) {

            int pos = productIds.indexOf(data.getProductId());
            if (pos != -1)
                recyclerCabsData.get(pos).setBaseFare(data.getEstimate());
            }
        Timber.d(">>>> fare set");
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onRideEstimateBaseFareData(BaseFareEstimateModel data) {
        progressListener.setVisibility(View.GONE);
        List<UberProductFareList> list = data.getUberProductFareListList();
        for (UberProductFareList dt : list) {
            int pos = productIds.indexOf(dt.getProductId());
            {
                // A row is overwritten only when its id is known and the base value is present and
                // non-empty, so a missing price keeps the text set by extractData.
                if (pos != -1 && dt.getProductPriceList() != null && dt.getProductPriceList().getBase() != null && !dt.getProductPriceList().getBase().equals(""))
                    recyclerCabsData.get(pos).setBaseFare(String.valueOf(dt.getProductPriceList().getCurrencyCode() + dt.getProductPriceList().getBase()));
            }

        }
        Timber.d(">>>> base fare set");
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * ETAs are updated by position i, not by product id, so this relies on data listing products
     * in the same order as recyclerCabsData. A null ETA leaves the row's value unchanged.
     */
    @Override
    public void onRideEstimateDataReceived(UberRideAvailabilityData data) {
        for (int i = 0; i < data.getProducts().size(); i++) {
            if (data.getProducts().get(i).getExpectedEta() != null) {
                int tempEta = Integer.parseInt(data.getProducts().get(i).getExpectedEta()) / 60;
                recyclerCabsData.get(i).setEta(tempEta);
            }
        }
        progressListener.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRideAvailabilityDataReceived(UberRideAvailabilityData data) {

        // The new adapter also rebuilds productIds from the refilled list. The list instance stays
        // the same and only its contents change.
        adapter = new UberRecyclerCabsAdapter(extractData(data));
        mRecyclerView.setAdapter(adapter);

    }

    /**
     * Null arguments keep the stored coordinate. The request fires only once both stored pickup
     * coordinates exist. It passes the stored fields, so a null argument sends the stored value.
     */
    public void setPickUpDrop(Double pickupLatitude, Double pickupLongitude, Double dropoffLatitude, Double dropoffLongitude) {
        if (pickupLatitude != null) {
            this.pickupLatitude = pickupLatitude;
        }
        if (pickupLongitude != null) {
            this.pickupLongitude = pickupLongitude;
        }
        if (dropoffLatitude != null) {
            this.dropoffLatitude = dropoffLatitude;
        }
        if (dropoffLongitude != null) {
            this.dropoffLongitude = dropoffLongitude;
        }
        if (this.pickupLatitude != null && this.pickupLongitude != null) {
            // Progress is shown here and is hidden later by the fare, base fare and ETA callbacks.
            progressListener.setVisibility(View.VISIBLE);

            // String.valueOf on a null Double yields the text "null", so a drop-off that was never
            // set is sent that way.
            presenter.getUberRideAvailabilityDataFromApi(this, String.valueOf(this.pickupLatitude), String.valueOf(this.pickupLongitude), String.valueOf(this.dropoffLatitude), String.valueOf(this.dropoffLongitude));
        }
    }

    /**
     * Stores all four coordinates, nulls included, then does one of three things: warns the user,
     * opens the login dialog, or, when the auth flag is already true, goes straight to fetching
     * payment methods.
     */
    @SuppressLint("CommitPrefEdits")
    public void startCabBooking(Double pickupLatitude, Double pickupLongitude, Double dropoffLatitude, Double dropoffLongitude) {
        this.pickupLatitude = pickupLatitude;
        this.pickupLongitude = pickupLongitude;
        this.dropoffLatitude = dropoffLatitude;
        this.dropoffLongitude = dropoffLongitude;
        // A drop-off of exactly 0.0 on either axis counts as missing, but a pickup of zero is
        // accepted.
        if (pickupLatitude == null || pickupLongitude == null || dropoffLatitude == null || dropoffLongitude == null || dropoffLatitude == 0.0D || dropoffLongitude == 0.0D) {
            Log.e(TAG, "bookCab: Something is null");
            Toast.makeText(getContext(), getContext().getString(R.string.where_are_we_going_again_enter_location), Toast.LENGTH_SHORT).show();
        } else {
            // Reads the stored auth flag, defaulting to false; onSuccess sets it to true after the
            // token exchange succeeds.
            if (!PreferenceUtils.getPrefKeyAuthUber(false)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle("Uber Login");

                // Reporting itself as a text editor lets the soft keyboard open for the page's
                // input fields inside the dialog.
                WebView wv = new WebView(getContext()) {
                    @Override
                    public boolean onCheckIsTextEditor() {
                        return true;
                    }

                };
                wv.getSettings().setJavaScriptEnabled(true);


                wv.setWebViewClient(new WebViewClient() {

                    @SuppressLint("CommitPrefEdits")
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.e(TAG, "onPageFinished: " + url);
                        // A finished localhost URL is taken as the redirect that carries the
                        // authorization code; any other page is only logged.
                        if (url.contains("http://localhost")) {
                            int index = url.indexOf("code=");
                            // The index now points past the five characters of "code=". The code
                            // sent runs from there to two characters before the URL's end, so
                            // "...code=abcdef" sends "abcd". If "code=" is absent, indexOf gives
                            // -1 and the start becomes 4.
                            index += 5;

                            // send the authorization code from the callback URL
                            presenter.sendUberToken(FragmentUberCabs.this, url.substring(index, url.length() - 2), PreferenceUtils.getCurrentUserId(""));
                            // The dialog closes once the token request is sent; the result arrives
                            // in onSuccess or onUberAuthTokenError.
                            if (mDialogWebViewOla != null)
                                mDialogWebViewOla.dismiss();
                        }
                    }

                    // Any reported load error closes the login dialog and shows a toast, and the
                    // flow stops until the user books again.
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        if (mDialogWebViewOla != null) {
                            mDialogWebViewOla.dismiss();
                        }
                        Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.error_msg_uber));
                    }

                    @Override

                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // The default WebViewClient handling cancels the load, so the page does
                        // not continue after an SSL error.
                        super.onReceivedSslError(view, handler, error);

                        if (mDialogWebViewOla != null) {
                            mDialogWebViewOla.dismiss();
                        }
                        Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.error_msg_uber));

                    }


                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        // An HTTP error status closes the dialog and shows the same toast.
                        super.onReceivedHttpError(view, request, errorResponse);
                        if (mDialogWebViewOla != null) {
                            mDialogWebViewOla.dismiss();
                        }
                        Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.error_msg_uber));
                    }

                });
                alert.setView(wv);
                // show() returns the dialog, which is stored so the WebView callbacks above can
                // dismiss it.
                mDialogWebViewOla = alert.show();

                wv.loadUrl(Constants.getLocalPage(UBER_AUTH_HIT_URL));
            } else {
                // Already authorized, so login is skipped and payment methods are fetched; the
                // answer arrives in onSuccessPaymentRequest.
                presenter.requestPaymentMethod(this);
            }
        }
    }

    /**
     * Repeats the login dialog from startCabBooking without checking the coordinates or the auth
     * flag. onUberAuthTokenError calls it after a failed token exchange, and a new code again goes
     * to sendUberToken.
     */
    public void againUberLogin() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Uber Login");

        WebView wv = new WebView(getContext()) {
            @Override
            public boolean onCheckIsTextEditor() {
                return true;
            }

        };
        wv.getSettings().setJavaScriptEnabled(true);


        wv.setWebViewClient(new WebViewClient() {

            @SuppressLint("CommitPrefEdits")
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "onPageFinished: " + url);
                // Same redirect handling as the first login dialog: the code is cut from just
                // after "code=" to two characters before the end.
                if (url.contains("http://localhost")) {
                    int index = url.indexOf("code=");
                    index += 5;

                    // send the authorization code from the callback URL
                    presenter.sendUberToken(FragmentUberCabs.this, url.substring(index, url.length() - 2), PreferenceUtils.getCurrentUserId(""));
                    if (mDialogWebViewOla != null)
                        mDialogWebViewOla.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (mDialogWebViewOla != null) {
                    mDialogWebViewOla.dismiss();
                }
                Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.error_msg_uber));
            }

            @Override

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);

                if (mDialogWebViewOla != null) {
                    mDialogWebViewOla.dismiss();
                }
                Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.error_msg_uber));

            }


            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (mDialogWebViewOla != null) {
                    mDialogWebViewOla.dismiss();
                }
                Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.error_msg_uber));
            }

        });
        alert.setView(wv);
        mDialogWebViewOla = alert.show();

        wv.loadUrl(Constants.getLocalPage(UBER_AUTH_HIT_URL));
    }


    /**
     * With fromPushNotification, requestId is passed to requestEstimate, which stores it as the
     * payment method id; otherwise ride history is fetched and shown in a child screen.
     */
    public void uberLogin(UberTokenReceivedBody body, boolean fromPushNotification, String requestId) {
        if (fromPushNotification) {
            requestEstimate(requestId);
        } else {
            // Creates the presenter if onCreateView has not done so yet.
            if (presenter == null) {
                presenter = new UberRequestsPresenter();
            }
            presenter.rideHistory(new UberRequestsPresenter.UberPresenterRideHistory() {

                @Override
                public void onSuccessRideHistory(UserActivityPage page) {
                    ArrayList<YourRidesData> data = new ArrayList<>();
                    // Each activity becomes one history row. End address and ride details are left
                    // empty, and money is the currency code, a space and the fare, e.g. USD 12.
                    for (UserActivity up : page.getUserActivities()) {
                        YourRidesData datum = new YourRidesData();
                        datum.setBookingId(up.getRideId());
                        datum.setBookingStatus(up.getStatus());
                        if(up.getStartCity() != null && up.getStartCity().getDisplayName()!= null)
                            datum.setStartAddress(up.getStartCity().getDisplayName());
                        datum.setMoney(up.getCurrencyCode() + " " + up.getFare());
                        datum.setEndAddress("");
                        datum.setTime("" + up.getStartTime());
                        datum.setRideDetails("");
                        data.add(datum);

                    }
                    // The history screen is added to R.id.fragment_cab_frame through this
                    // fragment's child manager and put on the back stack. commitAllowingStateLoss
                    // avoids an exception if state was already saved.
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
                    FragmentUberRideHistory fragment = new FragmentUberRideHistory();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("history", data);
                    fragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.fragment_cab_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                }

                @Override
                public void onErrorRideHistory() {

                }
            });
        }
    }

    /**
     * Needs a selected product and all four coordinates, because unboxing a null coordinate below
     * throws. The result goes to onSuccessRequestEstimate or onErrorRequestEstimate.
     */
    void requestEstimate(String dataAccessToken) {
        // A null argument keeps the payment method id chosen earlier.
        if (dataAccessToken != null) {
            selectedPaymentMethodId = dataAccessToken;
        }
        // No row has been clicked yet, so progress is hidden and the user is asked to pick a cab.
        if (selectedProductId == null) {
            progressListener.setVisibility(View.GONE);
            Toast.makeText(getContext(), getString(R.string.select_the_cab_first), Toast.LENGTH_SHORT).show();
        } else {
            progressListener.setVisibility(View.VISIBLE);


            // Seat count 0 is sent with the product. Coordinates are narrowed to float, which
            // keeps about seven significant digits.
            RideRequestParameters rrp = new RideRequestParameters.Builder()
                    .setProductId(selectedProductId)
                    .setSeatCount(0)
                    .setPickupCoordinates(new BigDecimal(pickupLatitude).floatValue(), new BigDecimal(pickupLongitude).floatValue())
                    .setDropoffCoordinates(new BigDecimal(dropoffLatitude).floatValue(), new BigDecimal(dropoffLongitude).floatValue())
                    .build();

            presenter.requestRideEstimate(this, rrp);
        }
    }

    /**
     * Runs one polling step two seconds after the call, on a Handler bound to the calling thread's
     * Looper. While isStarted stays true, each step requests the current status, and a successful
     * reply calls start again with the new model. Checks therefore repeat every two seconds until
     * a final status, a null model or an error.
     */
    private void start(final RideBookingModel rideBookingModel) {
        /**
         * Checks the ride status after a two second delay. Statuses "accepted", "arriving" and "in_progress"
         * open the booked ride screen; "no_drivers_available", "completed" and "rider_canceled" stop with a
         * message; otherwise the current ride status is requested again.
         */
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Status names are compared ignoring case, so enum constants match these lowercase
                // strings whatever their case.
                if (rideBookingModel.getRide() != null && rideBookingModel.getRide().getStatus() != null
                        && (rideBookingModel.getRide().getStatus().name().equalsIgnoreCase("accepted")
                        || rideBookingModel.getRide().getStatus().name().equalsIgnoreCase("arriving")
                        || rideBookingModel.getRide().getStatus().name().equalsIgnoreCase("in_progress"))) {
                    progressListener.setVisibility(View.GONE);
                    // Clearing the flag ends polling after this step.
                    isStarted = false;
                    if (getActivity() != null) {
                        // The screen switch is posted to the UI thread and skipped when the
                        // fragment no longer has an activity.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new SingletonCleverTap("Cab Booked", "UBER");
                                // The ride JSON and ride id are saved to preferences before the
                                // booked-ride screen opens.
                                PreferenceUtils.setUberCabDetails(new Gson().toJson(rideBookingModel.getRide(), Ride.class));
                                PreferenceUtils.setUberRequestId(rideBookingModel.getRide().getRideId());
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
                                RideBookedFragment fragment = new RideBookedFragment();
                                if (rideBookingModel.getRide() != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("bookingData", rideBookingModel.getRide());
                                    bundle.putString("from", "uber_tag");
                                    fragment.setArguments(bundle);
                                }
                                // The booked-ride screen is added to R.id.frame_action through the
                                // activity's fragment manager, not this fragment's child manager.
                                ft.add(R.id.frame_action, fragment);
                                ft.addToBackStack(null);
                                ft.commitAllowingStateLoss();
                            }
                        });
                    }
                } else if (rideBookingModel.getRide() != null && rideBookingModel.getRide().getStatus() != null
                        && rideBookingModel.getRide().getStatus().name().equalsIgnoreCase("no_drivers_available")) {
                    isStarted = false;
                    Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.oops_all_drivers_are_busy_af));
                    progressListener.setVisibility(View.GONE);
                } else if (rideBookingModel.getRide() != null && rideBookingModel.getRide().getStatus() != null
                        && (rideBookingModel.getRide().getStatus().name().equalsIgnoreCase("completed") || rideBookingModel.getRide().getStatus().name().equalsIgnoreCase("rider_canceled"))) {
                    isStarted = false;

                    switch (rideBookingModel.getRide().getStatus().name()) {
                        case "completed":
                            Utility.showToast(getContext(), "Ride already completed.");
                            break;
                        case "rider_canceled":
                            Utility.showToast(getContext(), "Current ride has been cancelled.");
                            break;
                    }

                    progressListener.setVisibility(View.GONE);
                }

                /**
                 * Keep polling the current ride status while no final state has been reached
                 */
                if (isStarted) {
                    // Reached only while no branch above has cleared isStarted, that is, for any
                    // other status, a null ride or a null status.
                    presenter.currentRideStatus(new UberRequestsPresenter.UberPresenterCurrentRideStatus() {
                        @Override
                        public void onSuccessCurrentRide(RideBookingModel rideBookingModel) {
                            if (rideBookingModel != null) {
                                start(rideBookingModel);
                            } else {
                                // A null model ends polling and hides progress.
                                isStarted = false;
                                progressListener.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onErrorCurrentRide() {
                            // On error, the id of the ride last seen is saved to preferences
                            // before polling stops.
                            if (rideBookingModel.getRide() != null)
                                PreferenceUtils.setUberRequestId(rideBookingModel.getRide().getRideId());
                            isStarted = false;
                            progressListener.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, 2000L);
    }

    /**
     * Passes button to both host callbacks, resets selectedPosition to -1 and redraws only the
     * last-clicked row, which bindItem then greys.
     */
    public void hideButton(boolean button) {
        mListener.isAnyGotSelected(button);
        mListener.showSharePanel(button);
        selectedPosition = -1;
        adapter.notifyItemChanged(mPosition);
    }

    /**
     * The token exchange succeeded, so the auth flag is stored, letting later bookings skip the
     * login dialog, and payment methods are requested.
     */
    @Override
    public void onSuccess(UberTokenReceivedBody body) {
        progressListener.setVisibility(View.VISIBLE);
        PreferenceUtils.setPrefKeyAuthUber(true);
        presenter.requestPaymentMethod(FragmentUberCabs.this);
    }

    /**
     * Reopens the login dialog and shows a retry message.
     */
    @Override
    public void onUberAuthTokenError() {
        progressListener.setVisibility(View.GONE);
        againUberLogin();
        Utility.showToast(MainApplication.mContext, getString(R.string.teleportation_needs_more_trying));
    }

    // uses the cash payment method if available, otherwise opens the Uber app
    @Override
    public void onSuccessPaymentRequest(final PaymentMethodResponse uberPaymentModel) {
        // A null response, an empty list or no cash entry hides progress and opens the Uber app.
        // On the cash path progress stays visible for DialogUberPayment, which receives this
        // fragment and the progress listener.
        if (uberPaymentModel != null) {
            if (uberPaymentModel.getPaymentMethods() != null && uberPaymentModel.getPaymentMethods().size() > 0) {
                String paymentMethodID = getPaymentMethodId(uberPaymentModel.getPaymentMethods());
                if (!paymentMethodID.equals("")) {
                    if (getActivity() != null) {
                        PaymentOptions paymentOptions = new PaymentOptions();
                        paymentOptions.setType("Cash");
                        paymentOptions.setPaymentMethodId(paymentMethodID);
                        // The activity is checked again so no dialog is built on a finishing
                        // activity.
                        if (getActivity() != null && !getActivity().isFinishing())
                            new DialogUberPayment(getActivity(), paymentOptions, this, progressListener);
                    }
                } else {
                    progressListener.setVisibility(View.GONE);
                    openUberSdk();
                }
            } else {
                progressListener.setVisibility(View.GONE);
                openUberSdk();
            }
        } else {
            progressListener.setVisibility(View.GONE);
            openUberSdk();
        }
    }

    /**
     * Does nothing when detached. getPackageInfo throws NameNotFoundException when the Uber app is
     * not installed, and the user is then sent to its store page instead of the uber: deep link.
     */
    private void openUberSdk() {
        if (getActivity() != null) {
            PackageManager pm = getActivity().getPackageManager();
            try {

                pm.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(
                        "uber://?action=setPickup&pickup=my_location"));
                startActivity(i);

            } catch (PackageManager.NameNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ubercab")));
            }
        }
    }

    //extract the cash payment method id to book a ride, or an empty string if there is none
    private String getPaymentMethodId(ArrayList<PaymentOptions> uberPaymentModel) {
        String paymentMethodId = "";
        // The first entry whose type equals cash, ignoring case, wins, and later cash entries are
        // skipped.
        for (PaymentOptions type : uberPaymentModel) {
            if (type.getType().equalsIgnoreCase("cash")) {
                paymentMethodId = type.getPaymentMethodId();
                break;
            }

        }
        return paymentMethodId;
    }

    @Override
    public void onErrorPaymentRequest() {
        progressListener.setVisibility(View.GONE);
        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.error_msg_uber), Toast.LENGTH_SHORT).show();
    }

    /**
     * A non-empty display fare opens the confirmation dialog with its fare id and the stored
     * payment method id, and progress stays visible. A missing fare shows a toast, and an empty
     * display only hides progress.
     */
    @Override
    public void onSuccessRequestEstimate(RideEstimate rideEstimate) {
        if ((rideEstimate.getFare() != null && rideEstimate.getFare().getDisplay() != null && !(rideEstimate.getFare().getDisplay().equals("")))) {
            showAlertDialogBox(rideEstimate.getFare().getDisplay(), rideEstimate.getFare().getFareId(), selectedPaymentMethodId);
        } else if (rideEstimate != null && rideEstimate.getFare() == null) {
            Utility.showToast(MainApplication.mContext, "Something went wrong.");
            progressListener.setVisibility(View.GONE);
        } else {
            progressListener.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorRequestEstimate() {
        progressListener.setVisibility(View.GONE);
        Timber.d(">>> Oops");
    }

    @Override
    public void onErrorRideBooking() {
        progressListener.setVisibility(View.GONE);
        Timber.d(">>> Oops");
    }

    /**
     * Errors take precedence over a ride id. Only the first error is mapped through
     * UberErrorModel, and its isToSdkOpen decides whether confirming the message opens the Uber
     * app; a null mapping shows nothing. With no errors and a non-empty ride id, isStarted is
     * reset to true and polling starts.
     */
    @Override
    public void onSuccessRideBooking(final RideBookingModel rideBookingModel) {
        if (rideBookingModel.getRide() != null && rideBookingModel.getRide().getErrors() != null) {
            progressListener.setVisibility(View.GONE);
            UberErrorObject uberErrorObject = new UberErrorModel().handleUberError(rideBookingModel.getRide().getErrors().get(0));
            if (uberErrorObject != null) {
                if (uberErrorObject.isToSdkOpen()) {
                    progressListener.setVisibility(View.GONE);
                    showAlertDialogBoxWithSDK(uberErrorObject.getErrorCode(), true);
                } else {
                    progressListener.setVisibility(View.GONE);
                    if (getActivity() != null)
                        showAlertDialogBoxWithSDK(uberErrorObject.getErrorCode(), false);
                }
            }
        } else if (rideBookingModel.getRide() != null && !(rideBookingModel.getRide().getRideId().equals(""))) {
            isStarted = true;
            start(rideBookingModel);
        } else {
            progressListener.setVisibility(View.GONE);
        }
    }

    public void setProgressListener(FragmentCabsTab.ToFragmentCabsTabsProgress progressListener) {
        this.progressListener = progressListener;
    }


    /**
     * Asks the user to accept the estimated fare. The message is part1, a space, the fare and a
     * full stop, followed directly by part2. The dialog cannot be cancelled, so one of its two
     * buttons decides whether booking proceeds.
     */
    private void showAlertDialogBox(String fare, final String fareId, final String paymentId) {
        new AlertDialog.Builder(getContext())
                .setTitle(MainApplication.mContext.getResources().getString(R.string.alertdialog_header_uber_fare))
                .setCancelable(false)
                .setMessage(MainApplication.mContext.getResources().getString(R.string.alertdialog_msg_uber_fare_msg_part1) + " " + fare + "." +
                        MainApplication.mContext.getResources().getString(R.string.alertdialog_msg_uber_fare_msg_part2))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The booking carries the estimate's fare id instead of a product id, plus
                        // the same float coordinates and the chosen payment method; the result
                        // goes to onSuccessRideBooking or onErrorRideBooking.
                        RideRequestParameters rideRequestParameters = new RideRequestParameters.Builder()
                                .setFareId(fareId)
                                .setPickupCoordinates(new BigDecimal(pickupLatitude).floatValue(), new BigDecimal(pickupLongitude).floatValue())
                                .setDropoffCoordinates(new BigDecimal(dropoffLatitude).floatValue(), new BigDecimal(dropoffLongitude).floatValue())
                                .setPaymentMethodId(paymentId)
                                .build();
                        presenter.rideBooking(FragmentUberCabs.this, rideRequestParameters);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining hides the progress indicator, which has stayed visible since
                        // the estimate.
                        progressListener.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Yes always dismisses the dialog and opens the Uber app only when toOpenSDK is true; No just
     * dismisses it.
     */
    public void showAlertDialogBoxWithSDK(String message, final boolean toOpenSDK) {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (toOpenSDK) {
                            openUberSdk();
                        }
                    }
                })
                .create().show();
    }


    /**
     * Copies display names, fares and ETA texts when the holder is created. Each bind refreshes
     * that copy, and onBindViewHolder then sets the rate from the adapter's list.
     */
    class UberCabsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.wrapper)
        View mView;

        @BindView(R.id.cab_category)
        TextView mTextViewCabCategory;

        @BindView(R.id.cab_rate)
        TextView mTextViewCabRate;

        @BindView(R.id.cab_eta)
        TextView mTextViewCabEta;

        @BindView(R.id.cab_brand)
        ImageView mCabBrandImage;

        @BindView(R.id.cab_shadow)
        View mViewCabShadow;

        /**
         * Parallel lists indexed by row position, rebuilt from cabData on each bind.
         */
        List<String> displayNames;
        List<String> baseFares;
        List<String> etaTexts;
        /**
         * The same list object the adapter holds, so rebuilding reads its current contents.
         */
        List<RecyclerCabsAdapterData> cabData;

        public UberCabsViewHolder(View itemView, List<RecyclerCabsAdapterData> rcad) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            cabData = rcad;
            if (cabData != null) {
                extractData(cabData);
            }
        }

        /**
         * An ETA of -1 becomes "NA" and any other value gets " min", so 4 gives "4 min". Fares are
         * copied as they are, including null.
         */
        private void extractData(List<RecyclerCabsAdapterData> rcad) {
            int size = rcad.size();
            displayNames = new ArrayList<>();
            baseFares = new ArrayList<>();
            etaTexts = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                RecyclerCabsAdapterData data = rcad.get(i);
                displayNames.add(data.getDisplayName());
                if (data.getEta() == -1) {
                    etaTexts.add("NA");
                } else
                    etaTexts.add(String.valueOf(data.getEta()) + " min");
                baseFares.add(data.getBaseFare());
            }
        }

        /**
         * Extracts from cabData again first, so edits made by the fare and ETA callbacks appear; i
         * must be within the list.
         */
        public void bindItem(int i) {
            if (cabData != null) {
                extractData(cabData);
            }
            mTextViewCabCategory.setText(displayNames.get(i));
            // Fare and ETA text are rendered as HTML, and a null fare leaves the view's previous
            // text.
            if (baseFares.get(i) != null) {
                mTextViewCabRate.setText(Html.fromHtml(baseFares.get(i)));
            }
            if (etaTexts.get(i) != null)
                mTextViewCabEta.setText(Html.fromHtml(etaTexts.get(i)));
            String s = displayNames.get(i);
            // Known display names pick an icon; any other name keeps whatever image the recycled
            // view already had.
            if (s.equals("UberBLACK"))
                mCabBrandImage.setImageResource(R.drawable.ic_lux_ola);
            else if (s.equals("UberXL"))
                mCabBrandImage.setImageResource(R.drawable.ic_suv);
            else if (s.equals("uberX"))
                mCabBrandImage.setImageResource(R.drawable.ic_sedan);
            else if (s.equals("uberGO"))
                mCabBrandImage.setImageResource(R.drawable.ic_mini_ola);
            else if (s.equals("uberPOOL"))
                mCabBrandImage.setImageResource(R.drawable.ic_share_ola);

            // Rows other than the selected one are greyed here; the highlighted look is applied
            // only in the click handler, not on bind.
            if (i != selectedPosition) {
                mCabBrandImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey));
                mTextViewCabRate.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                mTextViewCabCategory.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
                mViewCabShadow.setVisibility(View.INVISIBLE);
                mTextViewCabEta.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
            }
        }
    }

    /**
     * Wraps a list whose product ids the constructor copies into productIds. Rows are bound
     * through UberCabsViewHolder, and clicks update the fragment's selection fields.
     */
    private class UberRecyclerCabsAdapter extends RecyclerView.Adapter<UberCabsViewHolder> {

        private List<RecyclerCabsAdapterData> mRideAvailabilityData;


        public UberRecyclerCabsAdapter(List<RecyclerCabsAdapterData> cabData) {
            mRideAvailabilityData = cabData;
            // The previous productIds list is emptied, then replaced by a new list that matches
            // this adapter's rows one to one.
            if (productIds!= null)
                productIds.clear();
            productIds = new ArrayList<>();
            for(RecyclerCabsAdapterData data: cabData){
                productIds.add(data.getProductId());
            }
        }

        public synchronized void addData(List<RecyclerCabsAdapterData> cabData) {
            mRideAvailabilityData.addAll(cabData);
            notifyDataSetChanged();
        }

        @Override
        public UberCabsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cab_nearby_2, parent, false);
            // Each holder gets the adapter's list so it can rebuild its text copies on bind.
            return new UberCabsViewHolder(view, mRideAvailabilityData);
        }

        @Override
        public void onBindViewHolder(final UberCabsViewHolder holder, final int position) {
            // Uses the holder's adapter position rather than the position argument, and the click
            // handler below captures this value at bind time.
            final int adapterPosition = holder.getAdapterPosition();

            holder.bindItem(adapterPosition);
            // Overwrites the HTML-rendered fare from bindItem with the raw fare text.
            holder.mTextViewCabRate.setText(mRideAvailabilityData.get(holder.getAdapterPosition()).getBaseFare());
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Name and product id are stored even when this click deselects the row.
                    selectedDisplayName = mRideAvailabilityData.get(adapterPosition).getDisplayName();
                    selectedProductId = mRideAvailabilityData.get(adapterPosition).getProductId();
                    mPosition = adapterPosition;

                    // Clicking the highlighted row deselects it and tells the host that nothing is
                    // selected and the share panel should hide.
                    if (selectedPosition == adapterPosition) {
                        selectedPosition = -1;
                        notifyItemChanged(adapterPosition);
                        mListener.isAnyGotSelected(false);
                        mListener.showSharePanel(false);
                    } else {

                        // Highlights this holder directly, with colors and lift and shadow
                        // animations, instead of waiting for a rebind.
                        holder.mCabBrandImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.theme));
                        holder.mCabBrandImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lift_up));
                        holder.mViewCabShadow.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_x_up));
                        holder.mTextViewCabCategory.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        holder.mTextViewCabEta.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        holder.mTextViewCabRate.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

                        mListener.isAnyGotSelected(true);
                        // The share panel shows only for uberPOOL, compared ignoring case.
                        mListener.showSharePanel((selectedDisplayName.equalsIgnoreCase("uberPOOL") ? true : false));
                        // The previously highlighted row is redrawn, so bindItem greys it before
                        // the new position is stored.
                        notifyItemChanged(selectedPosition);
                        selectedPosition = adapterPosition;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mRideAvailabilityData.size();
        }


    }

}
