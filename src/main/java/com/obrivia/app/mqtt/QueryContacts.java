/*
 * Reads every phone row from the device contacts, turns each number into E.164 form and collects
 * the results in a map from number to display name. Numbers shorter than four characters, numbers
 * starting with "1800", numbers that fail to parse or validate, and the user's own number are left
 * out. One shared instance holds the map, so results build up across calls.
 */
package com.obrivia.app.mqtt;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.HashMap;

public class QueryContacts {
    private static QueryContacts queryContacts = new QueryContacts();
    /**
     * Never cleared, so entries from earlier queries stay in the map, and a number seen again only
     * has its name replaced.
     */
    private HashMap<String, String> uniqueContacts = new HashMap<>();
    private QueryContacts() {
    }

    static QueryContacts getInstance() {
        return queryContacts;
    }

    HashMap<String, String> queryContacts() {
        // Get singleton instance
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        System.currentTimeMillis();
        ContentResolver cr = MainApplication.getAppContext().getContentResolver();
        // Rows come sorted by display name, so when two contacts share a number the name that
        // sorts last wins; for "Anna" and "Ben" at one number, "Ben" is kept.
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name");
        try {
            if (phones != null) {
                while (phones.moveToNext()) {
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Both filters run on the raw stored string, before any parsing or formatting.
                    if(phoneNumber.startsWith("1800")){
                        continue;
                    }
                    if(phoneNumber.length()<4){
                        continue;
                    }
                    String parsedPhoneNumber;
                    Phonenumber.PhoneNumber phoneNumberInstance = null;
                    // A parse failure is printed and leaves the instance null, which the validity
                    // check below treats as a skip.
                    try {
                            phoneNumberInstance = phoneNumberUtil.parse(phoneNumber, PreferenceUtils.getCountryShortCode("IN"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (phoneNumberInstance != null && phoneNumberUtil.isValidNumber(phoneNumberInstance)) {
                        parsedPhoneNumber = phoneNumberUtil.format(phoneNumberInstance, PhoneNumberUtil.PhoneNumberFormat.E164);
                        // Comparing the E.164 form keeps the user's own number out of the returned
                        // map.
                        if (!PreferenceUtils.getCurrentUserPhone("").equals(parsedPhoneNumber))
                            uniqueContacts.put(parsedPhoneNumber,name);
                    }
                }
            }
            if (phones != null) {
                phones.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return uniqueContacts;
    }
}
