package com.library.zomato.ordering.order;

import android.content.DialogInterface;

/**
 * OK button of the recharge failure dialog. It finishes the activity with result code 79.
 */
class FinishActivityClickListener
  implements DialogInterface.OnClickListener
{
  final WalletRechargeTask task;

  FinishActivityClickListener(WalletRechargeTask paramWalletRechargeTask)
  {
    this.task = paramWalletRechargeTask;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    task.fragment.activity.setResult(79);
    task.fragment.activity.finish();
  }
}
