package com.ralvavan.dp.reader.model.json.userprofile;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a user profile from a file or a string and returns null on missing or empty input.
 */
public class JSONUserProfileParser
{
    /**
     * LOG_TAG TAG
     */
    private static final String LOG_TAG = "JSONUserProfileParser";

    /**
     * parse user profile file
     *
     * @param jsonFilePath the user profile file full path
     * @return UserProfile model
     */
    public static UserProfile parseFile(String jsonFilePath)
    {
        UserProfile userProfile = null;
        // Unlike the translation parser, there is no null check on the path, so a null path throws
        // NullPointerException instead of returning null.
        try {

                // read json file
                final BufferedReader reader = new BufferedReader(new FileReader(jsonFilePath));

                // parse JSON file into our model
                final Gson gson = new Gson();
                userProfile = gson.fromJson(reader, UserProfile.class);
                // The reader is closed only when fromJson succeeds.
                reader.close();

        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "parseFile::File not found: " + jsonFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return userProfile;
    }

    /**
     * parse user profile data
     *
     * @param jsonData the user profile data
     * @return UserProfile model
     */
    public static UserProfile parseString(String jsonData)
    {
        UserProfile userProfile = null;

        // A null string returns null. Empty JSON also returns null from Gson.
        if (jsonData != null) {
            // parse JSON data into our model
            final Gson gson = new Gson();
            userProfile = gson.fromJson(jsonData, UserProfile.class);
        }

        return userProfile;
    }
}
