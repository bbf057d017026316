package com.library.zomato.ordering.http;

/**
 * Hears the requests of {@link OrderRequests} (request id 2100 = place order): when one starts
 * and when it finishes, with the parsed response.
 */
public interface OrderListener {

    void onRequestStarted(int requestId, int status, String message, Object data);

    void onRequestFinished(int requestId, int uid, int status, Object response, int time, boolean success, String message);
}
