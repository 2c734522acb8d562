/*
 * Builds one instance of each named stat operation factory by reflection and registers it under
 * its own stat type, once per process.
 */
package com.ralvavan.stats;

import android.util.Log;

import com.ralvavan.dp.reader.model.stats.StatOperationFactory;

/**
 * Registers every stat operation factory of this package under the type it answers, so that
 * StatOperationFactory.create finds an operation for each stat type a document names. The
 * factories are loaded by name, like the in-app managers: one whose SDK is not in the build is
 * left out and its stat type gets no operation.
 */
public final class StatOperationFactories {

    private static final String TAG = "StatOperationFactories";

    /**
     * Tried in this order, and each class needs a public no-argument constructor for newInstance.
     */
    private static final String[] FACTORY_CLASSES = {
            "com.ralvavan.stats.RalvavanStatOperationFactory",
            "com.ralvavan.stats.XitiStatOperationFactory",
            "com.ralvavan.stats.ATXitiStatOperationFactory",
            "com.ralvavan.stats.GoogleAnalyticsStatOperationFactory",
            "com.ralvavan.stats.FlurryAnalyticsStatOperationFactory",
            "com.ralvavan.stats.MatStatOperationFactory",
            "com.ralvavan.stats.URLBasedStatOperationFactory"
    };

    private static boolean sRegistered = false;

    private StatOperationFactories() {
    }

    /**
     * Synchronized so two first callers cannot both run the loop and register twice.
     */
    public static synchronized void registerAll() {
        // The flag is set after the loop even when some classes fail, so a missing factory is
        // never tried again on later calls.
        if (sRegistered) {
            return;
        }
        for (String className : FACTORY_CLASSES) {
            try {
                StatOperationFactory factory = (StatOperationFactory) Class.forName(className).newInstance();
                StatOperationFactory.register(factory.getStatType(), factory);
            } catch (Exception | LinkageError e) {
                Log.w(TAG, "Stat factory " + className + " not available: " + e);
            }
        }
        sRegistered = true;
    }
}
