/*
 * Runs the four saved-address calls (read, create, update and delete) against the place-search
 * service and hands each result to a PlaceSearchPresenterToView. Every public method builds a
 * fresh endpoint through initializeRetrofit, adds a bearer header made from the stored user token,
 * and subscribes an observer. That observer maps onNext to one view callback and onError to a
 * toast plus onError("Error"). Requests run on a new background thread and callbacks arrive on the
 * Android main thread, so the view may touch its UI directly. No state is kept between calls, and
 * the caller passes in the view each time.
 */
package com.obrivia.app.presenter;

import android.widget.Toast;

import com.obrivia.app.api.PlaceSearchRequests;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.address.create.CreateUserAddress;
import com.obrivia.app.models.address.createrequest.Address;
import com.obrivia.app.models.address.createrequest.CreateRequest;
import com.obrivia.app.models.address.delete.DeleteUserAddress;
import com.obrivia.app.models.address.deleterequest.DeleteRequest;
import com.obrivia.app.models.address.read.ReadUserAddress;
import com.obrivia.app.models.address.update.UpdateUserAddress;
import com.obrivia.app.models.address.updaterequest.UpdateRequest;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlaceSearchRequestsPresenter {

    private static final String TAG = "PlaceSearchRequestsPresenter";

    /**
     * Initialize Retrofit
     */
    private PlaceSearchRequests.PlaceSearchApiEndPoints initializeRetrofit() {

        // A new Retrofit instance is built for every request. The RxJava call adapter lets
        // endpoint methods return Observables, and Gson turns the JSON bodies into the model
        // classes.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.PlaceSearchUrl.getPlaceSearchUrl())
                .build();

        return retrofit.create(PlaceSearchRequests.PlaceSearchApiEndPoints.class);
    }

    /* read Api*/
    public void readUserAddressFromApi(final PlaceSearchPresenterToView presenterToView) {
        // The header is the literal "Bearer " followed by the saved token. Building the Observable
        // sends nothing yet; the call starts at the subscribe at the end of the method.
        Observable<ReadUserAddress> getReadUserAddress = initializeRetrofit().readUserAddressApi("Bearer " + PreferenceUtils.getCurrentUserToken(""));
        Observer o = new Observer<ReadUserAddress>() {

            @Override
            public void onCompleted() {

            }

            // Network failures, parse failures and non-2xx responses all arrive here. The toast
            // sits in its own try, so a problem showing it still lets the view hear about the
            // error below.
            @Override
            public void onError(Throwable e) {
                try {

                    Toast.makeText(MainApplication.mContext, "Error in Getting Places Search...", Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                presenterToView.onError("Error");
            }

            @Override
            public void onNext(ReadUserAddress readUserAddress) {
                // There is one value per request, and the parsed body goes to the view without any
                // checks.
                presenterToView.sendPlaceSearchReadData(readUserAddress);
            }
        };

        // Subscribing fires the request: the call runs on a newly created thread, and observeOn
        // moves onNext and onError to the main thread, which the Toast and the view updates need.
        getReadUserAddress.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }


    /* create Api*/
    public void createUserAddressFromApi(final String addressName, final String desc, final String latitude, final String longitude, final String addData, final String tag, final String type, final PlaceSearchPresenterToView presenterToView) {
        // The create body wraps a single Address built from the caller's strings. The values are
        // passed as given with no validation, and latitude and longitude travel as strings.
        CreateRequest createRequest = new CreateRequest();
        Address address = new Address(addressName, desc, latitude, longitude, addData, tag, type);
        createRequest.setAddress(address);
        Observable<CreateUserAddress> getCreateUserAddress = initializeRetrofit().createUserAddressApi("Bearer " + PreferenceUtils.getCurrentUserToken(""), createRequest);
        Observer o = new Observer<CreateUserAddress>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Unlike the other three methods, the view's onError call sits inside the try
                // here, so if making the toast throws, the view is never told about the failure.
                try {
                    Toast.makeText(MainApplication.mContext, "Error in Creating user Address From Api...", Toast.LENGTH_SHORT).show();
                    presenterToView.onError("Error");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onNext(CreateUserAddress createUserAddress) {
                presenterToView.sendPlaceSearchCreateData(createUserAddress);
            }
        };

        getCreateUserAddress.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }

    /* update Api*/
    public void updateUserAddressFromApi(final String addressName, final String desc, final String latitude, final String longitude, final String addData, final String addressId, final String tag, final String type, final PlaceSearchPresenterToView presenterToView) {
        UpdateRequest updateRequest = new UpdateRequest();
        // The update body uses the updaterequest Address, which takes addressId as an extra
        // argument compared with the create body; the other fields are passed the same way.
        com.obrivia.app.models.address.updaterequest.Address address = new com.obrivia.app.models.address.updaterequest.Address(addressName, desc, latitude, longitude, addData, addressId, tag, type);
        updateRequest.setAddress(address);
        Observable<UpdateUserAddress> getUpdateUserAddress = initializeRetrofit().updateUserAddressApi("Bearer " + PreferenceUtils.getCurrentUserToken(""), updateRequest);
        Observer o = new Observer<UpdateUserAddress>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Toast.makeText(MainApplication.mContext, "Error in Updating user Address From Api...", Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // This is outside the try, so the view is told about the failure even when the
                // toast cannot be shown.
                presenterToView.onError("Error");
            }

            @Override
            public void onNext(UpdateUserAddress updateUserAddress) {
                presenterToView.sendPlaceSearchUpdateData(updateUserAddress);
            }
        };

        getUpdateUserAddress.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }

    /* delete Api*/
    public void deleteUserAddressFromApi(final String addressId, final PlaceSearchPresenterToView presenterToView) {
        DeleteRequest deleteRequest = new DeleteRequest();
        // Deleting needs only the id, wrapped in the deleterequest Address inside a DeleteRequest
        // body.
        com.obrivia.app.models.address.deleterequest.Address address = new com.obrivia.app.models.address.deleterequest.Address(addressId);
        deleteRequest.setAddress(address);
        Observable<DeleteUserAddress> getDeleteUserAddress = initializeRetrofit().deleteUserAddressApi("Bearer " + PreferenceUtils.getCurrentUserToken(""), deleteRequest);
        Observer o = new Observer<DeleteUserAddress>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Toast.makeText(MainApplication.mContext, "Error in Deleting TrueUser Address From Api...", Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                presenterToView.onError("Error");
            }

            @Override
            public void onNext(DeleteUserAddress deleteUserAddress) {
                presenterToView.sendPlaceSearchDeleteData(deleteUserAddress);
            }
        };

        // This uses the same threading as the other calls: the network work runs off the main
        // thread and the delete result comes back on it.
        getDeleteUserAddress.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }

    /**
     * These are the callbacks the calling view implements. Each of the four methods calls one
     * matching send...Data method on success, and all four report failure through onError with the
     * fixed text "Error", so the argument alone does not say which call failed.
     */
    public interface PlaceSearchPresenterToView {
        void onError(String error);
        void sendPlaceSearchReadData(ReadUserAddress data);
        void sendPlaceSearchCreateData(CreateUserAddress data);
        void sendPlaceSearchUpdateData(UpdateUserAddress data);
        void sendPlaceSearchDeleteData(DeleteUserAddress data);
    }
}
