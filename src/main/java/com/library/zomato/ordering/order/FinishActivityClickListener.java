/*
 * Positive-button handler for the failed-recharge dialog that WalletRechargeTask shows. It sets
 * result code 79 on the fragment's activity and finishes the activity.
 */
package com.library.zomato.ordering.order;

import android.content.DialogInterface;

class FinishActivityClickListener
  implements DialogInterface.OnClickListener
{
  final WalletRechargeTask task;

  FinishActivityClickListener(WalletRechargeTask task)
  {
    this.task = task;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    task.fragment.activity.setResult(79);
    task.fragment.activity.finish();
  }
}
