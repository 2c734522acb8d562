/*
 * Wraps the default FirebaseApp. initFirebaseDefaultApp starts the app and calls its listener at
 * once. getToken also initializes the app and passes the messaging token, together with the app,
 * to its listener on the same thread. PushType classifies a message by which keys its data holds.
 * The two string constants name a broadcast action and its extra for carrying received messages.
 */
package com.ralvavan.utils.firebase;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

/**
 * Starts the default Firebase app, gives the device's push token and tells which service a push
 * message comes from.
 */
public final class FirebaseUtils {

    /**
     * Key of the local broadcast that carries each received push message.
     */
    public static final String PUSH_INTENT_RECEIVED = "PUSH_INTENT_RECEIVED";

    /**
     * Extra of that broadcast holding the RemoteMessage.
     */
    public static final String PUSH_INTENT_DATA = "PUSH_INTENT_DATA";

    public interface FirebaseInitListener {
        void onInitCompleted();
    }

    public interface FirebaseTokenListener {
        void onTokenReceived(String token, @Nullable FirebaseApp app);
    }

    /**
     * The service a push message was sent by, read off its data.
     */
    public enum PushType {
        RALVAVAN,
        LOCALYTICS,
        UNKNOWN;

        public static PushType fromPushData(@Nullable Map<String, String> pushData) {
            if (pushData == null) {
                return UNKNOWN;
            }
            // "ll" is checked first, so data holding both "ll" and "message" counts as LOCALYTICS.
            if (pushData.containsKey("ll")) {
                return LOCALYTICS;
            }
            if (pushData.containsKey("aps") || pushData.containsKey("message")) {
                return RALVAVAN;
            }
            return UNKNOWN;
        }
    }

    private FirebaseUtils() {
    }

    public static void initFirebaseDefaultApp(Context context, @Nullable FirebaseInitListener listener) {
        // The listener runs right after this call, on the calling thread; nothing here waits for
        // any later setup.
        FirebaseApp.initializeApp(context);
        if (listener != null) {
            listener.onInitCompleted();
        }
    }

    public static void getToken(Context context, final FirebaseTokenListener listener) {
        FirebaseApp app = FirebaseApp.initializeApp(context);
        // The token is read directly, and the app passed to the listener is whatever initializeApp
        // returned, which the signature allows to be null.
        String token = FirebaseMessaging.getInstance().getToken();
        if (listener != null) {
            listener.onTokenReceived(token, app);
        }
    }
}
