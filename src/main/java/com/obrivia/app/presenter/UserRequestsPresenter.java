/*
 * Wraps the app's user-account HTTP calls. Each public method builds a request model or arguments,
 * gets a Retrofit service for one endpoint interface, and subscribes an RxJava 1 observer. That
 * observer turns the response or failure into a call on one of the listener interfaces declared at
 * the bottom. Every method uses the same OkHttpClient and Retrofit pair, built when the presenter
 * is constructed, and no other state, so calls are independent and nothing here enforces an order
 * between them. Requests run off the main thread, and listener callbacks arrive on the Android
 * main thread.
 */
package com.obrivia.app.presenter;

import android.accounts.NetworkErrorException;

import com.obrivia.app.R;
import com.obrivia.app.api.UserRequests;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.contact.UserIdArrayModel;
import com.obrivia.app.models.profile.TeleportSubmissionImage;
import com.obrivia.app.models.profile.TeleportUserSubmission;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.models.userFeedback.FeedbackModel;
import com.obrivia.app.models.userdetails.AiActiveModel;
import com.obrivia.app.models.userdetails.BlockListModel;
import com.obrivia.app.models.userdetails.CreateUserModel;
import com.obrivia.app.models.userdetails.DefaultImages;
import com.obrivia.app.models.userdetails.ReceiveNumberModel;
import com.obrivia.app.models.userdetails.ResendNumberModel;
import com.obrivia.app.models.userdetails.SendNumberModel;
import com.obrivia.app.models.userdetails.UserData;
import com.obrivia.app.models.userdetails.VerifyOTPModel;
import com.obrivia.app.models.usertokendetails.TokenDetailsData;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Each method captures its listener in a fresh anonymous observer, so several calls running at
 * once on one presenter report to their own listeners. Because subscribe wraps an Observer in
 * RxJava's safe subscriber, an exception thrown by a listener's success callback is delivered to
 * that same observer's onError. There it is classified like a request failure, for example shown
 * as "Invalid phone number" in sendPhoneNumberForOTP.
 */
public class UserRequestsPresenter {
    private static final String TAG = "UserRequestsPresenter";

    /**
     * Built once per presenter instance. Connect and read each give up after 20 seconds, and
     * OkHttp then typically fails with java.net.SocketTimeoutException. That is a different type
     * from java.util.concurrent.TimeoutException, so handlers below that list only the latter
     * treat a timeout as a non-network failure. The write timeout keeps OkHttp's default.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .readTimeout(20, TimeUnit.SECONDS)
            .connectTimeout(20, TimeUnit.SECONDS).
                    build();

    /**
     * The base URL is read from Constants once, while this field initializes, so a different value
     * returned later does not affect this instance. The Rx adapter lets endpoint methods return
     * Observables, and Gson encodes the request models and decodes the responses.
     */
    private Retrofit retrofit = new Retrofit.Builder().addCallAdapterFactory(
            RxJavaCallAdapterFactory.create()).addConverterFactory(
            GsonConverterFactory.create()).baseUrl(
            Constants.UserUrl.getUserBaseUrl())
            .client(okHttpClient)
            .build();

    /**
     * Wraps phoneNumber in a SendNumberModel and passes the server's message from the
     * ReceiveNumberModel to onSendNumberSuccess. Building the Observable sends nothing: the HTTP
     * call only starts when subscribe is reached at the end of the method.
     */
    public void sendPhoneNumberForOTP(String phoneNumber, final ToVerify presenterToView) throws JSONException {
        UserRequests.SendNumberForOTPRequest request =
                retrofit.create(UserRequests.SendNumberForOTPRequest.class);
        SendNumberModel sendNumberModel = new SendNumberModel();
        sendNumberModel.setMobile(phoneNumber);


        Observable<ReceiveNumberModel> observable = request.sendNumber(sendNumberModel);
        Observer<ReceiveNumberModel> observer = new Observer<ReceiveNumberModel>() {
            // Left empty because Retrofit's body Observable emits at most one value, and success
            // is already reported from onNext; the same holds for every onCompleted in this class.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only these exception types are reported as offline. Every other failure,
                // HTTP errors included, is shown as an invalid phone number.
                if ((e instanceof UnknownHostException) || (e instanceof NetworkErrorException) || (e instanceof
                        TimeoutException) || (e instanceof SocketTimeoutException) || (e instanceof ConnectException))
                    presenterToView.onSendNumberError("No network connection");
                else
                    presenterToView.onSendNumberError("Invalid phone number");
            }

            @Override
            public void onNext(ReceiveNumberModel receiveNumberModel) {
                presenterToView.onSendNumberSuccess(receiveNumberModel.getMessage());
            }
        };
        // subscribeOn(newThread) starts a fresh thread for each call to run the request. observeOn
        // then moves every observer callback onto the Android main thread, so the listener can
        // update views directly.
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same flow as sendPhoneNumberForOTP, but it goes through the resend endpoint with a
     * ResendNumberModel and reports through the onResendNumber callbacks.
     */
    public void reSendPhoneNumberForOTP(String phoneNumber, final ToVerify presenterToView) throws JSONException {
        UserRequests.ResendOTPRequest request =
                retrofit.create(UserRequests.ResendOTPRequest.class);
        ResendNumberModel sendNumberModel = new ResendNumberModel();
        sendNumberModel.setMobile(phoneNumber);
        Observable<ReceiveNumberModel> observable = request.resendOtp(sendNumberModel);
        Observer<ReceiveNumberModel> observer = new Observer<ReceiveNumberModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only three types count as offline here. A SocketTimeoutException or
                // ConnectException from OkHttp is neither, so it takes the else branch and the
                // view receives the exception's localized message, which can be null. HTTP error
                // responses reach the view the same way.
                if ((e instanceof UnknownHostException) || (e instanceof NetworkErrorException) || (e instanceof
                        TimeoutException))
                    presenterToView.onResendNumberError("No network connection");
                else
                    presenterToView.onResendNumberError(e.getLocalizedMessage());
            }

            @Override
            public void onNext(ReceiveNumberModel receiveNumberModel) {
                presenterToView.onResendNumberSuccess(receiveNumberModel.getMessage());
            }
        };
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends number, code and name together in one VerifyOTPModel and hands the whole
     * TokenDetailsData to onVerifyOtpSuccess. Failures use the five-type network check, and every
     * other failure passes the exception's localized message on to the view.
     */
    public void verifyPhoneNumber(String phoneNumber, String code, String name, final ToVerify presenterToView) throws JSONException {
        UserRequests.VerifyOTPRequest request =
                retrofit.create(UserRequests.VerifyOTPRequest.class);
        VerifyOTPModel verifyOTPModel = new VerifyOTPModel();
        verifyOTPModel.setMobile(phoneNumber);
        verifyOTPModel.setOtp(code);
        verifyOTPModel.setName(name);
        Observable<TokenDetailsData> observable = request.verify(verifyOTPModel);
        Observer<TokenDetailsData> observer = new Observer<TokenDetailsData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if ((e instanceof UnknownHostException) || (e instanceof NetworkErrorException) || (e instanceof
                        TimeoutException) || (e instanceof SocketTimeoutException) || (e instanceof ConnectException))
                    presenterToView.onVerifyOtpError("No network connection");
                else
                    presenterToView.onVerifyOtpError(e.getLocalizedMessage());
            }

            @Override
            public void onNext(TokenDetailsData tokenDetailsData) {
                presenterToView.onVerifyOtpSuccess(tokenDetailsData);
            }
        };
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Creates the account with the token from OTP verification. Failures other than the
     * network types are always reported as an existing username.
     */
    public void signUpUser(String name, String username, String gender, String phoneNo, int age, String token,
                           String countryCode, String countryName,
                           final ToVerify presenterToView) throws JSONException {
        UserRequests.SignUpRequest request =
                retrofit.create(UserRequests.SignUpRequest.class);
        CreateUserModel createUserModel = new CreateUserModel();
        createUserModel.setAge(age);
        createUserModel.setGender(gender);
        createUserModel.setMobile(phoneNo);
        createUserModel.setUsername(username);
        createUserModel.setName(name);
        createUserModel.setCode(countryCode);
        createUserModel.setCountryName(countryName);
        // Fixed values sent with every sign-up, independent of the method's arguments.
        createUserModel.setBuildVersion(193);
        createUserModel.setOsType(1);
        // The token is passed as the first request argument with a "Bearer " prefix; every
        // authenticated method in this class builds that value the same way.
        Observable<UserData> observable = request.singupUser("Bearer " + token, createUserModel);
        Observer<UserData> observer = new Observer<UserData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // This check includes SocketTimeoutException, so a sign-up that hits the 20-second
                // limit reports "No network connection" rather than "Username exists".
                if ((e instanceof UnknownHostException) || (e instanceof NetworkErrorException) || (e instanceof
                        TimeoutException) || (e instanceof SocketTimeoutException) || (e instanceof ConnectException))
                    presenterToView.onUserDataFailure("No network connection");
                else
                    presenterToView.onUserDataFailure("Username exists");
            }

            @Override
            public void onNext(UserData userData) {
                presenterToView.onUserDataSuccess(userData);
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fetches a list of profiles, using accessToken as the bearer value and passing the second
     * token argument separately. The list goes unchanged to onProfileReceived.
     */
    public void getUserProfile(String accessToken, String token, final ToGetProfiles presenterToView) throws JSONException {

        UserRequests.GetUserProfile request =
                retrofit.create(UserRequests.GetUserProfile.class);

        Observable<ArrayList<UserProfile>> observable = request.getUserProfile("Bearer " + accessToken, token);
        Observer<ArrayList<UserProfile>> observer = new Observer<ArrayList<UserProfile>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // Any failure, network or HTTP, reaches the view as onProfileError with no detail.
                // If that handler throws, the exception is printed and swallowed here, so it does
                // not escape onError; the same wrapping recurs in the teleport, delete and update
                // handlers.
                try {
                    presenterToView.onProfileError();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }


            @Override
            public void onNext(ArrayList<UserProfile> profileDetails) {
                presenterToView.onProfileReceived(profileDetails);

            }
        };
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same shape as getUserProfile, but the response decodes into a single TeleportUserSubmission
     * and the result goes to a ToGetTeleportSubmissionProfile.
     */
    public void getTeleportSubmissionProfile(String accessToken, String token, final ToGetTeleportSubmissionProfile presenterToView) {
        UserRequests.GetTeleportSubmissionProfile request =
                retrofit.create(UserRequests.GetTeleportSubmissionProfile.class);

        Observable<TeleportUserSubmission> observable = request.getUserProfile("Bearer " + accessToken, token);
        Observer<TeleportUserSubmission> observer = new Observer<TeleportUserSubmission>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                try {
                    presenterToView.onTeleportProfileError();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }


            @Override
            public void onNext(TeleportUserSubmission teleportUserSubmission) {
                presenterToView.onTeleportProfileReceive(teleportUserSubmission);

            }
        };
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends the image model to the delete endpoint. The listener learns only success or failure;
     * the image returned in the response is not passed on.
     */
    public void deleteTeleportSubmission(String accessToken, TeleportSubmissionImage teleportSubmissionImage,
                                         final ToDeleteTeleportSubmission teleportSubmission) {
        UserRequests.DeleteTeleportSubmission request =
                retrofit.create(UserRequests.DeleteTeleportSubmission.class);

        Observable<TeleportSubmissionImage> observable = request.deleteTeleportSubmission("Bearer " + accessToken,
                teleportSubmissionImage);
        Observer<TeleportSubmissionImage> observer = new Observer<TeleportSubmissionImage>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    teleportSubmission.onTeleportSubmissionDeleteFail();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(TeleportSubmissionImage updatedPost) {
                teleportSubmission.onTeleportSubmissionDeleted();
            }
        };
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Looks up profiles by username and is the only method here that reads the server's error body
     * to choose the message.
     */
    public void getUserByUsername(String accessToken, String username, final ToGetProfile presenterToView) throws JSONException {
        UserRequests.GetUserByUsername request =
                retrofit.create(UserRequests.GetUserByUsername.class);

        Observable<ArrayList<UserProfile>> observable = request.getUserByUsername("Bearer " + accessToken, username);
        Observer<ArrayList<UserProfile>> observer = new Observer<ArrayList<UserProfile>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Only three types are listed, so a SocketTimeoutException skips this branch and
                // goes on to the parsing code below.
                if ((e instanceof UnknownHostException) || (e instanceof NetworkErrorException) || (e instanceof
                        TimeoutException))
                    presenterToView.onProfileError("No network connection");
                else {
                    // Expects an HttpException whose error body is a JSON object with a "message"
                    // field. A body of {"message":"Sorry!! Username does not Exist."} becomes the
                    // localized not-found string, and any other message text is shown as is. A
                    // timeout exception that cannot be cast to HttpException, an unparsable body
                    // or a missing key lands in the catch, and the view gets an empty string.
                    try {
                        JSONObject jsonObject = new JSONObject(((HttpException) e).response().errorBody()
                                .string());
                        String message = jsonObject.getString("message");
                        // This is an exact, case-sensitive match on the server text, so any change
                        // in wording or punctuation sends the raw message instead of the localized
                        // one.
                        if (message.equals("Sorry!! Username does not Exist.")) {
                            // The string resource is looked up through the context held in
                            // MainApplication.mContext, on the main thread where onError runs.
                            presenterToView.onProfileError(MainApplication.mContext.getResources().getString(R.string.Imaginary_friend_username_not_found));
                        } else {
                            presenterToView.onProfileError(message);
                        }
                    } catch (Exception e1) {
                        presenterToView.onProfileError("");
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onNext(ArrayList<UserProfile> profileDetails) {
                presenterToView.onProfileReceived(profileDetails);
            }
        };
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Uploads the whole UserProfile. The response is decoded as a plain Object and ignored, so the
     * view only gets onSuccess or onErrorOc.
     */
    public void putUserProfile(String accessToken, UserProfile userProfile, final ToPostProfile presenterToView) throws JSONException {
        UserRequests.UpdateUserProfile request =
                retrofit.create(UserRequests.UpdateUserProfile.class);

        Observable<Object> observable = request.putUserProfile("Bearer " + accessToken, userProfile);
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    presenterToView.onErrorOc();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }


            @Override
            public void onNext(Object o) {
                presenterToView.onSuccess();

            }
        };
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends the id list wrapped in a UserIdArrayModel. Results arrive through the same
     * ToGetProfiles.onProfileReceived as getUserProfile, so a listener used for both cannot tell
     * which call produced a list.
     */
    public void postUserIdsForThumbnail(String accessToken, List<String> contacts, final ToGetProfiles presenterToView) throws JSONException {

        UserRequests.GetMultipleUsers request =
                retrofit.create(UserRequests.GetMultipleUsers.class);
        UserIdArrayModel userIdArrayModel = new UserIdArrayModel();
        userIdArrayModel.setContacts(contacts);
        Observable<ArrayList<UserProfile>> observable = request.getMultipleUsers("Bearer " + accessToken,
                userIdArrayModel);
        Observer<ArrayList<UserProfile>> observer = new Observer<ArrayList<UserProfile>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }


            @Override
            public void onNext(ArrayList<UserProfile> profileDetails) {
                presenterToView.onProfileReceived(profileDetails);

            }
        };
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The endpoint is the same whether block is true or false; only the flag stored in the
     * BlockListModel, next to the user id and name, differs.
     */
    public void postUserBlock(String accessToken, String blockedUserId, String blockedUserName, boolean block, final
    ToBlockUser presenterToView) throws JSONException {
        UserRequests.BlockUser request =
                retrofit.create(UserRequests.BlockUser.class);
        BlockListModel blockListModel = new BlockListModel();
        blockListModel.setBlockList(blockedUserId, blockedUserName, block);
        Observable<Object> observable = request.blockUser("Bearer " + accessToken, blockListModel);
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onCompleted() {

            }

            // Every failure type is reported the same way, with no message, and the call is not
            // wrapped in a try as the profile handlers are.
            @Override
            public void onError(Throwable e) {
                presenterToView.onBlockError();
            }


            @Override
            public void onNext(Object o) {
                presenterToView.onBlockSuccess();

            }
        };
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Uses Schedulers.io(), which reuses pooled threads, instead of a new thread per call, and
     * subscribes an inline Subscriber; callbacks still arrive on the main thread. The success text
     * is fixed here, not taken from the response.
     */
    public void postUserFeedback(String accessToken, FeedbackModel feedbackModel, final UserFeedback userFeedback)
            throws JSONException {
        UserRequests.SendUserFeedback request =
                retrofit.create(UserRequests.SendUserFeedback.class);
        Observable<Object> observable = request.sendFeedback("Bearer " + accessToken, feedbackModel);

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An OkHttp timeout is a SocketTimeoutException, not one of these three,
                        // so it is reported as "Something went wrong".
                        if ((e instanceof UnknownHostException) || (e instanceof NetworkErrorException) || (e
                                instanceof TimeoutException))
                            userFeedback.onFeedbackError("No network connection");
                        else
                            userFeedback.onFeedbackError("Something went wrong");
                    }

                    @Override
                    public void onNext(Object o) {
                        userFeedback.onFeedbackSuccess("Thanks for the feedback");
                    }
                });

    }

    /**
     * Takes no token parameter. The bearer value is built from whatever current-user token
     * PreferenceUtils holds when this method runs.
     */
    public void getAllDefaultImages(final ToGetAllDefaultImage presenterToView) throws JSONException {
        UserRequests.GetAllDefaultImageName request =
                retrofit.create(UserRequests.GetAllDefaultImageName.class);
        Observable<DefaultImages> observable = request.getAllDefaultImage(
                "Bearer " + PreferenceUtils.getCurrentUserToken(""));
        Observer<DefaultImages> observer = new Observer<DefaultImages>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if ((e instanceof UnknownHostException) || (e instanceof NetworkErrorException) || (e instanceof
                        TimeoutException))
                    presenterToView.getAllDefaultImageOnError("No network connection");
                else
                    presenterToView.getAllDefaultImageOnError("Something went wrong");
            }


            @Override
            public void onNext(DefaultImages defaultImages) {
                presenterToView.getAllDefaultImageOnSuccess(defaultImages);

            }
        };
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Listener for the phone-verification and sign-up methods. Each of the four methods calls only
     * its own success and error pair, so one implementation can receive any of them, depending on
     * which calls it starts.
     */
    public interface ToVerify {
        void onSendNumberSuccess(String message);

        void onSendNumberError(String message);

        void onResendNumberSuccess(String message);

        void onResendNumberError(String message);

        void onVerifyOtpSuccess(TokenDetailsData tokenDetails);

        void onVerifyOtpError(String message);

        void onUserDataSuccess(UserData userData);

        void onUserDataFailure(String message);
    }

    /**
     * Used by getUserProfile and postUserIdsForThumbnail; the error callback carries no reason.
     */
    public interface ToGetProfiles {
        void onProfileReceived(ArrayList<UserProfile> profileDetails);

        void onProfileError();
    }

    /**
     * Used by getTeleportSubmissionProfile; every failure arrives as onTeleportProfileError with
     * no reason.
     */
    public interface ToGetTeleportSubmissionProfile {
        void onTeleportProfileReceive(TeleportUserSubmission teleportUserSubmission);

        void onTeleportProfileError();
    }

    /**
     * Used by deleteTeleportSubmission; neither callback carries data.
     */
    public interface ToDeleteTeleportSubmission {
        void onTeleportSubmissionDeleted();

        void onTeleportSubmissionDeleteFail();
    }

    /**
     * Used by getUserByUsername. The error text can be the offline message, the localized
     * not-found string, a raw server message or an empty string.
     */
    public interface ToGetProfile {
        void onProfileReceived(ArrayList<UserProfile> profileDetails);

        void onProfileError(String msg);
    }

    /**
     * Used by putUserProfile; neither callback carries data.
     */
    public interface ToPostProfile {
        void onSuccess();

        void onErrorOc();
    }

    public interface ToGetAiActive {
        void onSuccess(AiActiveModel aiActiveModel);

        void onErrorOc();
    }

    /**
     * Used by postUserBlock for both block and unblock requests.
     */
    public interface ToBlockUser {
        void onBlockSuccess();

        void onBlockError();
    }

    /**
     * Both messages are fixed English strings chosen in postUserFeedback, not text from the
     * server.
     */
    public interface UserFeedback {
        void onFeedbackSuccess(String message);

        void onFeedbackError(String message);

    }

    /**
     * The error text is always one of two fixed strings chosen in getAllDefaultImages.
     */
    public interface ToGetAllDefaultImage {
        void getAllDefaultImageOnSuccess(DefaultImages defaultImages);

        void getAllDefaultImageOnError(String errorMessage);
    }

}
