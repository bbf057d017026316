/*
 * Asks the ride service behind Constants.JugnooUrl for nearby drivers, fare estimates, fare
 * listings, bookings, ride status and cancellation, and hands each parsed reply to a listener
 * interface. Every public method builds its own Retrofit client with the RxJava call adapter and
 * the Gson converter, then creates the matching JugnooRequests service proxy. The request runs on
 * a new thread and the reply is delivered on the Android main thread. No state is kept between
 * calls. The driver lookup is the one method that chains into another: when it finds drivers, it
 * starts the fare estimate with the same coordinates and listener.
 */
package com.obrivia.app.presenter;

import com.obrivia.app.R;
import com.obrivia.app.api.JugnooRequests;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.jugnoo.JugnooLocationModel;
import com.obrivia.app.models.jugnoo.cancelride.CancelRide;
import com.obrivia.app.models.jugnoo.fareestimation.FareEstimation;
import com.obrivia.app.models.jugnoo.fareestimation.FareEstimationModel;
import com.obrivia.app.models.jugnoo.farelisting.FareListing;
import com.obrivia.app.models.jugnoo.finddriver.FindDriver;
import com.obrivia.app.models.jugnoo.ridebooking.RideBooking;
import com.obrivia.app.models.jugnoo.ridestatus.RideStatus;
import com.obrivia.app.models.jugnoo.ridestatus.RideStatusModel;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.Utility;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class JugnooRequestsPresenter {
    private static final String TAG = "JugnooRequestsPresenter";

    /**
     * Receives two results in order: the driver lookup result first, then a fare estimate, but
     * only when that lookup returned at least one driver.
     */
    public interface JugnooPresenterToRecyclerCabsView {

        void onJugnooRideAvailabilityDataReceived(FindDriver mFindDriver);
        void onJugnooRideEstimateReceived(FareEstimation mRideEstimate);
    }

    /**
     * onError is called for any failure of the cancel request, before its stack trace is printed.
     */
    public interface JugnooPresenterForCancel{
        void onCancelled(CancelRide mCancelRide);
        void onError();
    }

    /**
     * Has no error callback; a failed status request is only printed to the stack trace.
     */
    public interface JugnooPresenterForStatus{
        void onJugnooRideStatusDataRecieved(RideStatus body);
    }

    /**
     * Called only when the booking reply's ride status is ACCEPTED or ARRIVED.
     */
    public interface JugnooBookingTo{
        void onBooking(RideBooking body);
    }

    /**
     * Has no error callback; a failed fare listing request is only printed.
     */
    public interface JugnooPresenterForFareListing{
        void onJugnooFareListingDataRecieved(FareListing mFareListing);
    }


    /**
     * Sends only the source coordinates to the driver lookup; the destination coordinates are
     * captured by the observer so the follow-up estimate can reuse them.
     */
    public void getJugnooAutoDriverAvailabilityDataFromApi(final JugnooPresenterToRecyclerCabsView presenterToView, final String srcLat, final String srcLong, final String destLat, final String destLong){
        // No custom OkHttp client is set, so this request uses the library's default timeouts.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.JugnooUrl.getJugnooUrl())
                .build();

        JugnooRequests.JugnooFindDriverService driverAvailability = retrofit.create(JugnooRequests.JugnooFindDriverService.class);

        // Retrofit's RxJava adapter sends the HTTP call only on subscription, so nothing goes out
        // until the subscribe below.
        Observable<FindDriver> jugnooRideAvailability = driverAvailability
                .postFindDriver(new JugnooLocationModel(srcLat,srcLong));

        Observer<FindDriver> driverAvailabilityObserver = new Observer<FindDriver>() {
            @Override
            public void onCompleted() {

            }

            // A failed lookup is only printed, so the view gets neither the availability callback
            // nor an estimate.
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
            public void onNext(FindDriver mFindDriver) {
                // The view is told about availability before the estimate request starts, so the
                // availability callback always comes first.
                presenterToView.onJugnooRideAvailabilityDataReceived(mFindDriver);
                // For example, a reply with 3 drivers triggers getJugnooRideEstimateDataFromApi
                // with the same four coordinates; a reply with 0 drivers stops here after the
                // availability callback.
                if (mFindDriver.getDrivers().size()!=0){
                    getJugnooRideEstimateDataFromApi(presenterToView, srcLat, srcLong, destLat, destLong);
                }
            }
        };
        // subscribeOn keeps the network call off the main thread, and observeOn delivers the
        // callbacks on the main thread so listeners can update views.
        jugnooRideAvailability
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(driverAvailabilityObserver);
    }

    /**
     * Books a ride using only the pickup coordinates and sends token unchanged in the request.
     */
    public void getJugnooAutoRequestBookingDataFromApi(final String token, final JugnooBookingTo bookingTo, String srcLat, String srcLong){

        // 30-second connect and read timeouts, longer than the library defaults the other methods
        // here rely on, give a slow booking reply more time to arrive.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .baseUrl(Constants.JugnooUrl.getJugnooUrl())
                .build();

        final JugnooLocationModel model = new JugnooLocationModel(srcLat, srcLong);

        JugnooRequests.JugnooRequestRideBookingService rideBookingService = retrofit.create(JugnooRequests.JugnooRequestRideBookingService.class);

        Observable<RideBooking> rideBooking = rideBookingService.postJugnooRequestRideBooking(token, model);

        Observer<RideBooking> rideBookingObserver = new Observer<RideBooking>() {
            @Override
            public void onCompleted() {

            }

            // The user is asked through a toast on the application context to try booking again.
            // If showing the toast throws, control jumps to the catch and the original stack trace
            // is not printed.
            @Override
            public void onError(Throwable e) {
                try {
                    Utility.showToast(MainApplication.mContext,MainApplication.mContext.getResources().getString(R.string.please_be_nice_You_have_to_try_booking_again_due_to_error));
                    e.printStackTrace();
                }
                catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(RideBooking mRideBooking) {
                // Status strings are matched exactly and are case-sensitive. Only ACCEPTED and
                // ARRIVED reach the listener. The driver-assignment and denial statuses produce
                // only a toast. Any other status produces no callback and no message.
                switch (mRideBooking.getRide().getStatus()){
                    case "ACCEPTED":
                        bookingTo.onBooking(mRideBooking);
                        break;
                    case "ARRIVED":
                        bookingTo.onBooking(mRideBooking);
                        break;
                    case "COULD_NOT_ASSIGN_DRIVER":
                        Utility.showToast(MainApplication.mContext,"Could not assign a driver");
                        break;
                    case "DENIED":
                        Utility.showToast(MainApplication.mContext,"Sorry!\tWe don't provide services in your city yet.");
                        break;
                }

            }
        };

        rideBooking
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rideBookingObserver);

    }


    /**
     * Public so it can be called directly or through the driver lookup chain. It sends all four
     * coordinates in one FareEstimationModel.
     */
    public void getJugnooRideEstimateDataFromApi(final JugnooPresenterToRecyclerCabsView presenterToView, final String srcLat, final String srcLong, final String destLat, final String destLong){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.JugnooUrl.getJugnooUrl())
                .build();

        JugnooRequests.JugnooFareEstimateService rideEstimate = retrofit.create(JugnooRequests.JugnooFareEstimateService.class);

        Observable<FareEstimation> rideEstimateObservable = rideEstimate
                .postJugnooRideEstimate(new FareEstimationModel(srcLat,srcLong,destLat,destLong));

        Observer<FareEstimation> rideEstimateObserver = new Observer<FareEstimation>() {
            @Override
            public void onCompleted() {

            }

            // When either destination coordinate is null, the user is prompted for a destination.
            // Every other failure is only printed, and presenterToView gets no call in either
            // case.
            @Override
            public void onError(Throwable e) {
                try {
                    if (destLat == null || destLong == null){
                        Utility.showToast(MainApplication.getAppContext(), MainApplication.mContext.getResources().getString(R.string.every_journey_has_a_destination_please_tell_us_yours));
                    }
                    e.printStackTrace();
                }
                catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(FareEstimation mRideEstimate) {
                presenterToView.onJugnooRideEstimateReceived(mRideEstimate);
            }

        };

        rideEstimateObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rideEstimateObserver);
    }

    /**
     * Cancels using only the token; no ride id is sent.
     */
    public void cancelJugnooRideEstimateDataFromApi(final String token, final JugnooPresenterForCancel presenterToView){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.JugnooUrl.getJugnooUrl())
                .build();

        JugnooRequests.JugnooRequestRideCancelService cancelService = retrofit.create(JugnooRequests.JugnooRequestRideCancelService.class);

        Observable<CancelRide> cancelObservable = cancelService.postJugnooRequestRideCancel(token);

        Observer<CancelRide> rideCancelObserver = new Observer<CancelRide>() {
            @Override
            public void onCompleted() {

            }

            // The listener is notified before printing. If onError throws, the catch prints that
            // exception instead, and e's stack trace is skipped.
            @Override
            public void onError(Throwable e) {
                try {
                    presenterToView.onError();
                    e.printStackTrace();
                }
                catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(CancelRide mCancelRide) {
                presenterToView.onCancelled(mCancelRide);
            }
        };

        cancelObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rideCancelObserver);
    }

    /**
     * The ride id is wrapped in a RideStatusModel body and sent with the token.
     */
    public void getJugnooRideStatusDataFromApi(final String token,final JugnooPresenterForStatus presenterToView, final String rideId){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.JugnooUrl.getJugnooUrl())
                .build();

        final RideStatusModel model = new RideStatusModel(rideId);

        JugnooRequests.JugnooRequestRideStatusService statusService = retrofit.create(JugnooRequests.JugnooRequestRideStatusService.class);

        Observable<RideStatus> statusObservable = statusService.postJugnooRequestRideStatus(token, model);

        Observer<RideStatus> statusObserver = new Observer<RideStatus>() {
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
            }

            @Override
            public void onNext(RideStatus body) {
                presenterToView.onJugnooRideStatusDataRecieved(body);
            }
        };

        statusObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(statusObserver);
    }

    /**
     * Fetches the fare listing for the source coordinates only, wrapped in a JugnooLocationModel.
     */
    public void getJugnooFareListingDatafromApi(final JugnooPresenterForFareListing presenterToView, String srcLat, String srcLong){
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.JugnooUrl.getJugnooUrl())
                .build();

        final JugnooLocationModel model = new JugnooLocationModel(srcLat, srcLong);

        JugnooRequests.JugnooRequestFarelistingService fareListingService = retrofit.create(JugnooRequests.JugnooRequestFarelistingService.class);

        Observable<FareListing> fareListingObservable = fareListingService.postJugnooRequestFareListing(model);

        Observer<FareListing> fareListingObserver = new Observer<FareListing>() {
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
            }

            @Override
            public void onNext(FareListing mFareListing) {
                presenterToView.onJugnooFareListingDataRecieved(mFareListing);
            }
        };

        fareListingObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fareListingObserver);

    }
}
