package com.valvilio.tech.mobile.manifestconfig.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface whose methods read the application's manifest meta-data; its
 * implementation is the class named like the interface with "ManifestConfig" appended.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ManifestConfig {
}
