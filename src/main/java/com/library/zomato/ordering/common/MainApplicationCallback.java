/*
 * Contract of callbacks from the ordering screens to the host app. It is held in one field of the
 * OrderSDK instance and can be replaced at any time.
 */
package com.library.zomato.ordering.common;

/**
 * What the host application hears from the ordering flow. Register one with
 * {@link OrderSDK#setMainApplicationCallback}; every call is skipped while none is set.
 */
public interface MainApplicationCallback {

    void zomatoOrderingFlowDismissed(boolean orderPlaced);

    void zomatoLocationChanged(int deliverySubzoneId, String address);

    void zomatoActionButtonClicked(int action);

    void zomatoUserToken(String accessUuid);

    void zomatoPayByCardScreen();

    void zomatoPhoneNumberVerified(String phone);
}
