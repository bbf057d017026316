/*
 * Handles OK on the order confirmation dialog by resubmitting the finished task's order as a new
 * MakeOrderTask on the same activity.
 */
package com.library.zomato.ordering.http;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

class RetryClickListener implements DialogInterface.OnClickListener {

    final MakeOrderTask task;

    RetryClickListener(MakeOrderTask dialog) {
        task = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A copy is changed so the finished task's params stay as they were; the new task then
        // sends user_forced "1" with the order.
        Bundle params = (Bundle) task.params.clone();
        params.putString("user_forced", "1");
        MakeOrderTask t = new MakeOrderTask(task.activity);
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
