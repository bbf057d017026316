/*
 * Sends a group request built from the caller's fields to the user API and reports the outcome to
 * a ToGroupUpdated listener on the main thread. The response body is not read. On success the
 * listener gets back the Payload and isGroupCreate flag it passed in, so it can continue whichever
 * flow started the call.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.obrivia.app.api.GroupRequests;
import com.obrivia.app.models.group.GroupCreateReceiveData;
import com.obrivia.app.models.group.GroupCreateSendBody;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.utils.Constants;

import org.json.JSONException;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupRequestsPresenter {
    private static final String TAG = "GroupRequestsPresenter";

    /**
     * auth is a bare token; "Bearer " is prepended below. The same create endpoint is called
     * whether isGroupCreate is true or false; the flag only travels back to the listener.
     */
    public void updateGroup(final Payload payload, final boolean isGroupCreate, String auth,
                            String groupName, String groupDes, String groupImg,
                            String groupUsers, String groupCat, String location,
                             String strtCreatingTime, String endTime, final ToGroupUpdated presenterToView) throws JSONException {


        GroupRequests.CreateGroupService createGroupService = new Retrofit
                .Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build()
                .create(GroupRequests.CreateGroupService.class);

        GroupCreateSendBody createBody = new GroupCreateSendBody(groupName, groupDes, groupImg,
                groupUsers, groupCat, location,
                strtCreatingTime, endTime);


        Observable<GroupCreateReceiveData> create =createGroupService.create("Bearer "+auth, createBody);

        Observer<GroupCreateReceiveData> observer = new Observer<GroupCreateReceiveData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // The failure callback runs before logging, so the listener is notified even if
                // logging fails. If the callback itself throws, the log line is skipped and the
                // exception is printed instead.
                try {
                    presenterToView.onGroupUpdateFailed();
                    Log.e(TAG, "onError: "+e.getLocalizedMessage() );
                }catch (Exception e2){
                    e2.printStackTrace();
                }

            }

            @Override
            public void onNext(GroupCreateReceiveData groupCreateReceiveData) {

                presenterToView.onGroupUpdated(payload,isGroupCreate);
            }
        };
        create.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }


    public interface ToGroupUpdated{
        void onGroupUpdated(Payload payload,boolean isGroupCreated);
        void onGroupUpdateFailed();
    }


}
