package com.ralvavan.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * Service to generate File memory Data
 *
 */
public class AQFileMemoryService {

    private static final String LOG_TAG = "AQFileMemoryService";

    /**
     * Get recursive file size
     *
     * @param file Null corresponds to 0
     * @return Returns memory file in long
     */
    public static long getFileSize(@Nullable File file) {
        // A null or missing file reports 0 rather than throwing.
        long size = 0;

        if (file != null && file.exists()) {
            // Recurses into directories, so a large tree can take a while to sum.
            size = FileUtils.sizeOf(file);
        }
        return size;
    }

    /**
     * Format bytes in Human readable MB, GB, TB...
     *
     * @param bytes Size to format
     * @param si    sizes must be a multiple of 1000 (if si is true)
     * @return formatted string
     */
    @NonNull
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // The exponent picks the unit. For 1536 bytes in binary mode, log(1536)/log(1024) is about
        // 1.06, so exp is 1, giving "1.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // Index exp - 1 because plain bytes were handled above; SI prefixes have no "i" suffix.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Delete passed File
     *
     * @param file File to delete
     * @return true if delete is OK, false on error
     */
    public static boolean deleteFile(File file) {
        try {
            // Directories are removed recursively; a plain file is removed on its own.
            if (file.isDirectory()) {
                FileUtils.deleteDirectory(file);
            } else if (file.exists()) {
                FileUtils.forceDelete(file);
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error ;)", e);
        }
        return false;
    }

    /**
     * Represent the estimation of a file.
     */
    public static class AQFileDescription implements AQFileDescriptionInterface {

        public File _file;
        public String _fileName;
        public long _fileSize;
        public Date _modificationDate;

        /**
         * Copies name, file and date but not the size, so the copy recomputes its size on first
         * read.
         */
        public AQFileDescription(AQFileDescription fileDescription) {
            _file = fileDescription.getFile();
            _fileName = fileDescription.getFileName();
            _modificationDate = fileDescription.getModificationDate();
        }

        public AQFileDescription(File file) {
            _file = file;
        }

        @Override
        public File getFile() {
            return _file;
        }

        @Override
        public void setFile(File file) {
            _file = file;
        }

        @Override
        public String getFileName() {
            if (TextUtils.isEmpty(_fileName)) {
                // Name is filled lazily from the file; throws if both the name and the file are
                // null.
                _fileName = _file.getName();
            }
            return _fileName;
        }

        @Override
        public void setFileName(String fileName) {
            _fileName = fileName;
        }

        @Override
        public long getFileSize() {
            // Zero doubles as "not computed", so a genuinely empty file is measured again on every
            // call.
            if (_fileSize == 0) {
                _fileSize = AQFileMemoryService.getFileSize(_file);
            }
            return _fileSize;
        }

        @Override
        public void setFileSize(long fileSize) {
            _fileSize = fileSize;
        }

        @Override
        public Date getModificationDate() {
            if (_modificationDate == null) {
                // Cached after the first read; later changes to the file on disk are not seen.
                _modificationDate = new Date(_file.lastModified());
            }
            return _modificationDate;
        }

        @Override
        public void setModificationDate(Date date) {
            _modificationDate = date;
        }

        @Override
        public boolean deleteFile() {
            return AQFileMemoryService.deleteFile(_file);
        }
    }
}
