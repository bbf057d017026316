/*
 * Runs one tick of the resend-code countdown. Each run lowers the fragment's retrySeconds by one
 * and shows the "retry in" text. When the count reaches zero it resets to 60, restyles and
 * re-enables the resend button, and cancels the fragment's resendTimer.
 */
package com.library.zomato.ordering.order;

import android.widget.TextView;

import com.library.zomato.ordering.R;

class ResendCountdownTask implements Runnable {
  final ResendTimerHolder holder;

  ResendCountdownTask(ResendTimerHolder holder) {
    this.holder = holder;
  }

  @Override
  public void run() {
    // Nothing happens once the fragment is destroyed.
    if (!holder.fragment.destroyed) {
      holder.fragment.retrySeconds = holder.fragment.retrySeconds - 1;
      if (holder.fragment.retrySeconds <= 0) {
        // The count is reset before the timer is cancelled, so the next countdown starts at 60;
        // for example, a tick that starts at 1 reaches 0 and resets.
        holder.fragment.retrySeconds = 60;
        ((TextView) holder.fragment.rootView.findViewById(R.id.resend_code)).setText(holder.fragment.activity.getResources().getString(R.string.resend_code));
        holder.fragment.rootView.findViewById(R.id.resend_code).setBackgroundResource(R.drawable.ordersdk_round_corner_borders_zdark);
        holder.fragment.rootView.findViewById(R.id.resend_code).setClickable(true);
        ((TextView) holder.fragment.rootView.findViewById(R.id.resend_code)).setTextColor(holder.fragment.activity.getResources().getColor(R.color.color_black));
        holder.fragment.resendTimer.cancel();
      } else {
        ((TextView) holder.fragment.rootView.findViewById(R.id.resend_code))
            .setText(holder.fragment.activity.getResources().getString(R.string.retry_in, holder.fragment.retrySeconds));
      }
    }
  }
}
