package com.ralvavan.dp.reader.model.json.locales;

import java.io.Serializable;

/**
 * One language of a title in the locales model, filled by Gson.
 */
public class LocalesLanguageTitle implements Serializable
{
}
