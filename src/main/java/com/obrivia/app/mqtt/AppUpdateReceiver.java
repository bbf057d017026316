/*
 * Reacts to a package broadcast about this app. It asks AppUpdateRequestPresenter for update data,
 * passing the stored user token, the version code and cached version numbers, then starts
 * MqttConnectionManagerService. The update callbacks leave the result unused. postToastMessage
 * shows a toast on the main thread from any caller thread.
 */
package com.obrivia.app.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.updateappmodel.UpdateModel;
import com.obrivia.app.presenter.AppUpdateRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

public class AppUpdateReceiver extends BroadcastReceiver implements AppUpdateRequestPresenter.UpdateInterface {

@Override
public void onReceive(Context context, Intent intent) {

// Broadcasts about other packages are ignored. The data URI is compared as the string "package:"
// followed by this app's package name.
if (intent.getData().toString().equals("package:" + context.getPackageName())) {
AppUpdateRequestPresenter mPresenter = new AppUpdateRequestPresenter();
mPresenter.getUpdateSplash(PreferenceUtils.getCurrentUserToken(""), Utility.getVersionCode(), 1, PreferenceUtils.getPlaceholderVersion(1), PreferenceUtils.getFloVerticalVersion(0));
Intent startServiceIntent = new Intent(context, MqttConnectionManagerService.class);
context.startService(startServiceIntent);
}
}

@Override
public void onUpdateSuccess(UpdateModel updateObject, boolean isManual) {
}

@Override
public void onUpdateError(String message) {

}

public void postToastMessage(final String message){

// Posting to the main looper lets a toast be shown even when this is called from a background
// thread.
new Handler(Looper.getMainLooper()).post(new Runnable() {
@Override
public void run() {

Toast.makeText(MainApplication.mContext, message, Toast.LENGTH_LONG).show();

}
});
}
}
