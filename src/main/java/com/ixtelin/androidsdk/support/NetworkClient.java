/*
 * Sends HTTP requests off the main thread and hands the status code and body back to a callback.
 * send packs the URL, method, payload and callback into an AsyncTask. Its background step checks
 * connectivity and calls performRequest, and onPostExecute delivers the resulting pair on the main
 * thread. Failures come back as pairs rather than exceptions: -1 with a message for local errors,
 * or the server's status with "Failed" for non-200 replies.
 */
package com.ixtelin.androidsdk.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Pair;

import com.ixtelin.androidsdk.ApxController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class NetworkClient {

    /**
     * Returns false when there is no active network or the active one is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ApxController.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The four arguments travel as an Object array in this fixed order, which executeRequest and
     * performRequest read by index 0 to 3.
     */
    public void send(String urlString, String method, String payload, ResponseCallback listener) {
        new NetworkTask().execute(urlString, method, payload, listener);
    }

    @SuppressWarnings("ConstantConditions")
    public Pair<Integer, String> performRequest(Object... params) {
        String result;
        // Stays -1 for any error raised before the server answers.
        int responseCode = -1;
        URL url;
        try {
            // Every SDK host is reached on the local server named by the "local.server.url"
            // setting: https://HOST/PATH becomes ${local.server.url}/HOST/PATH.
            url = new URL(((String) params[0]).replaceFirst("^https?://",
                    System.getProperty("local.server.url", "http://localhost:8765") + "/"));
        } catch (MalformedURLException e) {
            DebugLog.debug("ApxNetworkTask", "", e);
            return new Pair<>(responseCode, "MalformedURL");
        }

        HttpURLConnection connection;
        OutputStream os;
        BufferedWriter writer;
        InputStream is = null;
        BufferedReader br;
        StringBuilder sb;
        String line;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Both connecting and reading give up after 15 seconds, surfacing as an IOException
            // caught below.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod((String)params[1]);
            // Only POST sends a body; another method string is passed to setRequestMethod
            // unchanged, and an unsupported one raises ProtocolException, caught below.
            if (((String) params[1]).equals("POST")) {
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept","application/json");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                os = connection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write((String) params[2]);
                writer.flush();
                // The body is fully written and closed before getResponseCode sends the request
                // and waits for the reply.
                writer.close();
                os.close();
            }
            connection.connect();
            responseCode = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 201 or 204, is reported
            // as "Failed" with the real code.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return new Pair<>(responseCode, "Failed");
            }
            DebugLog.debug("ApxNetworkTask", "The response code is: " + responseCode);
            is = connection.getInputStream();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // Each line gets a trailing newline, so a one-line body "ok" comes back as "ok\n".
                sb.append(line + "\n");
            }
            br.close();
            result = sb.toString();
            return new Pair<>(responseCode, result);
        } catch (ProtocolException e) {
            DebugLog.debug("ApxNetworkTask", "ProtocolException");
            return new Pair<>(-1, e.getLocalizedMessage());
        } catch (IOException e) {
            DebugLog.debug("ApxNetworkTask", "IOException");
            return new Pair<>(-1, e.getLocalizedMessage());
        } catch (Exception e) {
            DebugLog.debug("ApxNetworkTask", "Exception");
            return new Pair<>(-1, e.getLocalizedMessage());
        } finally {
            // Runs on every exit path, including early returns, so the response stream is closed
            // whenever it was opened.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    DebugLog.debug("ApxNetworkTask", "", ioe);
                }
            }
        }
    }

    // ASYNC TASK INNER CLASS
    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
    private class NetworkTask extends AsyncTask<Object, Void, Pair<Integer, String>> {
        // Taken from params[3] in executeRequest so that onPostExecute can reach it.
        private ResponseCallback listener = null;

        @Override
        protected Pair<Integer, String> doInBackground(Object... params) {
            return executeRequest(params);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> response) {
            deliverResult(response);
        }

        // Captures the callback first, then performs the request only when a network is up; with
        // no network, or if anything throws, it returns -1 with "Network Unavailable".
        protected Pair<Integer, String> executeRequest(Object[] params) {
            try {
                listener = (ResponseCallback) params[3];
                if (isNetworkAvailable()) {
                    return performRequest(params);
                }
            } catch (Exception e) {
                DebugLog.debug("ApxNetworkTask", "", e);
            }
            return new Pair<>(-1, "Network Unavailable");
        }

        // Calls the callback first and only then logs the code and body.
        protected void deliverResult(Pair<Integer, String> response) {
            listener.onResponse(response);
            try {
                DebugLog.debug("ApxNetworkTask", "response code: " + response.first +
                        " response: " + response.second);
            } catch (Exception e) {
                DebugLog.debug("ApxNetworkTask", "", e);
            }
        }
    }
}
