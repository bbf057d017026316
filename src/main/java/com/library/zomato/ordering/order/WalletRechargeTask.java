/*
 * Sends a recharge request for the fragment's wallet and amount, then acts on the parsed
 * RechargeResponse on the UI thread. onPreExecute swaps the action button's label for a spinner
 * and disables the button. doInBackground posts the wallet id, type and amount and keeps the
 * parsed response in a field. onPostExecute restores the button, then either shows a message
 * dialog for a failed status or opens PaymentWebview with the checkout and response URLs.
 */
package com.library.zomato.ordering.order;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.http.WalletParser;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.RechargeResponse;
import com.library.zomato.ordering.payments.PaymentWebview;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class WalletRechargeTask extends AsyncTask<String, Void, Object>
{
  RechargeResponse response;
  final ExternalWalletRechargeFragment fragment;

  WalletRechargeTask(ExternalWalletRechargeFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  protected Object doInBackground(String[] params)
  {
    try
    {
      String url = OrderSDK.getInstance().getApi_server() + "addmoney.xml?" + OrderUtils.getUrlParameters(fragment.activity);
      OrderUtils.log("url", url);
      ArrayList nameValuePairs = new ArrayList();
      nameValuePairs.add(new BasicNameValuePair("wallet_id", String.valueOf(fragment.wallet.getWalletId())));
      nameValuePairs.add(new BasicNameValuePair("wallet_type", fragment.wallet.getWalletType()));
      // The amount is sent as a double's string, so 500 goes out as "500.0".
      nameValuePairs.add(new BasicNameValuePair("amount", String.valueOf(fragment.amount)));
      this.response = WalletParser.parseRecharge(OrderUtils.getParser(RequestSender.sendPost(url, nameValuePairs, fragment.activity)));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // response stays null if the request or the parsing throws. onPostExecute then only restores
    // the button.
    return this.response;
  }

  @Override
  protected void onPostExecute(Object result)
  {
    // Nothing is updated when the fragment was detached or destroyed during the request.
    if ((fragment.isAdded()) && (!fragment.destroyed))
    {
      fragment.rootView.findViewById(R.id.action_button_progress).setVisibility(View.GONE);
      fragment.rootView.findViewById(R.id.action_button_text).setVisibility(View.VISIBLE);
      fragment.actionButton.setEnabled(true);
      fragment.hideKeyboard();
      if (this.response != null)
      {
        if ("failed".equals(this.response.getStatus()))
        {
          // A failed status shows a dialog only when the response asks for one. A null message
          // shows as empty text, and OK ends the activity through FinishActivityClickListener.
          if (this.response.shouldShowMessage())
            new AlertDialog.Builder(new ContextThemeWrapper(fragment.activity, R.style.ZomatoActionBarTheme)).setMessage(this.response.getMessage() != null ? this.response.getMessage() : "").setCancelable(true).setPositiveButton(R.string.ok, new FinishActivityClickListener(this)).show();
        }
        else if ((this.response.getCheckoutUrl() != null) && (this.response.getCheckoutUrl().trim().length() > 0) && (this.response.getResponseUrl() != null) && (this.response.getResponseUrl().trim().length() > 0))
        {
          // Continue the payment in a web view
          try
          {
            PaymentWebview webview = new PaymentWebview();
            Bundle bundle = new Bundle();
            bundle.putString("checkout_url", this.response.getCheckoutUrl());
            bundle.putString("response_url", this.response.getResponseUrl());
            bundle.putString("title", fragment.activity.getResources().getString(R.string.wallet_payment, fragment.wallet.getWalletName()));
            webview.setArguments(bundle);
            // The payment fragment replaces the content of R.id.fragment and is added to the back
            // stack, so pressing back undoes the replacement.
            fragment.activity.getFragmentManager().beginTransaction().replace(R.id.fragment, webview, "PaymentWebview").addToBackStack(null).commit();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    fragment.rootView.findViewById(R.id.action_button_progress).setVisibility(View.VISIBLE);
    fragment.rootView.findViewById(R.id.action_button_text).setVisibility(View.GONE);
    fragment.actionButton.setEnabled(false);
  }
}
