/*
 * Holds a message's name, id and type; parse takes the id from the caller and reads name and type
 * from the meta object, reporting rather than throwing on a missing key.
 */
package com.ixtelin.androidsdk.config2;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

class MetaInfo {

    private String name;

    private String metaId;

    private String type;

    private final String nameKey = "name";

    private final String typeKey = "type";

    MetaInfo() {
    }

    void parse(JSONObject metaObj, String metaId) {
        try {
            name = metaObj.getString(nameKey);
            // Assigned after name, so a missing name leaves the id unset.
            this.metaId = metaId;
            type = metaObj.getString(typeKey);
        } catch (JSONException e) {
            DebugLog.debug("MetaInfo", "", e);
            ApxController.getInstance().reportError(
                    "MET_INFO_INIT", e
            );
        }
    }

    String getName() {
        return name;
    }

    String getMetaId() {
        return metaId;
    }

    String getType() {
        return type;
    }
}
