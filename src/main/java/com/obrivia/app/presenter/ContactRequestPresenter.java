/*
 * Sends the keys of a contact map to the user service and hands the decoded ContactsArray back to
 * a ContactPresenterToChat listener, along with the same map. Both overloads copy the map keys
 * into a String array, wrap it in ContactsArrayModel and build a fresh Retrofit client for the
 * request. They then subscribe so the call runs on a new thread and the callbacks arrive on the
 * Android main thread. The token overload calls sendContacts and writes the shared static
 * Constants.CONTACT_SYNC_PROCESS before notifying the view. The tokenless overload calls
 * searchContacts and leaves that flag untouched.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.obrivia.app.api.ContactRequests;
import com.obrivia.app.models.userdetails.ContactsArray;
import com.obrivia.app.utils.Constants;

import java.util.Map;

import org.json.JSONException;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactRequestPresenter {

    private static final String TAG = "ContactRequestPresenter";

    public void postContactsToServer(final Map<String, String> uniqueContacts, String TOKEN,
                                     final ContactPresenterToChat presenterToView) throws JSONException {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        // Only the keys are sent; the map values stay with the caller and come back to the
        // listener in onResponseReceived. For a map with keys "k1" and "k2" the array is
        // {"k1","k2"}, in the map's entry-set iteration order. An empty map yields a zero-length
        // array that is still posted.
        String[] contacts = new String[uniqueContacts.size()];
        int index = 0;
        for (Map.Entry<String, String> entry : uniqueContacts.entrySet()) {
            String values = entry.getKey();
            contacts[index] = values;
            index++;
        }

        ContactRequests.SendContactsRequest service = retrofit.create(ContactRequests.SendContactsRequest.class);
        ContactsArrayModel sendContactsData = new ContactsArrayModel();
        sendContactsData.setContacts(contacts);
        // With TOKEN "abc" the first argument is "Bearer abc"; a null TOKEN becomes "Bearer null"
        // through string concatenation.
        Observable<ContactsArray> call = service.sendContacts("Bearer " + TOKEN, sendContactsData);

        Observer<ContactsArray> observer = new Observer<ContactsArray>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // The flag is written before onResponseError, so the listener already sees 1 when
                // it runs. The success path writes 3 instead.
                Constants.CONTACT_SYNC_PROCESS = 1;
                presenterToView.onResponseError();
            }

            @Override
            public void onNext(ContactsArray contactsArray) {

                Constants.CONTACT_SYNC_PROCESS = 3;
                // Returns the caller's original map so the listener has the values that were not
                // sent.
                presenterToView.onResponseReceived(contactsArray, uniqueContacts);
            }
        };

        // subscribeOn starts the request on a new thread and observeOn moves onNext and onError to
        // the main thread. The Retrofit Observable sends nothing until this subscribe call.
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    public void postContactsToServer(final Map<String, String> uniqueContacts,
                                     final ContactPresenterToChat presenterToView) throws JSONException {

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        String[] contacts = new String[uniqueContacts.size()];
        int index = 0;
        for (Map.Entry<String, String> entry : uniqueContacts.entrySet()) {
            String values = entry.getKey();
            contacts[index] = values;
            index++;
        }

        ContactRequests.SendContactsRequest service = retrofit.create(ContactRequests.SendContactsRequest.class);
        ContactsArrayModel sendContactsData = new ContactsArrayModel();
        sendContactsData.setContacts(contacts);
        // Unlike the token overload, no authorization string is passed and the searchContacts
        // endpoint is used.
        Observable<ContactsArray> call = service.searchContacts(sendContactsData);

        Observer<ContactsArray> observer = new Observer<ContactsArray>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // Failures here are only logged: the listener gets no onResponseError and
                // CONTACT_SYNC_PROCESS is not changed.
                try {
                    Log.e(TAG, "onError: " + e.getLocalizedMessage() + " Sending Contacts to Server");
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

            @Override
            public void onNext(ContactsArray contactsArray) {

                Log.e(TAG, "Success: " + contactsArray);
                presenterToView.onResponseReceived(contactsArray, uniqueContacts);
            }
        };

        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    public interface ContactPresenterToChat {

        void onResponseReceived(ContactsArray contactsArray, Map<String, String> uniqueContacts);

        void onResponseError();
    }

    /**
     * Request body holder. It is a non-static inner class, so it can only be created through a
     * ContactRequestPresenter instance, as both overloads do. The array is stored as given, not
     * copied.
     */
    public class ContactsArrayModel {
        private String[] contacts;

        public String[] getContacts() {
            return contacts;
        }

        public void setContacts(String[] contacts) {
            this.contacts = contacts;
        }
    }
}
