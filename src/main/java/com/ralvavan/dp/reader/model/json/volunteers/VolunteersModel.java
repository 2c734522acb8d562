package com.ralvavan.dp.reader.model.json.volunteers;

/**
 * The volunteers (translators) of a title, filled by Gson.
 */
public class VolunteersModel
{
}
