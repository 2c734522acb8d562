/*
 * Configuration for comic reading that holds file paths for locales, paneling and translation
 * data, a translation language id, font files, and a mask flag and color. Both constructors pass
 * their values through the same init methods, which keep a file path only if the file exists and
 * set it to null otherwise, and which load each existing font into the Typeface cache.
 * writeToParcel writes four strings and then the font path map, in the order the Parcel
 * constructor reads them back, and reading reruns the init chain.
 */
package com.ralvavan.dp.reader.model.fanga;

import android.graphics.Typeface;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ComicsSettings implements Parcelable{

    private static final String LOG_TAG = "FangaSettings";

    /**
     * The mask settings are not written to the parcel, so an unparceled copy starts from these
     * defaults.
     */
    public boolean MASK_ENABLED = true;
    public int MASK_COLOR = 0;

    public String PANELING_FILE_PATH = null;
    public String LOCALES_FILE_PATH = null;
    public String TRANSLATION_FILE_PATH = null;
    public String TRANSLATION_LANGUAGE_ID = null;
    /**
     * Maps each font name to its file path; stays null when the constructor gets a null or empty
     * font map, and FONT_FILES then stays null too.
     */
    public Map<String, String> FONT_FILES_PATH = null;

    // Fonts cache.
    public Map<String, Typeface> FONT_FILES = null;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * would shift every value.
     */
    public ComicsSettings(@NonNull Parcel in) {
        this.LOCALES_FILE_PATH = in.readString();
        this.PANELING_FILE_PATH = in.readString();
        this.TRANSLATION_FILE_PATH = in.readString();
        this.TRANSLATION_LANGUAGE_ID = in.readString();
        Map<String, String> fontFilesPath = new HashMap<>();
        // Entries go into a fresh map that initFonts adopts as FONT_FILES_PATH if it is non-empty.
        in.readMap(fontFilesPath, String.class.getClassLoader());

        // The values just read go back through the init methods, so a path whose file does not
        // exist on this device becomes null.
        initLocalesFile(this.LOCALES_FILE_PATH);
        initPanelingFile(this.PANELING_FILE_PATH);
        initTranslationFile(this.TRANSLATION_FILE_PATH);
        initCurrentLanguage(this.TRANSLATION_LANGUAGE_ID);
        initFonts(fontFilesPath);
    }

    public ComicsSettings(@NonNull String locales_file_path, @NonNull String paneling_file_path, @Nullable String translation_file_path, @NonNull String translation_language_id, @NonNull Map<String, String> font_files_path)
    {
        initLocalesFile(locales_file_path);
        initPanelingFile(paneling_file_path);
        initTranslationFile(translation_file_path);
        initCurrentLanguage(translation_language_id);
        initFonts(font_files_path);
    }

    public static final Parcelable.Creator<ComicsSettings> CREATOR = new Parcelable.Creator<ComicsSettings>() {
        @Override
        public ComicsSettings createFromParcel(Parcel parcel) {
            return new ComicsSettings(parcel);
        }

        @Override
        public ComicsSettings[] newArray(int i) {
            return new ComicsSettings[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.LOCALES_FILE_PATH);
        parcel.writeString(this.PANELING_FILE_PATH);
        parcel.writeString(this.TRANSLATION_FILE_PATH);
        parcel.writeString(this.TRANSLATION_LANGUAGE_ID);
        // Written last, matching the readMap call that ends the Parcel constructor.
        parcel.writeMap(this.FONT_FILES_PATH);
    }

    private void initPanelingFile(@NonNull String paneling_file_full_path) {
        this.PANELING_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/paneling.json";

        this.PANELING_FILE_PATH = paneling_file_full_path;
        // A null path stays null; a non-null one is kept only if the file exists, e.g. a path to a
        // missing file ends as null.
        if (this.PANELING_FILE_PATH != null) {
            Log.i(LOG_TAG, "Checking file " + this.PANELING_FILE_PATH + " as paneling file...");
            File paneling = new File(this.PANELING_FILE_PATH);
            if (!paneling.exists()) {
                Log.i(LOG_TAG, "File " + this.PANELING_FILE_PATH + " not found as paneling file, setting null value.");
                this.PANELING_FILE_PATH = null;
            } else {
                Log.i(LOG_TAG, "File " + this.PANELING_FILE_PATH + " found as paneling file (" + paneling + ").");
            }
        }
    }

    private void initLocalesFile(@NonNull String locales_file_full_path) {
        this.LOCALES_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/locales.json";

        this.LOCALES_FILE_PATH = locales_file_full_path;
        if (this.LOCALES_FILE_PATH != null) {
            Log.i(LOG_TAG, "Checking file " + this.LOCALES_FILE_PATH + " as available locales file...");
            File locales = new File(this.LOCALES_FILE_PATH);
            if (!locales.exists()) {
                Log.i(LOG_TAG, "File " + this.LOCALES_FILE_PATH + " not found as available locales file, setting null value.");
                this.LOCALES_FILE_PATH = null;
            } else {
                Log.i(LOG_TAG, "File " + this.LOCALES_FILE_PATH + " found as available locales file (" + locales + ").");
            }
        }
    }

    private void initTranslationFile(@Nullable String translation_file_full_path) {
        this.TRANSLATION_FILE_PATH = translation_file_full_path;
        if (this.TRANSLATION_FILE_PATH != null) {
            Log.i(LOG_TAG, "Checking file " + this.TRANSLATION_FILE_PATH + " as translation file...");
            File translation = new File(this.TRANSLATION_FILE_PATH);
            if (!translation.exists()) {
                Log.i(LOG_TAG, "File " + this.TRANSLATION_FILE_PATH + " not found as translation file, setting null value.");
                this.TRANSLATION_FILE_PATH = null;
            } else {
                Log.i(LOG_TAG, "File " + this.TRANSLATION_FILE_PATH + " found as translation file (" + translation + ").");
            }
        }
    }

    private void initCurrentLanguage(String language_id) {
        this.TRANSLATION_LANGUAGE_ID = language_id;
    }

    private void initFonts(@NonNull Map<String, String> font_files)
    {
        // A null or empty map leaves both font fields null, so callers must check them before any
        // lookup.
        if (font_files != null && !font_files.isEmpty())
        {
            this.FONT_FILES_PATH = font_files;

            // The cache is rebuilt on each call and filled only by checkFont, so it holds entries
            // only for fonts whose files exist; e.g. two names with one missing file give a
            // one-entry cache.
            this.FONT_FILES = new HashMap<>();

            for (String name : this.FONT_FILES_PATH.keySet())
            {
                // Check all paths to font files.
                checkFont(name, this.FONT_FILES_PATH.get(name));
            }
        }
    }

    /**
     * Logs the result of the existence check and, when the file exists, loads it with
     * Typeface.createFromFile under the given name; a missing file adds nothing.
     */
    private void checkFont(String name, String file_path)
    {
        Log.i(LOG_TAG, "Checking file " + file_path + " as font file...");
        File font = new File(file_path);
        if (!font.exists())
        {
            Log.i(LOG_TAG, "File " + file_path + " not found as font file, setting null value.");
        }
        else
        {
            Log.i(LOG_TAG, "File " + file_path + " found as font file (" + font + ").");
            this.FONT_FILES.put(name, Typeface.createFromFile(file_path));
        }
    }
}
