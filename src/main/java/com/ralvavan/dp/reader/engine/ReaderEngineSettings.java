/*
 * Holds reader-wide static settings. A static initializer runs once when the class loads and
 * probes fixed files under the external storage FangaAssets folder: a locales file, a paneling
 * file, a translation file and two fonts. For each file, the path is kept when the file exists and
 * is set to null otherwise. Fonts that are found are also recorded by name in FONT_FILES_PATH.
 */
package com.ralvavan.dp.reader.engine;

import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.ralvavan.dp.reader.model.fanga.ComicsSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class ReaderEngineSettings
{
    private static final String LOG_TAG = "ReaderEngineSettings";
    public static boolean MASK_ENABLED = true;
    /**
     * An alpha of 225 out of 255 makes the default mask a nearly opaque white.
     */
    public static int MASK_COLOR = Color.argb(225, 255, 255, 255);

    /**
     * After class loading, a null here means the probed file was absent.
     */
    public static String PANELING_FILE_PATH = null;
    public static String LOCALES_FILE_PATH = null;
    public static String TRANSLATION_FILE_PATH = null;
    public static String FONT_FILE_PATH = null;
    public static Map<String, String> FONT_FILES_PATH = null;
    public static ComicsSettings COMICS_SETTINGS = null;

    static
    {
        // LOCALES
        LOCALES_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/locales.json";
        Log.i(LOG_TAG, "Checking file " + LOCALES_FILE_PATH + " as available locales file...");
        File localesFile = new File(LOCALES_FILE_PATH);
        if (!localesFile.exists())
        {
            Log.i(LOG_TAG, "File " + LOCALES_FILE_PATH + " not found as available locales file, setting null value.");
            // Null is the only signal of absence; callers must check it before opening the path.
            LOCALES_FILE_PATH = null;
        }
        else
        {
            Log.i(LOG_TAG, "File " + LOCALES_FILE_PATH + " found as available locales file (" + localesFile + ").");
        }

        // PANELING
        PANELING_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/paneling.json";
        Log.i(LOG_TAG, "Checking file " + PANELING_FILE_PATH + " as paneling file...");
        File panelingFile = new File(PANELING_FILE_PATH);
        if (!panelingFile.exists())
        {
            Log.i(LOG_TAG, "File " + PANELING_FILE_PATH + " not found as paneling file, setting null value.");
            PANELING_FILE_PATH = null;
        }
        else
        {
            Log.i(LOG_TAG, "File " + PANELING_FILE_PATH + " found as paneling file (" + panelingFile + ").");
        }

        // TRANSLATION
        TRANSLATION_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/fr.json";
        Log.i(LOG_TAG, "Checking file " + TRANSLATION_FILE_PATH + " as translation file...");
        File translationFile = new File(TRANSLATION_FILE_PATH);
        if (!translationFile.exists())
        {
            Log.i(LOG_TAG, "File " + TRANSLATION_FILE_PATH + " not found as translation file, setting null value.");
            TRANSLATION_FILE_PATH = null;
        }
        else
        {
            Log.i(LOG_TAG, "File " + TRANSLATION_FILE_PATH + " found as translation file (" + translationFile + ").");
        }

        // FONT
        FONT_FILES_PATH = new HashMap<String, String>();

        FONT_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/fonts/comicneue.ttf";
        Log.i(LOG_TAG, "Checking file " + FONT_FILE_PATH + " as font file...");
        File comicneueFontFile = new File(FONT_FILE_PATH);
        if (!comicneueFontFile.exists())
        {
            Log.i(LOG_TAG, "File " + FONT_FILE_PATH + " not found as font file, setting null value.");
            FONT_FILE_PATH = null;
        }
        else
        {
            Log.i(LOG_TAG, "File " + FONT_FILE_PATH + " found as font file (" + comicneueFontFile + ").");
            // The key is the bare font name, used as a short lookup name for the file path.
            FONT_FILES_PATH.put("comicneue", FONT_FILE_PATH);
        }

        // FONT_FILE_PATH is reused for this probe, so it ends holding the helsinki path or null.
        // For example, if comicneue exists and helsinki is missing, FONT_FILE_PATH is null while
        // the map still holds comicneue.
        FONT_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/fonts/helsinki.ttf";
        Log.i(LOG_TAG, "Checking file " + FONT_FILE_PATH + " as font file...");
        File helsinkiFontFile = new File(FONT_FILE_PATH);
        if (!helsinkiFontFile.exists())
        {
            Log.i(LOG_TAG, "File " + FONT_FILE_PATH + " not found as font file, setting null value.");
            FONT_FILE_PATH = null;
        }
        else
        {
            Log.i(LOG_TAG, "File " + FONT_FILE_PATH + " found as font file (" + helsinkiFontFile + ").");
            FONT_FILES_PATH.put("helsinki", FONT_FILE_PATH);
        }

    }
}
