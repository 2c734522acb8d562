package com.ralvavan.dp.reader.model.json.userprofile;

/**
 * One activity of a user of the comics player, filled by Gson.
 */
public class UserActivity
{
}
