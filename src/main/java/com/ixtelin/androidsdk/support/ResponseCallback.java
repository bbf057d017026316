/*
 * Callback contract through which NetworkClient hands back one request's status code and body as a
 * single Pair.
 */
package com.ixtelin.androidsdk.support;

import android.util.Pair;

/**
 * Result of a {@link NetworkClient} request: the HTTP status code (-1 when no response) and the
 * body. Asynchronous requests deliver it on the main thread.
 */
public interface ResponseCallback {
    void onResponse(Pair<Integer, String> response);
}
