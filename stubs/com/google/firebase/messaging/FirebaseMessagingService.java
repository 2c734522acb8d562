// Stand-in for Firebase Messaging's FirebaseMessagingService (com.google.firebase.messaging), which no
// registry serves here: the service the push messages are handed to; here whoever holds the service
// (a test) hands it a message through deliver.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called only through deliver here; the real service calls it for messages that reach it by
     * intent.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Hands a received message to the service.
     */
    public final void deliver(RemoteMessage remoteMessage) {
        onMessageReceived(remoteMessage);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
