/*
 * Collects new card details, slides the card form in and out, and reacts to payment request
 * events. onActivityCreated binds the views and sizes them from the screen width, then registers
 * with OrderRequests. It then clears the card number and slides the form in after a short delay.
 * submitCard validates the form and, when it passes, starts a CardTokenizeTask on the thread-pool
 * executor. For endpoint 2100, onRequestStarted shows a progress overlay. onRequestFinished pops
 * the back stack for code 6, swaps in a PaymentWebview for a complete pending response, passes a
 * success to OrderUtils.handlePaymentSuccess, and otherwise hides the overlay, including after
 * exceptions thrown while handling.
 */
package com.library.zomato.ordering.payments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.http.OrderRequests;
import com.library.zomato.ordering.http.PaymentCallbacks;
import com.library.zomato.ordering.order.ZomatoFragment;
import com.library.zomato.ordering.paymentkitdroid.PaymentKitUtils;
import com.library.zomato.ordering.paymentkitdroid.ZCardNumEditText;
import com.library.zomato.ordering.paymentkitdroid.ZFieldHolder;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.HashMap;

public class CardProcessFragment extends ZomatoFragment implements PaymentCallbacks {
    Activity activity;
    View fragmentView;
    Bundle arguments;
    /**
     * Read by onBackPressed and handleKey. While the form is shown, back turns into a slide-out,
     * and a slide-out already under way is not started a second time.
     */
    boolean formShown = false;
    boolean formHiding = false;
    int userId;
    SharedPreferences preferences;
    View subroot;
    ZFieldHolder fieldHolder;
    /**
     * Funding type handed to CardTokenizeTask. It is reset to "0" both when the form is reset and
     * on every submit.
     */
    String fundingType = "0";
    int displayWidth;
    PaymentMethodsCollection paymentMethods;
    private EditText firstName, lastName, cardName, cardPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        OrderUtils.log("onCreateView", this.toString());
        View rootView = inflater.inflate(
                R.layout.ordering_card_process, container, false);
        // Tells the host application's callback, when one is registered, that the pay-by-card
        // screen is opening.
        if (OrderSDK.getInstance().getMainApplicationCallback() != null) {
            OrderSDK.getInstance().getMainApplicationCallback().zomatoPayByCardScreen();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        fragmentView = getView();
        preferences = AppPreferences.getPreferences();
        userId = preferences.getInt("uid", 0);
        Display display = activity.getWindowManager().getDefaultDisplay();

        displayWidth = display.getWidth();
        setTitle();
        arguments = getArguments();
        // bindViews must run before resetCardForm, which uses the fieldHolder and subroot that
        // bindViews assigns.
        bindViews();
        OrderRequests.addListener(this);

        resetCardForm();


    }

    private void resetCardForm() {
        ZCardNumEditText cardField = fieldHolder.getCardNumHolder().getCardField();
        // Resets the funding type and clears the card number so the form starts empty, then slides
        // the form in using the delayed 200 ms start.
        fundingType = "0";
        fieldHolder.getCardNumHolder().setCardNumberEditText("");
        animateCardFormIn(true, cardField);
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, Object> map = new HashMap<String, Object>();
        Analytics.trackEvent("addCardPage", "pageView", map);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setTitle() {
        ToolbarHelper.setTitle(activity.getResources().getString(R.string.card_details), activity);
    }

    @Override
    public boolean onBackPressed() {
        // While the form is shown, back hides the keyboard and slides the form out instead of
        // leaving the screen. Returning true tells the caller the press was consumed. Presses
        // during a slide-out are also consumed but start nothing new.
        if (formShown) {
            OrderUtils.hideKeyboard(activity, fragmentView);
            if (!formHiding) {
                animateCardFormOut(true);
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home item takes the same path, so it slides the form out while the
                // form is shown. Its result is ignored and the item is reported as consumed.
                onBackPressed();
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;

        }
        return isConsumed;
    }

    @Override
    public boolean onNewArguments(Bundle savedInstanceState) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Hides any open keyboard and undoes the addListener call from onActivityCreated, before
        // the superclass teardown runs.
        OrderUtils.hideKeyboard(activity, fragmentView);
        OrderRequests.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }


    private void bindViews() {
        subroot = fragmentView.findViewById(R.id.add_credit_card_subroot);
        firstName = (EditText) fragmentView.findViewById(R.id.first_name);
        lastName = (EditText) fragmentView.findViewById(R.id.last_name);
        cardName = (EditText) fragmentView.findViewById(R.id.card_name);
        // The card name and phone fields stay hidden. submitCard fills the card name itself and
        // reads the phone only if it contains text.
        cardName.setVisibility(View.GONE);
        cardPhone = (EditText) fragmentView.findViewById(R.id.card_phone);
        cardPhone.setVisibility(View.GONE);

        fieldHolder = (ZFieldHolder) fragmentView.findViewById(R.id.field_holder);
        // arguments is dereferenced without a null check, so this fragment must be created with an
        // arguments Bundle. Only when the Bundle holds "paymentMethodsCollection" does the field
        // holder receive the methods, the submit view and the title view.
        if (arguments.containsKey("paymentMethodsCollection")) {
            paymentMethods = (PaymentMethodsCollection) arguments.getSerializable("paymentMethodsCollection");
            fieldHolder.setPaymentMethodsCollection(paymentMethods);
            fieldHolder.setAddCardButton((TextView) fragmentView.findViewById(R.id.submit_add_credit));
            fieldHolder.setPageTitleText((TextView) fragmentView.findViewById(R.id.page_title_text));
        }

        TextView submitButtonText = (TextView) fragmentView.findViewById(R.id.submit_add_credit);
        // The submit text view also serves as the submit button, and its taps are handled by
        // SubmitClickListener.
        submitButtonText.setOnClickListener(new SubmitClickListener(this));

        // These casts require the parent of every sized view to be a RelativeLayout. Margins and
        // paddings scale with the screen width; at 1080 px, width/20 is 54 px, width/40 is 27 px
        // and width/80 is 13 px after integer truncation.
        ViewGroup.LayoutParams layoutParams = (LayoutParams) fragmentView.findViewById(R.id.add_credit_card_subroot).getLayoutParams();
        LayoutParams params = (LayoutParams) layoutParams;
        params.setMargins(displayWidth / 20, displayWidth / 20, displayWidth / 20,
                displayWidth / 20);
        LayoutParams headerparams = (LayoutParams) fragmentView.findViewById(R.id.header_seperator).getLayoutParams();
        headerparams.setMargins(displayWidth / 40, 0, displayWidth / 40, displayWidth / 40);
        LayoutParams paytitleparams = (LayoutParams) fragmentView.findViewById(R.id.page_title_text).getLayoutParams();
        paytitleparams.setMargins(displayWidth / 40, 0, displayWidth / 40, 0);
        LayoutParams fieldparams = (LayoutParams) fragmentView.findViewById(R.id.field_holder).getLayoutParams();
        fieldparams.setMargins(displayWidth / 40, displayWidth / 40, displayWidth / 40, 0);
        LayoutParams nameparams = (LayoutParams) fragmentView.findViewById(R.id.name_layout).getLayoutParams();
        nameparams.setMargins(displayWidth / 40, displayWidth / 40, displayWidth / 40, 0);
        LayoutParams phoneparams = (LayoutParams) fragmentView.findViewById(R.id.card_phone).getLayoutParams();
        phoneparams.setMargins(displayWidth / 40, displayWidth / 40, displayWidth / 40, 0);
        LayoutParams cardparams = (LayoutParams) fragmentView.findViewById(R.id.card_name).getLayoutParams();
        cardparams.setMargins(displayWidth / 40, displayWidth / 40, displayWidth / 40, 0);
        fragmentView.findViewById(R.id.add_credit_card_subroot).setPadding(0, 0, 0, displayWidth / 40);
        // The left padding is width/40 + width/80; for example, 27 + 13 = 40 px on a 1080 px wide
        // screen.
        fragmentView.findViewById(R.id.add_credit_layout_header).setPadding(displayWidth / 40 + displayWidth / 80, 0, 0, 0);
        fragmentView.findViewById(R.id.submit_add_credit).setPadding(displayWidth / 40, 0, displayWidth / 40 + displayWidth / 80, 0);
        fragmentView.findViewById(R.id.field_holder).setPadding(displayWidth / 80, 0, displayWidth / 80, 0);
        fragmentView.findViewById(R.id.first_name).setPadding(displayWidth / 40, 0, displayWidth / 40, 0);
        fragmentView.findViewById(R.id.last_name).setPadding(displayWidth / 40, 0, displayWidth / 40, 0);
        fragmentView.findViewById(R.id.card_phone).setPadding(displayWidth / 40, 0, displayWidth / 40, 0);
        fragmentView.findViewById(R.id.card_name).setPadding(displayWidth / 40, 0, displayWidth / 40, 0);


        // Taps on cancel go to ProcessClickListener, and editor actions on cardName go to
        // EditorDoneListener.
        fragmentView.findViewById(R.id.cancel_add_credit).setOnClickListener(new ProcessClickListener(this));
        cardName.setOnEditorActionListener(new EditorDoneListener(this));

    }

    @Override
    public void onRequestFinished(int endPointReferenceId, int requestId, int arg1,
                       Object object, int arg2, boolean requestSuccessful,
                       String error) {
        try {
            // Events that arrive while the fragment is detached are ignored.
            if (!isAdded()) {
                return;
            }
            // 2100: payment request
            if (endPointReferenceId == 2100) {

                // Set only by the web view hand-off or the success path; in every other case the
                // overlay is hidden at the end.
                boolean response_handled = false;
                if (requestSuccessful && object != null && object instanceof PaymentResponse) {
                    PaymentResponse response = (PaymentResponse) object;
                    // Response code 6 is checked before the status. It pops the back stack and
                    // leaves the response unhandled, so the overlay is hidden as well.
                    if (response.getCode() == 6) {

                        activity.getFragmentManager().popBackStack();
                    } else if (response.getStatus() != null && response.getStatus().equalsIgnoreCase("pending")) {


                        // A pending response needs a non-blank checkout URL, response URL and tab
                        // id. Its values are passed to PaymentWebview under the keys below.
                        if (response.getCheckoutUrl() != null && response.getCheckoutUrl().trim().length() > 0 && response.getResponseUrl() != null && response.getResponseUrl().trim().length() > 0 && response.getTab() != null && response.getTab().getId() != null && response.getTab().getId().trim().length() > 0) {

                            Bundle args = new Bundle();
                            args.putString("track_id", response.getTrackId());
                            args.putString("checkout_url", response.getCheckoutUrl());
                            args.putString("response_url", response.getResponseUrl());
                            args.putString("tabId", response.getTab().getId());
                            args.putBoolean("app_should_dismiss", response.shouldAppDismiss());
                            args.putInt("time_to_dismiss", response.getTimeToDismiss());
                            // If adding the tab throws an Exception or an OutOfMemoryError, memory
                            // is cleared through OrderUtils and the add is tried once more.
                            try {
                                args.putSerializable("tab", response.getTab());
                            } catch (Exception e) {
                                OrderUtils.clearMemory(activity);
                                args.putSerializable("tab", response.getTab());
                            } catch (OutOfMemoryError e) {
                                OrderUtils.clearMemory(activity);
                                args.putSerializable("tab", response.getTab());
                            }

                            args.putString("title", activity.getResources().getString(R.string.card_verification));
                            PaymentWebview paymentWebview = new PaymentWebview();
                            paymentWebview.setArguments(args);
                            // The top back-stack entry is popped synchronously, then the web view
                            // replaces the R.id.fragment container and is added to the back stack.
                            // response_handled is set only after commit returns, so a throw
                            // anywhere in this sequence lands in the outer catch, which hides the
                            // overlay.
                            activity.getFragmentManager().popBackStackImmediate();
                            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment, paymentWebview, "PaymentWebview");
                            transaction.addToBackStack(null);
                            transaction.commit();
                            response_handled = true;

                        }
                    } else if (response.getStatus() != null && response.getStatus().equalsIgnoreCase("success") && response.getTab() != null
                            && response.getTab().getId() != null && response.getTab().getId().trim().length() > 0) {
                        // A success also needs a non-blank tab id. OrderUtils.handlePaymentSuccess
                        // then takes over, and the overlay is left visible.
                        OrderUtils.handlePaymentSuccess(activity, response);
                        response_handled = true;

                    }
                }

                if (!response_handled) {
                    fragmentView.findViewById(R.id.progress_container).setVisibility(View.GONE);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during handling hides the overlay for payment events. fragmentView and
            // the overlay are checked for null first, so the recovery does not dereference null.
            if (endPointReferenceId == 2100 && fragmentView != null) {
                View progressContainer = fragmentView.findViewById(R.id.progress_container);
                if (progressContainer != null) {
                    progressContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRequestStarted(int endPointReferenceId, int requestId, String error_message,
                       Object object) {
        if (!isAdded()) {
            return;
        }
        // The visibility check skips setting VISIBLE again when the overlay is already showing.
        if (endPointReferenceId == 2100 && fragmentView.findViewById(R.id.progress_container).getVisibility() != View.VISIBLE) {

            fragmentView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);

        }
    }


    private void animateCardFormIn(boolean wait, EditText cardField) {
        // Slides the form in from the bottom with deceleration, and KeyboardShowAnimationListener
        // receives the card field. With wait set to true, ShowCardFormRunnable starts the
        // animation 200 ms later through a Handler bound to the calling thread's Looper.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new KeyboardShowAnimationListener(this, cardField));
        if (wait) {
            Handler handler = new Handler();
            handler.postDelayed(new ShowCardFormRunnable(this, animation), 200);
        } else {
            subroot.startAnimation(animation);
        }
    }

    private void animateCardFormOut(boolean pop) {
        // Slides the form out with acceleration and passes the pop flag to
        // HideCardFormAnimationListener. The only caller here is onBackPressed, which passes true.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new HideCardFormAnimationListener(this, pop));
        subroot.startAnimation(animation);

    }

    final void submitCard() {
        // Hides the keyboard first, then checks the card fields through fieldHolder.isValid. An
        // invalid card only shows the invalid-card toast.
        PaymentKitUtils.hideKeyboard(activity);
        if (fieldHolder.isValid()) {
            String first_name = "", last_name = "", mobile = "", card_name = "";
            fundingType = "0";

            boolean show_toast = false;
            String toast_message = "";
            // Both names must be non-blank after trimming. Otherwise the name error toast is shown
            // and no task starts.
            if (firstName.getText().toString().trim().equals("") || lastName.getText().toString().trim().equals("")) {
                show_toast = true;
                toast_message = getResources().getString(R.string.name_error_msg);
            } else {
                first_name = firstName.getText().toString().trim();
                last_name = lastName.getText().toString().trim();
            }
            if (!cardPhone.getText().toString().trim().equals("")) {
                mobile = cardPhone.getText().toString().trim();
            }
            // cardName is hidden, so it is filled with a fixed label here, and the non-blank check
            // that follows passes.
            cardName.setText("SDK Card");
            if (!cardName.getText().toString().trim().equals("")) {
                card_name = cardName.getText().toString().trim();
            } else {
                show_toast = true;
                toast_message = getResources().getString(R.string.card_name_error_msg);
            }


            String cardNumber = fieldHolder.getCardNumber();
            String cvv = fieldHolder.getCVV();
            String expiry_month = fieldHolder.getExprMonth();
            String expiry_year = fieldHolder.getExprYear();
            if (!show_toast) {
                // The tokenize task runs on the shared thread-pool executor and takes its nine
                // strings by position: first name, last name, CVV, card number, expiry month,
                // expiry year, card name, funding type and mobile. Changing this order would
                // misassign the values.
                new CardTokenizeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, first_name, last_name, cvv, cardNumber, expiry_month, expiry_year, card_name, fundingType, mobile);
            } else {
                Toast toast = Toast.makeText(activity, toast_message, Toast.LENGTH_SHORT);
                toast.show();
            }

        } else {
            Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.pk_error_invalid_card_no), Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    public void handleKey(int keyCode) {
        // Forwards a back key to onBackPressed only while the form is shown. Other keys, and back
        // while the form is hidden, are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && formShown) {
            onBackPressed();
        }
    }


}
