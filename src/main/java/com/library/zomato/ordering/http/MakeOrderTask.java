/*
 * Submits an order to the server on a background thread and then acts on the reply on the UI
 * thread. OrderRequests.placeOrder starts the task with an order Bundle. onPreExecute tells every
 * registered listener that the request started, submitOrder turns the Bundle into form fields and
 * posts them, and showResult picks a dialog or a broadcast from the reply's code before telling
 * listeners the request finished. The fields params, resultCode, message and orderResult carry
 * state from the background step to the UI step, and the retry listener reads params and activity
 * from a finished task to start a new one.
 */
package com.library.zomato.ordering.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.ZNotification;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.data.RequestParam;
import com.library.zomato.ordering.order.DeliveryClosedDialogFragment;
import com.library.zomato.ordering.order.OrderChangedDialogFragment;
import com.library.zomato.ordering.utils.OrderUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;

class MakeOrderTask extends AsyncTask<Bundle, Void, Boolean> {

    /**
     * Hosts the fragment dialogs and alert dialogs, and is passed on to a retry task so that task
     * shows its results in the same place.
     */
    Activity activity;
    /**
     * The submitted Bundle, kept with delivery_mode added so the dialogs and the retry listener
     * can reuse it; it stays null if the background step fails before reading its argument.
     */
    Bundle params;
    /**
     * The server's result code; it stays 0 when the request fails, and 0 matches none of the
     * dialog branches in showResult.
     */
    int resultCode=0;
    String message="";
    /**
     * Starts as an empty response so listeners get an object even if posting throws before
     * parsing; otherwise it holds whatever the parser returned.
     */
    PaymentResponse orderResult = new PaymentResponse();

    public MakeOrderTask(Activity activity) {
        this.activity = activity;
    }


    @Override
    protected void onPreExecute() {

        // Runs on the UI thread before doInBackground; 2100 is the request id passed both here and
        // in onRequestFinished, so listeners can pair the two calls.
        for(OrderListener listener : OrderRequests.listeners) {
            listener.onRequestStarted(2100,0,"",null);
        }

        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Bundle... lParams) {
        return submitOrder(lParams);
    }
    /**
     * Returns true only when a response was parsed and has a non-blank status, and in that case
     * copies resultCode and message from it. Any exception, including an empty argument array, is
     * printed and gives false.
     */
    protected Boolean submitOrder(Bundle... lParams) {

        try{
            params = lParams[0];
            OrderUtils.logBundle(params);

            ArrayList<RequestParam> postParams = new ArrayList<RequestParam>();
            // Integer fields are read with getInt, which gives 0 for an absent key, and are sent
            // as decimal text; phone_country_id defaults to 1 instead.
            postParams.add(new RequestParam("res_id",params.getInt("res_id")+""));
            postParams.add(new RequestParam("address_id",params.getInt("address_id")+""));
            postParams.add(new RequestParam("address", params.getString("address")));
            postParams.add(new RequestParam("name", params.getString("name")));
            postParams.add(new RequestParam("phone", params.getString("phone")));
            postParams.add(new RequestParam("special_instructions", params.getString("special_instructions")));
            postParams.add(new RequestParam("address_special_instructions", params.getString("address_special_instructions")));
            postParams.add(new RequestParam("phone_country_id", params.getInt("phone_country_id", 1)+""));
            postParams.add(new RequestParam("order", params.getString("order")));
            // The coordinates come from the SDK singleton, not from the Bundle.
            postParams.add(new RequestParam("lat",""+ OrderSDK.getInstance().lat));
            postParams.add(new RequestParam("lon",""+OrderSDK.getInstance().lon));
            String delivery_mode= "delivery";
            // The mode is pickup only when there is neither an address id nor any address text:
            // address_id 0 with address "" gives pickup, while address_id 0 with non-empty text,
            // or address_id 7 with no address, gives delivery.
            if (params.getInt("address_id") <= 0 && params.getString("address","").length() <= 0){
                delivery_mode ="pickup";
            }
            // Written back into the Bundle so later readers of params, such as the order-changed
            // dialog and the retry listener's copy, see the chosen mode.
            params.putString("delivery_mode",delivery_mode);
            postParams.add(new RequestParam("delivery_mode", delivery_mode));

            // Each optional payment field is sent only when its key is in the Bundle, so an absent
            // key is left out of the form rather than sent empty.
            if(params.containsKey("payment_method_type"))
                postParams.add(new RequestParam("payment_method_type", params.getString("payment_method_type")));
            if(params.containsKey("payment_method_id"))
                postParams.add(new RequestParam("payment_method_id", params.getString("payment_method_id")));
            if(params.containsKey("wallet_type"))
                postParams.add(new RequestParam("wallet_type", params.getString("wallet_type")));
            if(params.containsKey("recharge_method_type"))
                postParams.add(new RequestParam("recharge_method_type", params.getString("recharge_method_type")));
            if(params.containsKey("recharge_amount"))
                postParams.add(new RequestParam("recharge_amount", String.format(Locale.US, "%.2f", params.getDouble("recharge_amount",0))));
            if(params.containsKey("recharge"))
                postParams.add(new RequestParam("recharge", params.getInt("recharge",0)+""));
            if(params.containsKey("card_token"))
                postParams.add(new RequestParam("card_token", params.getString("card_token","")));
            if(params.containsKey("vault"))
                postParams.add(new RequestParam("vault", params.getString("vault","")));
            if(params.containsKey("scanned"))
                postParams.add(new RequestParam("scanned", params.getString("scanned","0")));
            if(params.containsKey("card_name"))
                postParams.add(new RequestParam("card_name", params.getString("card_name","")));
            if(params.containsKey("voucher_code"))
                postParams.add(new RequestParam("voucher_code", params.getString("voucher_code","")));
            // RetryClickListener sets this key to "1" when it resubmits from the confirmation
            // dialog, so a retried order carries it.
            if(params.containsKey("user_forced"))
                postParams.add(new RequestParam("user_forced", params.getString("user_forced","0")));

            // The stored auth_key is added only when is_dominos is present and true.
            if(params.containsKey("is_dominos") && params.getBoolean("is_dominos"))
                postParams.add(new RequestParam("auth_key", OrderRequests.prefs.getString("auth_key","")));

            if(params.containsKey("dob"))
                postParams.add(new RequestParam("dob", params.getString("dob","")));
            // Always sent, as 0 when the key is absent.
            postParams.add(new RequestParam("loyalty_discount_applied", params.getInt("loyalty_discount_applied",0) +""));

            // Logs only the parameter names, not their values.
            for(RequestParam r: postParams){
                OrderUtils.log("DBug","Param : " + r.getName());
            }
            // Posts to the make endpoint on the configured API server; postForm adds the shared
            // URL parameters and headers and needs OrderRequests.init to have set context.
            HttpResponse hr = OrderRequests.postForm(OrderSDK.getInstance().getApi_server() + "order/make.xml?", postParams, OrderRequests.context);
            InputStream result = OrderUtils.getContent(hr);
            orderResult = ResponseParser.parsePaymentResponse(result);

            // Success depends on the status being present, not on the code: a reply with any
            // non-blank status counts as true whatever its code.
            if (orderResult != null && orderResult.getStatus() != null && orderResult.getStatus().trim().length() > 0) {
                resultCode = orderResult.getCode();
                message = orderResult.getMessage();
                return true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on the UI thread and receives the value that doInBackground returned.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected void showResult(Boolean result) {
        // A failed request shows a toast but still falls through: resultCode is then 0, so no
        // dialog branch runs, and listeners are still notified.
        if(!result) {
            Toast.makeText(OrderRequests.context, OrderRequests.context.getResources().getString(R.string.err_occurred), Toast.LENGTH_SHORT).show();
        }
        // result codes: 2 delivery closed, 3/4 order changed, 5 needs confirmation, 6 failed
        try {
            // Code 1, and any code not listed above, shows nothing extra.
            if(resultCode != 1)
            {
                if(resultCode == 2) {
                    // The dialog gets the restaurant id from params and the message from the
                    // server.
                    DeliveryClosedDialogFragment dialog = DeliveryClosedDialogFragment.newInstance(0,params.getInt("res_id"),message);
                    dialog.show(activity.getFragmentManager(), "DeliveryClosedDialog");

                    ZNotification zNotification = new ZNotification();
                    zNotification.setTabType("delivery");
                    zNotification.setNotificationType("DELIVERY_UNAVAILABLE");
                    zNotification.setResId(""+params.getInt("res_id"));
                    if(zNotification != null && zNotification.getTabType() != null&& zNotification.getTabType().trim().length()>0) {

                        // Sends a delivery-tab notification of type DELIVERY_UNAVAILABLE for this
                        // restaurant to in-app receivers of this action; LocalBroadcastManager
                        // keeps the broadcast inside the app process.
                        Intent notificationBroadcast = new Intent("ZomatoOrder-Tab-Broadcast");
                        notificationBroadcast.putExtra("tabNotification", zNotification);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(notificationBroadcast);
                    }
                }
                else if(resultCode == 3 || resultCode == 4)
                {
                    boolean addDialog = true;
                    // Looks for an order-changed dialog already shown under the same tag, so a
                    // second reply with code 3 or 4 does not stack another dialog.
                    Fragment f = activity.getFragmentManager().findFragmentByTag("OrderChangedDialog");
                    if (f != null)  addDialog = false;

                    if (addDialog)
                    {
                        try {
                            // Gets the full params together with the server message; any failure
                            // to create or show the dialog is ignored.
                            OrderChangedDialogFragment orderChangedDialog = OrderChangedDialogFragment.newInstance(params, message);
                            orderChangedDialog.show(activity.getFragmentManager(), "OrderChangedDialog");
                        } catch (Exception e) {
                        }

                    }

                }
                else if(resultCode == 5)
                {
                    // Not cancelable, so the user must choose: OK resubmits a copy of params with
                    // user_forced set to "1" as a new task, and Cancel dismisses the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.ZomatoActionBarTheme))
                            .setTitle(OrderRequests.context.getResources().getString(R.string.quick_reorder_alert_title))
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new RetryClickListener(this))
                            .setNegativeButton(R.string.dialog_cancel, new DismissClickListener(this))
                            .create();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }
                else if(resultCode == 6) {
                    // A null or empty server message is replaced with the stock order-failed text.
                    if (message == null || message.length() == 0) {
                        message = OrderRequests.context.getResources().getString(R.string.order_place_failed);
                    }
                    // Can be cancelled, and its OK button does nothing beyond closing it.
                    AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.ZomatoActionBarTheme))
                            .setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(R.string.ok, new NoOpClickListener(this))
                            .show();
                }
            }
        }
        catch(Exception e)
        {
            // Catching here lets the listener loop below run even when showing a dialog throws.
            e.printStackTrace();
        }

        for(OrderListener listener : OrderRequests.listeners) {
            // Passes the stored uid (0 if none), the response object and the success flag; this
            // runs on every path, whether the request succeeded or not.
            listener.onRequestFinished(2100,OrderRequests.prefs.getInt("uid",0),0,orderResult,0,result,"");
        }

    }
}
