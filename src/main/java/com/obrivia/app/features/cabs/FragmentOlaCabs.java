/*
 * Shows the cab categories available at a pickup point as a horizontal list of selectable cards,
 * and books a ride in the chosen category. setPickUpDrop stores coordinates and asks the presenter
 * for availability. The reply, merged with fare estimates when a drop is known, is turned into
 * RecyclerCabsAdapterData items in a list the adapter shares. Tapping a card records its category
 * in categoryType and selectedCategoryType and may open a surcharge or rental-package dialog.
 * bookCab fills the request and either posts it with the stored user token or first shows a login
 * page in a WebView; the token from its redirect goes to the presenter, and onSuccess then resumes
 * the booking saved in bookingRequest.
 */
package com.obrivia.app.features.cabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.RecyclerCabsAdapterData;
import com.obrivia.app.models.cabridebookingola.OlaAuthResponse;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingData;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingRequest;
import com.obrivia.app.models.rideavailabilityprodola.Category;
import com.obrivia.app.models.rideavailabilityprodola.FareBreakup;
import com.obrivia.app.models.rideavailabilityprodola.OlaProdRideAvailability;
import com.obrivia.app.models.rideavailabilityprodola.Surcharge;
import com.obrivia.app.models.rideavailandrideestimateola.OlaRideAvailAndRideEstimate;
import com.obrivia.app.models.rideavailandrideestimateola.OlaRideEstimate;
import com.obrivia.app.models.ridecancellationola.OlaRIdeCancellationGetData;
import com.obrivia.app.presenter.OlaRequestsPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Receives availability results and auth-token outcomes through the two presenter interfaces it
 * implements; the presenter is handed this fragment as the listener in setPickUpDrop and in the
 * login callbacks.
 */
public class FragmentOlaCabs extends Fragment implements OlaRequestsPresenter.OlaPresenterAuthSendSuccess,
        OlaRequestsPresenter.OlaPresenterToView {

    private static final String TAG = "FragmentOlaCabs";
    public static final String TWO_THIRTY = "2H_30K", FOUR_FORTY = "4H_40K", EIGHT_EIGHTY = "8H_80K";
    /**
     * Static, so every instance shares it; each onCreateView replaces it with a new presenter.
     */
    private static OlaRequestsPresenter olaRequestsPresenter;
    View rootView;
    RecyclerCabsAdapter adapter;
    /**
     * Latest availability reply. Binds and card taps index its categories by card position, so it
     * must be set before the adapter has items, and its category order must match the adapter list
     * built from it.
     */
    OlaProdRideAvailability availability;
    /**
     * Request from the last bookCab call, kept so that onSuccess can post it once the login
     * completes.
     */
    OlaCabRideBookingRequest bookingRequest;
    /**
     * Null until setPickUpDrop supplies them; a non-null dropLat is what makes the availability
     * reply also fetch fare estimates.
     */
    Double pickupLat = null, pickupLng = null, dropLat = null, dropLng = null;
    /**
     * Display name of the last tapped card, used as the booking category; it keeps its initial
     * value until a card is tapped.
     */
    String categoryType = "mini";
    /**
     * Static, and set when a card is tapped. A bind while no card is selected resets it to null.
     * validateCoupun refuses to run while it is null or empty.
     */
    private static String selectedCategoryType;
    /**
     * Adapter position of the highlighted card, or -1 when none is selected.
     */
    int selectedPosition = -1;
    /**
     * The login dialog while it is shown; whether it is still showing is what lets a redirect send
     * the token only once.
     */
    private AlertDialog mDialogWebViewOla = null;
    private FragmentCabsTab.ToFragmentCabsTabsButtonColor mListener;
    private FragmentCabsTab.ToFragmentCabsTabsProgress progressListener;
    private ProgressBar progressBarOlaProductListLoading;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private int mPosition;
    /**
     * The same list object is handed to the adapter, so changing it here changes the adapter's
     * data.
     */
    private ArrayList<RecyclerCabsAdapterData> recyclerCabsAdapterData = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.recycler_cabs, container, false);
        // Binding here fills mRecyclerView, which the following lines need.
        ButterKnife.bind(this, rootView);

        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setNestedScrollingEnabled(true);
        adapter = new RecyclerCabsAdapter(recyclerCabsAdapterData);
        mRecyclerView.setAdapter(adapter);
        olaRequestsPresenter = new OlaRequestsPresenter();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so package-selection events posted while the
        // fragment is stopped do not reach onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Extract data from {@code OlaProdRideAvailability} response for {@code RecyclerView }.
     */
    private List<RecyclerCabsAdapterData> extractData(OlaProdRideAvailability availability) {

        // Empties the shared list first, so callers that addAll the result replace the adapter's
        // items instead of appending to them; the new items go into a separate list that is
        // returned.
        recyclerCabsAdapterData.clear();
        List<RecyclerCabsAdapterData> recyclerCabsAdapterDataList = new ArrayList<>();
        List<Category> categories = availability.getCategories();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            RecyclerCabsAdapterData cabsAdapterData = new RecyclerCabsAdapterData();
            cabsAdapterData.setApiType("ola_api");
            cabsAdapterData.setDisplayName(category.getDisplayName());
            cabsAdapterData.setEta(category.getEta());
            List<FareBreakup> fareBreakups = category.getFareBreakup();

            // A category with no fare breakup gets no base fare and no surcharge text; only the
            // first breakup and its first surcharge are read.
            if (!fareBreakups.isEmpty()) {
                cabsAdapterData.setBaseFare(fareBreakups.get(0).getBaseFare());

                List<Surcharge> surcharges = fareBreakups.get(0).getSurcharge();
                if (surcharges.size() > 0) {
                    // Shows the surcharge value plus one as a multiplier: a value of 0.5 becomes
                    // "1.5x".
                    cabsAdapterData.setSurchargeValue(String.valueOf(surcharges.get(0).getValue() + 1) + "x");
                } else {
                    cabsAdapterData.setSurchargeValue("");
                }
            }

            recyclerCabsAdapterDataList.add(cabsAdapterData);
        }

        return recyclerCabsAdapterDataList;
    }

    public void setmListener(FragmentCabsTab.ToFragmentCabsTabsButtonColor mListener) {
        this.mListener = mListener;

    }

    public void setProgressListener(FragmentCabsTab.ToFragmentCabsTabsProgress listener) {
        progressListener = listener;

    }

    @Override
    public void onRideAvailabilityProdReceived(OlaProdRideAvailability olaProdRideAvailability) {

        // Hides the progress shown by setPickUpDrop; it is shown again below if an estimate
        // request follows.
        progressListener.setVisibility(View.GONE);

        availability = olaProdRideAvailability;


        // With a drop known, the cards are built only after the estimate reply, so each category
        // can carry its fare range; without a drop they are built at once from availability alone.
        if (dropLat != null) {
            final OlaCabRideBookingRequest request2 = new OlaCabRideBookingRequest();
            request2.setPickupLat(pickupLat);
            request2.setPickupLng(pickupLng);
            request2.setDropLat(dropLat);
            request2.setDropLng(dropLng);

            progressListener.setVisibility(View.VISIBLE);

            // The estimate request carries only pickup and drop; its callback hides the progress,
            // runs the merge below and rebuilds the cards.
            olaRequestsPresenter.getOlaRideEstimateFromApi(new OlaRequestsPresenter.OlaPresenterForEstimate() {
                @Override
                public void onOlaCabRideEstimateReceived(OlaRideAvailAndRideEstimate olaRideAvailAndRideEstimate) {

                    progressListener.setVisibility(View.GONE);
                    // Matches each estimate to the category with the same id and stores its range
                    // on that category, so amounts 120 and 150 become "120 - 150"; share
                    // categories get an empty string, and an estimate with no matching category
                    // changes nothing.
                    for (int i = 0; i < olaRideAvailAndRideEstimate.getRideEstimate().size(); i++) {
                        OlaRideEstimate estimate = olaRideAvailAndRideEstimate.getRideEstimate().get(i);
                        for (int j = 0; j < availability.getCategories().size(); j++) {
                            Category category = availability.getCategories().get(j);
                            if (category.getId().equals(estimate.getCategory())) {
                                if (category.getDisplayName().equalsIgnoreCase("share")) {
                                    availability.getCategories().get(j).setCalcRideEstimate("");
                                } else {
                                    availability.getCategories().get(j).setCalcRideEstimate(olaRideAvailAndRideEstimate.getRideEstimate().get(i).getAmountMin() + " - " + olaRideAvailAndRideEstimate.getRideEstimate().get(i).getAmountMax());
                                }
                                break;
                            }
                        }
                        adapter.notifyItemChanged(i);
                    }

                    // Rebuilds the items after the estimates are stored; addData then copies the
                    // same shared list back in and notifies again.
                    recyclerCabsAdapterData.addAll(extractData(availability));
                    adapter.notifyDataSetChanged();
                    adapter.addData(recyclerCabsAdapterData);
                }
            }, request2);

        } else {
            // Without a drop, no estimate ranges are stored, so the cards show base fares only.
            recyclerCabsAdapterData.addAll(extractData(availability));
            adapter.notifyDataSetChanged();
        }


    }

    public void bookCab(Double pickupLat, Double pickupLng, Double dropLat, Double dropLng, OlaCabRideBookingRequest olaCabRideBookingRequest) {

        // Saved before validation so a later onSuccess can resume this request after login.
        bookingRequest = olaCabRideBookingRequest;
        if (olaCabRideBookingRequest == null) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
            return;
        } else if (!olaCabRideBookingRequest.getCategory().equals("rental")) {
            if (pickupLat == null || pickupLng == null || dropLat == null
                    || dropLng == null || dropLat == 0.0 || dropLng == 0.0) {
                Toast.makeText(getContext(), "Source/Destination Not Set", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Seats are kept only for share bookings.
        if (!categoryType.equalsIgnoreCase("share")) {
            olaCabRideBookingRequest.setSeats(null);
        }
        // The category is replaced by the display name of the tapped card, so the rental check
        // below depends on that card being named "rental", not on the category passed in.
        olaCabRideBookingRequest.setCategory(categoryType);
        olaCabRideBookingRequest.setPickupMode("NOW");
        olaCabRideBookingRequest.setPickupLat(pickupLat);
        olaCabRideBookingRequest.setPickupLng(pickupLng);
        olaCabRideBookingRequest.setDropLat(dropLat);
        olaCabRideBookingRequest.setDropLng(dropLng);
        if (olaCabRideBookingRequest.getCategory().equals("rental")) {
            olaCabRideBookingRequest.setDropLat(null);
            olaCabRideBookingRequest.setDropLng(null);
        }
        // Without the stored login flag the booking waits on the login dialog; the token from its
        // redirect goes to the presenter, whose onSuccess then posts bookingRequest.
        if (!PreferenceUtils.getPrefKeyAuthOla(false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Ola Login");
            // Reporting itself as a text editor lets the soft keyboard open for the login form
            // inside the dialog.
            WebView webView = new WebView(getContext()) {

                @Override
                public boolean onCheckIsTextEditor() {
                    return true;
                }
            };
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @SuppressLint("CommitPrefEdits")
                @Override
                public void onPageFinished(WebView view, String url) {

                    // The login redirect carries the token in its URL. This code takes the text
                    // between the first '=' and the first '&', so it expects an '=' before an '&'.
                    // For example, "...?token=ABC&state=x" yields "ABC". The code is sent only
                    // while the login dialog is still open, so a redirect already taken up by
                    // onReceivedError is not sent again.
                    if (url.contains("http://localhost") && mDialogWebViewOla != null && mDialogWebViewOla.isShowing()) {
                        String sub_url = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
                        olaRequestsPresenter.sendOlaAuthToken(FragmentOlaCabs.this, sub_url);

                        if (mDialogWebViewOla != null) {
                            mDialogWebViewOla.dismiss();
                            progressListener.setVisibility(View.VISIBLE);
                        }
                    }

                }

                // The redirect target has no page behind it, so the redirect can arrive here as a
                // load error as well as in onPageFinished. Whichever comes first while the login
                // dialog is open sends the code and closes the dialog.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                    // here is our redirect url when user has logged in and accepted application
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Only the redirect to the local address carries the token, which is cut
                        // out the same way as in onPageFinished.
                        if (request.getUrl().toString().contains("http://localhost")) {
                            // Returns if the dialog is already gone, for example because
                            // onPageFinished has already sent the token.
                            if (mDialogWebViewOla == null || !mDialogWebViewOla.isShowing()) {
                                return;
                            }
                            String sub_url = request.getUrl().toString().substring(request.getUrl().toString().indexOf("=") + 1, request.getUrl().toString().indexOf("&"));
                            olaRequestsPresenter.sendOlaAuthToken(FragmentOlaCabs.this, sub_url);

                            if (mDialogWebViewOla != null) {

                                mDialogWebViewOla.dismiss();
                                progressListener.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any other load error ends the login: the dialog closes and a generic
                            // error toast is shown.
                            super.onReceivedError(view, request, error);
                            if (mDialogWebViewOla != null) {
                                mDialogWebViewOla.dismiss();
                            }
                            Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.error_msg_uber));
                        }
                    } else {
                        // Below Lollipop the request URL is not read, so every load error counts
                        // as a failed login.
                        super.onReceivedError(view, request, error);
                        if (mDialogWebViewOla != null) {
                            mDialogWebViewOla.dismiss();
                        }
                        Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.error_msg_uber));
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // The base handler cancels the load; the dialog then closes and the login ends
                    // with an error toast.
                    super.onReceivedSslError(view, handler, error);
                    if (mDialogWebViewOla != null) {
                        mDialogWebViewOla.dismiss();
                    }
                    Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.error_msg_uber));
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // Any HTTP error status during the login closes the dialog with the same
                    // toast.
                    super.onReceivedHttpError(view, request, errorResponse);
                    if (mDialogWebViewOla != null) {
                        mDialogWebViewOla.dismiss();
                    }
                    Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.error_msg_uber));

                }
            });

            builder.setView(webView);

            // The dialog is shown before the page starts loading, so mDialogWebViewOla is already
            // set when the first WebView callback checks it.
            mDialogWebViewOla = builder.show();

            // The authorize URL names the local address as its redirect target, which is what the
            // callbacks above watch for.
            webView.loadUrl(Constants.getLocalPage("https://devapi.olacabs.com/oauth2/authorize?" +
                    "response_type=token&client_id=YOUR_OLA_CLIENT_ID&" +
                    "redirect_uri=http://localhost&scope=profile%20booking&state=state123"));
            // Moves the web view up by 150 pixels over 50 ms.
            webView.animate().translationYBy(-150L).setDuration(50).start();

            Toast.makeText(getContext(), "Loading..", Toast.LENGTH_LONG).show();

        } else {
            try {
                // Already logged in, so the request is posted at once with the stored user token;
                // any exception thrown here is only logged.
                postBookingWithToken(PreferenceUtils.getCurrentUserToken(""), olaCabRideBookingRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the user is verified then app will make call to this for Booking flow.
     */
    @SuppressLint("CommitPrefEdits")
    void postBookingWithToken(final String auth, final OlaCabRideBookingRequest olaCabRideBookingRequest) {

        // Shown here and hidden again by whichever presenter callback answers.
        progressListener.setVisibility(View.VISIBLE);

        olaRequestsPresenter.postOlaCabRideBookingDataFromApi(new OlaRequestsPresenter.OlaPresenterToCabBookedView() {

            @Override
            public void onCabRideBookingDone(OlaCabRideBookingData response) {

                progressListener.setVisibility(View.GONE);

                String msg = response.getStatus();
                // The booking counts as failed when the status is FAILURE in any letter case, or
                // when the booking id is missing or is the literal text "null". The server message
                // is then shown in a dialog if it is non-empty; otherwise a generic toast appears.
                if ((msg != null && msg.equalsIgnoreCase("FAILURE")) || response.getBookingId() == null || response.getBookingId().equals("null")) {
                    if (response.getMessage() != null && !response.getMessage().equals(""))
                        FragmentOlaCabs.this.showAlertDialog(response.getMessage());
                    else {
                        Toast.makeText(getContext(), getString(R.string.sorry_booking_fail_please_try_again_later), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On success an analytics event is recorded and the whole response is stored
                    // in preferences as JSON before the booked page opens.
                    new SingletonCleverTap("Cab Booked", "OLA");
                    PreferenceUtils.setOlaCabDetails(new Gson().toJson(response, OlaCabRideBookingData.class));
                    Timber.d("~~~>>> OlaCab details set");

                    openBookingDonePage(response, auth);
                }

                // Redraws the cards after the answer while a card is selected.
                if (selectedPosition != -1) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onOlaAuthError() {

                // Hiding the progress is wrapped so that a failure there cannot stop the login
                // flag from being cleared below.
                try {
                    progressListener.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing the flag makes the next bookCab show the login dialog again.
                PreferenceUtils.setPrefKeyAuthOla(false);

            }

            @Override
            public void onCabRideCancellingDone(OlaRIdeCancellationGetData response) {
                // A cancellation reply only hides the progress here.
                progressListener.setVisibility(View.GONE);

            }

        }, auth, olaCabRideBookingRequest);

    }

    /**
     * opens Booking done fragment
     */
    private void openBookingDonePage(OlaCabRideBookingData response, String auth) {

        // Needs an attached activity. The booked page is added over frame_action and put on the
        // back stack, so Back returns to this list; commitAllowingStateLoss lets the commit go
        // through even after the activity state has been saved.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
        RideBookedFragment rideBookedFragment = new RideBookedFragment();
        Bundle bundle = new Bundle();
        // RideBookedFragment gets the booking response, the auth value and the source marker
        // "ola_tag" in its arguments.
        bundle.putSerializable("bookingData", response);
        bundle.putString("authToken", auth);
        bundle.putString("from", "ola_tag");
        rideBookedFragment.setArguments(bundle);
        ft.add(R.id.frame_action, rideBookedFragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

    }

    /**
     * Set {@code Source}  and {@code Drop} latLngs for API calls.
     */
    public void setPickUpDrop(Double pickupLat, Double pickupLng, Double dropLat, Double dropLng) {

        // A null argument keeps the stored value, so a call can update the pickup alone, and a
        // drop once set cannot be cleared here.
        if (pickupLat != null) this.pickupLat = pickupLat;
        if (pickupLng != null) this.pickupLng = pickupLng;
        if (dropLat != null) this.dropLat = dropLat;
        if (dropLng != null) this.dropLng = dropLng;

        // Availability is requested only once a pickup is known; each such call starts a new
        // request whose reply replaces the cards.
        if (this.pickupLat != null && this.pickupLng != null) {
            progressListener.setVisibility(View.VISIBLE);
            olaRequestsPresenter.getOlaProdRideAvailabilityDataFromApi(this, String.valueOf(this.pickupLat),
                    String.valueOf(this.pickupLng));
        }

    }

    /**
     * Runs on the main thread for each posted PackageBookingModel while registered, and books a
     * rental for the chosen package from the stored pickup with no drop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageBookingModel event) {

        OlaCabRideBookingRequest olaCabRideBookingRequest = new OlaCabRideBookingRequest();

        olaCabRideBookingRequest.setCategory("rental");
        olaCabRideBookingRequest.setSub_category(event.subCategory);
        olaCabRideBookingRequest.setPackage_id(event.packageId);
        bookCab(pickupLat, pickupLng, null, null, olaCabRideBookingRequest);


    }

    public void hideButton(boolean isHide) {

        Timber.d(">>>> isHide " + isHide);
        // Passes isHide to both parent-tab callbacks, then clears the selection so every card is
        // redrawn grey; with no selection, those binds also clear selectedCategoryType.
        mListener.isAnyGotSelected(isHide);
        mListener.showSharePanel(isHide);
        selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    public void validateCoupun(OlaRequestsPresenter.OlaPresenterValidateCoupon olaPresenterValidateCoupon, String couponCode, float amount, float quantity, String token, ProgressBar cabLoading) {
        // The coupon is checked against the category of the tapped card; with none selected, the
        // caller's progress bar is hidden and a toast asks for a category.
        if (selectedCategoryType != null && selectedCategoryType.length() > 0) {
            olaRequestsPresenter.validateOlaCoupon(olaPresenterValidateCoupon, token, couponCode, amount, quantity, selectedCategoryType);
        } else {
            cabLoading.setVisibility(View.GONE);
            Utility.showToast(MainApplication.mContext, "select any category");
        }
    }

    /**
     * Event posted to EventBus; onMessageEvent reads its two fields, which are package-private and
     * so are filled in from this package.
     */
    public static class PackageBookingModel {
        String subCategory;
        String packageId;
    }

    @Override
    public void onSuccess(OlaAuthResponse olaAuthResponse) {
        progressListener.setVisibility(View.VISIBLE);

        // Books the saved request only when the reply message equals the fixed success text,
        // ignoring case; the login flag is stored first so that later bookings skip the login.
        if (olaAuthResponse.getMessage().equalsIgnoreCase("Successfully created Ola User")) {
            PreferenceUtils.setPrefKeyAuthOla(true);
            // Resumes with the request saved by the bookCab call that opened the login.
            postBookingWithToken(PreferenceUtils.getCurrentUserToken(""), bookingRequest);
        } else
            Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.teleportation_needs_more_trying));
    }

    @Override
    public void onOlaAuthTokenError() {
        // The progress is hidden only when the parent is a FragmentCabsTab; the toast is shown
        // either way.
        if (getParentFragment() instanceof FragmentCabsTab) {
            progressListener.setVisibility(View.GONE);
        }
        Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.teleportation_needs_more_trying));
    }


    private void showAlertDialog(String msg) {

        // Shows nothing once the fragment is detached, since the dialog needs an activity.
        if (getActivity() != null) {

            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();

        }

    }

    @Override
    public void onErrorRideAvailabilityProdReceived() {
        // Hides the availability progress; the error toast is shown only while an activity is
        // attached.
        progressListener.setVisibility(View.GONE);

        if (getActivity() != null) {
            Utility.showToast(getActivity(), getActivity().getString(R.string.error_msg_uber));
        }
    }

    /**
     * Holds one cab card; its view fields are filled by the matching ViewBinding class when
     * ButterKnife.bind runs.
     */
    class CabsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.wrapper)
        View mView;
        @BindView(R.id.cab_category)
        TextView mTextViewCabCategory;
        @BindView(R.id.cab_rate)
        TextView mTextViewCabRate;
        @BindView(R.id.cab_surcharge)
        TextView mViewCabSurcharge;
        @BindView(R.id.cab_eta)
        TextView mTextViewCabEta;
        @BindView(R.id.cab_brand)
        ImageView mImageViewCabIcon;
        @BindView(R.id.cab_shadow)
        View mViewCabShadow;
        /**
         * Parallel text lists indexed by adapter position, built again from the whole data list on
         * each extractData call.
         */
        List<String> displayNames;
        List<String> etas;
        List<String> baseFares;

        /**
         * Builds its text lists from the whole data list as it stands now. Each bind builds them
         * again, so later data changes reach this holder too.
         */
        CabsViewHolder(View v, List<RecyclerCabsAdapterData> mRideAvailabilityData) {
            super(v);
            ButterKnife.bind(this, v);
            if (mRideAvailabilityData != null) {
                extractData(mRideAvailabilityData);
            }

        }

        /**
         * Builds the display texts for names, fares and ETAs from {@code RecyclerCabsAdapterData} items.
         */
        private void extractData(List<RecyclerCabsAdapterData> mRideAvailabilityData) {
            // Builds new lists on each call, so each index holds the text for the item at that
            // position. An ETA of -1 becomes "NA" and 4 becomes "4 min"; a missing base fare
            // becomes an empty string, and a base fare of 50 becomes the rupee sign, a space and
            // "50".
            displayNames = new ArrayList<>();
            baseFares = new ArrayList<>();
            etas = new ArrayList<>();
            for (int i = 0; i < mRideAvailabilityData.size(); i++) {

                RecyclerCabsAdapterData data = mRideAvailabilityData.get(i);
                displayNames.add(data.getDisplayName());
                if (data.getEta() == -1) {
                    etas.add("NA");
                } else {
                    etas.add(String.valueOf(data.getEta()) + " min");
                }
                if (data.getBaseFare() != null)
                    baseFares.add("\u20B9 " + data.getBaseFare());
                else
                    baseFares.add("");
            }
        }

        /**
         * @return Bundle with the category, rate and ETA texts shown in the given card
         */

        private Bundle getDataFromView(View v) {
            // Reads the texts from views found by id under v rather than from the holder's fields,
            // so v must be a card of this layout.
            Bundle bundle = new Bundle();
            bundle.putString("Category", String.valueOf((((TextView) v.findViewById(R.id.cab_category)).getText())));
            bundle.putString("Rate", String.valueOf((((TextView) v.findViewById(R.id.cab_rate)).getText())));
            bundle.putString("Eta", String.valueOf((((TextView) v.findViewById(R.id.cab_eta)).getText())));
            return bundle;
        }


    }


    /**
     * Adapter over the shared data list; availability must stay aligned with that list because
     * binds and taps index both with the same position.
     */
    private class RecyclerCabsAdapter extends RecyclerView.Adapter<CabsViewHolder> {

        private List<RecyclerCabsAdapterData> mRideAvailabilityData;

        public RecyclerCabsAdapter(List<RecyclerCabsAdapterData> ridesAvailabilityData) {
            mRideAvailabilityData = ridesAvailabilityData;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder is never reused for a different
            // position and each card keeps its own holder.
            return position;
        }

        public void addData(List<RecyclerCabsAdapterData> listItems) {

            // Copies the items first because listItems can be the very list held in
            // mRideAvailabilityData, as in onRideAvailabilityProdReceived; clearing without the
            // copy would empty both.
            List<RecyclerCabsAdapterData> cabAdapterDataList = new ArrayList<>();
            cabAdapterDataList.addAll(listItems);
            mRideAvailabilityData.clear();
            mRideAvailabilityData.addAll(cabAdapterDataList);

            RecyclerCabsAdapter.this.notifyDataSetChanged();
        }

        @Override
        public CabsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cab_nearby_2, parent, false);

            // Each new holder builds its text lists from the data as it stands, and each bind
            // builds them again.
            return new CabsViewHolder(v, mRideAvailabilityData);
        }


        @Override
        public void onBindViewHolder(final CabsViewHolder holder, final int position) {
            // Lookups use the holder's current adapter position; the icon lookup below uses the
            // position argument instead.
            final int adapterPosition = holder.getAdapterPosition();

            holder.extractData(mRideAvailabilityData);
            holder.mTextViewCabCategory.setText(holder.displayNames.get(adapterPosition));
            // A rate text that contains "null" is shown blank.
            holder.mTextViewCabRate.setText(Html.fromHtml(holder.baseFares.get(adapterPosition).contains("null") ? "" : holder.baseFares.get(adapterPosition)));
            holder.mTextViewCabEta.setText(Html.fromHtml(holder.etas.get(adapterPosition)));

            // Unselected cards are drawn grey, and with no card selected the static category
            // selection is cleared.
            if (adapterPosition != selectedPosition) {
                holder.mImageViewCabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey));
                holder.mTextViewCabRate.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                holder.mTextViewCabCategory.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
                holder.mViewCabShadow.setVisibility(View.INVISIBLE);
                holder.mTextViewCabEta.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
                if (selectedPosition == -1)
                    selectedCategoryType = null;
            }

            // Picks the icon from the lowercased display name; any name not listed falls back to
            // the SUV icon.
            String category_name = holder.displayNames.get(position).toLowerCase();
            if (category_name.equals("micro")) holder.mImageViewCabIcon.setImageResource(R.drawable.ic_micro_ola);
            else if (category_name.equals("mini")) holder.mImageViewCabIcon.setImageResource(R.drawable.ic_mini_ola);
            else if (category_name.equals("kaalipeeli")) holder.mImageViewCabIcon.setImageResource(R.drawable.ic_kaalipeeli_ola);
            else if (category_name.equals("lux")) holder.mImageViewCabIcon.setImageResource(R.drawable.ic_lux_ola);
            else if (category_name.equals("prime")) holder.mImageViewCabIcon.setImageResource(R.drawable.ic_prime_ola);
            else if (category_name.equals("share")) holder.mImageViewCabIcon.setImageResource(R.drawable.ic_share_ola);
            else if (category_name.equals("prime sedan") || category_name.equals("sedan")) holder.mImageViewCabIcon.setImageResource(R.drawable.ic_sedan_ola);
            else if (category_name.equals("prime suv") || category_name.equals("suv")) holder.mImageViewCabIcon.setImageResource(R.drawable.ic_suv);
            else if (category_name.equals("prime exec") || category_name.equals("exec") || category_name.equals("executive")) holder.mImageViewCabIcon.setImageResource(R.drawable.ic_sedan);
            else if (category_name.equals("auto")) holder.mImageViewCabIcon.setImageResource(R.drawable.ic_auto);
            else if (category_name.equals("rentals")|| category_name.equals("rental")) holder.mImageViewCabIcon.setImageResource(R.drawable.ic_rentals);
            else if (category_name.equals("outstation")|| category_name.equals("out-station")) holder.mImageViewCabIcon.setImageResource(R.drawable.ic_outstation);
            else holder.mImageViewCabIcon.setImageResource(R.drawable.ic_suv);

            // A stored estimate range replaces the base fare text. Share categories hold an empty
            // string, so their rate shows blank, and when the estimate is null the base fare text
            // stays.
            final String c = availability.getCategories().get(adapterPosition).getCalcRideEstimate();
            Log.e(TAG, "onBindViewHolder: "+c );
            if (c != null)
                holder.mTextViewCabRate.setText(c);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // categoryType follows every tap, including one that deselects the card.
                    categoryType = mRideAvailabilityData.get(adapterPosition).getDisplayName();

                    // Tapping the selected card deselects it; redrawing it with no selection also
                    // clears selectedCategoryType.
                    if (selectedPosition == adapterPosition) {
                        selectedPosition = -1;
                        notifyItemChanged(adapterPosition);
                        mListener.isAnyGotSelected(false);
                        mListener.showSharePanel(false);

                    } else {

                        final Category category =
                                availability.getCategories().get(adapterPosition);
                        // Stored for coupon checks; the rental package sheet opens only for a card
                        // whose display name is exactly "rental".
                        selectedCategoryType = category.getDisplayName();
                        if (categoryType.equals("rental")) {
                            FragmentBottomSheetSelectPackage fbssp = new FragmentBottomSheetSelectPackage();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("category", category);
                            fbssp.setArguments(bundle);
                            fbssp.show(getFragmentManager(), "tag");
                        }

                        // The highlight is applied straight to this holder, not through a rebind,
                        // so the card stays highlighted until it is rebound as unselected.
                        holder.mImageViewCabIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.theme));
                        holder.mImageViewCabIcon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lift_up));
                        holder.mViewCabShadow.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_x_up));
                        holder.mTextViewCabCategory.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        holder.mTextViewCabEta.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        holder.mTextViewCabRate.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

                        mListener.isAnyGotSelected(true);

                        if (selectedPosition != adapterPosition) {

                            // Reads the first fare breakup; a category with none has no
                            // surcharge. A drop not set yet goes to the surge notice as 0.0, 0.0,
                            // which bookCab reads as "not set".
                            List<FareBreakup> fareBreakups = availability.getCategories().get(adapterPosition).getFareBreakup();
                            int size = fareBreakups.isEmpty() ? 0 : fareBreakups.get(0).getSurcharge().size();
                            if (size > 0) {

                                // The dialog gets the raw first surcharge value, not the value
                                // plus one shown on the card, and it is skipped while the activity
                                // is finishing.
                                float surchargeMultiplyFactor =
                                        availability.getCategories().get(adapterPosition).
                                                getFareBreakup().get(0).getSurcharge().get(0).getValue();

                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    new DialogSurchargeCabs(getActivity(),
                                            surchargeMultiplyFactor,FragmentOlaCabs.this,
                                            new LatLng(pickupLat, pickupLng), new LatLng(dropLat != null ? dropLat : 0.0, dropLng != null ? dropLng : 0.0),
                                            categoryType.equalsIgnoreCase("share"));
                                }

                            }

                            // The share panel opens only for a share category and is closed for
                            // any other.
                            if (categoryType.equalsIgnoreCase("share")) {
                                mListener.showSharePanel(categoryType.equalsIgnoreCase("share"));
                            } else {
                                mListener.showSharePanel(false);
                            }
                        }

                        // Redraws the previously selected card first so that it turns grey, then
                        // records the new selection.
                        notifyItemChanged(selectedPosition);
                        selectedPosition = adapterPosition;

                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is the size of the shared list, which extractData clears and the
            // availability callbacks refill.
            return mRideAvailabilityData.size();
        }
    }

}
