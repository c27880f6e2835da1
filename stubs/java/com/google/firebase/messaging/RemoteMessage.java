// Stand-in for Firebase's RemoteMessage, filled from a message's extras as Firebase sends them:
// "from", the notification's "gcm.notification.title" and "gcm.notification.body", and the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String clave : extras.keySet()) {
            // Only "from" and keys starting with "gcm." are left out of the data here; Firebase
            // also leaves out "google."-prefixed keys, "collapse_key" and "message_type".
            if (!clave.equals("from") && !clave.startsWith("gcm.")) {
                data.put(clave, String.valueOf(extras.get(clave)));
            }
        }
        return data;
    }

    public Notification getNotification() {
        if (extras.getString("gcm.notification.title") == null && extras.getString("gcm.notification.body") == null) {
            return null;
        }
        return new Notification(extras.getString("gcm.notification.title"), extras.getString("gcm.notification.body"));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
