/*
 * Retry button handler for the offline state of LocalityListLoadTask. Each click starts a new
 * locality load through retryLoad.
 */
package com.library.zomato.ordering.order;

import android.view.View;

class LocalityRetryClickListener
  implements View.OnClickListener
{
  final LocalityListLoadTask task;

  LocalityRetryClickListener(LocalityListLoadTask task)
  {
    this.task = task;
  }

  @Override
  public void onClick(View v)
  {
    task.retryLoad();
  }
}
