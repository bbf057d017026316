// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging 17).
package com.google.firebase.messaging;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * One message delivered to a {@link FirebaseMessagingService}, read from the extras of the
 * intent that carried it: "from" is the sender, every other string extra not reserved by FCM
 * ("google.*", "gcm.*", "collapse_key", "message_type") is data.
 */
public class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        if (data == null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!(value instanceof String) || key.equals("from") || key.equals("collapse_key")
                        || key.equals("message_type") || key.startsWith("google.") || key.startsWith("gcm.")) {
                    continue;
                }
                map.put(key, (String) value);
            }
            data = map;
        }
        return data;
    }
}
