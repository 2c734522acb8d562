/*
 * The empty @Target means this annotation can only appear as a member of another annotation, such
 * as the entries of EnumInt.
 */
package com.ralvavan.framework.utils.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One named value of an {@link EnumInt}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface EnumIntEntry {

    String name();

    int value();
}
