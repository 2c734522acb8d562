// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust), which no registry serves: it keeps the
// configuration and the session state it is given and sends nothing.
package com.adjust.sdk;

public class Adjust {

    private static AdjustConfig sConfig;
    private static boolean sResumed;

    /**
     * Stores any config; the SDK ignores an invalid one.
     */
    public static void onCreate(AdjustConfig config) {
        sConfig = config;
    }

    public static void onResume() {
        sResumed = true;
    }

    public static void onPause() {
        sResumed = false;
    }

    public static AdjustConfig getConfig() {
        return sConfig;
    }
}
