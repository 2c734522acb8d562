package com.ralvavan.dp.reader.model.json.locales;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Parser for a local title locales file, returning a LocalesModelTitle or null when it cannot be
 * read.
 */
public class JSONLocalesParserTitle
{
    private static final String LOG_TAG = "JSONLocalesParserTitle";

    /**
     * Try to parse a local file and return it as a LocalesModelTitle
     * 
     * @param localFilePath the localFilePath to access the file in order to parse it
     * @return {@link LocalesModelTitle}
     */
    public static LocalesModelTitle parseFile(String localFilePath)
    {
        LocalesModelTitle locales;
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(localFilePath));
            // Malformed JSON raises an unchecked Gson exception not caught here, and the reader is
            // then left open.
            locales = new Gson().fromJson(reader, LocalesModelTitle.class);
            reader.close();
        }
        catch (FileNotFoundException e)
        {
            // Callers get null for a missing file and must check for it.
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
     * Try to parse a String containing the title language data and return it as a LocalesModelTitle
     * 
     * @param stringToParse the String to parse
     * @return {@link LocalesModelTitle}
     */
    public static LocalesModelTitle parseString(String stringToParse)
    {
        if (stringToParse != null)
        {
            // Empty input yields null, as does a null argument.
            return new Gson().fromJson(stringToParse, LocalesModelTitle.class);
        }
        return null;
    }
}
