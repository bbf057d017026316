// Stand-in for com.google.android.gms.location.places.ui.PlaceAutocomplete (play-services-places 16, legacy API).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceList;

/**
 * The place-search screen: {@link IntentBuilder} makes the intent that starts
 * {@link PlaceAutocompleteActivity}; its result is read back with {@link #getPlace} or, when
 * the result code is {@link #RESULT_ERROR}, {@link #getStatus}.
 */
public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_MODE = "mode";
    static final String EXTRA_COUNTRY = "country";
    static final String EXTRA_PLACE_ID = "place_id";
    static final String EXTRA_STATUS = "status";

    private PlaceAutocomplete() {
    }

    /**
     * The place chosen, or null when the result holds none.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        String placeId = intent.getStringExtra(EXTRA_PLACE_ID);
        // The place is looked up by id in PlaceList, so an id the list does not hold gives null;
        // the real class reads the Place itself from the result.
        return placeId == null ? null : PlaceList.findById(placeId);
    }

    public static Status getStatus(Context context, Intent intent) {
        Status status = intent == null ? null : (Status) intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(CommonStatusCodes.ERROR, "No status in the result");
    }

    public static class IntentBuilder {

        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * The real call throws when Play services are missing or too old; the stand-in needs none.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            intent.putExtra(EXTRA_MODE, mode);
            // Only the filter's country reaches the search screen; the real builder passes the
            // whole filter on, including its type filter.
            if (filter != null && filter.getCountry() != null) {
                intent.putExtra(EXTRA_COUNTRY, filter.getCountry());
            }
            return intent;
        }
    }
}
