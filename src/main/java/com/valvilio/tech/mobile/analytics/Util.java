/*
 * Static helpers for the analytics package. One reads the class name an Intent explicitly targets.
 * The other discovers tracker factories: loadFactoryNames reads the comma-separated "factories"
 * entry of an analytics.properties resource from the given class loader. instantiateTrackerFactory
 * then loads each name and creates it with its no-argument constructor, keeping only objects that
 * implement Tracker.TrackerFactory. Failures at either step are caught and skipped, so discovery
 * returns fewer factories instead of throwing.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.ComponentName;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class Util {

    private Util() {}

    @NonNull
    /* package */ static String readIntentTargetClassName(@NonNull Intent intent) {
        ComponentName componentName = intent.getComponent();
        // Implicit intents have no component, so they yield an empty string instead of null.
        return (componentName != null) ? componentName.getClassName() : "";
    }

    /**
     * Scans the "analytics.properties" resource file for any factories, instantiates them,
     * and passes the collection of them back.
     */
    @NonNull
    /* package */ static Collection<Tracker.TrackerFactory> discoverTrackerFactories(ClassLoader classLoader) {
        // Each name gets a new instance, so a name listed twice adds two entries unless the
        // factory class defines equals.
        Collection<Tracker.TrackerFactory> trackerFactories = new HashSet<>();
        String[] clazzes = loadFactoryNames(classLoader);
        for (String clazz : clazzes) {
            Tracker.TrackerFactory trackerFactory = instantiateTrackerFactory(classLoader, clazz);
            if (trackerFactory != null) {
                trackerFactories.add(trackerFactory);
            }
        }
        return trackerFactories;
    }

    private static String[] loadFactoryNames(ClassLoader classLoader) {
        // The array stays empty when the resource is missing, when the key is absent or empty, or
        // when loading throws IOException.
        String[] clazzes = new String[0]; // create an empty array as default
        try {
            InputStream stream = classLoader.getResourceAsStream("analytics.properties");
            Properties properties = new Properties();
            if (stream != null) {
                properties.load(stream);
                stream.close();
            }
            final String clazzesValue = properties.getProperty("factories", "");
            if (!TextUtils.isEmpty(clazzesValue)) {
                // The split is on commas only and surrounding spaces are kept. "a, b" gives " b",
                // which fails to load and is skipped.
                clazzes = clazzesValue.split(",");
            }
        } catch (IOException e) {
            // return an empty array
        }
        return clazzes;
    }

    @Nullable
    private static Tracker.TrackerFactory instantiateTrackerFactory(ClassLoader classLoader, String clazzName) {
        try {
            Class clazz = classLoader.loadClass(clazzName);
            // newInstance needs an accessible no-argument constructor. Without one,
            // IllegalAccessException or InstantiationException is caught and the name yields null.
            final Object trackerFactory = clazz.newInstance();
            // A class that loads but is not a factory also ends at the null return.
            if (trackerFactory instanceof Tracker.TrackerFactory) {
                return (Tracker.TrackerFactory) trackerFactory;
            }
        } catch (ClassNotFoundException | ClassCastException | IllegalAccessException | InstantiationException e) {
            // return null
        }

        return null;
    }
}
