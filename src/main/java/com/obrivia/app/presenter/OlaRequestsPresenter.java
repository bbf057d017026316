/*
 * Sends the app's cab requests, namely product availability, booking, cancellation, tracking, fare
 * estimate, ride history, coupon validation and auth-code exchange, through the OlaRequests
 * service interfaces against Constants.UserUrl. Each method builds a fresh Retrofit client with
 * the RxJava adapter and the Gson converter, runs the call on a new thread and delivers results on
 * the Android main thread to a listener interface. Authorized calls send "Bearer " plus a token.
 * That token is passed in by the caller for booking, tracking and history, and is read from
 * PreferenceUtils for cancellation, estimate, coupon and auth. Apart from that stored token, no
 * state is shared between calls.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.obrivia.app.api.OlaRequests;
import com.obrivia.app.models.cabridebookingola.AuthModel;
import com.obrivia.app.models.cabridebookingola.OlaAuthResponse;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingData;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingRequest;
import com.obrivia.app.models.couponola.CouponOla;
import com.obrivia.app.models.rideavailabilityprodola.OlaProdRideAvailability;
import com.obrivia.app.models.rideavailandrideestimateola.OlaRideAvailAndRideEstimate;
import com.obrivia.app.models.ridecancellationola.OlaRIdeCancellationGetData;
import com.obrivia.app.models.ridecancellationola.OlaRideCancellationPostData;
import com.obrivia.app.models.ridehistoryola.MyRideHistoryData;
import com.obrivia.app.models.ridetrackingola.OlaCabTrackRideData;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OlaRequestsPresenter {

    private static final String OLA_BASE_URL = "https://devapi.olacabs.com/v1/";
    private static final String TAG = "OlaRequestsPresenter";

    /**
     * sendOlaAuthToken calls onOlaAuthTokenError when that request fails.
     */
    public interface OlaPresenterAuthSendSuccess{
        void onSuccess(OlaAuthResponse mOlaAuthResponse);
        void onOlaAuthTokenError();
    }

    /**
     * onErrorRideAvailabilityProdReceived is called for any failure of the availability request.
     */
    public interface OlaPresenterToView{
        void onRideAvailabilityProdReceived(OlaProdRideAvailability mOlaProdRides);
        void onErrorRideAvailabilityProdReceived();
    }

    /**
     * onOlaAuthError is used for every failure of both booking and cancellation, whatever the
     * cause. It is not limited to authorization errors.
     */
    public interface OlaPresenterToCabBookedView{
        void onCabRideBookingDone(OlaCabRideBookingData mOlaCabRideBookingData);
        void onOlaAuthError();
        void onCabRideCancellingDone(OlaRIdeCancellationGetData body);
    }

    /**
     * onErrorReceived is called for any failure of the tracking request.
     */
    public interface OlaPresenterForRideTrack{
        void onTrackDataReceived(OlaCabTrackRideData body);
        void onErrorReceived();
    }

    /**
     * Has no error callback; a failed estimate request is only printed.
     */
    public interface OlaPresenterForEstimate{
        void onOlaCabRideEstimateReceived(OlaRideAvailAndRideEstimate mOlaRideAvailAndRideEstimate);
    }

    /**
     * onRideHistoryErrorEvent is called for any failure of the history request.
     */
    public interface OlaPresenterToRidesHistoryView{
        void onOlaRideHistoryReceived(MyRideHistoryData mMyRideHistoryData);
        void onRideHistoryErrorEvent();
    }

    /**
     * onOlaValidationError is called for any failure of the coupon request.
     */
    public interface OlaPresenterValidateCoupon{
        void onSuccess(CouponOla mCouponOla);
        void onOlaValidationError();
    }

    /**
     * Sends only the pickup coordinates, with no authorization header.
     */
    public void getOlaProdRideAvailabilityDataFromApi(final OlaPresenterToView presenterToView, String pickUpLatitude, String pickUpLongitude){

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        OlaRequests.OlaProdRideAvailabilityService service = retrofit.create(OlaRequests.OlaProdRideAvailabilityService.class);

        Observable<OlaProdRideAvailability> olaProdRides = service.getOlaProdRides(pickUpLatitude, pickUpLongitude);

        Observer<OlaProdRideAvailability> prodRideObserver = new Observer<OlaProdRideAvailability>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                }
                catch (Exception e1){
                    e1.printStackTrace();
                }
                // Called outside the try, so the listener is told even if printing the trace
                // throws.
                presenterToView.onErrorRideAvailabilityProdReceived();
            }

            @Override
            public void onNext(OlaProdRideAvailability mOlaProdRides) {
                presenterToView.onRideAvailabilityProdReceived(mOlaProdRides);
            }
        };

        olaProdRides
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(prodRideObserver);
    }

    /**
     * Callers pass the bare token; the "Bearer " prefix is added here.
     */
    public void postOlaCabRideBookingDataFromApi(final OlaPresenterToCabBookedView presenterToCabBookedView, String token, OlaCabRideBookingRequest mOlaCabRideBookingRequest){

        Log.d(TAG, "postOlaCabRideBookingDataFromApi");
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        OlaRequests.OlaCabRideBookingService service = retrofit.create(OlaRequests.OlaCabRideBookingService.class);
        Observable<OlaCabRideBookingData> olaBooking = service
                .postOlaBooking("Bearer " + token, mOlaCabRideBookingRequest);

        Observer<OlaCabRideBookingData> olaBookingDataObserver = new Observer<OlaCabRideBookingData>() {
            @Override
            public void onCompleted() {

            }

            // With Retrofit's RxJava adapter, a non-2xx HTTP reply also arrives here as an error,
            // so a rejected booking and a network failure both reach onOlaAuthError.
            @Override
            public void onError(Throwable e) {
                try {
                    Log.d(TAG, "onError: "+e.getMessage());
                    presenterToCabBookedView.onOlaAuthError();
                }
                catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(OlaCabRideBookingData mOlaCabRideBookingData) {
                // Logs the booking id, cab type and driver name joined with no separators.
                Log.d(TAG, "onNext: "+mOlaCabRideBookingData.getBookingId()+mOlaCabRideBookingData.getCabType()+mOlaCabRideBookingData.getDriverName());
                presenterToCabBookedView.onCabRideBookingDone(mOlaCabRideBookingData);
            }

        };

        olaBooking
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(olaBookingDataObserver);
    }

    /**
     * The booking id and reason go in the request body. The token is not a parameter here; it is
     * read from preferences.
     */
    public void postOlaCabRideCancelDataFromApi(final OlaPresenterToCabBookedView presenterToCabBookedView, String bookingId, String reason){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        OlaRequests.OlaRideCancellationService cancelService = retrofit.create(OlaRequests.OlaRideCancellationService.class);

        OlaRideCancellationPostData postData = new OlaRideCancellationPostData();

        postData.setBooking_id(bookingId);
        postData.setReason(reason);

        Observable<OlaRIdeCancellationGetData> canceleOlaBooking = cancelService.postOlaCancelling("Bearer " + PreferenceUtils.getCurrentUserToken(""), postData);

        Observer<OlaRIdeCancellationGetData> olaCancelObserver = new Observer<OlaRIdeCancellationGetData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Log.d(TAG, "onError: "+e.getMessage());
                }
                catch (Exception e1){
                    e1.printStackTrace();
                }
                // Called after the try, so a logging failure cannot stop the listener from hearing
                // about the error.
                presenterToCabBookedView.onOlaAuthError();

            }

            @Override
            public void onNext(OlaRIdeCancellationGetData body) {
                presenterToCabBookedView.onCabRideCancellingDone(body);
            }
        };

        canceleOlaBooking
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(olaCancelObserver);


    }

    /**
     * Uses the caller's access_token, not the stored one, together with the booking id.
     */
    public void getOlaCabRideTrackDataFromApi(final OlaPresenterForRideTrack presenterForRideTrack, String access_token, String bookingId){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        OlaRequests.OlaCabRideTrackingService mOlaCabRideTrackingService = retrofit.create(OlaRequests.OlaCabRideTrackingService.class);

        Observable<OlaCabTrackRideData> olaTracking = mOlaCabRideTrackingService.getOlaTracking("Bearer " + access_token, bookingId);

        Observer<OlaCabTrackRideData> olaTrackingObserver = new Observer<OlaCabTrackRideData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Log.d(TAG, "onError: "+e.getMessage());
                }catch (Exception e1){
                    e1.printStackTrace();
                }
                // Called outside the try, so the listener is notified even if logging throws.
                presenterForRideTrack.onErrorReceived();
            }

            @Override
            public void onNext(OlaCabTrackRideData body) {
                presenterForRideTrack.onTrackDataReceived(body);
            }
        };

        olaTracking
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(olaTrackingObserver);
    }

    /**
     * Only the four coordinates of the booking request are used. Each is turned into text with
     * String.valueOf, so the server receives Java's default decimal form of each number.
     */
    public void getOlaRideEstimateFromApi(final OlaPresenterForEstimate presenterForEstimate, OlaCabRideBookingRequest mOlaCabRideBookingRequest){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        OlaRequests.OlaRideEstimateService mOlaRideEstimateService = retrofit.create(OlaRequests.OlaRideEstimateService.class);

        Observable<OlaRideAvailAndRideEstimate> olaEstimates = mOlaRideEstimateService
                .getOlaEstimates("Bearer "+PreferenceUtils.getCurrentUserToken(""), String.valueOf(mOlaCabRideBookingRequest.getPickupLat()),
                        String.valueOf(mOlaCabRideBookingRequest.getPickupLng()), String.valueOf(mOlaCabRideBookingRequest.getDropLat()),
                        String.valueOf(mOlaCabRideBookingRequest.getDropLng()), null);

        Observer<OlaRideAvailAndRideEstimate> olaEstimatesObserver = new Observer<OlaRideAvailAndRideEstimate>() {
            @Override
            public void onCompleted() {

            }

            // The listener is not notified here; a failed estimate leaves presenterForEstimate
            // without any callback.
            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                }
                catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(OlaRideAvailAndRideEstimate mOlaRideAvailAndRideEstimate) {
                presenterForEstimate.onOlaCabRideEstimateReceived(mOlaRideAvailAndRideEstimate);
            }
        };

        olaEstimates
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(olaEstimatesObserver);
    }

    /**
     * Sends the caller's access_token with the customer id to fetch that customer's ride history.
     */
    public void getOlaCabRideHistoryFromApi(final OlaPresenterToRidesHistoryView presenterToRidesHistoryView, String access_token, String customerId){

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        OlaRequests.OlaRideHistoryService mOlaRideHistoryService = retrofit.create(OlaRequests.OlaRideHistoryService.class);

        Observable<MyRideHistoryData> olaRidesHistory = mOlaRideHistoryService.getOlaRidesHistory("Bearer " + access_token, customerId);

        Observer<MyRideHistoryData> olaRidesHistoryObserver = new Observer<MyRideHistoryData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Log.d(TAG, "onError: "+e.getMessage());
                    // Runs after the log line inside the try; if the listener throws, the catch
                    // prints that exception.
                    presenterToRidesHistoryView.onRideHistoryErrorEvent();
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(MyRideHistoryData body) {
                presenterToRidesHistoryView.onOlaRideHistoryReceived(body);
            }
        };

        olaRidesHistory
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(olaRidesHistoryObserver);

    }

    /**
     * Sends availKey, availType and the two float pickup coordinates, with the token read from
     * preferences.
     */
    public void validateOlaCoupon(final OlaPresenterValidateCoupon validate, String couponCode, String availKey, float pickUpLatitude, float pickUpLongitude, String availType){

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        OlaRequests.OlaRideCouponValidationService service = retrofit.create(OlaRequests.OlaRideCouponValidationService.class);

        Observable<CouponOla> couponValidate = service.getCouponValidate("Bearer " + PreferenceUtils.getCurrentUserToken(""), availKey, availType, pickUpLatitude, pickUpLongitude);

        Observer<CouponOla> couponOlaObserver = new Observer<CouponOla>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                 try {
                     // The listener is notified before logging, so if it throws, the catch prints
                     // that exception and the log line is skipped.
                     validate.onOlaValidationError();
                     Log.d(TAG, "onError: "+e.getMessage());
                }
                 catch (Exception e1){
                     e1.printStackTrace();
                 }

            }

            @Override
            public void onNext(CouponOla body) {
                validate.onSuccess(body);
            }
        };

        couponValidate
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(couponOlaObserver);

    }

    /**
     * Sends the given code with the token stored in PreferenceUtils. Success and failure both
     * reach the listener.
     */
    public void sendOlaAuthToken(final OlaPresenterAuthSendSuccess presenterAuthSendSuccess, String code){
        // The code is wrapped in an AuthModel body. The reply is passed to onSuccess unchanged,
        // and the token in preferences is not updated.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        OlaRequests.OlaAuthTokenService mOlaAuthTokenService = retrofit.create(OlaRequests.OlaAuthTokenService.class);

        AuthModel authModel = new AuthModel(code);

        Observable<OlaAuthResponse> observable = mOlaAuthTokenService.sendOlaAuth("Bearer " + PreferenceUtils.getCurrentUserToken(""), authModel);

        Observer<OlaAuthResponse> olaAuthResponseObserver = new Observer<OlaAuthResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure is logged and presenterAuthSendSuccess is notified.
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: "+"Ola Ride Avail Production");
                }catch (Exception e1){
                    e1.printStackTrace();
                }
                // Placed after the try so onOlaAuthTokenError still runs if printing or logging
                // throws.
                presenterAuthSendSuccess.onOlaAuthTokenError();
            }

            @Override
            public void onNext(OlaAuthResponse body) {
                presenterAuthSendSuccess.onSuccess(body);
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(olaAuthResponseObserver);
    }

}
