/*
 * Holds one user's profile: custom id, registration token, acquisition source, a JSON object of
 * free-form attributes, and lazily filled device facts. Merging attributes through putAttributes
 * notifies registered listeners with the live attributes object, while replacing them from a JSON
 * string does not. Device id, model and first install date are read from the platform on first
 * access and cached. toJson flattens the plain fields and every attribute into one object.
 */
package com.ixtelin.androidsdk.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.TimeHelper;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

  private String customUserId = null;
  private JSONObject attributes = null;
  private String deviceRegistrationToken = null;
  private String androidId = null;
  private String deviceModel = null;
  private String firstInstallDate = null;
  private String acquisitionSource = null;
  /**
   * A LinkedBlockingQueue lets listeners be added or removed from other threads while
   * notifyListeners iterates.
   */
  private BlockingQueue<UserInfoListener> listeners = new LinkedBlockingQueue<>();

  public void removeListener(UserInfoListener listener) {
    listeners.remove(listener);
  }

  public void addListener(UserInfoListener listener) {
    listeners.add(listener);
  }

  public String getAttributesString() {
    return attributes != null ? attributes.toString() : null;
  }

  /**
   * When no attributes are set, a fresh empty object is returned but not stored, so writes to it
   * are lost.
   */
  public JSONObject getAttributes() {
    return attributes != null ? attributes : new JSONObject();
  }

  /**
   * Null input is ignored; malformed JSON is logged and leaves the previous attributes in place.
   */
  public void setAttributesJson(String data) {
    if (data != null) {
      try {
        attributes = new JSONObject(data);
      } catch (JSONException e) {
        DebugLog.debug("ApxUserInfo", "", e);
      }
    }
  }

  /**
   * info must be non-null. Existing keys are overwritten, and listeners are notified only when the
   * map has at least one entry.
   */
  public void putAttributes(HashMap<String, String> info) {
    if (attributes == null) {
      attributes = new JSONObject();
    }

    for (Map.Entry<String, String> entry : info.entrySet()) {
      try {
        attributes.put(entry.getKey(), entry.getValue());
      } catch (JSONException e) {
        DebugLog.debug("ApxUserInfo", "", e);
      }
    }

    if (!info.isEmpty()) {
      notifyListeners();
    }
  }

  private void notifyListeners() {
    for (UserInfoListener listener : listeners) {
      listener.onUserInfoChanged(attributes);
    }
  }

  public String getCustomUserId() {
    return customUserId;
  }

  public void setCustomUserId(String customUserId) {
    this.customUserId = customUserId;
  }

  public String getDeviceRegistrationToken() {
    return deviceRegistrationToken;
  }

  public void setDeviceRegistrationToken(String deviceRegistrationToken) {
    this.deviceRegistrationToken = deviceRegistrationToken;
  }

  public String getAndroidId() {
    // Read once from the secure settings and cached; a null result is replaced by a fixed fallback
    // string, so this never returns null.
    if (androidId == null) {
      androidId =
          Settings.Secure.getString(
              ApxController.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
      if (androidId == null) {
        androidId = "5DE9639F-06A0-458U-9L34-TA3U4U50I5D5";
      }
    }
    return androidId;
  }

  public void setAndroidId(String androidId) {
    this.androidId = androidId;
  }

  public String getDeviceModel() {
    if (deviceModel == null) {
      // Example: brand X and model Y produce "X Y".
      deviceModel = Build.BRAND + " " + Build.MODEL;
    }
    return deviceModel;
  }

  public void setDeviceModel(String deviceModel) {
    this.deviceModel = deviceModel;
  }

  private String readFirstInstallDate() {
    Context context = ApxController.getContext();
    String firstInstallDate = null;
    try {
      PackageInfo packageInfo =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      firstInstallDate = TimeHelper.getInstance().formatMillis(packageInfo.firstInstallTime);
    } catch (Exception e) {
      DebugLog.debug("ApxUserInfo", "", e);
    }
    return firstInstallDate;
  }

  public String getFirstInstallDate() {
    // An empty string, such as one set through setFirstInstallDate, also triggers a fresh read.
    if (firstInstallDate == null || firstInstallDate.isEmpty()) {
      firstInstallDate = readFirstInstallDate();
    }
    return firstInstallDate;
  }

  public void setFirstInstallDate(String firstInstallDate) {
    this.firstInstallDate = firstInstallDate;
  }

  public String getAcquisitionSource() {
    return acquisitionSource;
  }

  public void setAcquisitionSource(String acquisitionSource) {
    this.acquisitionSource = acquisitionSource;
  }

  public JSONObject toJson() {
    JSONObject payload = new JSONObject();
    try {
      // Android's JSONObject removes a key whose value is null, so unset fields are absent from
      // the payload rather than null.
      payload.put("acquisition_source", acquisitionSource);
      payload.put("device_registration_token", deviceRegistrationToken);
      payload.put("custom_user_id", customUserId);
      if (attributes != null) {
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          // Attributes are read back as strings and added at top level, so a key such as
          // custom_user_id overwrites the field set above. A JSONException stops the copying, but
          // the partial payload is still returned.
          payload.put(key, attributes.getString(key));
        }
      }
    } catch (JSONException e) {
      DebugLog.debug("ApxUserInfo", "", e);
    }
    return payload;
  }

  public interface UserInfoListener {
    void onUserInfoChanged(JSONObject attributes);
  }
}
