/*
 * Sends the app's cab-booking network requests and hands each result to a listener interface
 * declared at the end of the class. Every public method builds its own Retrofit service against
 * Constants.UserUrl.getUserBaseUrl(), with a Gson converter and the RxJava call adapter, and gets
 * an Observable for one endpoint. It then subscribes so that the request runs on a new thread and
 * the observer's callbacks run on the Android main thread. Most requests send the stored user
 * token with a "Bearer " prefix. Ride availability is the one chained flow: its success feeds the
 * listener, then starts a time estimate request and, when drop coordinates are given, a fare
 * request; the time estimates are written into the availability data before it is handed back. No
 * state is kept between calls except the log tag.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.obrivia.app.R;
import com.obrivia.app.api.UberRequests;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.cabridebookinguber.BaseFareEstimateModel;
import com.obrivia.app.models.cabridebookinguber.PaymentMethodResponse;
import com.obrivia.app.models.cabridebookinguber.ProductIdList;
import com.obrivia.app.models.cabridebookinguber.Ride;
import com.obrivia.app.models.cabridebookinguber.RideBookingModel;
import com.obrivia.app.models.cabridebookinguber.RideEstimate;
import com.obrivia.app.models.cabridebookinguber.RideRequestParameters;
import com.obrivia.app.models.cabridebookinguber.UberAuthModel;
import com.obrivia.app.models.cabridebookinguber.UberHistoryObject;
import com.obrivia.app.models.cabridebookinguber.UberReceiptModel;
import com.obrivia.app.models.cabridebookinguber.UserActivityPage;
import com.obrivia.app.models.cabs.UberTokenReceivedBody;
import com.obrivia.app.models.rideavailabilityuber.Price;
import com.obrivia.app.models.rideavailabilityuber.UberRideAvailabilityData;
import com.obrivia.app.models.rideavailabilityuber.UberRideFareData;
import com.obrivia.app.models.timeestimateuber.UberTimeEstimateAvailabilityData;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UberRequestsPresenter {
    private static final String TAG = "UberRequestsPresenter";

    /**
     * Entry point for the cab list: fetches ride products near lat/lon, then chains the time
     * estimate and optional fare requests from onNext. All four coordinates arrive as strings and
     * are passed on unparsed; DropLat and DropLong only decide on, and feed, the fare request.
     */
    public void getUberRideAvailabilityDataFromApi(final UberPresenterToUberCabsView presenterToView,
                                                   final String lat, final String lon,
                                                   final String DropLat, final String DropLong) {


        // A fresh client per call with 20-second connect and read timeouts. Only this method, the
        // fare and time estimate requests and rideBooking set their own client; the rest use
        // Retrofit's default OkHttp client and its timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        // The Observable is cold: nothing is sent until subscribe runs below. Only pickup
        // coordinates go to this endpoint.
        Observable<UberRideAvailabilityData> netObservableService =
                new Retrofit.Builder()
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(Constants.UserUrl.getUserBaseUrl())
                        .client(okHttpClient)
                        .build().create(UberRequests.UberRideAvailabilityService.class)
                        .getUberRides(lat, lon);

        Observer observer = new Observer<UberRideAvailabilityData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged and the listener gets no callback. Neither the fare nor
                // the time estimate request starts, since both are launched from onNext.
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(UberRideAvailabilityData uberRideAvailabilityData) {
                Log.e(TAG, "Uber Data Received: ");
                // The listener receives the raw availability data first, before any ETA is filled
                // in. getUberTimeEstimateDataFromApi later writes ETAs into this same object and
                // passes it back through onRideEstimateDataReceived.
                presenterToView.onRideAvailabilityDataReceived(uberRideAvailabilityData);
                // Drop coordinates arrive as text, so a missing value is checked as the literal
                // "null" in any case, or as "0.0". For DropLat "0.0" and DropLong "77.5" the fare
                // request is skipped and only the time estimate runs.
                if (!DropLat.equalsIgnoreCase("null") && !DropLong.equalsIgnoreCase("null")
                        && !DropLat.equalsIgnoreCase("0.0") && !DropLong.equalsIgnoreCase("0.0")) {
                    getUberRideFareDataFromApi(presenterToView, lat, lon, DropLat, DropLong);
                }

                // Runs whether or not a fare request was started. The two requests run
                // concurrently, so onRideFareDataReceived and onRideEstimateDataReceived may reach
                // the listener in either order.
                getUberTimeEstimateDataFromApi(presenterToView, uberRideAvailabilityData, lat, lon);
            }
        };

        // subscribeOn puts the blocking HTTP call on a new thread, and observeOn moves every
        // observer callback to the main thread, so listeners may update views directly. The same
        // pairing is used by every request in this class.
        netObservableService
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fetches price estimates between pickup and drop and passes them to onRideFareDataReceived.
     * It is only called from the availability onNext, after the drop coordinates have passed the
     * "null" and "0.0" check.
     */
    private void getUberRideFareDataFromApi(final UberPresenterToUberCabsView presenterToView,
                                            final String lat, final String lon,
                                            final String DropLat, final String DropLong) {


        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Observable<UberRideFareData> netObservableService =
                new Retrofit.Builder()
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(Constants.UserUrl.getUserBaseUrl())
                        .client(okHttpClient)
                        .build().create(UberRequests.UberFareService.class)
                        .getUberFareEstimate(lat, lon, DropLat, DropLong);

        Observer observer = new Observer<UberRideFareData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    // Shows a string-resource toast asking for a destination when either drop
                    // coordinate is null; the error is logged in every case.
                    if (DropLat == null || DropLong == null)
                        Utility.showToast(MainApplication.getAppContext(),
                                MainApplication.mContext.getResources().getString(R.string.every_journey_has_a_destination_please_tell_us_yours));
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(UberRideFareData uberRideFareData) {
                try {
                    // Copies the prices into a new ArrayList so the listener gets the type its
                    // callback declares. If copying throws, for example on a null price list, the
                    // exception is printed and no fare callback is made.
                    ArrayList<Price> priceArrayList = new ArrayList<>();
                    for (int x = 0; x < uberRideFareData.getPrices().size(); x++) {
                        priceArrayList.add(uberRideFareData.getPrices().get(x));
                    }

                    presenterToView.onRideFareDataReceived(priceArrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        netObservableService
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fetches pickup ETAs per product and merges them into rideAvailabilityData, the object from
     * the availability response, before handing it back. The two responses are linked only by
     * product ID.
     */
    private void getUberTimeEstimateDataFromApi(final UberPresenterToUberCabsView presenterToView,
                                                final UberRideAvailabilityData rideAvailabilityData,
                                                final String lat, final String lon) {


        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Observable<UberTimeEstimateAvailabilityData> netObservableService =
                new Retrofit.Builder()
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(Constants.UserUrl.getUserBaseUrl())
                        .client(okHttpClient)
                        .build().create(UberRequests.UberTimeEstimateService.class)
                        .getUberTimeEstimate(lat, lon);

        Observer observer = new Observer<UberTimeEstimateAvailabilityData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    // On failure the listener gets no onRideEstimateDataReceived, so products keep
                    // no ETAs from this request.
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(UberTimeEstimateAvailabilityData uberTimeEstimateData) {
                // For each product, scans the time entries for the first one with an equal product
                // ID and stores its estimate as text in expectedEta. Example: products A and B
                // with times [B: 240, A: 180] give A "180" and B "240". A product with no matching
                // entry keeps whatever expectedEta it already had.
                for (int i = 0; i < rideAvailabilityData.getProducts().size(); i++) {
                    for (int j = 0; j < uberTimeEstimateData.getTimes().size(); j++) {
                        if (rideAvailabilityData.getProducts().get(i).getProductId().equals(uberTimeEstimateData.getTimes().get(j).getProductId())) {
                            rideAvailabilityData.getProducts().get(i).setExpectedEta(String.valueOf(uberTimeEstimateData.getTimes().get(j).getEstimate()));
                            // Stops at the first match, so when a product ID repeats in the times
                            // list, the earlier estimate wins.
                            break;
                        }
                    }
                }

                // Called once, after all products are processed, even when no product matched.
                presenterToView.onRideEstimateDataReceived(rideAvailabilityData);
            }
        };

        netObservableService
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends the authorization code and state, wrapped in an UberAuthModel, and reports the parsed
     * UberTokenReceivedBody through onSuccess. No custom client is set, so Retrofit's default
     * OkHttp timeouts apply, and no Bearer token is sent.
     */
    public void sendUberToken(final UberPresenterAuthSendSuccess presenterToView,
                              String authCode, String authState) {
        Observable<UberTokenReceivedBody> uberTokenServiceObservable = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build().create(UberRequests.SendAuthToken.class)
                .sendAuthToken(new UberAuthModel(authCode, authState));

        Observer observer = new Observer<UberTokenReceivedBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");
                    // The listener call sits inside the try, so an exception thrown by
                    // onUberAuthTokenError is caught and printed rather than passed on.
                    presenterToView.onUberAuthTokenError();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(UberTokenReceivedBody uberTokenReceivedBody) {
                Log.e(TAG, "Uber Data Received: ");
                presenterToView.onSuccess(uberTokenReceivedBody);
            }
        };

        uberTokenServiceObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Requests a ride estimate for the given parameters. The RxJava call adapter delivers a
     * non-2xx response to onError as an HttpException, so the listener hears of HTTP failures as
     * well as network ones.
     */
    public void requestRideEstimate(final UberPresenterRequestEstimate presenterToView,
                                    RideRequestParameters rideRequestParameters) {
        // The stored user token is read at call time and sent with a "Bearer " prefix. Every
        // authenticated request below follows the same pattern.
        Observable<RideEstimate> uberTokenServiceObservable = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build().create(UberRequests.RequestEstimate.class)
                .requestEstimate("Bearer " + PreferenceUtils.getCurrentUserToken(""), rideRequestParameters);

        Observer observer = new Observer<RideEstimate>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    // The finally block makes onErrorRequestEstimate run even if the logging
                    // itself throws.
                    presenterToView.onErrorRequestEstimate();
                }
            }

            @Override
            public void onNext(RideEstimate rideEstimate) {
                presenterToView.onSuccessRequestEstimate(rideEstimate);
            }
        };

        uberTokenServiceObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Books a ride with the given parameters and reports the resulting RideBookingModel. It uses a
     * 20-second client, like the availability chain.
     */
    public void rideBooking(final UberPresenterRideBookingResponse presenterToView,
                            RideRequestParameters rideRequestParameters) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
        Observable<RideBookingModel> uberTokenServiceObservable = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(okHttpClient)
                .build().create(UberRequests.RideBooking.class)
                .rideBooking("Bearer " + PreferenceUtils.getCurrentUserToken(""), rideRequestParameters);

        Observer observer = new Observer<RideBookingModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // This call sits outside the try, so the listener is told of every failure; an
                // exception thrown by onErrorRideBooking itself is not caught here.
                presenterToView.onErrorRideBooking();
            }

            @Override
            public void onNext(RideBookingModel rideBookingModel) {
                presenterToView.onSuccessRideBooking(rideBookingModel);
            }
        };

        uberTokenServiceObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fetches the ride in progress for the current user and parses it into the same
     * RideBookingModel that rideBooking returns. Only the token is sent.
     */
    public void currentRideStatus(final UberPresenterCurrentRideStatus presenterToView) {
        Observable<RideBookingModel> uberTokenServiceObservable = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build().create(UberRequests.CurrentRideStatus.class)
                .currentRide("Bearer " + PreferenceUtils.getCurrentUserToken(""));

        Observer observer = new Observer<RideBookingModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");
                    // Inside the try, so an exception from the listener is caught and printed.
                    presenterToView.onErrorCurrentRide();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(RideBookingModel rideBookingModel) {
                presenterToView.onSuccessCurrentRide(rideBookingModel);
            }
        };

        uberTokenServiceObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Cancels the current ride. The outcome is reported as onSuccessCancelRide or as
     * onErrorCancelRide, with the message chosen by HTTP status below.
     */
    public void cancelCurrentRide(final UberPresenterCancelRide presenterToView) {
        // Typed as Void because only success matters; the response body is not read into any
        // model.
        Observable<Void> uberTokenServiceObservable = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build().create(UberRequests.CancelRide.class)
                .cancelRide("Bearer " + PreferenceUtils.getCurrentUserToken(""));

        Observer observer = new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");
                    // Only an HttpException carries a status code. Any other throwable, such as a
                    // timeout or a parse failure, falls to the default case below.
                    switch (e instanceof HttpException ? ((HttpException) e).code() : -1) {
                        case 403:
                            presenterToView.onErrorCancelRide("Error");
                            break;
                        case 404:
                            presenterToView.onErrorCancelRide("TrueUser is not currently on a trip.");
                            break;
                        default:
                            // Status codes other than 403 and 404, and failures without a status,
                            // pass a null message, so onErrorCancelRide must accept null.
                            presenterToView.onErrorCancelRide(null);
                            break;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(Void aVoid) {
                // Runs on a 2xx response; the Void value carries nothing.
                presenterToView.onSuccessCancelRide();
            }
        };

        uberTokenServiceObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fetches the user's activity page and passes it to onSuccessRideHistory. On failure the error
     * is only logged.
     */
    public void rideHistory(final UberPresenterRideHistory presenterToView) {
        Observable<UserActivityPage> uberTokenServiceObservable = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build().create(UberRequests.RideHistory.class)
                .rideHistory("Bearer " + PreferenceUtils.getCurrentUserToken(""));

        Observer observer = new Observer<UserActivityPage>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(UserActivityPage userActivityPage) {
                presenterToView.onSuccessRideHistory(userActivityPage);
            }
        };

        uberTokenServiceObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fetches ride history as an UberHistoryObject. Unlike rideHistory, a failure here also
     * reaches the listener.
     */
    public void uberRideHistory(final UberPresenterRideHistoryNew presenterToView) {
        Observable<UberHistoryObject> uberTokenServiceObservable = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build().create(UberRequests.UberRideHistory.class)
                .uberRideHistory("Bearer " + PreferenceUtils.getCurrentUserToken(""));

        Observer observer = new Observer<UberHistoryObject>() {
            @Override
            public void onCompleted() {

            }

            // Failures are logged, then the view hears onErrorRideHistory.
            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                presenterToView.onErrorRideHistory();
            }

            @Override
            public void onNext(UberHistoryObject userActivityPage) {
                presenterToView.onSuccessRideHistory(userActivityPage);
            }
        };

        uberTokenServiceObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Requests base fares for a list of product IDs and reports them through
     * onRideEstimateBaseFareData, on the same listener type as the availability chain. The caller
     * starts this request separately; it is not part of that chain. Errors are only logged.
     */
    public void baseFareEstimate(final UberPresenterToUberCabsView presenterToView,
                                 ProductIdList productIdList) {
        Observable<BaseFareEstimateModel> baseFareEstimateModelObservable = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build().create(UberRequests.BaseFareEstimate.class)
                .baseFareEstimate("Bearer " + PreferenceUtils.getCurrentUserToken(""),
                        productIdList);

        Observer observer = new Observer<BaseFareEstimateModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(BaseFareEstimateModel baseFareEstimateModel) {
                presenterToView.onRideEstimateBaseFareData(baseFareEstimateModel);
            }
        };

        baseFareEstimateModelObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fetches one ride by rideId, which goes to the service unchanged, and returns it through
     * onSuccessRequestRide.
     */
    public void requestRideData(final RequestRideData presenterToView, String rideId) {
        Observable<Ride> uberTokenServiceObservable = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build().create(UberRequests.RequestRideData.class)
                .requestRideData("Bearer " + PreferenceUtils.getCurrentUserToken(""),
                        rideId);

        Observer observer = new Observer<Ride>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");
                    presenterToView.onErrorRequestRide();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(Ride ride) {
                presenterToView.onSuccessRequestRide(ride);
            }
        };

        uberTokenServiceObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fetches the user's payment methods. onErrorPaymentRequest is called after the try, so every
     * failure reaches the listener.
     */
    public void requestPaymentMethod(final UberPaymentRequestMethod presenterToView) {
        Observable<PaymentMethodResponse> paymentMethodResponseObservable = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build().create(UberRequests.PaymentRequestMethod.class)
                .paymentMethodRequest("Bearer " + PreferenceUtils.getCurrentUserToken(""));

        Observer observer = new Observer<PaymentMethodResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Uber Error");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                presenterToView.onErrorPaymentRequest();
            }

            @Override
            public void onNext(PaymentMethodResponse paymentMethodResponse) {
                presenterToView.onSuccessPaymentRequest(paymentMethodResponse);
            }
        };

        paymentMethodResponseObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends a receipt request with the user's token and Url as its second argument. This method
     * takes no listener parameter.
     */
    public void receiptApi(String Url) {
        Observable<UberReceiptModel> paymentMethodResponseObservable = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build().create(UberRequests.UberReceiptApi.class)
                .uberReceiptApi("Bearer " + PreferenceUtils.getCurrentUserToken(""), Url);

        Observer observer = new Observer<UberReceiptModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(UberReceiptModel uberReceipt) {

            }
        };

        paymentMethodResponseObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Listener for the cab list. The first three callbacks come from
     * getUberRideAvailabilityDataFromApi and its chained requests, and onRideEstimateBaseFareData
     * comes from baseFareEstimate; all run on the main thread. onRideAvailabilityDataReceived and
     * onRideEstimateDataReceived receive the same object, the second time with ETAs filled in.
     */
    public interface UberPresenterToUberCabsView {
        void onRideAvailabilityDataReceived(UberRideAvailabilityData uberRideAvailabilityData);

        void onRideEstimateDataReceived(UberRideAvailabilityData uberRideAvailabilityData);

        void onRideFareDataReceived(ArrayList<Price> prices);

        void onRideEstimateBaseFareData(BaseFareEstimateModel baseFareEstimateModel);
    }

    public interface UberPresenterForToken {
        void onTokenReceived(UberTokenReceivedBody uberTokenReceivedBody);

        void onTokenReceivedOnError();
    }

    /**
     * Result of sendUberToken: onSuccess carries the parsed token body, and onUberAuthTokenError
     * signals any failure.
     */
    public interface UberPresenterAuthSendSuccess {
        void onSuccess(UberTokenReceivedBody uberTokenReceivedBody);

        void onUberAuthTokenError();
    }

    public interface UberPresenterRequestEstimate {
        void onSuccessRequestEstimate(RideEstimate rideEstimate);

        void onErrorRequestEstimate();
    }

    public interface UberPresenterRideBookingResponse {
        void onSuccessRideBooking(RideBookingModel rideBookingModel);

        void onErrorRideBooking();
    }

    public interface UberPresenterCurrentRideStatus {
        void onSuccessCurrentRide(RideBookingModel rideBookingModel);

        void onErrorCurrentRide();
    }

    public interface UberPresenterCancelRide {
        void onSuccessCancelRide();

        /**
         * msg is "Error" for 403, a fixed text for 404, and null for any other status or a failure
         * without one.
         */
        void onErrorCancelRide(String msg);
    }

    public interface UberPresenterRideHistory {
        void onSuccessRideHistory(UserActivityPage userActivityPage);

        void onErrorRideHistory();
    }

    /**
     * Uses the same onSuccessRideHistory and onErrorRideHistory names as UberPresenterRideHistory.
     * The success methods overload by parameter type, but a class implementing both interfaces has
     * a single onErrorRideHistory for both.
     */
    public interface UberPresenterRideHistoryNew {
        void onSuccessRideHistory(UberHistoryObject userActivityPage);

        void onErrorRideHistory();
    }

    public interface RequestRideData {
        void onSuccessRequestRide(Ride ride);

        void onErrorRequestRide();
    }

    public interface UberPaymentRequestMethod {
        void onSuccessPaymentRequest(PaymentMethodResponse paymentMethodResponse);

        void onErrorPaymentRequest();
    }
}
