/*
 * Declares six Retrofit interfaces for the teleport feature. Every method sends the caller's token
 * in the Authorization header and returns an RxJava Observable of the parsed model. POST methods
 * send their model object as the request body through the Retrofit converter. GET methods take
 * their arguments as query values. Nothing is sent until the returned Observable is subscribed to.
 */
package com.obrivia.app.api;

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

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Teleport endpoints of the app's backend: invite codes, the teleport users among the contacts,
 * challenges, submissions and miles.
 */
public class TeleportRequests {

    public interface TeleportValidationRequests {
        /**
         * The code to check travels in the request body, not in the URL.
         */
        @POST("teleport/verifyCode")
        Observable<TeleportResponse> verifyTeleportCode(@Header("Authorization") String token, @Body CodeToVerify codeToVerify);

        @GET("teleport/count")
        Observable<TeleportCountResponse> getTeleportCount(@Header("Authorization") String token);

        @GET("teleport/code")
        Observable<TeleportCode> getTeleportCode(@Header("Authorization") String token);
    }

    public interface TeleportUserRequests {
        /**
         * The contact list goes in the request body, so this lookup is a POST.
         */
        @POST("teleport/users")
        Observable<WorldOfTeleportUser> getTeleportUserList(@Header("Authorization") String token, @Body ContactsArrayModel contactsArrayModel);
    }

    public interface TeleportChallengeRequests {
        /**
         * pageNo is a primitive int, so it is always sent and can never be left out the way a null
         * value would be.
         */
        @GET("teleport/challenges")
        Observable<List<TeleportChallenge>> getTeleportChallengeList(@Header("Authorization") String token, @Query("pageNo") int pageNo);
    }

    public interface TeleportChallengeSubmission {
        @POST("teleport/submission")
        Observable<TeleportResponseModel> getTeleportSubmissionResponse(@Header("Authorization") String token, @Body TeleportSubmissionModel model);
    }

    /**
     * Submissions and added miles both reply with the same TeleportResponseModel type.
     */
    public interface TeleportAddMiles {
        @POST("teleport/addMiles")
        Observable<TeleportResponseModel> getTeleportAddMilesResponse(@Header("Authorization") String token, @Body TeleportAddMilesModel model);
    }

    public interface TeleportChallengeDetails {
        /**
         * All three values are primitive ints and always sent; for example, challengeId 7, pageNo
         * 2 and pageSize 20 become three query values on one GET.
         */
        @GET("teleport/challenge/details")
        Observable<ChallengeDetailsModel> getChallengeDetails(@Header("Authorization") String token,
                                                              @Query("challengeId") int challengeId,
                                                              @Query("pageNo") int pageNo,
                                                              @Query("pageSize") int pageSize);
    }
}
