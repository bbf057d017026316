/*
 * Wraps each teleport-related call to the user service in a one-shot Retrofit and RxJava request,
 * and hands the result to a callback interface supplied by the caller. Every public method builds
 * its own OkHttp client with 20-second read and connect timeouts and a Retrofit instance on the
 * user base URL. It sends the current user's token as a bearer header, runs the request on a new
 * thread and delivers onNext or onError on the Android main thread. The nested interfaces are the
 * callback contracts; for list and detail calls the isPaging and isSwiped flags choose which
 * success and failure pair is invoked. The presenter holds no fields, so its methods can be called
 * in any order and concurrently.
 */
package com.obrivia.app.presenter;

import android.accounts.NetworkErrorException;

import com.obrivia.app.api.TeleportRequests;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.landingpage.TeleportUser;
import com.obrivia.app.features.landingpage.WorldOfTeleportUser;
import com.obrivia.app.models.teleport.ChallengeDetailsModel;
import com.obrivia.app.models.teleport.CodeToVerify;
import com.obrivia.app.models.teleport.ContactsArrayModel;
import com.obrivia.app.models.teleport.TeleportAddMilesModel;
import com.obrivia.app.models.teleport.TeleportChallenge;
import com.obrivia.app.models.teleport.TeleportCode;
import com.obrivia.app.models.teleport.TeleportCountResponse;
import com.obrivia.app.models.teleport.TeleportResponse;
import com.obrivia.app.models.teleport.TeleportResponseModel;
import com.obrivia.app.models.teleport.TeleportSubmissionModel;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class TeleportRequestPresenter {

    public TeleportRequestPresenter() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
    }

    /**
     * Callback contract for getTeleportValidation: each request ends in exactly one of these two
     * calls, on the main thread; the success call carries the server's validity flag, and the
     * failure call carries no detail about the cause.
     */
    public interface TeleportValidRequest {
        void onSuccessTeleportValid(boolean isValid);

        void onFailureTeleportValid();
    }

    /**
     * Callback contract for getTeleportCount: the success call receives the counter field of the
     * response body unchanged, and any error, including an HTTP error status surfaced by the
     * RxJava adapter, ends in the failure call.
     */
    public interface TeleportCountRequest {
        void onSuccessTeleportCount(int count);

        void onFailureTeleportCount();
    }

    /**
     * Callback contract for getTeleportUserList, which invokes exactly one of the six methods per
     * request: the paging pair when isPaging is true, otherwise the swipe pair when isSwiped is
     * true, otherwise the plain pair; failure methods receive text ready to show to the user.
     */
    public interface TeleportUserRequest {
        void onPagingSuccess(List<TeleportUser> teleportUsers);

        void onPagingFailure(String message);

        void onSwipeSuccess(List<TeleportUser> teleportUsers);

        void onSwipeFailure(String message);

        void onSuccess(List<TeleportUser> teleportUsers);

        void onFailure(String message);
    }

    /**
     * Callback contract for getTeleportChallengeList; it has no paging pair, so a page fetched
     * without the swipe flag is reported through the plain onSuccess or onFailure.
     */
    public interface TeleportChallengeRequest {
        void onSwipeSuccess(List<TeleportChallenge> challengeList);

        void onSwipeFailure(String message);

        void onSuccess(List<TeleportChallenge> challengeList);

        void onFailure(String message);
    }

    /**
     * Callback contract for getTeleportCode; neither method carries data, so the success call only
     * signals that the server answered with a 2xx status and a parsable body.
     */
    public interface TeleportCodeRequest {
        void onSuccessTeleportCode();

        void onFailureTeleportCode();
    }

    /**
     * Callback contract for sendTeleportChangeSubmission; onFailure receives either fixed text for
     * transport errors or the server's own message when the body status is not 200.
     */
    public interface TeleportChallengeSumission {
        void onSuccess(TeleportResponseModel teleportSubmissionResponse);

        void onFailure(String message);
    }

    /**
     * Callback contract for addTeleportMiles; onSuccess receives every parsed body, whatever
     * status it holds.
     */
    public interface TeleportAddMiles {
        void onSuccess(TeleportResponseModel teleportResponseModel);

        void onFailure(String message);
    }

    /**
     * Callback contract for getChallengeDetails, with the same routing as TeleportUserRequest: the
     * paging pair wins over the swipe pair, which wins over the plain pair.
     */
    public interface ChallengeDetails {
        void onSuccess(ChallengeDetailsModel challengeDetailsModel);

        void onFailure(String message);

        void onPagingSuccess(ChallengeDetailsModel challengeDetailsModel);

        void onPagingFailure(String message);

        void onSwipeSuccess(ChallengeDetailsModel challengeDetailsModel);

        void onSwipeFailure(String message);
    }

    /**
     * Sends the given id, wrapped in a CodeToVerify body, to the validation endpoint and reports
     * whether the server judged it valid.
     */
    public void getTeleportValidation(final TeleportValidRequest presenterToView, String id) {
        // A new client is built on every call, so timeouts or interceptors added here affect only
        // this request; each of the other methods repeats its own copy.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        CodeToVerify codeToVerify = new CodeToVerify(id);

        TeleportRequests.TeleportValidationRequests loginService =
                retrofit.create(TeleportRequests.TeleportValidationRequests.class);
        // The token is read from preferences at call time, not at construction, so a token stored
        // after the presenter was created is still used.
        Observable<TeleportResponse> teleportResponseObservable = loginService.verifyTeleportCode
                ("Bearer " + PreferenceUtils.getCurrentUserToken(""), codeToVerify);

        Observer<TeleportResponse> teleportResponseObserver = new Observer<TeleportResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Every error, whether a network failure, a timeout, a non-2xx HTTP status or a
                // parsing failure, collapses into this single callback with no detail.
                presenterToView.onFailureTeleportValid();
            }

            @Override
            public void onNext(TeleportResponse teleportResponse) {
                presenterToView.onSuccessTeleportValid(teleportResponse.isTeleportValid);
            }
        };

        // subscribeOn moves the blocking HTTP call off the caller's thread; observeOn makes both
        // onNext and onError run on the main thread, so callbacks can touch views directly.
        teleportResponseObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teleportResponseObserver);
    }

    /**
     * Fetches the current user's teleport counter from the validation service and passes the
     * number to the callback.
     */
    public void getTeleportCount(final TeleportCountRequest presenterToView) {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();
        TeleportRequests.TeleportValidationRequests service =
                retrofit.create(TeleportRequests.TeleportValidationRequests.class);

        Observable<TeleportCountResponse> teleportCountResponseObservable = service.getTeleportCount
                ("Bearer " + PreferenceUtils.getCurrentUserToken(""));

        Observer<TeleportCountResponse> teleportCountResponseObserver = new Observer<TeleportCountResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                presenterToView.onFailureTeleportCount();
            }

            @Override
            public void onNext(TeleportCountResponse teleportResponse) {
                presenterToView.onSuccessTeleportCount(teleportResponse.teleportCounter);
            }
        };
        teleportCountResponseObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teleportCountResponseObserver);
    }

    /**
     * Collects the phone numbers of local contacts whose presence passes a threshold, then posts
     * them with the page number and routes the reply by the two flags.
     */
    public void getTeleportUserList(final TeleportUserRequest presenterToView,
                                    int pageNumber, final boolean isPaging, final boolean isSwiped) {
        // This database read and the parsing loop run synchronously on the calling thread, before
        // any scheduler is involved; only the HTTP request moves to a new thread.
        List<FloMember> floMembers = Crud.getContactsOnFlo(PreferenceUtils.getCurrentUserId(""));
        List<String> sArray = new ArrayList<>();
        for (FloMember floMember : floMembers) {
            String floMemberPresence = floMember.presence;
            String floMemberPhone = floMember.phone;
            // Presence is expected as "type:status"; a contact is considered only when both fields
            // are non-null, the phone is non-empty and the presence holds a colon.
            if (floMemberPresence != null && floMemberPhone != null && !floMemberPhone.equals("") && floMemberPresence.contains(":")) {
                // Presence text containing "seen" is skipped whatever numbers it holds.
                if (!floMemberPresence.contains("seen") && floMemberPresence.contains(":")) {
                    String[] presenceArray = floMember.presence.split(":");
                    String presenceType = presenceArray[0];
                    // Integer.parseInt throws NumberFormatException when either part is not a
                    // plain integer, for example "1:abc"; that exception leaves this method, and
                    // no request is sent. Extra parts after a second colon are ignored.
                    int userPresenceType = Integer.parseInt(presenceType);
                    int status = Integer.parseInt(floMember.presence.split(":")[1]);
                    // && binds tighter than ||, so the test is (type 1 and status above 125) or
                    // (type 2 and status above 12). For example, "1:130" adds the phone, "1:100"
                    // does not, "2:13" adds it and "3:500" never does.
                    if (userPresenceType == 1 && status > 125 || userPresenceType == 2 && status > 12) {
                        sArray.add(floMember.phone);
                    }
                }
            }
        }
        // toArray fills the pre-sized array in list order; when no contact qualifies, an empty
        // contacts array is still sent with the page number.
        String[] arr = new String[sArray.size()];
        arr = sArray.toArray(arr);
        ContactsArrayModel contactsArrayModel = new ContactsArrayModel();
        contactsArrayModel.setContacts(arr);
        contactsArrayModel.setPageNo(pageNumber);

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        TeleportRequests.TeleportUserRequests service =
                retrofit.create(TeleportRequests.TeleportUserRequests.class);

        Observable<WorldOfTeleportUser> observable = service.getTeleportUserList("Bearer " + PreferenceUtils.getCurrentUserToken(""),
                contactsArrayModel);

        Observer<WorldOfTeleportUser> worldOfTeleportUserObserver = new Observer<WorldOfTeleportUser>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // isPaging is checked before isSwiped, so a call with both flags true reports
                // through the paging methods.
                if (isPaging) {
                    // These three exception types are treated as loss of connectivity; anything
                    // else, including HTTP error statuses and parse errors, gets the generic text.
                    if (e instanceof UnknownHostException || e instanceof NetworkErrorException
                            || e instanceof SocketTimeoutException) {
                        presenterToView.onPagingFailure("No network. Please try again");
                    } else {
                        presenterToView.onPagingFailure("Something went wrong");
                    }
                } else {
                    if (isSwiped) {
                        if (e instanceof UnknownHostException || e instanceof NetworkErrorException
                                || e instanceof SocketTimeoutException) {
                            presenterToView.onSwipeFailure("No network. Please try again");
                        } else {
                            presenterToView.onSwipeFailure("Something went wrong");
                        }
                    } else {
                        if (e instanceof UnknownHostException || e instanceof NetworkErrorException
                                || e instanceof SocketTimeoutException) {
                            presenterToView.onFailure("No network. Please try again");
                        } else {
                            // The plain failure text differs from the paging and swipe text, so
                            // screens comparing message strings must match each variant.
                            presenterToView.onFailure("Something went wrong. Please try again");
                        }
                    }
                }
            }

            @Override
            public void onNext(WorldOfTeleportUser worldOfTeleportUser) {
                // Success routing mirrors onError: paging first, then swipe, then plain; the list
                // is passed straight from the response wrapper.
                if (isPaging) {
                    presenterToView.onPagingSuccess(worldOfTeleportUser.getWorldOfTeleportUserList());
                } else {
                    if (isSwiped) {
                        presenterToView.onSwipeSuccess(worldOfTeleportUser.getWorldOfTeleportUserList());
                    } else {
                        presenterToView.onSuccess(worldOfTeleportUser.getWorldOfTeleportUserList());
                    }

                }
            }
        };
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(worldOfTeleportUserObserver);
    }

    /**
     * Fetches one page of teleport challenges; pageNo is forwarded as a separate argument of the
     * service method, not inside a body object.
     */
    public void getTeleportChallengeList(final TeleportChallengeRequest presenterToView,
                                         final boolean isSwiped, int pageNo) {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        Observable<List<TeleportChallenge>> observable = retrofit.create(TeleportRequests
                .TeleportChallengeRequests.class).getTeleportChallengeList("Bearer "
                + PreferenceUtils.getCurrentUserToken(""), pageNo);

        Observer<List<TeleportChallenge>> teleportChallengeObserver = new Observer<List<TeleportChallenge>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only the swipe flag decides the callback pair here, since this contract has no
                // paging methods.
                if (isSwiped) {
                    if (e instanceof UnknownHostException || e instanceof NetworkErrorException
                            || e instanceof SocketTimeoutException) {
                        presenterToView.onSwipeFailure("No network. Please try again");
                    } else {
                        presenterToView.onSwipeFailure("Something went wrong");
                    }
                } else {
                    if (e instanceof UnknownHostException || e instanceof NetworkErrorException
                            || e instanceof SocketTimeoutException) {
                        presenterToView.onFailure("No network. Please try again");
                    } else {
                        presenterToView.onFailure("Something went wrong. Please try again");
                    }
                }
            }

            @Override
            public void onNext(List<TeleportChallenge> list) {
                if (isSwiped) {
                    presenterToView.onSwipeSuccess(list);
                } else {
                    presenterToView.onSuccess(list);
                }
            }
        };
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teleportChallengeObserver);
    }

    /**
     * Asks the server for the current user's teleport code; the callback only learns whether the
     * call succeeded.
     */
    public void getTeleportCode(final TeleportCodeRequest presenterToView) {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();
        TeleportRequests.TeleportValidationRequests service = retrofit.create(TeleportRequests.
                TeleportValidationRequests.class);
        Observable<TeleportCode> codeObserver = service.getTeleportCode("Bearer " + PreferenceUtils.getCurrentUserToken(""));
        Observer<TeleportCode> teleportCodeObserver = new Observer<TeleportCode>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                presenterToView.onFailureTeleportCode();
            }

            @Override
            public void onNext(TeleportCode teleportCode) {
                // The returned code object is not passed on, so callers that need its contents
                // must fetch it elsewhere.
                presenterToView.onSuccessTeleportCode();
            }
        };
        codeObserver.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teleportCodeObserver);
    }

    /**
     * Posts a challenge submission and reports success only when the response body's status field
     * reads 200.
     */
    public void sendTeleportChangeSubmission(final TeleportChallengeSumission presenterToView, TeleportSubmissionModel model) {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        Observable<TeleportResponseModel> teleportResponseModelObservable = retrofit.create
                (TeleportRequests.TeleportChallengeSubmission.class).getTeleportSubmissionResponse
                ("Bearer " + PreferenceUtils.getCurrentUserToken(""), model);

        Observer<TeleportResponseModel> teleportResponseModelObserver = new Observer<TeleportResponseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The texts here are shorter than those of the list methods: "No network
                // connection" instead of "No network. Please try again".
                if (e instanceof UnknownHostException || e instanceof NetworkErrorException
                        || e instanceof SocketTimeoutException) {
                    presenterToView.onFailure("No network connection");
                } else {
                    presenterToView.onFailure("Something went wrong");
                }
            }

            @Override
            public void onNext(TeleportResponseModel teleportResponseModel) {
                // The status checked is a field in the parsed body, not the HTTP code: a 2xx reply
                // whose body holds status 400 goes to onFailure with the body's message. A non-2xx
                // HTTP reply never reaches onNext and ends in onError.
                if (teleportResponseModel.getStatus() == 200) {
                    presenterToView.onSuccess(teleportResponseModel);
                } else {
                    presenterToView.onFailure(teleportResponseModel.getMessage());
                }
            }
        };
        teleportResponseModelObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teleportResponseModelObserver);
    }

    /**
     * Posts a miles-award request; unlike the submission call, onNext forwards any body without
     * checking its status, and an unresolved host is retried before failing.
     */
    public void addTeleportMiles(final TeleportAddMiles presenterToView, TeleportAddMilesModel model) {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        Observable<TeleportResponseModel> teleportResponseModelObservable = retrofit.create
                (TeleportRequests.TeleportAddMiles.class).getTeleportAddMilesResponse
                ("Bearer " + PreferenceUtils.getCurrentUserToken(""), model);

        Observer<TeleportResponseModel> teleportResponseModelObserver = new Observer<TeleportResponseModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof UnknownHostException || e instanceof NetworkErrorException
                        || e instanceof SocketTimeoutException) {
                    presenterToView.onFailure("No network connection");
                } else {
                    presenterToView.onFailure("Something went wrong");
                }
            }

            @Override
            public void onNext(TeleportResponseModel teleportResponseModel) {
                presenterToView.onSuccess(teleportResponseModel);
            }
        };
        // The call is resent up to three more times only when the host could not be resolved, so
        // the request never reached the server. Any other error goes straight to onFailure.
        teleportResponseModelObservable.retry(new Func2<Integer, Throwable, Boolean>() {
                    @Override
                    public Boolean call(Integer attempt, Throwable e) {
                        // Traced: the first failure arrives with attempt 1 and the fourth with
                        // attempt 4, so an UnknownHostException on four tries in a row ends in
                        // onError after three resubscriptions; a timeout on the first try fails at
                        // once.
                        return attempt <= 3 && e instanceof UnknownHostException;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(teleportResponseModelObserver);
    }

    /**
     * Fetches one page of a challenge's details; challengeId, pageNo and pageSize are forwarded
     * unchanged, and the two flags choose the callback pair.
     */
    public void getChallengeDetails(final ChallengeDetails presenterToView,
                                    int challengeId, int pageNo, int pageSize,
                                    final boolean isPaging, final boolean isSwipe) {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();
        Observable<ChallengeDetailsModel> challengeDetailsObservable = retrofit.create(TeleportRequests
                .TeleportChallengeDetails.class).getChallengeDetails
                ("Bearer " + PreferenceUtils.getCurrentUserToken(""), challengeId, pageNo, pageSize);
        Observer<ChallengeDetailsModel> challengeDetailsObserver = new Observer<ChallengeDetailsModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // As in getTeleportUserList, isPaging takes precedence when both flags are true.
                if (isPaging) {
                    if (e instanceof UnknownHostException || e instanceof NetworkErrorException
                            || e instanceof SocketTimeoutException) {
                        presenterToView.onPagingFailure("No network. Please try again");
                    } else {
                        presenterToView.onPagingFailure("Something went wrong");
                    }
                } else {
                    if (isSwipe) {
                        if (e instanceof UnknownHostException || e instanceof NetworkErrorException
                                || e instanceof SocketTimeoutException) {
                            presenterToView.onSwipeFailure("No network. Please try again");
                        } else {
                            presenterToView.onSwipeFailure("Something went wrong");
                        }
                    } else {
                        if (e instanceof UnknownHostException || e instanceof NetworkErrorException
                                || e instanceof SocketTimeoutException) {
                            // The plain failure path uses the shorter "No network connection"
                            // text, while the paging and swipe paths say "No network. Please try
                            // again".
                            presenterToView.onFailure("No network connection");
                        } else {
                            presenterToView.onFailure("Something went wrong");
                        }
                    }
                }
            }

            @Override
            public void onNext(ChallengeDetailsModel challengeDetailsModel) {
                if (isPaging) {
                    presenterToView.onPagingSuccess(challengeDetailsModel);
                } else {
                    if (isSwipe) {
                        presenterToView.onSwipeSuccess(challengeDetailsModel);
                    } else {
                        presenterToView.onSuccess(challengeDetailsModel);
                    }
                }
            }
        };
        challengeDetailsObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(challengeDetailsObserver);
    }
}
