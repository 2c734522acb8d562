/*
 * Single accessor returning the XML text an action was read from.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * An action that keeps the XML it was read from.
 */
public interface IAveActionXML
{
    public String getXML();
}
