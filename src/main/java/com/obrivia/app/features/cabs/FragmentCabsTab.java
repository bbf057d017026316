/*
 * Hosts a tabbed pager of cab-carrier booking pages and the shared controls beneath it: a seat
 * spinner, a coupon field with a validate button, a ride-now button, a share panel and a
 * ride-history link. The carrier list comes from the stored country code. Every later decision
 * reads the title text of a tab's custom view to choose which child fragment type to cast to and
 * call. Pickup and drop coordinates live in this fragment and are pushed into the visible child
 * whenever a page is selected or setPickUpDrop is called. Child pages report back through listener
 * interfaces, and login and coupon results arrive through presenter callbacks.
 */
package com.obrivia.app.features.cabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.obrivia.app.R;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.cabridebookingola.OlaAuthResponse;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingRequest;
import com.obrivia.app.models.cabs.UberTokenReceivedBody;
import com.obrivia.app.models.couponola.CouponOla;
import com.obrivia.app.models.jugnoo.ridestatus.RideStatus;
import com.obrivia.app.presenter.CareemRequestsPresenter;
import com.obrivia.app.presenter.JugnooRequestsPresenter;
import com.obrivia.app.presenter.OlaRequestsPresenter;
import com.obrivia.app.presenter.UberRequestsPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.uber.sdk.android.core.auth.LoginManager;
import com.uber.sdk.core.auth.AccessToken;

/**
 * Implements presenter callbacks for ride status, login success and coupon validation, so it can
 * pass itself as a listener; the ride-history click and the web-view logins pass anonymous
 * listeners instead.
 */
public class FragmentCabsTab extends Fragment implements
        JugnooRequestsPresenter.JugnooPresenterForStatus,
        OlaRequestsPresenter.OlaPresenterAuthSendSuccess,
        OlaRequestsPresenter.OlaPresenterValidateCoupon {

    /**
     * Used as the log tag in the Uber login web view.
     */
    private static final String TAG = "FragmentCabsTab";
    /**
     * Inflated root of fragment_cabs_tab; the ButterKnife bindings below resolve against it.
     */
    View rootView;
    @BindView(R.id.viewPager)
    CustomViewPager mViewPager;
    @BindView(R.id.spinner_rider_count)
    AppCompatSpinner spinner;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.btn_ride_now)
    Button rideNowButton;
    @BindView(R.id.share_wrapper)
    View shareWrapper;
    @BindView(R.id.ride_history)
    TextView rideHistory;
    @BindView(R.id.text_add_to_chat)
    EditText coupon;
    @BindView(R.id.imagebutton_validate_coupon)
    View imageButtonValidateCoupon;
    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.overlay)
    View overlay;

    /**
     * Static, so one presenter is shared by all instances of this fragment; onCreateView replaces
     * it each time a view is built.
     */
    private static OlaRequestsPresenter olaRequestsPresenter;
    /**
     * Prefix the login web views watch for; once a finished page URL contains it, the auth code is
     * cut out of that URL.
     */
    public static final String OAUTH_REDIRECT_URL = "http://localhost";
    private static final String UBER_AUTH_HIT_URL =
            "https://login.uber.com/oauth/v2/authorize?client_id=YOUR_UBER_CLIENT_ID&response_type=code";

    /**
     * Set in onAttach and used for resources and toasts, including from asynchronous callbacks.
     */
    private Context mContext;
    /**
     * Titles per country, chosen in onCreate; they are also the adapter's page count and page
     * titles, so tab i and page i always match.
     */
    String[] tabTitles = null;
    /**
     * Must be set through setmListener before a child page reports a selection, because each
     * isAnyGotSelected(true) calls scrollToBottom on it.
     */
    private FragmentCabs.ScrollToBottom mListener;
    /**
     * Holds whichever login dialog was shown last, from either the Ola or the Uber flow, so the
     * redirect and error handlers can dismiss it.
     */
    private AlertDialog mDialogWebViewOla = null;

    /**
     * Jugnoo engagement id from the local broadcast; 0 means none has been received, which hides
     * ride history when the Jugnoo tab is entered.
     */
    private int engagementId = 0;
    /**
     * Updated in onPageSelected and read by the ride-history click; it stays 0 if the pager never
     * changes page.
     */
    int selectedTabIndex = 0;
    private UberRequestsPresenter uberRequestsPresenter;
    private LoginManager loginManager;
    private AccessToken accessToken1;
    private JugnooRequestsPresenter jugnooRequestPresenter;
    private CareemRequestsPresenter careemRequestsPresenter;
    /**
     * Coordinates stay null until setPickUpDrop supplies them; coupon validation refuses to run
     * while the pickup is null.
     */
    public Double pickUpLat = null;
    public Double pickUpLong = null;
    public Double dropLat = null;
    public Double dropLong = null;

    /**
     * Shared booking request: the spinner writes seats into it, and a validated coupon writes its
     * code into it before the confirmation dialog books with it.
     */
    public OlaCabRideBookingRequest rideBookingRequest;

    /**
     * Looked up by id rather than bound; it is shown while a coupon check runs.
     */
    private ProgressBar progressBarValidateCoupon;
    private boolean isValidationOnly;
    private String tagValue;

    /**
     * One-based seat count as text, set from the spinner position.
     */
    private String numberOfSeat = "";

    /**
     * Keeps the loading animation looping; onAnimationEnd restarts it only while this is true.
     */
    boolean isLoaderShown = true;
    Animation loadingAnimation;

    /**
     * Source of the current page for every cast in this class.
     */
    FragmentStatePagerAdapter pagerAdapter;

    String bookingNote = "";

    /**
     * Callbacks each child carrier page receives so it can show or hide the ride-now button and
     * share panel owned by this fragment.
     */
    public interface ToFragmentCabsTabsButtonColor {
        void isAnyGotSelected(boolean b);

        void showSharePanel(boolean b);
    }

    /**
     * Child pages pass a View visibility constant; VISIBLE starts the looping loader, and the
     * overlay takes whatever value is passed.
     */
    public interface ToFragmentCabsTabsProgress {
        void setVisibility(int visibility);
    }

    public interface ActionListenerAfterRideCancel {
        void notifyToUnselect(boolean b);
    }

    /**
     * Stores the parent's scroll callback, used when a child page reports a selection.
     */
    public void setmListener(FragmentCabs.ScrollToBottom fragmentCabsTab) {
        mListener = fragmentCabsTab;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // "IN" yields three carrier tabs, "AE" two, and any other code a single tab; this order
        // fixes the indexes used when arguments preselect a tab.
        if (PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("IN")) {
            tabTitles = new String[]{"Ola", "Uber", "Jugnoo"};
        }
        // for Gulf land
        else if (PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("AE")) {
            tabTitles = new String[]{"Uber", "Careem"};
        } else {
            tabTitles = new String[]{"Uber"};
        }
        // Registered here and unregistered in onDestroy, so the engagement-id broadcast is heard
        // for the whole fragment lifetime, even while the view is torn down.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("engagementIdJugnoo"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cabs_tab, container, false);
        ButterKnife.bind(this, rootView);

        // Coupon entry is only shown for IN
        if (!PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("IN")) {
            // Hidden outside IN because the ride-now button only uses the coupon on the Ola tab,
            // which exists only there.
            rootView.findViewById(R.id.text_add_to_chat).setVisibility(View.GONE);
            rootView.findViewById(R.id.imagebutton_validate_coupon).setVisibility(View.GONE);
        }

        // Init
        rideBookingRequest = new OlaCabRideBookingRequest();
        // Fresh presenters for each view build; the request created just above is what the spinner
        // and the coupon flow write into.
        uberRequestsPresenter = new UberRequestsPresenter();
        jugnooRequestPresenter = new JugnooRequestsPresenter();
        careemRequestsPresenter = new CareemRequestsPresenter();
        olaRequestsPresenter = new OlaRequestsPresenter();
        // Seat count selection
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions are zero-based, so position 0 becomes "1" and position 2
                // becomes "3".
                numberOfSeat = String.valueOf(position + 1);
                rideBookingRequest.setSeats(numberOfSeat);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The adapter reads tab custom views in getItem, so the loop below must install them
        // before the pager asks for its first page.
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        progressBarValidateCoupon = (ProgressBar) rootView.findViewById(R.id.progressBar_validate_coupon);
        // Before API 21 the indeterminate drawable is tinted through a DrawableCompat wrapper;
        // from 21 on, a SRC_IN color filter recolors it in place.
        if (Build.VERSION.SDK_INT < 21) {
            Drawable drawable = DrawableCompat.wrap(progressBarValidateCoupon.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.colorAccentChatAnimation));
            progressBarValidateCoupon.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            progressBarValidateCoupon.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.colorAccentChatAnimation), PorterDuff.Mode.SRC_IN);
        }

        // Replaces each tab's view with the tab_title layout; the text set here is what every
        // title comparison in this class reads. Tabs after the first are greyed, and the first
        // keeps the layout's color until a page change recolors all tabs.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.tab_title);
            TextView title = (TextView) tabLayout.getTabAt(i).getCustomView();
            title.setText(tabTitles[i]);
            if (i != 0) {
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
            }
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // For each carrier, this hides the ride-now button and share panel left over from
                // the previous page, sets ride-history and coupon visibility, and pushes the
                // stored coordinates into the new page.
                selectedTabIndex = i;
                if (((TextView) tabLayout.getTabAt(i).getCustomView()).getText().toString().equalsIgnoreCase("Ola")) {
                    toggleRideHistoryVisibility(false);
                    if (rideNowButton.getVisibility() == View.VISIBLE) {
                        // when user enter Ola tab
                        rideNowButton.setVisibility(View.GONE);
                    }
                    if (shareWrapper.getVisibility() == View.VISIBLE) {
                        shareWrapper.setVisibility(View.GONE);
                    }
                    FragmentOlaCabs fragmentOlaCabs = (FragmentOlaCabs) pagerAdapter.getCurrentFragment();
                    (fragmentOlaCabs).setPickUpDrop(pickUpLat, pickUpLong, dropLat, dropLong);

                    // The coupon entry is shown only on the Ola page; every other branch hides it.
                    if (coupon.getVisibility() == View.GONE) {
                        couponView(true);
                    }
                } else if (((TextView) tabLayout.getTabAt(i).getCustomView()).getText().toString()
                        .equalsIgnoreCase("Uber")) {
                    // The null check covers the adapter not yet having reported a primary page.
                    if (pagerAdapter.getCurrentFragment() != null) {
                        // when user enter Uber tab
                        if (rideNowButton.getVisibility() == View.VISIBLE) {
                            rideNowButton.setVisibility(View.GONE);
                        }
                        if (shareWrapper.getVisibility() == View.VISIBLE) {
                            shareWrapper.setVisibility(View.GONE);
                        }
                        toggleRideHistoryVisibility(false);
                        couponView(false);
                        ((FragmentUberCabs) pagerAdapter.getCurrentFragment())
                                .setPickUpDrop(pickUpLat, pickUpLong, dropLat, dropLong);
                    }
                } else if (((TextView) tabLayout.getTabAt(i).getCustomView()).getText().toString()
                        .equalsIgnoreCase("Jugnoo")) {
                    // A nonzero engagement id means a ride was reported, so history is shown;
                    // otherwise it is hidden.
                    if (engagementId != 0) {
                        toggleRideHistoryVisibility(false);
                    } else {
                        toggleRideHistoryVisibility(true);
                    }
                    if (rideNowButton.getVisibility() == View.VISIBLE) {
                        // when user enter Jugnoo tab
                        rideNowButton.setVisibility(View.GONE);
                    }
                    if (shareWrapper.getVisibility() == View.VISIBLE) {
                        shareWrapper.setVisibility(View.GONE);
                    }
                    couponView(false);
                    FragmentJugnooAuto fragmentJugnooAuto = (FragmentJugnooAuto) pagerAdapter.getCurrentFragment();
                    if (fragmentJugnooAuto != null) {
                        fragmentJugnooAuto.setPickUpDrop(pickUpLat, pickUpLong, dropLat, dropLong);
                    }
                } else if (((TextView) tabLayout.getTabAt(i).getCustomView()).getText().toString()
                        .equalsIgnoreCase("Careem")) {
                    if (pagerAdapter.getCurrentFragment() != null) {
                        // when user enter Careem tab
                        if (rideNowButton.getVisibility() == View.VISIBLE) {
                            rideNowButton.setVisibility(View.GONE);
                        }
                        if (shareWrapper.getVisibility() == View.VISIBLE) {
                            shareWrapper.setVisibility(View.GONE);
                        }
                        toggleRideHistoryVisibility(false);
                        couponView(false);
                        ((FragmentCareemCabs) pagerAdapter.getCurrentFragment())
                                .setPickUpDrop(pickUpLat, pickUpLong, dropLat, dropLong);
                    }
                }
                // Recolors every tab: the selected one gets the accent hex color and the rest get
                // grey.
                for (int j = 0; j < tabLayout.getTabCount(); j++) {
                    if (i == j) {
                        ((TextView) tabLayout.getTabAt(j).getCustomView())
                                .setTextColor(Color.parseColor("#e9004a"));
                    } else {
                        ((TextView) tabLayout.getTabAt(j).getCustomView())
                                .setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        rideNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Ola branch validates the coupon first when the field has text, and the
                // validation callback then opens the confirmation; with an empty field it confirms
                // straight away. Every other carrier goes straight to confirmation.
                if (((TextView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView()).getText().toString()
                        .equalsIgnoreCase("Ola")) {
                    new SingletonCleverTap("Discover domain cab", "Ola");
                    isValidationOnly = false;
                    if (coupon.getText().length() != 0) {
                        // The uppercase tag still matches the lowercase checks in loginOla,
                        // because those compare ignoring case.
                        loginOla("COUPON_VALIDATION");
                    } else {
                        showConfirmationAlertDialog(pagerAdapter.getCurrentFragment());
                    }
                } else if (((TextView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView()).getText().toString()
                        .equalsIgnoreCase("Uber")) {
                    new SingletonCleverTap("Discover domain cab", "Uber");
                    showConfirmationAlertDialog(pagerAdapter.getCurrentFragment());
                } else if (((TextView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView()).getText().toString()
                        .equalsIgnoreCase("Jugnoo")) {
                    new SingletonCleverTap("Discover domain cab", "Jugnoo");
                    showConfirmationAlertDialog(pagerAdapter.getCurrentFragment());
                } else if (((TextView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView()).getText().toString()
                        .equalsIgnoreCase("Careem")) {
                    new SingletonCleverTap("Discover domain cab", "Careem");
                    showConfirmationAlertDialog(pagerAdapter.getCurrentFragment());
                }
            }
        });

        // Each carrier has its own history path: login-gated sheets for Ola and Uber, a status
        // fetch for Jugnoo, and a sheet shown directly for Careem. The choice uses
        // selectedTabIndex, not the tab layout's selection.
        rideHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tagValue is assigned only here; the Ola login callback
                // onSuccess(OlaAuthResponse) reads it to decide what to start.
                tagValue = "RIDE_HISTORY";
                // Launch Ride History according to carriers selection
                if (((TextView) tabLayout.getTabAt(selectedTabIndex).getCustomView()).getText().toString()
                        .equalsIgnoreCase("Ola")) {
                    loginOla(tagValue);
                } else if (((TextView) tabLayout.getTabAt(selectedTabIndex).getCustomView()).getText().toString()
                        .equalsIgnoreCase("Uber")) {
                    loginUber(tagValue);
                } else if (((TextView) tabLayout.getTabAt(selectedTabIndex).getCustomView()).getText().toString()
                        .equalsIgnoreCase("Jugnoo")) {
                    // Jugnoo needs no login step here; the stored user token is sent as a Bearer
                    // value together with the stored estimate id.
                    String token = "Bearer " + PreferenceUtils.getCurrentUserToken("");
                    jugnooRequestPresenter.getJugnooRideStatusDataFromApi(token, new JugnooRequestsPresenter.JugnooPresenterForStatus() {
                                @Override
                                public void onJugnooRideStatusDataRecieved(RideStatus rideStatus) {
                                    // Adds the booked-ride screen into frame_action on the
                                    // activity's manager with a back-stack entry;
                                    // commitAllowingStateLoss lets a response that arrives after
                                    // the activity saved its state still commit instead of
                                    // throwing.
                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
                                    // add fragment
                                    RideBookedFragment fragment = new RideBookedFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("from", "jugnoo_tag");
                                    bundle.putString("driver_name", rideStatus.getRide().getDriverName());
                                    bundle.putString("driver_phone", rideStatus.getRide().getDriverPhone());
                                    bundle.putString("cab_number", rideStatus.getRide().getDriverCarNo());
                                    // Cab type and rating are fixed values rather than read from
                                    // the response.
                                    bundle.putString("cab_type", "Auto"); // Just For Auto
                                    bundle.putDouble("driver_rating", 0);
                                    bundle.putString("driver_image", rideStatus.getRide().getDriverImage());
                                    bundle.putString("status", rideStatus.getRide().getStatus());
                                    bundle.putString("ride_id", PreferenceUtils.getJugnooEstimateId(""));
                                    fragment.setArguments(bundle);
                                    fragmentTransaction.add(R.id.frame_action, fragment);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commitAllowingStateLoss();
                                }
                            }, PreferenceUtils.getJugnooEstimateId(""));
                } else if (((TextView) tabLayout.getTabAt(selectedTabIndex).getCustomView()).getText().toString()
                        .equalsIgnoreCase("Careem")) {
                    startCareemRideHistory();
                }
            }
        });
        imageButtonValidateCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same login path as booking, but with the flag set for validation only;
                // the progress bar is hidden again by the validation callbacks or by the early
                // checks in startCouponValidation.
                isValidationOnly = true;
                progressBarValidateCoupon.setVisibility(View.VISIBLE);
                loginOla("COUPON_VALIDATION");
            }
        });
        // The listener restarts the same animation at each end, forming a loop that stops once
        // isLoaderShown is false or the fragment has no activity.
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getActivity() != null && isLoaderShown) {
                    loading.startAnimation(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Tab selection by arguments bundle
        if (getArguments() != null) {
            // Preselects a tab from the "cabs" argument using each country's tab order; an unknown
            // carrier or country leaves the first page. A "cabs" string is expected whenever
            // arguments are present.
            String cabCarrier = getArguments().getString("cabs");
            if (PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("IN")) {
                if (cabCarrier.equalsIgnoreCase("Ola")) {
                    mViewPager.setCurrentItem(0, true);
                } else if (cabCarrier.equalsIgnoreCase("Uber")) {
                    mViewPager.setCurrentItem(1, true);
                }
            } else if (PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("AE")) {
                if (cabCarrier.equalsIgnoreCase("Uber")) {
                    mViewPager.setCurrentItem(0, true);
                } else if (cabCarrier.equalsIgnoreCase("Careem")) {
                    mViewPager.setCurrentItem(1, true);
                }
            } else if (PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("GLO")) {
                if (cabCarrier.equalsIgnoreCase("Uber")) {
                    mViewPager.setCurrentItem(0, true);
                }
            }
        }
        return rootView;
    }

    private void showConfirmationAlertDialog(final Fragment fragment) {
        // Books only after the user confirms. It dispatches on the runtime type of the given page,
        // and each branch starts booking with the stored coordinates and then calls
        // hideButton(false) on that page.
        new AlertDialog.Builder(getContext())
                .setTitle(mContext.getResources().getString(R.string.alertdialog_header_ride_confirmation))
                .setCancelable(false)
                .setMessage(mContext.getResources().getString(R.string.alertdialog_msg_ride_confirmation))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fragment instanceof FragmentOlaCabs) {
                            ((FragmentOlaCabs) fragment).bookCab(pickUpLat, pickUpLong, dropLat, dropLong,
                                    rideBookingRequest);
                            ((FragmentOlaCabs) fragment).hideButton(false);
                        } else if (fragment instanceof FragmentUberCabs) {
                            ((FragmentUberCabs) fragment).startCabBooking(pickUpLat, pickUpLong, dropLat, dropLong);
                            ((FragmentUberCabs) fragment).hideButton(false);
                        } else if (fragment instanceof FragmentJugnooAuto) {
                            FragmentJugnooAuto fragmentJugnooAuto = (FragmentJugnooAuto) pagerAdapter.getCurrentFragment();
                            // Jugnoo booking takes only the pickup plus the stored user name and
                            // phone; no drop point is passed.
                            fragmentJugnooAuto.bookRide(pickUpLat, pickUpLong, PreferenceUtils.getCurrentUserUsername(""), PreferenceUtils.getCurrentUserPhone(""));
                            fragmentJugnooAuto.hideButton(false);
                        } else if (fragment instanceof FragmentCareemCabs) {
                            FragmentCareemCabs fragmentCareemCabs = (FragmentCareemCabs) pagerAdapter.getCurrentFragment();
                            fragmentCareemCabs.careemRideBooking(pickUpLat, pickUpLong, dropLat, dropLong);
                            fragmentCareemCabs.hideButton(false);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Books through the given Ola page with explicit coordinates instead of the stored ones; pages
     * of any other type are ignored.
     */
    public void takeToOlaRideBooking(Fragment fragment, LatLng srcLatLng, LatLng destLatLng, String numOfSeats) {
        if (fragment instanceof FragmentOlaCabs) {
            FragmentOlaCabs fragmentOlaCabs = (FragmentOlaCabs) fragment;
            // A missing request is recreated and only then receives numOfSeats, so when a request
            // already exists the passed seat count is ignored and the spinner's value stays.
            if (rideBookingRequest == null) {
                rideBookingRequest = new OlaCabRideBookingRequest();
                if (!numOfSeats.equals("")) {
                    rideBookingRequest.setSeats(numOfSeats);
                }
            }
            fragmentOlaCabs.bookCab(srcLatLng.latitude, srcLatLng.longitude, destLatLng.latitude,
                    destLatLng.longitude, rideBookingRequest);
            fragmentOlaCabs.hideButton(false);
        }
    }

    /**
     * Same as the Ola variant, but for Careem pages and without seats.
     */
    public void takeToCareemRideBooking(Fragment fragment, LatLng srcLatLng, LatLng destLatLng) {
        if (fragment instanceof FragmentCareemCabs) {
            FragmentCareemCabs fragmentCareemCabs = (FragmentCareemCabs) fragment;
            fragmentCareemCabs.careemRideBooking(srcLatLng.latitude, srcLatLng.longitude, destLatLng.latitude, destLatLng.longitude);
            fragmentCareemCabs.hideButton(false);
        }
    }

    /*Show or hide the coupon entry*/
    private void couponView(boolean hide) {
        // Despite the name, true shows the field and its validate button, and false hides both.
        if (hide) {
            coupon.setVisibility(View.VISIBLE);
            imageButtonValidateCoupon.setVisibility(View.VISIBLE);
        } else {
            coupon.setVisibility(View.GONE);
            imageButtonValidateCoupon.setVisibility(View.GONE);
        }
    }

    /*Final ride now button in FragmentCabTab*/
    private void rideNowValidateCoupon(boolean hide) {
        // Runs after a coupon check on the Ola page: true copies the coupon into the request and
        // asks for confirmation, and false offers booking without it. It casts the current page to
        // FragmentOlaCabs, so it must only run while that page is current; hideButton(false) runs
        // on both paths.
        FragmentOlaCabs fragmentOlaCabs = (FragmentOlaCabs) pagerAdapter.getCurrentFragment();
        if (hide) {
            rideBookingRequest.setCoupon_code(coupon.getText().toString());
            showConfirmationAlertDialog(pagerAdapter.getCurrentFragment());
        } else {
            if (getActivity() != null) {
                showAlertDialogBox(getActivity(), fragmentOlaCabs);
            }
        }
        fragmentOlaCabs.hideButton(false);
    }

    /*Show error when coupon is invalid or expired*/
    public void showAlertDialogBox(Activity activity, final FragmentOlaCabs fragment) {
        // The positive answer books at once with the stored coordinates and the shared request,
        // skipping the confirmation dialog; the invalid path never wrote the coupon into the
        // request.
        new AlertDialog.Builder(activity)
                .setTitle(mContext.getResources().getString(R.string.alertdialog_header_jugnoo_invalid_coupon))
                .setCancelable(false)
                .setMessage(mContext.getResources().getString(R.string.alertdialog_msg_jugnoo_invalid_coupon))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Book cab again but with No Coupon
                        fragment.bookCab(pickUpLat, pickUpLong, dropLat, dropLong, rideBookingRequest);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /*To toggle for Ride History*/
    private void toggleRideHistoryVisibility(boolean hide) {
        // The argument works inverted: false shows ride history and true hides it.
        if (!hide) {
            if (rideHistory.getVisibility() == View.GONE) {
                rideHistory.setVisibility(View.VISIBLE);
            }
        } else {
            rideHistory.setVisibility(View.GONE);
        }
    }

    private void loginOla(String olaWorkToPerform) {
        // With the stored Ola auth flag set, it goes straight to the requested work. Without it,
        // ride history first needs a login through a web-view dialog, while coupon validation
        // proceeds regardless. Any other tag does nothing.
        if (PreferenceUtils.getPrefKeyAuthOla(false)) {
            if (olaWorkToPerform.equalsIgnoreCase("ride_history")) {
                startOlaRideHistory();
            } else if (olaWorkToPerform.equalsIgnoreCase("coupon_validation")) {
                startCouponValidation();
            }
        } else {
            if (olaWorkToPerform.equalsIgnoreCase("ride_history")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle("Ola Login");

                WebView wv;
                // Reporting itself as a text editor lets the soft keyboard open for the login form
                // inside the dialog.
                wv = new WebView(getContext()) {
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
                        if (url.contains(OAUTH_REDIRECT_URL)) {
                            // Takes the text between the first "=" and the first "&"; for a URL
                            // ending "?a=XYZ&b=1" the code is "XYZ". The URL must contain "&"
                            // after the first "=" for this substring to work.
                            String authCode = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
                            olaRequestsPresenter.sendOlaAuthToken(new OlaRequestsPresenter.OlaPresenterAuthSendSuccess() {
                                @Override
                                public void onSuccess(OlaAuthResponse ola) {
                                    // The flag persists, so later history requests skip the web
                                    // view.
                                    PreferenceUtils.setPrefKeyAuthOla(true);
                                    startOlaRideHistory();
                                }

                                @Override
                                public void onOlaAuthTokenError() {
                                    Utility.showToast(getContext(), mContext.getString(R.string.error_msg_uber));
                                }
                            }, authCode);
                            // The dialog is dismissed right after the token request is sent,
                            // without waiting for its result.
                            if (mDialogWebViewOla != null) {
                                mDialogWebViewOla.dismiss();
                            }
                        }
                    }
                });
                alertDialog.setView(wv);
                mDialogWebViewOla = alertDialog.show();
                // The authorize request names the redirect prefix above, which is what
                // onPageFinished waits for.
                wv.loadUrl(Constants.getLocalPage("https://devapi.olacabs.com/oauth2/authorize?response_type=token&client_id=YOUR_OLA_CLIENT_ID&redirect_uri" +
                        "=" + OAUTH_REDIRECT_URL + "&scope=profile%20booking&state=state123"));
                // Shifts the web view up by 150 pixels over 50 ms.
                wv.animate().translationYBy(-150).setDuration(50).start();
                Toast.makeText(mContext, "Loading...", Toast.LENGTH_LONG).show();
            } else if (olaWorkToPerform.equalsIgnoreCase("coupon_validation")) {
                startCouponValidation();
            }
        }
    }

    private void startCouponValidation() {
        // Requires coupon text and then a pickup point, hiding the progress bar with a toast when
        // either is missing. The check runs on a new FragmentOlaCabs instance with this fragment
        // as the listener, so results arrive in onSuccess(CouponOla) or onOlaValidationError here.
        // Pickup coordinates are narrowed from double to float, and any exception is only printed,
        // leaving the progress bar as it was.
        try {
            final FragmentOlaCabs fragmentOlaCabs = new FragmentOlaCabs();
            if (coupon.getText().length() > 0) {
                if (pickUpLat != null && pickUpLong != null) {
                    fragmentOlaCabs.validateCoupun(this, coupon.getText().toString(), new Float(pickUpLat),
                            new Float(pickUpLong), PreferenceUtils.getCurrentUserToken(""), progressBarValidateCoupon);
                } else {
                    progressBarValidateCoupon.setVisibility(View.GONE);
                    Utility.showToast(mContext, mContext.getString(R.string.select_your_pickup_location));
                }
            } else {
                progressBarValidateCoupon.setVisibility(View.GONE);
                Utility.showToast(mContext, mContext.getString(R.string.enter_coupon));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startOlaRideHistory() {
        BottomSheetDialogFragment bottomSheetDialogFragment = new BottomSheetHistory();
        // Each history sheet is shown on the activity's fragment manager, so getActivity must be
        // non-null when these methods run.
        bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
    }

    private void startCareemRideHistory() {
        BottomSheetDialogFragment bottomSheetDialogFragment = new BottomSheetCareemHistory();
        bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
    }

    private void startUberRideHistory() {
        BottomSheetDialogFragment bottomSheetDialogFragment = new BottomSheetUberHistory();
        bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
    }


    /**
     * Builds each carrier page from the tab title at its position and wires it to this fragment's
     * controls. It also tracks the page the pager reports as primary, so the rest of the class can
     * reach the visible page.
     */
    class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {


        private Fragment mCurrentFragment;

        public FragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Any title other than the first three falls through to the Careem page. Ola and Uber
            // pages get both the button and progress listeners, Jugnoo gets only the button
            // listener, and Careem gets both with an empty share-panel callback.
            Fragment fragment;

            if (((TextView) tabLayout.getTabAt(position).getCustomView()).getText().toString()
                    .equalsIgnoreCase("Ola")) {
                FragmentOlaCabs fragmentOlaCabs = new FragmentOlaCabs();
                fragment = fragmentOlaCabs;
                ((FragmentOlaCabs) fragment).setmListener(new ToFragmentCabsTabsButtonColor() {
                    @Override
                    public void isAnyGotSelected(boolean b) {
                        // A selection shows the ride-now button in its active color and asks the
                        // parent to scroll to the bottom; clearing the selection hides the button
                        // and greys it.
                        if (b) {
                            rideNowButton.setVisibility(View.VISIBLE);
                            rideNowButton.setBackgroundColor(mContext.getResources().getColor(R.color.btn_order_online));
                            mListener.scrollToBottom();
                        } else {
                            hideRideNowButton();
                        }
                    }

                    @Override
                    public void showSharePanel(boolean b) {
                        if (b) {
                            shareWrapper.setVisibility(View.VISIBLE);
                        } else {
                            shareWrapper.setVisibility(View.GONE);
                        }
                    }
                });
                ((FragmentOlaCabs) fragment).setProgressListener(new ToFragmentCabsTabsProgress() {
                    @Override
                    public void setVisibility(int progress) {
                        // VISIBLE starts the looping loader, and any other value stops it after
                        // the current cycle; the overlay takes the same visibility.
                        showLoader(progress == View.VISIBLE);
                        overlay.setVisibility(progress);
                    }
                });
            } else if (((TextView) tabLayout.getTabAt(position).getCustomView()).getText().toString()
                    .equalsIgnoreCase("Uber")) {
                FragmentUberCabs fragmentUberCabs = new FragmentUberCabs();
                fragment = fragmentUberCabs;
                ((FragmentUberCabs) fragment).setmListener(new ToFragmentCabsTabsButtonColor() {
                    @Override
                    public void isAnyGotSelected(boolean b) {
                        if (b) {
                            rideNowButton.setVisibility(View.VISIBLE);
                            rideNowButton.setBackgroundColor(mContext.getResources().getColor(R.color.btn_order_online));
                            mListener.scrollToBottom();
                        } else {
                            hideRideNowButton();
                        }
                    }

                    @Override
                    public void showSharePanel(boolean b) {
                        if (b) {
                            shareWrapper.setVisibility(View.VISIBLE);
                        } else {
                            shareWrapper.setVisibility(View.GONE);
                        }
                    }
                });
                ((FragmentUberCabs) fragment).setProgressListener(new ToFragmentCabsTabsProgress() {
                    @Override
                    public void setVisibility(int progress) {
                        showLoader(progress == View.VISIBLE);
                        overlay.setVisibility(progress);
                    }
                });
            } else if (((TextView) tabLayout.getTabAt(position).getCustomView()).getText().toString()
                    .equalsIgnoreCase("Jugnoo")) {
                FragmentJugnooAuto fragmentJugnooAuto = new FragmentJugnooAuto();
                fragment = fragmentJugnooAuto;
                ((FragmentJugnooAuto) fragment).setmListener(new ToFragmentCabsTabsButtonColor() {
                    @Override
                    public void isAnyGotSelected(boolean b) {
                        if (b) {
                            rideNowButton.setVisibility(View.VISIBLE);
                            rideNowButton.setBackgroundColor(mContext.getResources().getColor(R.color.btn_order_online));
                            mListener.scrollToBottom();
                        } else {
                            hideRideNowButton();
                        }
                    }

                    @Override
                    public void showSharePanel(boolean b) {

                    }
                });

            } else {
                FragmentCareemCabs fragmentCareemCabs = new FragmentCareemCabs();
                fragment = fragmentCareemCabs;
                ((FragmentCareemCabs) fragment).setProgressListener(new ToFragmentCabsTabsProgress() {
                    @Override
                    public void setVisibility(int progress) {
                        showLoader(progress == View.VISIBLE);
                        overlay.setVisibility(progress);
                    }
                });
                ((FragmentCareemCabs) fragment).setmListener(new ToFragmentCabsTabsButtonColor() {
                    @Override
                    public void isAnyGotSelected(boolean b) {
                        if (b) {
                            rideNowButton.setVisibility(View.VISIBLE);
                            rideNowButton.setBackgroundColor(mContext.getResources().getColor(R.color.btn_order_online));
                            mListener.scrollToBottom();
                        } else {
                            hideRideNowButton();
                        }
                    }

                    @Override
                    public void showSharePanel(boolean b) {
                    }
                });
            }
            return fragment;
        }

        public Fragment getCurrentFragment() {
            // Null until the pager first calls setPrimaryItem, which is why several callers check
            // for null.
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The field is updated only on a change, but the superclass call still runs every
            // time.
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no page state, so after recreation the pages are built again
            // through getItem.
            return null;
        }
    }

    /**
     * A {@link ViewPager.PageTransformer} which transforms the view in a simple way by altering the scale.
     * This class will zoom it in when it's the current page and out when it's not.
     */
    class AnimatePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Scale is 0.5 + |(|p| - 1)| * 0.5: 1.0 at position 0, 0.75 at position 0.5, and 0.5
            // at position 1 or -1.
            float offset = Math.abs(position);
            // Invert position to get larger values when page is more central to the screen
            float positionOrDistanceFromCenter = Math.abs(offset - 1);
            view.setScaleX(0.5f + positionOrDistanceFromCenter * 0.5f);
            view.setScaleY(0.5f + positionOrDistanceFromCenter * 0.5f);
        }
    }

    private void hideRideNowButton() {
        // Greys the button as well as hiding it, so a later show must set its color again, which
        // the selection callbacks do.
        rideNowButton.setVisibility(View.GONE);
        rideNowButton.setBackgroundColor(Color.GRAY);
    }


    @Override
    public void onSuccess(OlaAuthResponse response) {
        // Presenter callback for the Ola login: it stores the auth flag and resumes the work named
        // by tagValue, comparing case-insensitively.
        PreferenceUtils.setPrefKeyAuthOla(true);
        if (tagValue.equalsIgnoreCase("ride_history")) {
            startOlaRideHistory();
        } else if (tagValue.equalsIgnoreCase("coupon_validation")) {
            startCouponValidation();
        }
    }

    @Override
    public void onOlaAuthTokenError() {
        // Only toasts; the pending history or validation work is dropped.
        Utility.showToast(mContext, "Err in login. Try again later.");
    }

    @Override
    public void onSuccess(CouponOla couponOla) {
        // Only the exact code "VALID_COUPON" counts as valid; any other code, including a
        // different letter case, takes the invalid path and offers booking without the coupon.
        // Both paths hide the progress bar first.
        switch (couponOla.getCode()) {
            case "VALID_COUPON":
                progressBarValidateCoupon.setVisibility(View.GONE);
                Utility.showToast(mContext, mContext.getString(R.string.validated_Its_legit_));
                rideNowValidateCoupon(true);
                break;
            default:
                progressBarValidateCoupon.setVisibility(View.GONE);
                Utility.showToast(mContext, mContext.getString(R.string.invalid_code));
                rideNowValidateCoupon(false);
                break;
        }
    }

    @Override
    public void onOlaValidationError() {
        // Hides the progress bar without booking or showing a dialog.
        progressBarValidateCoupon.setVisibility(View.GONE);
        Utility.showToast(mContext, "Error!!");
    }

    /*Receives the Jugnoo engagement id and shows Ride History*/
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            engagementId = intent.getIntExtra("engagementId", 0);
            toggleRideHistoryVisibility(false);
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters from the same manager used in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private void loginUber(final String uberWorkToPerform) {
        // Handles only "ride_history". With the stored Uber auth flag set, it opens the history
        // sheet; otherwise it shows a login web view that sends the auth code and the current user
        // id to the presenter. The dialog goes into mDialogWebViewOla, the field shared with the
        // Ola flow.
        if (PreferenceUtils.getPrefKeyAuthUber(false)) {
            if (uberWorkToPerform.equalsIgnoreCase("ride_history")) {
                startUberRideHistory();
            }
        } else {
            if (uberWorkToPerform.equalsIgnoreCase("ride_history")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle("Uber Login");

                WebView webView;
                webView = new WebView(getContext()) {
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
                        Log.e(TAG, "onPageFinished");
                        if (url.contains(OAUTH_REDIRECT_URL)) {
                            String authCode;
                            // The code starts right after "code=", and the last two characters of
                            // the URL are dropped; for a URL ending "code=abc#_" this gives "abc".
                            int startIndex = url.indexOf("code=") + "code=".length();
                            int endIndex = url.length() - 2;
                            authCode = url.substring(startIndex, endIndex);
                            uberRequestsPresenter.sendUberToken(new UberRequestsPresenter.UberPresenterAuthSendSuccess() {
                                @Override
                                public void onSuccess(UberTokenReceivedBody uber) {
                                    // The flag persists, so later history requests open the sheet
                                    // directly.
                                    PreferenceUtils.setPrefKeyAuthUber(true);
                                    startUberRideHistory();
                                }

                                @Override
                                public void onUberAuthTokenError() {
                                    Utility.showToast(getContext(), mContext.getString(R.string.error_msg_uber));
                                }
                            }, authCode, PreferenceUtils.getCurrentUserId(""));
                            if (mDialogWebViewOla != null) {
                                mDialogWebViewOla.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        if (mDialogWebViewOla != null) {
                            mDialogWebViewOla.dismiss();
                        }
                        Utility.showToast(mContext, mContext.getString(R.string.error_msg_uber));
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        if (mDialogWebViewOla != null) {
                            mDialogWebViewOla.dismiss();
                        }
                        Utility.showToast(mContext, mContext.getString(R.string.error_msg_uber));
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // The WebViewClient default for an SSL error cancels the load.
                        super.onReceivedSslError(view, handler, error);
                        if (mDialogWebViewOla != null) {
                            mDialogWebViewOla.dismiss();
                        }
                        Utility.showToast(mContext, mContext.getString(R.string.error_msg_uber));
                    }
                });
                alertDialog.setView(webView);
                mDialogWebViewOla = alertDialog.show();
                // Loads the fixed authorize page; the redirect detection in onPageFinished
                // completes the flow.
                webView.loadUrl(Constants.getLocalPage(UBER_AUTH_HIT_URL));

                Toast.makeText(mContext, "Loading...", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onJugnooRideStatusDataRecieved(RideStatus rideStatus) {
        // This fragment's own ride-status callback only makes ride history visible; the
        // ride-history click uses an anonymous listener instead.
        rideHistory.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // When hosted in ActivityDiscover, makes its nav_wrapper visible again if it is hidden.
        if (activity instanceof ActivityDiscover && activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
            activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
        }
    }

    public void setPickUpDrop(Double pickUpLatitude, Double pickUpLongitude, Double dropLatitude, Double dropLongitude) {
        // Null arguments keep the stored values, so (12.9, 77.6, null, null) updates only the
        // pickup and leaves an earlier drop in place. The merged values then go to the visible
        // page, cast by the selected tab's title, so that page must exist and match the tab.
        if (pickUpLatitude != null)
            pickUpLat = pickUpLatitude;
        if (pickUpLongitude != null)
            pickUpLong = pickUpLongitude;
        if (dropLatitude != null)
            dropLat = dropLatitude;
        if (dropLongitude != null)
            dropLong = dropLongitude;
        if (((TextView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView()).getText().toString()
                .equalsIgnoreCase("Ola")) {
            ((FragmentOlaCabs) pagerAdapter.getCurrentFragment()).setPickUpDrop(pickUpLat, pickUpLong, dropLat, dropLong);
        } else if (((TextView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView()).getText().toString()
                .equalsIgnoreCase("Uber")) {
            ((FragmentUberCabs) pagerAdapter.getCurrentFragment()).setPickUpDrop(pickUpLat, pickUpLong, dropLat, dropLong);
        } else if (((TextView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView()).getText().toString()
                .equalsIgnoreCase("Jugnoo")) {
            ((FragmentJugnooAuto) pagerAdapter.getCurrentFragment()).setPickUpDrop(pickUpLat, pickUpLong, dropLat, dropLong);
        } else if (((TextView) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView()).getText().toString()
                .equalsIgnoreCase("Careem")) {
            ((FragmentCareemCabs) pagerAdapter.getCurrentFragment()).setPickUpDrop(pickUpLat, pickUpLong, dropLat, dropLong);
        }
    }

    private void showLoader(boolean show) {
        // Showing sets the flag and starts the animation; hiding only clears the flag, so the
        // running cycle finishes and onAnimationEnd declines to restart it.
        if (show) {
            isLoaderShown = true;
            loading.startAnimation(loadingAnimation);
        } else {
            isLoaderShown = false;
        }
    }

}
