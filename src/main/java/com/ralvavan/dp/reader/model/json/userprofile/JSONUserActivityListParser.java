package com.ralvavan.dp.reader.model.json.userprofile;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 *      JSONUserActivityParser parses the file contains the user activty data
 */
public class JSONUserActivityListParser
{
    private static final String LOG_TAG = "JSONUserActivityParser";

    /**
     * Parse user activity json file
     *
     * @param jsonFilePath json file full path
     * @return List<UserActivity> list of activities
     */
    @NonNull
    public static List<UserActivity> parseFile(String jsonFilePath)
    {
        // The file path is not null-checked here. A null path makes the FileReader constructor
        // throw NullPointerException, which neither catch block handles.
        UserActivityList userActivityList = null;
        try {

            // read json file
            final BufferedReader reader = new BufferedReader(new FileReader(jsonFilePath));

            // parse JSON file into our model
            final Gson gson = new Gson();
            userActivityList = gson.fromJson(reader, UserActivityList.class);
            // The reader is closed only after a successful parse.
            reader.close();

        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "parseFile::File not found: " + jsonFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This never returns null: missing files and empty input give a fresh empty list. A parsed
        // object can still return whatever getList holds.
        return userActivityList != null ? userActivityList.getList() : new ArrayList<UserActivity>();
    }

    /**
     * Parse user activity json data
     *
     * @param jsonContent json data content
     * @return List<UserActivity> list of activities
     */
    @NonNull
    public static List<UserActivity> parseString(String jsonContent)
    {
        UserActivityList userActivityList = null;

        // A null string yields an empty list instead of null, matching the NonNull contract.
        if (jsonContent != null) {
            // parse JSON data into our model
            final Gson gson = new Gson();
            userActivityList = gson.fromJson(jsonContent, UserActivityList.class);
        }

        return userActivityList != null ? userActivityList.getList() : new ArrayList<UserActivity>();
    }
}
