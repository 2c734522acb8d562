package com.ralvavan.dp.reader.model.json.global;

/**
 * The default style of a spread in a paneling model.
 */
public class JSONSpreadStyle extends Style
{
}
