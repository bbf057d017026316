/*
 * Declares the user endpoints as one Retrofit interface per call, each returning an RxJava
 * Observable. The usual order runs through sendOtp (or resendOtp) and then verifyOtp, whose token
 * response makes the header-bearing calls possible, with signup first among them. Profile reads
 * return lists even for a single user id, and several writes return an untyped Object because the
 * caller uses only success or failure.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.contact.UserIdArrayModel;
import com.obrivia.app.models.profile.TeleportSubmissionImage;
import com.obrivia.app.models.profile.TeleportUserSubmission;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.models.userFeedback.FeedbackModel;
import com.obrivia.app.models.userdetails.BlockListModel;
import com.obrivia.app.models.userdetails.CreateUserModel;
import com.obrivia.app.models.userdetails.DefaultImages;
import com.obrivia.app.models.userdetails.ReceiveNumberModel;
import com.obrivia.app.models.userdetails.ResendNumberModel;
import com.obrivia.app.models.userdetails.SendNumberModel;
import com.obrivia.app.models.userdetails.UserData;
import com.obrivia.app.models.userdetails.VerifyOTPModel;
import com.obrivia.app.models.usertokendetails.TokenDetailsData;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

/**
 * User endpoints of the app's backend: phone verification, sign-up, profiles, teleport
 * submissions, blocking and feedback. The OTP requests are sent before a token exists.
 */
public class UserRequests {

    public interface SendNumberForOTPRequest {
        /**
         * Posts the phone details with no Authorization header; the same ReceiveNumberModel comes
         * back as for a resend.
         */
        @POST("user/sendOtp")
        Observable<ReceiveNumberModel> sendNumber(@Body SendNumberModel sendNumberModel);
    }

    public interface ResendOTPRequest {
        /**
         * Same response type as the first send, so callers can handle both through one path.
         */
        @POST("user/resendOtp")
        Observable<ReceiveNumberModel> resendOtp(@Body ResendNumberModel resendNumberModel);
    }

    public interface VerifyOTPRequest {
        /**
         * The only call here that returns token details, and it runs without a header.
         */
        @POST("user/verifyOtp")
        Observable<TokenDetailsData> verify(@Body VerifyOTPModel verifyOTPModel);
    }

    public interface SignUpRequest {
        /**
         * The first call that needs the token, carrying the new user's details in the body.
         */
        @POST("user/signup")
        Observable<UserData> singupUser(@Header("Authorization") String token, @Body CreateUserModel createUserModel);
    }

    public interface GetUserProfile {
        /**
         * Returns a list even though one userId is asked; callers read its elements.
         */
        @GET("user/profile")
        Observable<ArrayList<UserProfile>> getUserProfile(@Header("Authorization") String token, @Query("userId") String userId);
    }

    public interface GetTeleportSubmissionProfile {
        /**
         * Uses the same method name as GetUserProfile, but a different path and response type.
         */
        @GET("user/teleportSubmissions")
        Observable<TeleportUserSubmission> getUserProfile(@Header("Authorization") String token, @Query("userId") String userId);
    }

    public interface DeleteTeleportSubmission {
        /**
         * The deletion is a POST whose body names the image, and the same image type comes back.
         */
        @POST("user/teleportSubmissions/delete")
        Observable<TeleportSubmissionImage> deleteTeleportSubmission(@Header("Authorization") String token, @Body TeleportSubmissionImage image);
    }

    public interface GetUserByUsername {
        /**
         * An unknown username comes back as an error whose JSON body carries "message".
         */
        @GET("user/byUsername")
        Observable<ArrayList<UserProfile>> getUserByUsername(@Header("Authorization") String token, @Query("username") String username);
    }

    public interface UpdateUserProfile {
        /**
         * Replaces the profile with the body; the reply is deserialised as a plain Object, so it
         * carries no typed fields.
         */
        @PUT("user/profile")
        Observable<Object> putUserProfile(@Header("Authorization") String token, @Body UserProfile userProfile);
    }

    public interface GetMultipleUsers {
        /**
         * Many ids travel in the body, so the lookup is a POST instead of a query string.
         */
        @POST("user/profiles")
        Observable<ArrayList<UserProfile>> getMultipleUsers(@Header("Authorization") String token, @Body UserIdArrayModel userIdArrayModel);
    }

    public interface BlockUser {
        /**
         * Untyped reply, like the other writes in this class.
         */
        @POST("user/block")
        Observable<Object> blockUser(@Header("Authorization") String token, @Body BlockListModel blockListModel);
    }

    public interface SendUserFeedback {
        /**
         * Untyped reply, like the other writes here.
         */
        @POST("user/feedback")
        Observable<Object> sendFeedback(@Header("Authorization") String token, @Body FeedbackModel feedbackModel);
    }

    public interface GetAllDefaultImageName {
        /**
         * Fetches the default image names; it needs only the token.
         */
        @GET("user/defaultImages")
        Observable<DefaultImages> getAllDefaultImage(@Header("Authorization") String token);
    }
}
