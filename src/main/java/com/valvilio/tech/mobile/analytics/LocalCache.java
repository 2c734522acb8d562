/*
 * Wraps one private preferences file: reads go straight to SharedPreferences, while writes are
 * gathered in an Editor and stored together on apply.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

/**
 * The user and push state the SDK keeps between launches, in its own shared preferences.
 */
final class LocalCache {

    private static final String PREFS = "com.valvilio.tech.mobile.analytics.cache";
    private static final String LOGGED_IN = "logged_in";
    private static final String LOGIN_METHOD = "login_method";
    private static final String LOGOUT_METHOD = "logout_method";
    private static final String PUSH_NOTIFICATION = "push_notification";
    private static final String USER_ID = "user_id";

    private final SharedPreferences prefs;

    LocalCache(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only, and every LocalCache opened on
        // the same app shares it by name.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Each call starts a fresh batch; chain the put methods, e.g.
     * edit().putLoggedIn(true).putUserId(id).apply(), and nothing is stored until apply.
     */
    Editor edit() {
        return new Editor(prefs.edit());
    }

    @Nullable
    String getLoginMethod() {
        return prefs.getString(LOGIN_METHOD, null);
    }

    @Nullable
    String getLogoutMethod() {
        return prefs.getString(LOGOUT_METHOD, null);
    }

    @Nullable
    String getUserId() {
        return prefs.getString(USER_ID, null);
    }

    static final class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        Editor putLoggedIn(boolean loggedIn) {
            editor.putBoolean(LOGGED_IN, loggedIn);
            return this;
        }

        /**
         * Putting null removes the key, as SharedPreferences.Editor does, so the matching getter
         * returns null again.
         */
        Editor putLoginMethod(@Nullable String method) {
            editor.putString(LOGIN_METHOD, method);
            return this;
        }

        Editor putLogoutMethod(@Nullable String method) {
            editor.putString(LOGOUT_METHOD, method);
            return this;
        }

        Editor putPushNotification(@Nullable String json) {
            editor.putString(PUSH_NOTIFICATION, json);
            return this;
        }

        Editor putUserId(@Nullable String userId) {
            editor.putString(USER_ID, userId);
            return this;
        }

        /**
         * apply updates the in-memory values at once and writes to disk in the background,
         * reporting no failure to the caller.
         */
        void apply() {
            editor.apply();
        }
    }
}
