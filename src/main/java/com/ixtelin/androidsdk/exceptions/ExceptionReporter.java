/*
 * Collects exceptions in memory and uploads them in one batch when the app goes to the background.
 * recordException turns each exception into a name plus stack-trace entry on a queue. onBackground
 * drains the whole queue into a JSON body together with the current session id, then POSTs it to
 * the logs URL built by setConfig. The response is only logged.
 */
package com.ixtelin.androidsdk.exceptions;

import android.util.Log;
import android.util.Pair;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.AppStateTracker;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.NetworkClient;
import com.ixtelin.androidsdk.support.ResponseCallback;
import com.ixtelin.androidsdk.session.Session;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionReporter implements AppStateTracker.ForegroundListener {

    private LinkedBlockingQueue<ExceptionInfo> pendingExceptions = new LinkedBlockingQueue<>();
    private NetworkClient httpClient = new NetworkClient();
    private String logsUrl;

    public void setConfig(HashMap<String, String> configData) {
        logsUrl = "https://server.example" + configData.get("logs_path");
    }

    public void recordException(String name, Exception e) {
        ExceptionInfo exInfo = new ExceptionInfo();
        exInfo.populate(name, Log.getStackTraceString(e));
        pendingExceptions.add(exInfo);
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {
        // Nothing is sent when no exceptions are pending.
        if (pendingExceptions.size() < 1) {
            return;
        }

        JSONObject bodyObject = new JSONObject();
        JSONArray exArray = new JSONArray();
        // Entries are taken off the queue while the body is built, so each exception appears in
        // one upload only, whatever the request outcome.
        while (!pendingExceptions.isEmpty()) {
            exArray.put(pendingExceptions.poll().toJson());
        }
        try {
            Session sessionData = ApxController.getInstance().getSessionData();
            String sessionId = null;
            if (null != sessionData) {
                sessionId = sessionData.getSessionId();
            }
            // With no session the id stays null, and org.json's put with a null value leaves the
            // session_id key out of the body.
            bodyObject.put("session_id", sessionId);
            bodyObject.accumulate("exceptions", exArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = bodyObject.toString();
        httpClient.send(logsUrl, "POST", body, new ResponseCallback() {
            @Override
            public void onResponse(Pair<Integer, String> response) {
                DebugLog.info("ApxExceptionManager", "Reporting exceptions: " + response.first + "\n Response: " + response.second);
            }
        });
    }
}
