// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a push
// made from the Bundle the service is started with; getData() is its data map.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> m_mapData = new HashMap<>();

    /** Each String extra is one data entry, except FCM's own keys (google.*, gcm.*, from...). */
    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                m_mapData.put(key, value);
            }
        }
    }

    public Map<String, String> getData() {
        return m_mapData;
    }
}
