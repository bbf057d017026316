/*
 * Sends six kinds of restaurant requests (nearby list, search, detail, table booking, time slots
 * and booking cancel) through DineoutRequests.DineoutApiEndPoints and reports each outcome to a
 * callback interface. Every public method builds a fresh Retrofit service through
 * initializeRetrofit, starts one request on a new thread and calls the listener it was given on
 * the Android main thread. The presenter keeps no state between calls, so calls may come in any
 * order or overlap. The nearby, search and detail calls share DineoutPresenterToView and split
 * failures into retry and plain error. Booking, slots and cancel each report through their own
 * interface.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.obrivia.app.api.DineoutRequests;
import com.obrivia.app.models.dineout.DineoutRestaurants;
import com.obrivia.app.models.dineout.OutputParam;
import com.obrivia.app.models.dineout.bookingcancel.DineoutBookingCancelObject;
import com.obrivia.app.models.dineout.bookingcancel.DineoutBookingRequest;
import com.obrivia.app.models.dineout.bookingdonemodels.DineoutBookingReceiveData;
import com.obrivia.app.models.dineout.bookingdonemodels.RestaurantTableBookingHash;
import com.obrivia.app.models.dineout.restaurantdetail.RestaurantDetail;
import com.obrivia.app.models.dineout.restaurantslot.DineoutRestaurantSlot;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DineoutRequestsPresenter {

    private static final String TAG = "DineoutRequestsPresenter";

    /**
     * Builds a new Retrofit instance on every call. It uses the RxJava 1 call adapter so endpoint
     * methods can return Observables, and Gson to turn JSON bodies into the model classes. The
     * base URL is read from Constants.DineoutUrl each time, so a changed value takes effect on the
     * next request.
     */
    private DineoutRequests.DineoutApiEndPoints initializeRetrofit() {
        Retrofit retrofit =new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.DineoutUrl.getDineoutUrl())
                .build();
        return retrofit.create(DineoutRequests.DineoutApiEndPoints.class);
    }

    /**
     * Coordinates, sort key and paging are sent unchanged, and only the last word of userLocation
     * is used. Results go to sendDineoutNearbyRestaurants; failures go to retryDineoutRequest or
     * onErrorDineOutDataReceived.
     */
    public void getNearbyRestaurants(String role, String userLocation, String userLatitude, String userLongitude,
                                     String orderBy, int page, int perPage, final DineoutPresenterToView dineoutPresenterToView){

        // Only the last space-separated word is sent: "Block 7 Riverside" gives
        // ["Block","7","Riverside"], so "Riverside" is sent. An empty string gives [""] and sends
        // "". A value made only of spaces splits to an empty array, so split[split.length - 1]
        // throws before any request is made, as does null.
        String[] split = userLocation.split(" ");
        // The "Bearer " token header is built here from PreferenceUtils.getCurrentUserToken.
        // subscribeOn moves the network call off the caller's thread and observeOn delivers every
        // callback on the main thread, so listeners may touch views directly.
        initializeRetrofit().nearbyRestaurantsApi(
                "Bearer " + PreferenceUtils.getCurrentUserToken(""), split[split.length - 1],
                userLatitude, userLongitude, orderBy, page, perPage
        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DineoutRestaurants>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Retrofit's RxJava adapter reports both network failures and HTTP error
                    // statuses here.
                    @Override
                    public void onError(Throwable e) {

                        try {
                            // Only a message containing "Unable to resolve host" asks the view to
                            // retry. If getMessage() is null, contains throws and the catch below
                            // falls back to the plain error callback.
                            if (e.getMessage().contains("Unable to resolve host")) {
                                dineoutPresenterToView.retryDineoutRequest();
                            } else {
                                dineoutPresenterToView.onErrorDineOutDataReceived();
                            }
                        }catch (Exception e2){
                            // This catch also covers exceptions thrown by the listener, so a
                            // retryDineoutRequest that throws still ends in
                            // onErrorDineOutDataReceived.
                            e2.printStackTrace();
                            dineoutPresenterToView.onErrorDineOutDataReceived();
                        }

                    }

                    @Override
                    public void onNext(DineoutRestaurants dineoutRestaurants) {
                        // The list is handed over as returned, null or empty included, with no
                        // filtering here.
                        List<OutputParam> outputParams = dineoutRestaurants.getOutputParams();
                        dineoutPresenterToView.sendDineoutNearbyRestaurants(outputParams);
                    }
                });
    }

    /**
     * role, restaurantType and cuisines are passed through unchanged. Results go to
     * sendDineoutSearchRestaurants rather than the nearby callback, so one listener can tell the
     * two result kinds apart.
     */
    public void getSearchRestaurants(String role, String restaurantType, String cuisines,
                                     final DineoutPresenterToView dineoutPresenterToView){

        initializeRetrofit().searchRestaurantsApi(role, restaurantType, cuisines)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DineoutRestaurants>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // Host-resolution failures lead to retryDineoutRequest. Other errors, and
                            // errors with a null message, lead to onErrorDineOutDataReceived.
                            if (e.getMessage().contains("Unable to resolve host")) {
                                dineoutPresenterToView.retryDineoutRequest();
                            } else {
                                dineoutPresenterToView.onErrorDineOutDataReceived();
                            }
                        }catch (Exception e2){
                            e2.printStackTrace();
                            dineoutPresenterToView.onErrorDineOutDataReceived();
                        }

                    }

                    @Override
                    public void onNext(DineoutRestaurants dineoutRestaurants) {

                        List<OutputParam> outputParams = dineoutRestaurants.getOutputParams();
                        dineoutPresenterToView.sendDineoutSearchRestaurants(outputParams);
                    }
                });
    }

    /**
     * Get data for restaurant's detail with id
     * @param restaurantId
     */
    public void getRestaurantDetail(String role, int restaurantId,final boolean isOfferCheck, final DineoutPresenterToView dineoutPresenterToView){

        // isOfferCheck is not sent to the server. The observer captures it and hands it back with
        // the response, so the listener knows which context asked for the detail.
        initializeRetrofit().restaurantDetailApi(role, restaurantId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RestaurantDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same handling as the search: host-resolution failures lead to a retry,
                        // every other failure to onErrorDineOutDataReceived.
                        try {
                            if (e.getMessage().contains("Unable to resolve host")) {
                                dineoutPresenterToView.retryDineoutRequest();
                            } else {
                                dineoutPresenterToView.onErrorDineOutDataReceived();
                            }
                        }catch (Exception e2){
                            e2.printStackTrace();
                            dineoutPresenterToView.onErrorDineOutDataReceived();
                        }

                    }

                    @Override
                    public void onNext(RestaurantDetail restaurantDetail) {
                        dineoutPresenterToView.sendDineoutRestaurantDetail(restaurantDetail,isOfferCheck);
                    }
                });

    }

    /**
     * Builds the booking body from the form fields and posts it. The outcome goes to a
     * DineoutPresenterToBookingConfirmed listener, and errors are not split into retry and
     * failure.
     */
    public void bookTable(String authuser, String time, String date, String gender,
                          String restaurentId, String email, String name, String people
            , String phone,final DineoutPresenterToBookingConfirmed dineoutPresenterToView) {

        RestaurantTableBookingHash restaurantTableBookingHash = new RestaurantTableBookingHash();
        restaurantTableBookingHash.setBooking_time(time);
        restaurantTableBookingHash.setBooking_date(date);
        restaurantTableBookingHash.setPeople(people);
        restaurantTableBookingHash.setEmail(email);
        // The gender argument is stored through setMale, whatever its value.
        restaurantTableBookingHash.setMale(gender);
        restaurantTableBookingHash.setName(name);
        restaurantTableBookingHash.setPhone(phone);
        // restaurentId is already a String; String.valueOf turns a null id into the text "null"
        // rather than leaving the field null.
        restaurantTableBookingHash.setRest_id(String.valueOf(restaurentId));

        // authuser is passed exactly as given; no "Bearer " prefix is added here, unlike in
        // getDineoutBookingCancel.
        initializeRetrofit().bookTable(authuser, restaurantTableBookingHash)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DineoutBookingReceiveData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Logging is wrapped so that an exception from Log.e cannot keep
                        // onErrorBooking from running; that callback is reached on every error.
                        try {
                            Log.e("onError: ",e.getMessage());
                        }catch (Exception e2){
                            e2.printStackTrace();
                        }
                        dineoutPresenterToView.onErrorBooking();


                    }

                    @Override
                    public void onNext(DineoutBookingReceiveData dineoutBookingReceiveData) {

                        // The response is forwarded whole; reading whether the booking was
                        // accepted is left to the listener.
                        dineoutPresenterToView.onConfirm(dineoutBookingReceiveData);
                    }
                });


    }

    /**
     * Fetches slots for restaurantId on date, with status passed through. Every failure, network
     * or HTTP, ends in the single onError callback and the throwable is not inspected.
     */
    public void gettingRestaurantSlot(String status,String restaurantId,String date,final DineoutpresenterRestaurantSlot presenterToView){
        initializeRetrofit().dineoutRestaurantSlot(status,restaurantId,date)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DineoutRestaurantSlot>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        presenterToView.onError();

                    }

                    @Override
                    public void onNext(DineoutRestaurantSlot dineoutRestaurantSlot) {

                        presenterToView.onSlotReceived(dineoutRestaurantSlot);


                    }
                });
    }

    /**
     * Posts a cancel request whose body holds phone and bookingid. "Bearer " is prepended to token
     * here, so callers pass the bare token.
     */
    public void getDineoutBookingCancel(final String token,String phone , String bookingid , final DineoutPresenterCancel dineoutPresenterTo){
        DineoutBookingRequest dineoutBookingRequest = new DineoutBookingRequest();
        dineoutBookingRequest.setPhone(phone);
        dineoutBookingRequest.setBookingId(bookingid);
        initializeRetrofit().dineoutBookingCancel("Bearer "+token,dineoutBookingRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DineoutBookingCancelObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        dineoutPresenterTo.onCancelError();

                    }

                    @Override
                    public void onNext(DineoutBookingCancelObject dineoutBookingCancelObject) {

                        // Success only means a parseable body came back; the cancel result inside
                        // DineoutBookingCancelObject is not checked here.
                        dineoutPresenterTo.onCancelSuccess(dineoutBookingCancelObject);


                    }
                });

    }

    /**
     * Listener for the nearby, search and detail calls; all of its methods are called on the main
     * thread.
     */
    public interface DineoutPresenterToView{
        void sendDineoutNearbyRestaurants(List<OutputParam> outputParams);
        void sendDineoutSearchRestaurants(List<OutputParam> outputParams);
        void sendDineoutRestaurantDetail(RestaurantDetail restaurantDetail, boolean isOfferCheck);
        void onErrorDineOutDataReceived();
        /**
         * The presenter does not repeat the request itself, so the listener must call the method
         * again.
         */
        void retryDineoutRequest();
    }

    /**
     * Listener for gettingRestaurantSlot; onError carries no detail about the cause.
     */
    public interface DineoutpresenterRestaurantSlot{
        void onSlotReceived(DineoutRestaurantSlot dineoutRestaurantSlot);
        void onError();
    }

    public interface DineoutPresenterToBookingConfirmed{
        void onConfirm(DineoutBookingReceiveData dineoutBookingReceiveData);
        void onErrorBooking();

    }

    public interface DineoutPresenterCancel{
        void onCancelError();
        void onCancelSuccess(DineoutBookingCancelObject object);
    }
}
