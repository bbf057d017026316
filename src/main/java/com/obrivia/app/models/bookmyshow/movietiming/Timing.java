/*
 * Gson model for one show session, carrying its show time, session id and cutoff time as raw
 * strings read from the response's Session_ keys.
 */
package com.obrivia.app.models.bookmyshow.movietiming;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Timing {

    /**
     * Kept as the unparsed JSON string; no date parsing happens in this class, and the field stays
     * null when the key is absent.
     */
    @SerializedName("Session_dtmRealShow")
    @Expose
    private String sessionDtmRealShow;
    /**
     * Held as a String, so ids must be compared with equals, not ==.
     */
    @SerializedName("Session_lngSessionId")
    @Expose
    private String sessionLngSessionId;
    @SerializedName("Session_dtmCutOff")
    @Expose
    private String sessionDtmCutOff;

    public String getSessionDtmRealShow() {
        return sessionDtmRealShow;
    }

    public void setSessionDtmRealShow(String sessionDtmRealShow) {
        this.sessionDtmRealShow = sessionDtmRealShow;
    }

    public String getSessionLngSessionId() {
        return sessionLngSessionId;
    }

    public void setSessionLngSessionId(String sessionLngSessionId) {
        this.sessionLngSessionId = sessionLngSessionId;
    }

    public String getSessionDtmCutOff() {
        return sessionDtmCutOff;
    }

    public void setSessionDtmCutOff(String sessionDtmCutOff) {
        this.sessionDtmCutOff = sessionDtmCutOff;
    }

}
