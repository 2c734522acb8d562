/*
 * Runtime-retained annotation for fields, methods and parameters, so the name and int pairs in its
 * entries can be read by reflection while the app runs.
 */
package com.ralvavan.framework.utils.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the values an int field can take.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
public @interface EnumInt {

    EnumIntEntry[] entries();
}
