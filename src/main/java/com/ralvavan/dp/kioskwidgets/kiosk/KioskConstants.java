package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import java.io.File;

/**
 * Lazily built storage paths held in static fields, shared by the whole process once set.
 */
public class KioskConstants {

    public static String PATH_DIR;

    public static String COVERS_DIR;

    public static String LEGACY_PATH_DIR;

    /**
     * Init the root application's folder path in the sdcard
     */
    public static void initPathDir(Context context) {
        if (context.getExternalFilesDir(null) != null) {
            PATH_DIR = context.getExternalFilesDir(null).getAbsolutePath() + File.separator
                    + "issues" + File.separator;
            // The path ends with a separator, so the builders below produce a doubled separator,
            // such as "issues//name".
            new File(PATH_DIR).mkdirs();
        } else {
            PATH_DIR = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    /**
     * Build the folder path of an issue in the root application's folder path
     *
     * @param context            a {@link Context}
     * @param filenameIssueFiles the folder name of the issue
     * @return the file path
     */
    public static String getIssuesFolderPath(Context context, String filenameIssueFiles) {
        if (PATH_DIR == null) {
            initPathDir(context);
        }

        return PATH_DIR + File.separator + filenameIssueFiles;
    }

    /**
     * Get the folder path of the root application's folder path
     *
     * @param context a {@link Context}
     * @return the folder path
     */
    public static String getIssuesFolderPath(Context context) {
        if (PATH_DIR == null) {
            initPathDir(context);
        }
        return PATH_DIR;
    }

    /**
     * At first, check the application's cache folder of the device
     * otherwise falls back to the sdcard path
     */
    public static void initCoversDir(Context context) {
        // Same fallback as initPathDir, so covers and issues then share one path.
        if (context.getExternalCacheDir() != null) {
            COVERS_DIR = context.getExternalCacheDir().getAbsolutePath() + File.separator
                    + "covers" + File.separator;
            new File(COVERS_DIR).mkdirs();
        } else {
            COVERS_DIR = "mnt" + File.separator +"sdcard" + File.separator;
        }
    }

    /**
     * Build the file path of a cover
     * @param pathFilename the path of the cover file
     * @return the file path
     */
    public static String buildCoverFilePath(Context context, String pathFilename) {
        if (COVERS_DIR == null) {
            initCoversDir(context);
        }
        return COVERS_DIR + File.separator + pathFilename;
    }

    /**
     * Init the application's cache folder path in the sdcard
     */
    public static void initLegacyPathDir(Context context) {
        if (context.getExternalCacheDir() != null) {
            LEGACY_PATH_DIR = context.getExternalCacheDir().getAbsolutePath() + File.separator;
            if (PATH_DIR == null) {
                KioskConstants.initPathDir(context);
            }
            // PATH_DIR may be the fallback path here; mkdirs then works on that relative path.
            new File(PATH_DIR).mkdirs();
        } else {
            LEGACY_PATH_DIR = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    /**
     * Build the file path of an issue in the legacy folder
     *
     * @param filenameIssue the folder name of the issue
     * @return the file path
     */
    public static String buildLegacyIssueFilePath(Context context, String filenameIssue) {
        if (LEGACY_PATH_DIR == null) {
            initLegacyPathDir(context);
        }
        return LEGACY_PATH_DIR + File.separator + filenameIssue;
    }

}
