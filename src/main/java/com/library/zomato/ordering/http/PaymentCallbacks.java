package com.library.zomato.ordering.http;

/**
 * The payment screens' callback for an order being placed; registered with
 * OrderRequests.addListener.
 */
public interface PaymentCallbacks extends OrderListener {
}
