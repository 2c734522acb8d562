package com.ralvavan.dp.reader.model.json.paneling;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class allows the parsing of the paneling file to a data model.
 */
public abstract class JSONPanelingParser
{
    private final static String LOG_TAG = "JSONPanelingParser";

    /**
     * Reads a paneling file into a PanelingModel, returning null if the file is missing or
     * unreadable. Malformed JSON throws an unchecked Gson exception and leaves the reader
     * unclosed.
     */
    public static PanelingModel parseFile(String localFilePath)
    {
        PanelingModel result;
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(localFilePath));
            result = new Gson().fromJson(reader, PanelingModel.class);
            reader.close();
        }
        catch (FileNotFoundException e)
        {
            // A missing file is logged as a warning and reported to the caller as null.
            result = null;
            Log.w(LOG_TAG, "parseFile::File not found : " + localFilePath);
        }
        catch (IOException e)
        {
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Try to parse a String containing the paneling data and return it as a PanelingModel
     * 
     * @param stringToParse the String to parse
     * @return {@link PanelingModel}
     */
    public static PanelingModel parseString(String stringToParse)
    {
        if (stringToParse != null)
        {
            // Empty input yields null, the same as a null argument.
            return new Gson().fromJson(stringToParse, PanelingModel.class);
        }
        return null;
    }

}
