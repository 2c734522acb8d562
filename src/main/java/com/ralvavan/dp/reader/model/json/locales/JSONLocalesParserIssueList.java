package com.ralvavan.dp.reader.model.json.locales;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Parser for reading a local issue list file
 * 
 * {@link LocalesModelIssueList}
 * 
 */
public class JSONLocalesParserIssueList
{
    /**
     * Android log tags were limited to 23 characters on older releases, which this name fits
     * under.
     */
    private static final String LOG_TAG = "JSONLcalParsrIssueList";

    /**
     * Try to parse a local file and return it as a LocalesModelIssueList
     * 
     * @param localFilePath the localFilePath to access the file in order to parse it
     * @return {@link LocalesModelIssueList}
     */
    public static LocalesModelIssueList parseFile(String localFilePath)
    {
        LocalesModelIssueList locales;
        try
        {
            // Closing happens only after a successful parse, so a parse exception leaves this
            // reader open.
            BufferedReader reader = new BufferedReader(new FileReader(localFilePath));
            // Field names must match the JSON keys exactly; malformed JSON throws an unchecked
            // exception that escapes this method.
            locales = new Gson().fromJson(reader, LocalesModelIssueList.class);
            reader.close();
        }
        catch (FileNotFoundException e)
        {
            // Null signals a missing file; other read failures also return null but only print a
            // stack trace.
            locales = null;
            Log.w(LOG_TAG, "parseFile::File not found: " + localFilePath);
        }
        catch (IOException e)
        {
            locales = null;
            e.printStackTrace();
        }

        return locales;
    }

    /**
     * Try to parse a String containing the issue list data and return it as a LocalesModelIssueList
     * 
     * @param stringToParse the String to parse
     * @return {@link LocalesModelIssueList}
     */
    public static LocalesModelIssueList parseString(String stringToParse)
    {
        if (stringToParse != null)
        {
            // Empty or whitespace-only input yields null rather than an empty list model.
            return new Gson().fromJson(stringToParse, LocalesModelIssueList.class);
        }
        return null;
    }
}
