package com.library.zomato.ordering.order;

import android.view.View;

/**
 * Retry button for the offline state. It starts a fresh LocalityListLoadTask.
 */
class LocalityRetryClickListener
  implements View.OnClickListener
{
  final LocalityListLoadTask task;

  LocalityRetryClickListener(LocalityListLoadTask paramLocalityListLoadTask)
  {
    this.task = paramLocalityListLoadTask;
  }

  @Override
  public void onClick(View paramView)
  {
    task.retryLoad();
  }
}
