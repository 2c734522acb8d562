// Stand-in for Firebase's FirebaseApp (com.google.firebase), which no registry serves here: a named app
// bound to the application context, with no backend.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static FirebaseApp sDefault;

    private final Context context;
    private final String name;

    private FirebaseApp(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Always makes the default app; the real initializeApp returns null when no options are found
     * in the app's resources.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefault == null) {
            Context app = context.getApplicationContext();
            sDefault = new FirebaseApp(app != null ? app : context, DEFAULT_APP_NAME);
        }
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    /** No project is configured: the options carry no sender id. */
    public FirebaseOptions getOptions() {
        return new FirebaseOptions();
    }
}
