package com.ralvavan.dp.reader.model.json.volunteers;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * <p>
 * JSONVolunteersParser parses volunteers JSON from a file or from a string.
 * </p>
 */
public class JSONVolunteersParser
{

    /**
     * LOG_TAG TAG
     */
    private static final String LOG_TAG = "JSONUserProfileParser";

    /**
     * parse volunteers file
     *
     * @param jsonFilePath the volunteers file full path
     * @return VolunteersModel model
     */
    public static VolunteersModel parseFile(String jsonFilePath)
    {
        // The result is null when the file is missing, when reading fails, or when the content is
        // empty.
        VolunteersModel volunteersModelModel = null;
        try {

                // read json file
                final BufferedReader reader = new BufferedReader(new FileReader(jsonFilePath));

                // parse JSON file into our model
                final Gson gson = new Gson();
                volunteersModelModel = gson.fromJson(reader, VolunteersModel.class);
                // Not closed if parsing throws.
                reader.close();

        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "parseFile::File not found: " + jsonFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return volunteersModelModel;
    }

    /**
     * parse volunteers data
     *
     * @param jsonData the volunteers data
     * @return VolunteersModel model
     */
    public static VolunteersModel parseString(String jsonData)
    {
        VolunteersModel volunteersModelModel = null;

        // A null input returns null without invoking Gson.
        if (jsonData != null) {
            // parse JSON data into our model
            final Gson gson = new Gson();
            volunteersModelModel = gson.fromJson(jsonData, VolunteersModel.class);
        }

        return volunteersModelModel;
    }
}
