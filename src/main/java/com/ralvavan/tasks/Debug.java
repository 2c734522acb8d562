/*
 * Holds one mutable static switch, LOGENABLED, for logging.
 */
package com.ralvavan.tasks;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class Debug
{
    @SuppressFBWarnings("MS_SHOULD_BE_FINAL")
    public static boolean LOGENABLED;
}
