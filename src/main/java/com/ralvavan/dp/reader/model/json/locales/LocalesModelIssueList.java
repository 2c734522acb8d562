package com.ralvavan.dp.reader.model.json.locales;

import java.io.Serializable;

/**
 * The locales model of a list of issues, filled by Gson.
 */
public class LocalesModelIssueList implements Serializable
{
}
