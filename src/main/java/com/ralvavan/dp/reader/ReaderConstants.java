package com.ralvavan.dp.reader;

/**
 * Build switches of the reader.
 */
public class ReaderConstants
{
    /**
     * Adds the debug item (bug report) to the menu bars.
     */
    public static boolean DEBUG_BAR = false;
}
