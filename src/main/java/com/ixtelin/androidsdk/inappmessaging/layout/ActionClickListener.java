/*
 * Handles taps on in-app message views by carrying out an `ActionConfig` against the dialog that
 * owns the view. A "dismiss" action just closes the dialog. A "redirect" action closes it and then
 * starts either a named activity class, with typed extras from the config's additional_info array,
 * or a deep-link intent built from the config's URI and intent action. A config that was never
 * parsed makes the tap do nothing. Any exception, such as an unknown class or malformed extra, is
 * logged and reported to the controller as "ON_CLICK" instead of propagating.
 */
package com.ixtelin.androidsdk.inappmessaging.layout;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionClickListener implements View.OnClickListener {
    private Dialog dialog;
    private ActionConfig config;
    private String tag;
    public ActionClickListener(Dialog dialog, ActionConfig config, String tag) {
        this.dialog = dialog;
        this.config = config;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        try {
            if(config.isParsed()) {
                switch(config.getAction()) {
                    case "dismiss":
                        dialog.dismiss();
                        break;

                    case "redirect":
                        // The dialog is dismissed before the intent is built, so a failure later
                        // in this branch still leaves it closed.
                        dialog.dismiss();
                        Intent intent;
                        String activity = config.getActivity();
                        // `ActionConfig.parse` reads "activity" with `getString`, so a parsed
                        // config never holds null here. An empty string selects the deep-link
                        // branch.
                        if(!activity.isEmpty()) {
                            // Needs a fully qualified class name; an unknown name throws
                            // `ClassNotFoundException`, which reaches the catch below.
                            Class <?> actClass = Class.forName(activity);
                            intent = new Intent(dialog.getContext(), actClass);
                            // `NEW_TASK` is needed because the launch uses the dialog's context,
                            // which is not guaranteed to be an `Activity`.
                            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                            JSONArray additionalInfo = config.getAdditionalInfo();
                            if (additionalInfo != null && additionalInfo.length() > 0) {
                                for (int i = 0; i < additionalInfo.length(); i++) {
                                    JSONObject json = additionalInfo.getJSONObject(i);
                                    // Every entry must have "type" and "key"; a missing one throws
                                    // `JSONException`, which stops the remaining extras and the
                                    // launch.
                                    String type = json.getString("type");
                                    String key = json.getString("key");
                                    // Entries with an unrecognized type are skipped without error.
                                    switch(type) {
                                        case "string":
                                            intent.putExtra(key, json.getString("value"));
                                            break;
                                        case "boolean":
                                            intent.putExtra(key, json.getBoolean("value"));
                                            break;
                                        case "double":
                                        // Both "float" and "double" are stored as a double extra.
                                        // For example, {"type":"float","key":"k","value":1.5} puts
                                        // the double 1.5, so the receiver must read a double.
                                        case "float":
                                            intent.putExtra(key, json.getDouble("value"));
                                            break;
                                        case "long":
                                            intent.putExtra(key, json.getLong("value"));
                                            break;

                                        case "int":
                                            intent.putExtra(key, json.getInt("value"));
                                            break;
                                    }
                                }
                            }
                        } else {
                            String uri = config.getUri();
                            String intentAction = config.getIntentAction();
                            // Only VIEW and SEND are accepted; any other action throws and is
                            // reported. If the config had no "deep_link", this value is null and
                            // the switch throws, which is caught the same way.
                            switch (intentAction) {
                                case "android.intent.action.VIEW":
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    break;
                                case "android.intent.action.SEND":
                                    intent = new Intent(Intent.ACTION_SEND);
                                    break;
                                default:
                                    throw new Exception("Unknown Intent action: " + intentAction);
                            }
                            intent.setData(Uri.parse(uri));
                        }
                        // Single launch point for both branches; `intent` is assigned on every
                        // path that reaches here.
                        dialog.getContext().startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        } catch(Exception e) {
            // Errors are reported to the controller and not rethrown, so a bad action never
            // crashes the click handler.
            DebugLog.error("ActionHandler", "Error handling user event on sdk view");
            DebugLog.debug("ActionHandler", "", e);
            ApxController.getInstance().reportError("ON_CLICK", e);
        }
    }
}
