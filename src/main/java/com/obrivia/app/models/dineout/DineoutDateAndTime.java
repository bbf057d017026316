/*
 * Immutable pair of a date string and a day label, both fixed at construction and read back
 * unchanged through the getters.
 */
package com.obrivia.app.models.dineout;

/**
 * One bookable day: its date ("yyyy-MM-dd") and the day's name for display.
 */
public class DineoutDateAndTime {

    private String date;
    private String day;

    public DineoutDateAndTime(String date, String day) {
        this.date = date;
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }
}
