/*
 * Declares create, read, update and delete calls for the user's saved addresses, each sending the
 * token as the Authorization header. Create, update and delete POST a request object. Read is a
 * parameterless GET that returns a ReadUserAddress.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.address.create.CreateUserAddress;
import com.obrivia.app.models.address.createrequest.CreateRequest;
import com.obrivia.app.models.address.delete.DeleteUserAddress;
import com.obrivia.app.models.address.deleterequest.DeleteRequest;
import com.obrivia.app.models.address.read.ReadUserAddress;
import com.obrivia.app.models.address.update.UpdateUserAddress;
import com.obrivia.app.models.address.updaterequest.UpdateRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public class PlaceSearchRequests {

    public interface PlaceSearchApiEndPoints {

        @POST("create/userAddress")
        Observable<CreateUserAddress> createUserAddressApi(@Header("Authorization") String authToken,
                                                           @Body CreateRequest createRequest);

        /**
         * Update also uses POST rather than PUT, carrying an UpdateRequest body.
         */
        @POST("update/userAddress")
        Observable<UpdateUserAddress> updateUserAddressApi(@Header("Authorization") String authToken,
                                                           @Body UpdateRequest updateRequest);

        @GET("get/userAddress")
        Observable<ReadUserAddress> readUserAddressApi(@Header("Authorization") String authToken);

        /**
         * Deletion uses POST with a DeleteRequest body rather than HTTP DELETE, so the address to
         * remove is identified in the body.
         */
        @POST("delete/userAddress")
        Observable<DeleteUserAddress> deleteUserAddressApi(@Header("Authorization") String authToken,
                                                           @Body DeleteRequest deleteRequest);
    }
}
