/*
 * Handles taps on the quick-amount chips of ExternalWalletRechargeFragment. The chip's tag picks
 * an increment to add to the current amount, and the sum is capped at the wallet's maximum. The
 * amount field is then rewritten with the amount as a whole number.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.ui.ZTextView;
import com.library.zomato.ordering.utils.OrderUtils;

class QuickAmountClickListener
  implements View.OnClickListener
{
  final ExternalWalletRechargeFragment fragment;
  final ZTextView chipView;

  QuickAmountClickListener(ExternalWalletRechargeFragment fragment, ZTextView chipView)
  {
    this.fragment = fragment;
    this.chipView = chipView;
  }

  @Override
  public void onClick(View v)
  {
    // Tags 0, 1 and 2 add 100, 500 and 1000 to the amount
    int tag = ((Integer)chipView.getTag()).intValue();
    if (tag == 0)
      fragment.amount = (100.0D + fragment.amount);
    else if (tag == 1)
      fragment.amount = (500.0D + fragment.amount);
    else if (tag == 2)
      fragment.amount = (1000.0D + fragment.amount);
    // Worked example with a maximum of 10000 and an amount of 9500: tag 1 gives 10000, which stays
    // as is, while tag 2 gives 10500, which is cut to 10000 and shows the maximum notice. The cap
    // passes through an int cast.
    if (fragment.amount > fragment.wallet.getMaxAmount())
    {
      fragment.amount = ((int)fragment.wallet.getMaxAmount());
      fragment.rootView.findViewById(R.id.max_recharge_amount).setVisibility(View.VISIBLE);
      ((TextView)fragment.rootView.findViewById(R.id.max_recharge_amount)).setText(fragment.activity.getResources().getString(R.string.max_recharge_amount, OrderUtils.formatMaxAmount(fragment.wallet.getCurrency(), Double.valueOf(fragment.wallet.getMaxAmount()), fragment.wallet.getCurrencySuffix())));
    }
    else if ((fragment.rechargeMethodType == null) || (fragment.rechargeMethodType.length() == 0))
    {
      fragment.rootView.findViewById(R.id.max_recharge_amount).setVisibility(View.GONE);
    }
    fragment.updateButtonState();
    ((TextView)fragment.rootView.findViewById(R.id.recharge_amount_edittext)).setText(String.valueOf((int)fragment.amount));
  }
}
