/*
 * Keeps ExternalWalletRechargeFragment's amount in step with the recharge amount field after each
 * edit. Blank text sets the amount to 0, and so does text that is not a number. A parsed value is
 * checked against the minimum when a recharge method type is set, then clamped to the wallet's
 * maximum before it is stored. Every path ends with updateButtonState.
 */
package com.library.zomato.ordering.order;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.utils.OrderUtils;

class RechargeAmountWatcher
  implements TextWatcher
{
  final ExternalWalletRechargeFragment fragment;

  RechargeAmountWatcher(ExternalWalletRechargeFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void afterTextChanged(Editable text)
  {
    if ((text.toString().trim() != null) && (text.toString().trim().length() > 0))
    {
      double amount;
      try
      {
        amount = Double.parseDouble(text.toString().trim());
      }
      catch (NumberFormatException e)
      {
        fragment.amount = 0.0D;
        fragment.updateButtonState();
        return;
      }
      // A value below minRechargeAmount only shows the minimum notice and is still stored as
      // typed: 50 against a minimum of 100 is stored as 50.
      if ((fragment.rechargeMethodType != null) && (fragment.rechargeMethodType.length() > 0) && (amount < fragment.minRechargeAmount))
      {
        fragment.rootView.findViewById(R.id.max_recharge_amount).setVisibility(View.VISIBLE);
        ((TextView)fragment.rootView.findViewById(R.id.max_recharge_amount)).setText(fragment.activity.getResources().getString(R.string.min_recharge_amount, OrderUtils.formatAmount(fragment.wallet.getCurrency(), Double.valueOf(fragment.minRechargeAmount), fragment.wallet.getCurrencySuffix())));
      }
      // Clamp to the wallet's maximum
      if (amount > fragment.wallet.getMaxAmount())
      {
        // Typing 12000 against a maximum of 10000 stores 10000 and writes "10000.0" back, since
        // String.valueOf on a double keeps the decimal part.
        amount = fragment.wallet.getMaxAmount();
        OrderUtils.log("amount", " " + amount);
        ((EditText)fragment.rootView.findViewById(R.id.recharge_amount_edittext)).setText(String.valueOf(amount));
        fragment.rootView.findViewById(R.id.max_recharge_amount).setVisibility(View.VISIBLE);
        ((TextView)fragment.rootView.findViewById(R.id.max_recharge_amount)).setText(fragment.activity.getResources().getString(R.string.max_recharge_amount, OrderUtils.formatMaxAmount(fragment.wallet.getCurrency(), Double.valueOf(fragment.wallet.getMaxAmount()), fragment.wallet.getCurrencySuffix())));
      }
      fragment.amount = amount;
    }
    else
    {
      fragment.amount = 0.0D;
    }
    fragment.updateButtonState();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }
}
