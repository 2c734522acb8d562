/*
 * Subclass that adds no fields; its type alone marks the text as resizable.
 */
package com.ralvavan.dp.reader.model.layoutelements;

/**
 * A web view element whose text size the reader can change.
 */
public class LETextResizableDescription extends LEWebViewDescription
{
    private static final long serialVersionUID = 1L;
}
