/*
 * The constructor fills only synopsisList, so Event_strSynopsis stays null until the setter or
 * reflection-based parsing sets it. Both fields are package-private.
 */
package com.obrivia.app.models.movie;

import java.util.List;

public class Synopsis {
    String Event_strSynopsis;


    List<Synopsis> synopsisList;

    public Synopsis(List<Synopsis> synopsisList) {
        this.synopsisList = synopsisList;
    }

    public String getEvent_strSynopsis() {
        return Event_strSynopsis;
    }

    public void setEvent_strSynopsis(String event_strSynopsis) {
        Event_strSynopsis = event_strSynopsis;
    }
}
