package com.ralvavan.utils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Common DEBUG class for log
 */
public class Debug {

    /**
     * The field is left non-final so it can be toggled at runtime. It starts out false.
     */
    @SuppressFBWarnings(value = {"MS_SHOULD_BE_FINAL"})
	public static boolean LOGENABLED;
}
