/*
 * Ids of the data-binding variables: 0 is _all, which stands for every variable, and 1 and 2 are
 * errorEmulation and commonDebug.
 */
package com.ralvavan.afdptemplatenextgen;

/**
 * Ids of the bindable variables of the module's binding layouts, as the data-binding compiler
 * numbers them (ActivityDebugBindingImpl.setVariable).
 */
public class BR {
    public static final int _all = 0;

    public static final int errorEmulation = 1;

    public static final int commonDebug = 2;
}
