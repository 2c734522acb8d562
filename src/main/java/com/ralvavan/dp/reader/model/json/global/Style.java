package com.ralvavan.dp.reader.model.json.global;

/**
 * Base of the style objects of the comics models (bubble, text, spread styles).
 */
public class Style
{
}
