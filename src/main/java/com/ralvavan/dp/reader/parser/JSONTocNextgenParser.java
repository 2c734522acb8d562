/*
 * Reads a next-gen JSON table of contents into a JsonTocNextgen, either from a file path or from
 * an InputStream that is already open. Both overloads build a new Gson on each call and register a
 * custom deserializer for JsonTocNextgenNavigation, so navigation entries anywhere in the model go
 * through it. Both return null when opening or reading fails.
 */
package com.ralvavan.dp.reader.parser;

import android.util.Log;

import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgen;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenNavigation;
import com.ralvavan.dp.reader.parser.util.JsonTocNextgenNavigationDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parser of the JSON toc (next-gen).
 * 
 */
public abstract class JSONTocNextgenParser
{
    private static final String LOG_TAG = "JSONTocParser";

    public JSONTocNextgenParser()
    {
    }

    /**
     * Parse a JSON File describing a Toc.
     * 
     * @param tocNextgenFilePath : The path of the JSON file which describe a Toc
     * @return the TOC generated.
     */
    public static JsonTocNextgen parseFile(String tocNextgenFilePath)
    {

        // Stays null when the file cannot be opened or an IOException is raised, so callers must
        // handle a null result.
        JsonTocNextgen returnTocFile = null;
        try
        {
            BufferedReader r = new BufferedReader(new FileReader(tocNextgenFilePath));

            GsonBuilder gsonBuilder = new GsonBuilder();
            // The anonymous TypeToken subclass captures the JsonTocNextgenNavigation type, so Gson
            // sends every value of that type to the custom deserializer instead of mapping it by
            // reflection.
            gsonBuilder.registerTypeAdapter(new TypeToken<JsonTocNextgenNavigation>() {
            }.getType(), new JsonTocNextgenNavigationDeserializer());

            Gson gson = gsonBuilder.create();
            returnTocFile = gson.fromJson(r, JsonTocNextgen.class);
            r.close();
        }
        catch (FileNotFoundException e)
        {
            Log.w(LOG_TAG, "parseFile::File not found : " + tocNextgenFilePath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return returnTocFile;
    }

    /**
     * Parse an InputStream describing a JSON Toc.
     *
     * @param tocNextgenInputStream : The InputStream describing a JSON Toc.
     * @return the generated Toc.
     */
    public static JsonTocNextgen parseFile(InputStream tocNextgenInputStream) {
        JsonTocNextgen returnTocFile = null;
        try {
            // InputStreamReader without a charset decodes with the platform default. Closing r
            // after a successful parse also closes the caller's stream.
            BufferedReader r = new BufferedReader(new InputStreamReader(tocNextgenInputStream));

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(new TypeToken<JsonTocNextgenNavigation>() {
            }.getType(), new JsonTocNextgenNavigationDeserializer());

            Gson gson = gsonBuilder.create();
            returnTocFile = gson.fromJson(r, JsonTocNextgen.class);
            r.close();
        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "parseFile::File not found : " + tocNextgenInputStream.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnTocFile;
    }
}
