package com.ralvavan.dp.reader.model.json.locales;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Parser for reading local paneling language file
 * 
 * {@link LocalesModelIssue}
 * 
 */
public class JSONLocalesParserIssue
{
    private static final String LOG_TAG = "JSONLocalesParser";

    /**
     * Try to parse a local file containing the paneling language and return it as a LocalesModelIssue
     * 
     * @param localFilePath the localFilePath to access the file in order to parse it
     * @return {@link LocalesModelIssue}
     */
    public static LocalesModelIssue parseFile(String localFilePath)
    {
        LocalesModelIssue locales;
        try
        {
            // The reader is closed only on the success path; if Gson throws while parsing, the
            // file handle stays open until collected.
            BufferedReader reader = new BufferedReader(new FileReader(localFilePath));
            // Gson maps JSON keys onto the snake_case field names directly, so renaming a field
            // silently drops its value. Malformed JSON throws an unchecked Gson exception that the
            // catches below do not handle.
            locales = new Gson().fromJson(reader, LocalesModelIssue.class);
            reader.close();
        }
        catch (FileNotFoundException e)
        {
            // A missing file is expected and only logged as a warning; callers must treat null as
            // "no locales".
            locales = null;
            Log.w(LOG_TAG, "parseFile::File not found : " + localFilePath);
        }
        catch (IOException e)
        {
            locales = null;
            e.printStackTrace();
        }

        return locales;
    }

    /**
     * Try to parse a String containing the paneling language data and return it as a LocalesModelIssue
     * 
     * @param stringToParse the String to parse
     * @return {@link LocalesModelIssue}
     */
    public static LocalesModelIssue parseString(String stringToParse)
    {
        if (stringToParse != null)
        {
            // An empty string gives null from Gson, the same as passing null.
            return new Gson().fromJson(stringToParse, LocalesModelIssue.class);
        }
        return null;
    }
}
