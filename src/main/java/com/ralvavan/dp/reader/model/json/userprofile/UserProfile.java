package com.ralvavan.dp.reader.model.json.userprofile;

/**
 * The profile of a user of the comics player, filled by Gson.
 */
public class UserProfile
{
}
