/*
 * Issues the app's ride-service HTTP calls through Retrofit and RxJava and hands each result to a
 * callback interface declared here. Every public method builds its own OkHttp client and Retrofit
 * instance, sends the current user's token as a bearer header, runs the request on a new thread
 * and delivers onNext or onError on the Android main thread. The availability lookup drives a
 * chain: its success handler always starts the time-estimate request and, when drop-off
 * coordinates and products are present, the price-estimate request, all reporting to the same
 * view. Booking details and ride tracking take no booking argument and read the booking id from
 * preferences instead.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.obrivia.app.api.CareemRequests;
import com.obrivia.app.models.cabridebookingcareem.CareemPriceEstimateAvailabilityData;
import com.obrivia.app.models.cabridebookingcareem.CareemPriceRequestObject;
import com.obrivia.app.models.cabridebookingcareem.CareemProduct;
import com.obrivia.app.models.cabridebookingcareem.CareemRideAvailabilityData;
import com.obrivia.app.models.cabridebookingcareem.CareemRideBookingDetailResponse;
import com.obrivia.app.models.cabridebookingcareem.CareemRideBookingObject;
import com.obrivia.app.models.cabridebookingcareem.CareemRideBookingResponse;
import com.obrivia.app.models.cabridebookingcareem.CareemRideCancelObject;
import com.obrivia.app.models.cabridebookingcareem.CareemRideCancelResponse;
import com.obrivia.app.models.cabridebookingcareem.CareemTimeEstimateAvailabilityData;
import com.obrivia.app.models.cabridebookingcareem.CareemTrackRideDetails;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Keeps no per-request state in fields; each request's inputs live in the method's locals and are
 * captured by the anonymous observer it creates, so separate calls do not share results.
 */
public class CareemRequestsPresenter {

    private static final String TAG = "CareemRequestsPresenter";

    /**
     * Callbacks for the availability chain, one success/error pair per request (availability, time
     * estimate, price estimate), so a single availability call can produce up to three success
     * callbacks on the same view.
     */
    public interface CareemPresenterToCareemCabsView{
        void onRideAvailabilityDataReceived(CareemRideAvailabilityData careemRideAvailabilityData);
        void onErrorRideDataReceived();
        void onTimeAvailabilityDataReceived(CareemTimeEstimateAvailabilityData careemTimeEstimateAvailabilityData);
        void onErrorTimeDataReceived();
        void onPriceAvailabilityDataReceived(CareemPriceEstimateAvailabilityData careemPriceEstimateAvailabilityData);
        void onErrorPriceDataReceived();
    }

    /**
     * Receives the outcome of getCareemRideBookingFromApi: the parsed response on success, or a
     * bare error signal that carries no exception detail.
     */
    public interface CareemPresenterRideBooking{
        void onRideBooking(CareemRideBookingResponse careemRideBookingResponse);
        void onErrorRideBooking();
    }

    /**
     * Outcome of getCareemRideBookingDetailsFromApi, for the booking id held in preferences.
     */
    public interface CareemPresenterRideBookingDetails{
        void onRideBookingDetails(CareemRideBookingDetailResponse careemRideBookingDetailResponse);
        void onErrorBookingDetails();
    }

    /**
     * Outcome of getCareemRideCancelFromApi; the error method gets no cause, so the view cannot
     * tell a timeout from a server rejection.
     */
    public interface CareemPresenterRideCancel{
        void onSuccessRideCancel(CareemRideCancelResponse careemRideCancelResponse);
        void onErrorRideCancel();
    }

    /**
     * Outcome of getCareemTrackRideFromApi, which also looks up the booking id stored in
     * preferences.
     */
    public interface CareemPresenterTrackRide{
        void onSuccessTrackRide(CareemTrackRideDetails careemTrackRideDetails);
        void onErrorTrackRide();
    }

    /**
     * Fetches product availability, reports it, then fans out to the follow-up estimate requests
     * from the success handler. lat and lon are not sent with this request; they are only
     * forwarded to the time and price requests. dropLat and dropLong arrive as text, and either
     * being "null" or "0.0" (any case) suppresses the price request.
     */
    public void getCareemRideAvailabilityDataFromApi(final CareemPresenterToCareemCabsView presenterToView,
                                                     final String lat, final String lon,
                                                     final String dropLat, final String dropLong){

        // A new client per call with 20-second connect and read timeouts; a server that does not
        // answer in time ends in onError instead of leaving the request pending indefinitely.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        // The RxJava adapter lets the service methods return an Observable, and Gson turns the
        // JSON body into the model classes. The base URL is read from Constants on every call, so
        // a change there applies to the next request.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();

        CareemRequests.CareemProductListService service = retrofit.create(CareemRequests.CareemProductListService.class);

        // Product availability is always queried at a fixed location
        rx.Observable<CareemRideAvailabilityData> observable = service.getCareemProdRides("Bearer "+PreferenceUtils.getCurrentUserToken(""),"25.2048","55.2708");

        // onCompleted is left empty because all work happens in the one onNext a Retrofit call
        // emits, or in onError.
        rx.Observer o = new rx.Observer<CareemRideAvailabilityData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Logging is wrapped so that a failure while printing cannot stop the view from
                // being told about the error below.
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Careem Error" );
                } catch (Exception t) {
                    t.printStackTrace();
                }
                presenterToView.onErrorRideDataReceived();
            }

            @Override
            public void onNext(CareemRideAvailabilityData careemData) {
                Log.e(TAG, "Careem Data Received: "  );
                presenterToView.onRideAvailabilityDataReceived(careemData);
                // The time estimate is requested after every successful availability response,
                // even a null or empty one, using the caller's pickup coordinates.
                getCareemTimeEstimateDataFromApi(presenterToView,lat,lon);
                // Drop coordinates are compared as strings, so only the exact text "null" or "0.0"
                // counts as absent; "0" or "0.00" passes and leads to a price request with a drop
                // point of 0.0.
                if (!dropLat.equalsIgnoreCase("null") && !dropLong.equalsIgnoreCase("null")) {
                    if (!dropLat.equalsIgnoreCase("0.0") && !dropLong.equalsIgnoreCase("0.0")) {
                        // A null response, a null list and an empty list all stop here, so the
                        // price request is only sent with at least one product id.
                        if (careemData != null) {
                            if (careemData.getCareemProductList() != null) {
                                if (careemData.getCareemProductList().size() > 0) {
                                    // Collects each product's id in list order, duplicates
                                    // included; for example products with ids 3 and 7 give [3, 7].
                                    ArrayList<Integer> productIDList = new ArrayList<>();
                                    for (CareemProduct product : careemData.getCareemProductList()) {
                                        productIDList.add(product.getProductId());
                                    }
                                    getCareemPriceEstimateDataFromApi(presenterToView, lat, lon, dropLat, dropLong, productIDList);
                                }
                            }
                        }
                    }
                }
            }
        };

        // The request runs on a fresh thread and callbacks arrive on the main thread, so view
        // callbacks may update UI. The returned subscription is not kept, so the request cannot be
        // cancelled from here, and the observer holds presenterToView until the request ends.
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }

    /**
     * Requests time estimates for the pickup point only and forwards the result. It is public and
     * can be called on its own, but inside this class it runs from the availability success
     * handler.
     */
    public void getCareemTimeEstimateDataFromApi(final CareemPresenterToCareemCabsView presenterToView,
                                            String lat,String lon){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();

        CareemRequests.CareemEstimatedTimeService service = retrofit.create(CareemRequests.CareemEstimatedTimeService.class);

        rx.Observable<CareemTimeEstimateAvailabilityData> observable = service.getCareemTimeEstimate("Bearer "+PreferenceUtils.getCurrentUserToken(""),lat,lon);

        rx.Observer o = new rx.Observer<CareemTimeEstimateAvailabilityData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error" );
                } catch (Exception t) {
                    t.printStackTrace();
                }
                presenterToView.onErrorTimeDataReceived();
            }

            @Override
            public void onNext(CareemTimeEstimateAvailabilityData timeEstimateAvailabilityData) {

                presenterToView.onTimeAvailabilityDataReceived(timeEstimateAvailabilityData);

            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);

    }

    /**
     * Sends one price request covering all given product ids for the pickup and drop points. The
     * coordinates are parsed here, so each must be numeric text: "25.1" becomes 25.1, while "null"
     * or an empty string throws NumberFormatException before any request is made.
     */
    public void getCareemPriceEstimateDataFromApi(final CareemPresenterToCareemCabsView presenterToView,
                                                  String lat,String lon,String dropLat,String dropLong,ArrayList<Integer> productIDList){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();

        CareemRequests.CareemEstimatedPriceService service = retrofit.create(CareemRequests.CareemEstimatedPriceService.class);

        // Unlike the other lookups, the four coordinates and the product id list are bundled into
        // one request object instead of being passed as separate arguments.
        rx.Observable<CareemPriceEstimateAvailabilityData> observable = service.
                getCareemPriceEstimate("Bearer "+PreferenceUtils.getCurrentUserToken(""),
                        new CareemPriceRequestObject(Double.parseDouble(lat),Double.parseDouble(lon),
                                Double.parseDouble(dropLat),Double.parseDouble(dropLong),productIDList));

        rx.Observer o = new rx.Observer<CareemPriceEstimateAvailabilityData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error" );
                } catch (Exception t) {
                    t.printStackTrace();
                }
                presenterToView.onErrorPriceDataReceived();
            }

            @Override
            public void onNext(CareemPriceEstimateAvailabilityData careemPriceEstimateAvailabilityData) {
                presenterToView.onPriceAvailabilityDataReceived(careemPriceEstimateAvailabilityData);
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);

    }

    /**
     * Books a ride with the caller-built booking object, sent as given with the bearer token, and
     * hands the response to the view unchanged. This method writes nothing to preferences, so it
     * does not by itself supply the booking id that the details and tracking methods read.
     */
    public void getCareemRideBookingFromApi(final CareemPresenterRideBooking presenterToView, CareemRideBookingObject careemRideBookingObject){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();

        CareemRequests.CareemRideBookingService service = retrofit.create(CareemRequests.CareemRideBookingService.class);

        // The booking object is passed to the service as-is, so any validation of its contents is
        // left to the caller and the server.
        rx.Observable<CareemRideBookingResponse> observable = service.
                getCareemRideBooking("Bearer "+PreferenceUtils.getCurrentUserToken(""),careemRideBookingObject);

        rx.Observer o = new rx.Observer<CareemRideBookingResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error" );
                } catch (Exception t) {
                    t.printStackTrace();
                }
                presenterToView.onErrorRideBooking();
            }

            @Override
            public void onNext(CareemRideBookingResponse careemRideBookingResponse) {
                presenterToView.onRideBooking(careemRideBookingResponse);
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);

    }

    /**
     * Looks up the booking whose id is read from preferences at the moment of the call, so it
     * reflects whichever id was last stored there, not one tied to this presenter.
     */
    public void getCareemRideBookingDetailsFromApi(final CareemPresenterRideBookingDetails presenterToView){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();

        CareemRequests.CareemRideBookingDetailsService service = retrofit.create(CareemRequests.CareemRideBookingDetailsService.class);

        // Both the token and the booking id are read fresh on each call, so a change to either
        // between calls takes effect on the next request.
        rx.Observable<CareemRideBookingDetailResponse> observable = service.
                getCareemRideBookingDetails("Bearer "+PreferenceUtils.getCurrentUserToken(""),
                        PreferenceUtils.getCareemBookingId(""));

        rx.Observer o = new rx.Observer<CareemRideBookingDetailResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Careem Error" );
                } catch (Exception t) {
                    t.printStackTrace();
                }
                presenterToView.onErrorBookingDetails();
            }

            @Override
            public void onNext(CareemRideBookingDetailResponse careemRideBookingDetailResponse) {
                presenterToView.onRideBookingDetails(careemRideBookingDetailResponse);
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);

    }

    /**
     * Cancels using the caller-built cancel object; unlike the details and tracking methods, it
     * does not read the stored booking id itself.
     */
    public void getCareemRideCancelFromApi(final CareemPresenterRideCancel presenterToView,CareemRideCancelObject careemRideCancelObject){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();

        CareemRequests.CareemRideCancelService service = retrofit.create(CareemRequests.CareemRideCancelService.class);

        rx.Observable<CareemRideCancelResponse> observable = service.
                getCareemRideCancel("Bearer "+PreferenceUtils.getCurrentUserToken(""),careemRideCancelObject);

        rx.Observer o = new rx.Observer<CareemRideCancelResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Careem Error" );
                } catch (Exception t) {
                    t.printStackTrace();
                }
                presenterToView.onErrorRideCancel();
            }

            @Override
            public void onNext(CareemRideCancelResponse careemRideCancelResponse) {
                presenterToView.onSuccessRideCancel(careemRideCancelResponse);
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);

    }

    /**
     * Fetches ride details for the stored booking id. Each call makes exactly one request and
     * builds a new client, so repeated tracking means calling this repeatedly from the caller.
     */
    public void getCareemTrackRideFromApi(final CareemPresenterTrackRide presenterToView){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();

        CareemRequests.CareemTrackRideService service = retrofit.create(CareemRequests.CareemTrackRideService.class);

        rx.Observable<CareemTrackRideDetails> observable = service.
                getCareemTrackRide("Bearer "+PreferenceUtils.getCurrentUserToken(""),
                        PreferenceUtils.getCareemBookingId(""));

        rx.Observer o = new rx.Observer<CareemTrackRideDetails>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Careem Error" );
                } catch (Exception t) {
                    t.printStackTrace();
                }
                presenterToView.onErrorTrackRide();
            }

            @Override
            public void onNext(CareemTrackRideDetails careemTrackRideDetails) {
                presenterToView.onSuccessTrackRide(careemTrackRideDetails);
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);

    }


}
