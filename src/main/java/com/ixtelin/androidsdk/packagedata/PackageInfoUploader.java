package com.ixtelin.androidsdk.packagedata;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.ixtelin.androidsdk.ConfigKeys;
import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.NetworkClient;
import com.ixtelin.androidsdk.support.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageInfoUploader {

    private boolean enabled = false;
    private boolean permitted = false;

    public void applyConfig(JSONObject config) {
        if (config != null) {
            // A missing "enable" key disables uploads, while a null config keeps the previous
            // value.
            enabled = config.optBoolean("enable", false);
        }
    }

    public void setPermitted(boolean permitted) {
        this.permitted = permitted;
        // Every call triggers a send attempt, so granting permission after applyConfig has enabled
        // uploads posts at once. If config arrives later, nothing is sent until sendPackages is
        // called again.
        sendPackages();
    }

    // Posts the package payload in the background only when both enabled by config and permitted.
    public void sendPackages() {
        if (enabled && permitted) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    NetworkClient client = new NetworkClient();
                    final String url = "https://server.example/v1/api/apps/" + ConfigKeys.key + "/packages";
                    final String payload = buildPayload().toString();
                    client.send(url, "POST", payload, new ResponseCallback() {
                        @Override
                        public void onResponse(Pair<Integer, String> response) {
                            // Only status 200 counts as success. Any other code, including other
                            // 2xx values, is logged as a failure together with the full payload.
                            if (response.first == 200) {
                                DebugLog.debug("PackageDataController", "package information is successfully sent to " + url);
                            } else {
                                DebugLog.debug("PackageDataController", "Failed to send package information <" + response.first + "> : URL: " + url + ", " + payload);
                            }
                        }
                    });
                }
            });
        }
    }

    private JSONObject buildPayload() {
        JSONObject rootObject = new JSONObject();
        ApxController apxController = ApxController.getInstance();
        try {
            rootObject.put("sdk_version", apxController.getDeviceDetails().getVersionCode());
            rootObject.put("device_info", apxController.getDeviceDetails().getDeviceJson());
            rootObject.put("basic_info", apxController.getDeviceDetails().getIdentityJson());
            rootObject.put("app_info", apxController.getDeviceDetails().getAppInfoJson());
            rootObject.put("packages_info", collectPackages(ApxController.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootObject;
    }

    private JSONArray collectPackages(Context context) {
        return new JSONArray();
    }
}
