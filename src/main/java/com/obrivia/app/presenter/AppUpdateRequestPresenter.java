/*
 * Fetches the app update record from the user API with Retrofit and RxJava and copies its fields
 * into PreferenceUtils. The three entry points build the same request and differ in what they
 * store and whom they notify. getUpdate reports both outcomes to an UpdateInterface,
 * getUpdateSplash updates preferences and ignores errors, and getUpdateNoWait stores wish list
 * settings and reports only errors. The two that report errors call toUpdateServerCountry(true) on
 * failure and false on success. Each passes its response to setupPlaceholder, which rewrites
 * stored placeholders only when their version changes.
 */
package com.obrivia.app.presenter;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.obrivia.app.api.UpdateAppRequest;
import com.obrivia.app.models.updateappmodel.UpdateModel;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppUpdateRequestPresenter {

    /**
     * The request runs on a new thread and the observer is called on the main thread, so
     * UpdateInterface callbacks can touch views. showPopup is passed unchanged to onUpdateSuccess.
     */
    public void getUpdate(UpdateInterface presentToView, String auth, int androidVersion, int androidVersionCode, int versionCode, int dataVersion, boolean showPopup) {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        Observable<UpdateModel> observableUpdate;
        // When isServerCountryUpdated is true, the endpoint that also takes a country code is
        // used, with "IN" passed as the fallback code.
        if (PreferenceUtils.isServerCountryUpdated(false)) {
            UpdateAppRequest.UpdateWithCountry updateWithCountry = retrofit.create(UpdateAppRequest.UpdateWithCountry.class);
            observableUpdate = updateWithCountry.getUpdate("Bearer " + auth, androidVersion, androidVersionCode, versionCode, dataVersion, PreferenceUtils.getCountryCode("IN"));
        } else {
            UpdateAppRequest.Update update = retrofit.create(UpdateAppRequest.Update.class);
            observableUpdate = update.getUpdate("Bearer " + auth, androidVersion, androidVersionCode, versionCode, dataVersion);
        }

        Observer<UpdateModel> updateModelObserver = new Observer<UpdateModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An exception thrown by the view's error callback is caught and logged to
                // Crashlytics, so the error path does not propagate it.
                try {
                    PreferenceUtils.toUpdateServerCountry(true);
                    presentToView.onUpdateError(e.getMessage());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Crashlytics.logException(e1);
                }
            }

            @Override
            public void onNext(UpdateModel response) {
                if (response != null) {
                    PreferenceUtils.setIsTeleportLocked(response.getIsTeleportLocked());
                    PreferenceUtils.setLockMessage(response.getTeleportLockMessage());
                }
                // Placeholders, update status and message are stored before onUpdateSuccess runs,
                // so the view reads the fresh values.
                PreferenceUtils.toUpdateServerCountry(false);
                setupPlaceholder(response);
                PreferenceUtils.setUpdateStatus(response.getUpdateStatus());
                PreferenceUtils.setUpdateStatusMssg(response.getMessage());
                presentToView.onUpdateSuccess(response, showPopup);
            }
        };

        observableUpdate.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(updateModelObserver);
    }

    /**
     * Runs without a view: errors are dropped, and a response only updates stored preferences.
     */
    public void getUpdateSplash(String auth, int androidVersion, int androidVersionCode, int versionCode, int dataVersion) {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        Observable<UpdateModel> observableUpdate;

        if (PreferenceUtils.isServerCountryUpdated(false)) {
            UpdateAppRequest.UpdateWithCountry updateWithCountry = retrofit.create(UpdateAppRequest.UpdateWithCountry.class);
            observableUpdate = updateWithCountry.getUpdate("Bearer " + auth, androidVersion, androidVersionCode, versionCode, dataVersion, PreferenceUtils.getCountryCode("IN"));
        } else {
            UpdateAppRequest.Update update = retrofit.create(UpdateAppRequest.Update.class);
            observableUpdate = update.getUpdate("Bearer " + auth, androidVersion, androidVersionCode, versionCode, dataVersion);
        }

        Observer<UpdateModel> updateModelObserver = new Observer<UpdateModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(UpdateModel response) {
                int currentVersion = response.getFloPartners().getVerticalsJsonVersion();
                PreferenceUtils.setIsTeleportLocked(response.getIsTeleportLocked());
                PreferenceUtils.setLockMessage(response.getTeleportLockMessage());

                /**
                 * if old vertical version is not equal to new vertical version from server then update the stored verticals
                 **/
                if (currentVersion != PreferenceUtils.getFloVerticalVersion(0)) {

                    //set the flo vertical version
                    PreferenceUtils.setFloVerticalVersion(currentVersion);

                    //set the flo vertical object
                    Gson gson = new Gson();
                    // The vertical list is kept in preferences as a single Gson JSON string.
                    String json = gson.toJson(response.getFloPartners().getVerticals());
                    PreferenceUtils.setFloVerticalJsonObject(json);
                }
                setupPlaceholder(response);
                PreferenceUtils.setUpdateStatus(response.getUpdateStatus());
                PreferenceUtils.setUpdateStatusMssg(response.getMessage());
            }
        };

        observableUpdate.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(updateModelObserver);
    }

    /**
     * Updates preferences only; the view hears about errors and never about success.
     */
    public void getUpdateNoWait(UpdateInterface presentToView, String auth, int androidVersion, int androidVersionCode, int versionCode, int dataVersion) {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        Observable<UpdateModel> observableUpdate;

        if (PreferenceUtils.isServerCountryUpdated(false)) {
            UpdateAppRequest.UpdateWithCountry updateWithCountry = retrofit.create(UpdateAppRequest.UpdateWithCountry.class);
            observableUpdate = updateWithCountry.getUpdate("Bearer " + auth, androidVersion, androidVersionCode, versionCode, dataVersion, PreferenceUtils.getCountryCode("IN"));
        } else {
            UpdateAppRequest.Update update = retrofit.create(UpdateAppRequest.Update.class);
            observableUpdate = update.getUpdate("Bearer " + auth, androidVersion, androidVersionCode, versionCode, dataVersion);
        }

        Observer<UpdateModel> updateModelObserver = new Observer<UpdateModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    PreferenceUtils.toUpdateServerCountry(true);
                    presentToView.onUpdateError(e.getMessage());
                } catch (Exception e1) {
                    //IGNORED SAFELY
                }
            }

            @Override
            public void onNext(UpdateModel response) {
                PreferenceUtils.toUpdateServerCountry(false);
                // Wish list settings are stored only for update status 0 or 1; status 2 or any
                // other value skips them.
                if (response.getUpdateStatus().intValue() != 2) {
                    if (response.getUpdateStatus().intValue() == 0 || response.getUpdateStatus().intValue() == 1) {
                        PreferenceUtils.setWishListAlive(response.isWishListAlive());
                        PreferenceUtils.setWishListClosingMsg(response.getWishlistClosingMsg());
                    }
                }
                PreferenceUtils.setIsTeleportLocked(response.getIsTeleportLocked());
                PreferenceUtils.setLockMessage(response.getTeleportLockMessage());
                setupPlaceholder(response);
            }
        };

        observableUpdate.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(updateModelObserver);

    }

    /**
     * if old placeholder version is not equal to new placeholder version from server then update the stored placeholders
     **/
    private void setupPlaceholder(UpdateModel response) {
        // The stored version falls back to 1. On a first run, a server version of 1 stores no
        // placeholders, while a version of 2 stores every placeholder and records 2.
        int currentVersion = response.getPlaceHolderData().getPlaceHolderVersion();
        if (currentVersion != PreferenceUtils.getPlaceholderVersion(1)) {
            //set current placeholder version
            PreferenceUtils.setPlaceholderVersion(currentVersion);

            int length = response.getPlaceHolderData().getPlaceHolders().size();
            for (int i = 0; i < length; i++) {
                // Each placeholder is stored under its id converted to a string. An entry that
                // throws is printed and skipped, so the rest are still saved.
                try {
                    PreferenceUtils.setPlaceholder(response.getPlaceHolderData().getPlaceHolders().get(i).getPlaceHolderId().toString(), response.getPlaceHolderData().getPlaceHolders().get(i).getPlaceHolder());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Both callbacks are called on the main thread; only getUpdate calls onUpdateSuccess.
     */
    public interface UpdateInterface {
        void onUpdateError(String message);

        void onUpdateSuccess(UpdateModel updateModel, boolean showPopup);
    }
}
