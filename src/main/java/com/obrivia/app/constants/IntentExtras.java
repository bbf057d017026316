/*
 * Defines the keys under which values are put into and read from Intent extras. Each key's string
 * equals its constant name, so a sender and a receiver using the same constant agree on the key.
 */
package com.obrivia.app.constants;

public class IntentExtras {


    public static final String ROOM_ID = "ROOM_ID";
    public static final String MY_LATITUDE = "MY_LATITUDE";
    public static final String MY_LONGITUDE = "MY_LONGITUDE";
    public static final String PARTNER_LATITUDE = "PARTNER_LATITUDE";
    public static final String PARTNER_LONGITUDE = "PARTNER_LONGITUDE";
    public static final String CALL_DURATION = "CALL_DURATION";
    public static final String ADD_MILES_MODEL = "ADD_MILES_MODEL";
    public static final String CATEGORY_TYPE = "CATEGORY_TYPE";
    /**
     * The TELEPORT_CHALLENGE and STITCH_CHALLENGE keys are all different strings, so one intent
     * can carry both sets without their values overwriting each other.
     */
    public static final String TELEPORT_CHALLENGE_ID = "TELEPORT_CHALLENGE_ID";
    public static final String TELEPORT_CHALLENGE_NAME = "TELEPORT_CHALLENGE_NAME";
    public static final String TELEPORT_CHALLENGE_TITLE = "TELEPORT_CHALLENGE_TITLE";

    public static final String IS_INITIATOR = "IS_INITIATOR";


    public static final String CHALLENGE_MODEL = "CHALLENGE_MODEL";
    public static final String IS_CHALLENGE_ACCEPTED = "IS_CHALLENGE_ACCEPTED";

    public static final String STITCH_CHALLENGE_ID = "STITCH_CHALLENGE_ID";
    public static final String STITCH_CHALLENGE_NAME = "STITCH_CHALLENGE_NAME";

    public static final String RATING = "RATING";

}
