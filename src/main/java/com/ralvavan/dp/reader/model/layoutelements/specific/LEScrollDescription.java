/*
 * Adds no fields to the sub-layout description; the type alone tells it apart.
 */
package com.ralvavan.dp.reader.model.layoutelements.specific;

import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;

/**
 * A sub layout shown as a scrolling area.
 */
public class LEScrollDescription extends LESubLayoutDescription
{
    private static final long serialVersionUID = 1L;
}
