/*
 * Single abstract method, so a lambda or method reference can implement it.
 */
package com.valvilio.tech.mobile.analytics;

/**
 * A callback taking one value.
 */
public interface Consumer<T> {
    void accept(T t);
}
