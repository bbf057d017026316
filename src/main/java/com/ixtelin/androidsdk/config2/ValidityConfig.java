/*
 * Decides whether a campaign is active now from optional start and end timestamps, and whether the
 * current time of day lies within an optional daily window. parse must run first: until then, or
 * after a failed parse, isActive is false.
 */
package com.ixtelin.androidsdk.config2;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidityConfig {

    private boolean valid;

    /**
     * Null means there is no bound on that side.
     */
    private Date startDate, endDate;

    private String startDateString, endDateString;
    private SimpleDateFormat dateTimeFormat, timeFormat, dateFormat;

    public ValidityConfig() {
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    public void parse(JSONObject config) {
        try {
            startDateString = config.getString("start_date");
            endDateString = config.getString("end_date");

            // An empty string leaves the bound null, so that side stays open.
            if (!startDateString.isEmpty()) {

                startDate = dateTimeFormat.parse(startDateString);
                // getTimezoneOffset gives minutes as UTC minus local time, so this adds the local
                // offset: in UTC+2 it returns -120 and the date moves 120 minutes later.
                startDate = new Date(startDate.getTime() + (-startDate.getTimezoneOffset() * 60 * 1000));
            }

            if (!endDateString.isEmpty()) {
                endDate = dateTimeFormat.parse(endDateString);
                endDate = new Date(endDate.getTime() + (-endDate.getTimezoneOffset() * 60 * 1000));
            }

            valid = true;
        } catch (JSONException | ParseException e) {
            DebugLog.debug(ValidityConfig.class.getSimpleName() , "", e);
            ApxController.getInstance().reportError("ON_VAL_CONF", e);
            valid = false;
        }
    }

    /**
     * Both bounds are strict: the start must already have passed and the end must still lie ahead.
     */
    boolean isActive() {
        final Date currentDate = new Date();

        return valid && (startDate==null || startDate.before(currentDate)) && (endDate==null || endDate.after(currentDate));
    }


    /**
     * A null or empty bound counts as satisfied, and the end is checked only if the start check
     * passed.
     */
    boolean isWithinTimeWindow(String startTime, String endTime) {

        boolean result = false;

        if ( !(startTime==null || startTime.isEmpty()) ) {
            result = checkTime(startTime, true);
        } else {
            result = true;
        }

        if (!(endTime==null || endTime.isEmpty())) {
            if (result) result = checkTime(endTime, false);
        }

        return result;
    }


    /**
     * Joins today's local date with configTime plus :00.000Z, so configTime is expected as hours
     * and minutes, such as 09:30. With isBefore true it reports whether that moment has passed,
     * otherwise whether it is still ahead; a parse failure is reported and gives false.
     */
    private boolean checkTime(final String configTime, boolean isBefore) {

        boolean result = false;

        try {
            final Date currentDate = new Date();

            final String currentDateString = dateFormat.format(currentDate);

            final String toCompareDateString = currentDateString + "T" + configTime + ":00.000Z";

            final Date toCompareDate = dateTimeFormat.parse(toCompareDateString);

            result = isBefore ? toCompareDate.before(currentDate) : toCompareDate.after(currentDate);

        } catch (ParseException e) {
            DebugLog.debug(ValidityConfig.class.getSimpleName(), "" , e);
            ApxController.getInstance().reportError("CHCK_BFR_TIME", e);
        }

        return result;
    }

}
