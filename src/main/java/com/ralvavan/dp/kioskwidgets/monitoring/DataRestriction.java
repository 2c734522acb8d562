/*
 * Runtime retention lets the annotation be read by reflection on fields; key names the field's
 * entry, and profile is TESTER when it is left out.
 */
package com.ralvavan.dp.kioskwidgets.monitoring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a monitored object with its key and the least profile allowed to read it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DataRestriction {

    String key();

    ProfiledMonitor.MonitoringProfile profile() default ProfiledMonitor.MonitoringProfile.TESTER;
}
