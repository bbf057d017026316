/*
 * Declares two POST endpoints that send the presenter's contacts model, one to store contacts and
 * one to search them, and both answer with a ContactsArray.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.userdetails.ContactsArray;
import com.obrivia.app.presenter.ContactRequestPresenter;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public class ContactRequests {

    public interface SendContactsRequest {
        @POST("contacts/store")
        Observable<ContactsArray> sendContacts(@Header("Authorization") String authorization, @Body
                ContactRequestPresenter.ContactsArrayModel contactsModel);

        /**
         * Unlike sendContacts, this method declares no Authorization header, so the search is sent
         * without a token.
         */
        @POST("contacts/search")
        Observable<ContactsArray> searchContacts(@Body ContactRequestPresenter.ContactsArrayModel
                                                         contactsModel);
    }
}
