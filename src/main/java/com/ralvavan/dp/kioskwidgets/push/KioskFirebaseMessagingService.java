/*
 * Forwards every incoming push message unchanged to receivers inside the app. The RemoteMessage
 * object itself goes into the local broadcast intent, so receivers read it back from the
 * PUSH_INTENT_DATA extra.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvavan.utils.firebase.FirebaseUtils;

/**
 * Receives the push messages and hands each one on through the local broadcast
 * {@link FirebaseUtils#PUSH_INTENT_RECEIVED}, which the push controller and the analytics listen to.
 */
public class KioskFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(FirebaseUtils.PUSH_INTENT_RECEIVED);
        intent.putExtra(FirebaseUtils.PUSH_INTENT_DATA, remoteMessage);
        // LocalBroadcastManager delivers asynchronously: receivers run later on the main thread,
        // not on the messaging service's thread that calls this.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
