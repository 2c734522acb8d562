package com.ralvavan.dp.reader.model.json.translation;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * <p>
 *     JSONTranslationParser parses the file holding the translations of the current comic 
 * </p>
 */
public class JSONTranslationParser {

    /**
     *  CONSTANTS 
     */
    private static final String LOG_TAG = "JSONTranslationParser";

    /**
     * parse translation file
     *
     * @param translationFilePath the translation file full path
     * @return TranslationModel model of the JSON content, or null
     */
    public static TranslationModel parseFile(String translationFilePath)
    {
        TranslationModel translationModel = null;

        if(translationFilePath != null) {
            try {
                // The reader is closed only when parsing returns normally, so it stays open if an
                // exception is thrown first.
                final BufferedReader reader = new BufferedReader(new FileReader(translationFilePath));

                // parse JSON into our model
                final Gson gson = new GsonBuilder().
                        registerTypeAdapter(TranslationSpread.class, new JSONTranslationSpreadDeserializer()).
                        create();
                // Gson returns null for empty input, so null can come back even when the file
                // exists.
                translationModel = gson.fromJson(reader, TranslationModel.class);

                reader.close();

            } catch (FileNotFoundException e) {
                // A missing file is logged and null is returned, so callers must handle null.
                Log.w(LOG_TAG, "parseFile::File not found : " + translationFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return translationModel;
    }

    /**
     * parse translation data
     *
     * @param fileContent the translation JSON content
     * @return TranslationModel model of the JSON content, or null
     */
    public static TranslationModel parseString(String fileContent)
    {
        TranslationModel translationModel = null;

        // This Gson has no spread adapter registered, so spreads get default reflective mapping
        // here, unlike in parseFile.
        if (fileContent != null) {
            final Gson gson = new Gson();
            translationModel = gson.fromJson(fileContent, TranslationModel.class);
        }

        return translationModel;
    }
}
