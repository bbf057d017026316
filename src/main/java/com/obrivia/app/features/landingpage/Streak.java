/*
 * Gson model of a streak, holding the values as received and exposing them through getters only.
 */
package com.obrivia.app.features.landingpage;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's upload streak as the server sends it. day, week and month are bit masks, lowest bit
 * first: bit i of day is set when the user uploaded on day i+1 of the last 7 days, week covers the
 * last 4 weeks and month the current month. help is the page that explains streaks.
 */
public class Streak implements Serializable {

    /**
     * Example: day = 5, binary 101, means uploads on day 1 and day 3. Bit i is tested with (day >>
     * i) & 1.
     */
    @SerializedName("day")
    private int day;
    @SerializedName("week")
    private int week;
    @SerializedName("month")
    private int month;
    /**
     * When a key is absent the ints stay 0, read as no uploads, and help stays null.
     */
    @SerializedName("help")
    private String help;

    public int getDay() {
        return day;
    }

    public int getWeek() {
        return week;
    }

    public int getMonth() {
        return month;
    }

    public String getHelp() {
        return help;
    }
}
