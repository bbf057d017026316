/*
 * Registers the local receiver each time the activity resumes. It unregisters it when a finishing
 * activity pauses or, failing that, in onDestroy. isLocalRegistered records whether a registration
 * is outstanding, so the two exit paths never unregister twice.
 */
package com.obrivia.app.features.audiocalling.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.obrivia.app.utils.locationmanager.base.LocationBaseActivity;

/**
 * Shared base for call screens: the location part of {@link LocationBaseActivity}, plus a local
 * receiver for "INTENT_CALL_INITIATED".
 */
public abstract class BaseCallActivity extends LocationBaseActivity {

  private boolean isLocalRegistered;
  private Context mContext;

  @Override
  protected void onResume() {
    super.onResume();
    IntentFilter intentFilterWC = new IntentFilter();
    intentFilterWC.addAction("INTENT_CALL_INITIATED");
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(receiver, intentFilterWC);
    isLocalRegistered = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pauses that don't finish the activity keep the receiver registered, so it still gets
    // broadcasts while the screen is covered.
    if (isFinishing() && isLocalRegistered) {
      isLocalRegistered = false;
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Catches activities destroyed without a finishing pause, such as when isFinishing was false
    // at pause time.
    if (isLocalRegistered) {
      isLocalRegistered = false;
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
  }

  public void setContext(Context mContext) {
    this.mContext = mContext;
  }

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  };
}
