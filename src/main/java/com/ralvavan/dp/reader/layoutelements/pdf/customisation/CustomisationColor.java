/*
 * Fixed set of four colours a user can pick for highlights.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

/**
 * Highlight colours offered in the selection menu.
 */
public enum CustomisationColor {
    BLUE, GREEN, PINK, YELLOW
}
