// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a message made from the
// extras of the intent that delivered it; the body is under the key "gcm.notification.body", and a
// message without it is data only and has no notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private static final String EXTRA_BODY = "gcm.notification.body";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public Notification getNotification() {
        return extras.containsKey(EXTRA_BODY) ? new Notification(extras.getString(EXTRA_BODY)) : null;
    }

    public static class Notification {
        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
