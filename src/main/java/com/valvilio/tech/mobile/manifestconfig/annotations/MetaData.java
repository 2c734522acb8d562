/*
 * Source retention drops the annotation after compilation, so only an annotation processor sees
 * key and value; leaving out value uses its default.
 */
package com.valvilio.tech.mobile.manifestconfig.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a method of a manifest-config interface to a meta-data key, with the value used when the
 * manifest has none.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface MetaData {
    String key();

    String value() default "";
}
