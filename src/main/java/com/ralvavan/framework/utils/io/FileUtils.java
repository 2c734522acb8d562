/*
 * Static helpers over java.io.File. They recurse through directories with listFiles and treat a
 * null listing (an unreadable directory or an I/O error) as empty instead of failing. Sizes use
 * 1024-based units. Only megabytesAvailable touches Android, through StatFs.
 */
package com.ralvavan.framework.utils.io;

import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * File system helpers.
 */
public final class FileUtils {

    private static final long ONE_KB = 1024;
    private static final long ONE_MB = ONE_KB * ONE_KB;
    /**
     * 1024³ bytes; all three units are binary.
     */
    private static final long ONE_GB = ONE_KB * ONE_MB;

    private FileUtils() {
    }

    /**
     * Deletes the file or the directory with everything below it.
     *
     * @return true when nothing is left at the path
     */
    public static boolean deleteDirectory(String path) {
        // A null path is reported as a failure.
        return path != null && deleteDirectory(new File(path));
    }

    public static boolean deleteDirectory(File file) {
        if (file == null) {
            return false;
        }
        // Children are deleted first, because delete fails on a directory that is not empty. Their
        // own results are ignored, since the final check reports whatever is left.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDirectory(child);
                }
            }
        }
        // A path that never existed also returns true.
        return file.delete() || !file.exists();
    }

    /**
     * Size of the file, or of all the files below the directory, in bytes.
     */
    public static long dirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += dirSize(child);
            }
        }
        return size;
    }

    /**
     * Space left for the application on the file system holding the path, in megabytes.
     */
    public static float megabytesAvailable(String path) {
        File file = new File(path);
        // StatFs needs a path that exists, so the nearest existing ancestor stands in; a folder
        // not yet created is measured on the volume of its parent.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        // Reached when no ancestor exists, as with a relative path whose parents are all missing.
        if (file == null) {
            return 0;
        }
        StatFs stat = new StatFs(file.getAbsolutePath());
        // Converts to megabytes as a fraction, so 1,572,864 bytes gives 1.5.
        return stat.getAvailableBytes() / (float) ONE_MB;
    }

    /**
     * "1 KB", "3 MB"...: the size in the largest unit it reaches, rounded down.
     */
    public static String byteCountToDisplaySize(long size) {
        // Integer division rounds down: 1,572,864 gives "1 MB" and 1023 gives "1023 bytes".
        // Negative sizes never pass these tests and always fall through to bytes.
        if (size / ONE_GB > 0) {
            return (size / ONE_GB) + " GB";
        } else if (size / ONE_MB > 0) {
            return (size / ONE_MB) + " MB";
        } else if (size / ONE_KB > 0) {
            return (size / ONE_KB) + " KB";
        }
        return size + " bytes";
    }

    /**
     * The files below the directory.
     *
     * @param fileFilter files kept; null keeps them all
     * @param dirFilter  directories walked into when recursive; null walks into all
     */
    public static List<File> listFiles(File directory, FileFilter fileFilter, FileFilter dirFilter, boolean recursive) {
        // The directory must not be null; a missing or unreadable directory gives an empty list.
        List<File> result = new ArrayList<File>();
        listFiles(directory, fileFilter, dirFilter, recursive, result);
        return result;
    }

    private static void listFiles(File directory, FileFilter fileFilter, FileFilter dirFilter, boolean recursive, List<File> result) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Directories themselves are never added; without recursion they are skipped entirely,
            // and dirFilter is never consulted.
            if (child.isDirectory()) {
                if (recursive && (dirFilter == null || dirFilter.accept(child))) {
                    listFiles(child, fileFilter, dirFilter, true, result);
                }
            } else if (fileFilter == null || fileFilter.accept(child)) {
                result.add(child);
            }
        }
    }

    /**
     * Lower case extension of the file name, with the dot; "" when it has none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "a.tar.GZ" gives ".gz", ".profile" gives ".profile" and
        // "name." gives ".". Locale.US keeps the lower-casing the same whatever the device locale.
        return dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.US);
    }

    public static void closeQuietly(Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }
}
