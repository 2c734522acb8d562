/*
 * Wraps the activity list; getList returns the stored list itself, not a copy.
 */
package com.ralvavan.dp.reader.model.json.userprofile;

import java.util.List;

/**
 * The activities of a user, under the JSON key "list".
 */
public class UserActivityList
{
    private List<UserActivity> list;

    public List<UserActivity> getList()
    {
        return list;
    }
}
