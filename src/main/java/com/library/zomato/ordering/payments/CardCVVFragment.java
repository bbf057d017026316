/*
 * Collects the CVV for a saved card and reacts to the payment request events that follow.
 * onActivityCreated reads the card token and id from the arguments and pops the screen if either
 * is invalid. It then binds the CVV field and the proceed button, and registers with OrderRequests
 * so that onRequestStarted and onRequestFinished receive request events until onDestroy
 * unregisters it. For endpoint 2100, a progress overlay is shown when the request starts. When it
 * finishes, a complete pending response swaps in a PaymentWebview, a success goes to
 * OrderUtils.handlePaymentSuccess, and any other outcome hides the overlay.
 */
package com.library.zomato.ordering.payments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.http.OrderRequests;
import com.library.zomato.ordering.http.PaymentCallbacks;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.order.ZomatoFragment;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.HashMap;

public class CardCVVFragment extends ZomatoFragment implements PaymentCallbacks {


    Activity activity;
    View fragmentView;
    Bundle arguments;
    /**
     * Stays empty until onActivityCreated copies the "card_token" argument. Together with cardId,
     * which must be at least 1, a blank token makes the screen pop itself.
     */
    String cardToken = "";
    int cardId = 0;

    SharedPreferences preferences;
    int userId;
    /**
     * Screen width in pixels, read once in onActivityCreated; bindViews derives the CVV field
     * height from it.
     */
    int displayWidth;
    EditText cvvField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        OrderUtils.log("onCreateView", this.toString());

        View rootView = inflater.inflate(
                R.layout.ordering_card_cvv, container, false);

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
        // setTitle and bindViews both dereference activity, so they must run after the getActivity
        // assignment above.
        setTitle();
        arguments = getArguments();

        if (arguments != null) {
            cardToken = arguments.getString("card_token", "");
            cardId = arguments.getInt("card_id", 0);
            // An id of 0, which is the default when the key is absent, or a blank token pops this
            // fragment. popBackStack only queues the pop, so the rest of this method still binds
            // the views and registers the listener. With no arguments at all, the check is skipped
            // and the defaults stand.
            if (cardId < 1 || cardToken.trim().length() < 1) {
                activity.getFragmentManager().popBackStack();
            }
        }
        bindViews();
        // Paired with removeListener in onDestroy. Between the two calls, request events may
        // arrive while the fragment is detached, hence the isAdded checks in both callbacks.
        OrderRequests.addListener(this);

    }

    @Override
    public void onResume() {
        // Clears any CVV typed earlier, so returning to this screen starts with an empty field.
        // cvvField is still null only if onResume runs before bindViews has assigned it.
        if (cvvField != null) {
            cvvField.setText("");
        }
        super.onResume();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Logs a page view with an empty attribute map each time the screen resumes.
        Analytics.trackEvent("cardCvvPage", "pageView", map);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setTitle() {
        ToolbarHelper.setTitle(activity.getResources().getString(R.string.enter_cvv), activity);
    }

    @Override
    public boolean onBackPressed() {
        // Only hides the keyboard; returning false leaves the back navigation itself to the
        // caller.
        OrderUtils.hideKeyboard(activity, fragmentView);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home item only gets the keyboard hiding. The false result of
                // onBackPressed is ignored and the item is reported as consumed.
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
        OrderRequests.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Opting in to the options menu is what routes the toolbar home item to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }


    private void bindViews() {
        TextView actionButtonText = (TextView) fragmentView.findViewById(R.id.action_button_text);
        actionButtonText.setText(activity.getResources().getString(R.string.proceed));

        cvvField = (EditText) fragmentView.findViewById(R.id.card_cvv);

        // The height is 3/20 of the screen width, truncated by integer math; for example, a 1080
        // px wide screen gives 162 px.
        cvvField.getLayoutParams().height = displayWidth * 3 / 20;
        // Focusing the field and asking with SHOW_IMPLICIT opens the soft keyboard on the CVV
        // field as the screen appears.
        cvvField.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(cvvField, InputMethodManager.SHOW_IMPLICIT);


        View actionButton = fragmentView.findViewById(R.id.action_button);
        LayoutParams params = (LayoutParams) actionButton.getLayoutParams();
        // Side margins use padding_side and the bottom margin uses padding_regular. The cast
        // requires the button's parent to be a LinearLayout.
        params.setMargins(getResources().getDimensionPixelOffset(R.dimen.padding_side), 0, getResources().getDimensionPixelOffset(R.dimen.padding_side),
                getResources().getDimensionPixelOffset(R.dimen.padding_regular));

        // Taps on proceed are handled by CvvProceedListener, which is given this fragment.
        actionButton.setOnClickListener(new CvvProceedListener(this));
    }

    @Override
    public void onRequestFinished(int endPointReferenceId, int requestId, int arg1,
                       Object object, int arg2, boolean requestSuccessful,
                       String error) {
        // Events that arrive after the fragment is detached are dropped here, before any view or
        // resource lookup runs.
        if (!isAdded()) {
            return;
        }

        // 2100: payment request
        if (endPointReferenceId == 2100) {

            // Becomes true only on a web view hand-off or a success. If it is still false at the
            // end, the progress overlay is hidden.
            boolean response_handled = false;
            if (requestSuccessful && object != null && object instanceof PaymentResponse) {
                PaymentResponse response = (PaymentResponse) object;
                if (response.getStatus() != null && response.getStatus().equalsIgnoreCase("pending")) {


                    // A pending payment needs a non-blank checkout URL, response URL and tab id.
                    // If any of them is missing, the response stays unhandled and the overlay is
                    // hidden.
                    if (response.getCheckoutUrl() != null && response.getCheckoutUrl().trim().length() > 0 && response.getResponseUrl() != null && response.getResponseUrl().trim().length() > 0 && response.getTab() != null && response.getTab().getId() != null && response.getTab().getId().trim().length() > 0) {
                        try {
                            Bundle args = new Bundle();
                            args.putString("track_id", response.getTrackId());
                            args.putString("checkout_url", response.getCheckoutUrl());
                            args.putString("response_url", response.getResponseUrl());
                            args.putString("tabId", response.getTab().getId());
                            args.putBoolean("app_should_dismiss", response.shouldAppDismiss());
                            args.putInt("time_to_dismiss", response.getTimeToDismiss());
                            // If adding the tab throws an Exception or an OutOfMemoryError,
                            // OrderUtils.clearMemory runs and the add is tried once more.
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
                            // once the web view is prepared the response counts as handled; a failed
                            // transaction below clears it again, so the overlay is hidden
                            response_handled = true;
                            // Pops the top back-stack entry synchronously, then replaces the
                            // R.id.fragment container with the web view and records that replace
                            // on the back stack.
                            activity.getFragmentManager().popBackStackImmediate();
                            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragment, paymentWebview, "PaymentWebview");
                            transaction.addToBackStack(null);
                            transaction.commit();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            response_handled = false;
                        }
                    }
                } else if (response.getStatus() != null && response.getStatus().equalsIgnoreCase("success") && response.getTab() != null && response.getTab().getId() != null && response.getTab().getId().trim().length() > 0) {
                    // A success status with a non-blank tab id goes to
                    // OrderUtils.handlePaymentSuccess, and the overlay is left as it is.
                    response_handled = true;
                    OrderUtils.handlePaymentSuccess(activity, response);
                }

            }

            if (!response_handled) {
                fragmentView.findViewById(R.id.progress_container).setVisibility(View.GONE);

            }
        }
    }


    @Override
    public void onRequestStarted(int endPointReferenceId, int requestId, String error_message,
                       Object object) {
        if (!isAdded()) {
            return;
        }
        if (endPointReferenceId == 2100) {
            // Shows the overlay when a payment request starts. onRequestFinished hides it again
            // unless it handed off to the web view or to success handling.
            fragmentView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);

        }

    }
}
