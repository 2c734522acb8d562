package com.ralvavan.utils.zave;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.utils.AQFileMemoryService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Easy static way to fetch zave download information
 */
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE", justification = "File.listFiles() if the root dir does not exist")
public class ZaveMemoryService
{
    /**
     * Name of the download information file
     */
    public static final String LAST_DOWNLOAD_FILE_NAME = ".downloaded";

    /**
     * Name of the last read date information file
     */
    public static final String LAST_READ_FILE_NAME = ".read";

    /**
     * Standard zave information description
     */
    @SuppressFBWarnings("EQ_COMPARETO_USE_OBJECT_EQUALS")
    public static class ZaveFileDescription extends AQFileMemoryService.AQFileDescription implements ZaveFileDescriptionInterface
    {
        /**
         * Last read date
         */
        public Date _lastReadDate;

        /**
         * download flag
         */
        public Boolean _isCompletelyDownload = null;

        /**
         * zave size
         */
        public long _zaveCacheSize;

        /**
         * The given file is the zave directory; the marker files and the cache size are looked up
         * relative to it.
         */
        public ZaveFileDescription(File f)
        {
            super(f);
        }

        /**
         * The cache size is not copied, so the copy recomputes it lazily from disk on its first
         * read.
         */
        public ZaveFileDescription(ZaveFileDescription desc)
        {
            super(desc);
            _lastReadDate = desc.getLastReadDate();
            _isCompletelyDownload = desc.isCompletelyDownloaded();

        }

        /**
         * Sorts the most recent activity first. Activity is the later of the last read date and
         * the modification date. For example, if this one was read at 200 and the other at 100,
         * the result is 100 - 200 < 0, so this returns 1.
         */
        @Override
        public int compareTo(ZaveFileDescriptionInterface another)
        {
            long t1 = Math.max(another.getLastReadDate().getTime(), another.getModificationDate().getTime());
            long t2 = Math.max(getLastReadDate().getTime(), getModificationDate().getTime());

            long result = t1 - t2;

            if (result > 0)
            {
                return -1;
            }
            else if (result < 0)
            {
                return 1;
            }
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getZaveCacheSize()
        {
            // Zero means not yet computed, so a real size of 0 is read from disk again on every
            // call.
            if (_zaveCacheSize == 0)
            {
                // The size is taken from the zave directory itself.
                _zaveCacheSize = AQFileMemoryService.getFileSize(getFile());
            }

            return _zaveCacheSize;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setZaveCacheSize(long s)
        {
            _zaveCacheSize = s;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Date getDownloadedDate()
        {
            return getModificationDate();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Date getLastReadDate()
        {
            // Cached after the first read, so a later change to the marker file on disk is not
            // seen unless setLastReadDate is called.
            if (_lastReadDate == null)
            {
                _lastReadDate = ZaveMemoryService.getLastReadDate(getFile());
            }

            return _lastReadDate;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setLastReadDate(Date date)
        {
            _lastReadDate = date;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isCompletelyDownloaded()
        {
            // A null Boolean means not yet checked; the first check reads the marker file and the
            // result is cached.
            if (_isCompletelyDownload == null)
            {
                _isCompletelyDownload = ZaveMemoryService.isZaveFileCompletelyDownloaded(getFile());
            }

            return _isCompletelyDownload;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setCompletelyDownload(boolean isCompletelyDownload)
        {
            _isCompletelyDownload = isCompletelyDownload;
        }
    }

    /**
     * Check if a zave is completely downloaded
     *
     * @param zaveFile the zave file
     * @return true if the zave is completely downloaded, false otherwise
     */
    public static boolean isZaveFileCompletelyDownloaded(@NonNull File zaveFile)
    {
        // Looks for the ".downloaded" marker inside the zave directory, that is
        // parent/name/.downloaded.
        File lastDownload = buildFileFromZaveId(zaveFile.getParentFile(), zaveFile.getName() + File.separator + LAST_DOWNLOAD_FILE_NAME);

        return lastDownload.exists();
    }

    /**
     * Get a file in a parent folder
     *
     * @param parentDir  the parent folder
     * @param objectName the file name
     * @return the child file
     */
    @Nullable
    public static File buildFileFromZaveId(File parentDir, @Nullable String objectName)
    {
        // Returns null when the file has no parent directory; callers that call exists() straight
        // away then throw.
        if (parentDir != null)
        {
            return new File(parentDir + File.separator + objectName);
        }
        return null;
    }

    /**
     * Get the last read date of a file.
     * Return the epoch date if no last read file found
     *
     * @param zaveFile the zave file
     * @return the date
     */
    @NonNull
    public static Date getLastReadDate(@NonNull File zaveFile)
    {
        File lastRead = buildFileFromZaveId(zaveFile.getParentFile(), zaveFile.getName() + File.separator + LAST_READ_FILE_NAME);

        // The modification time of the ".read" marker is used as the read date; epoch 0 means the
        // zave was never read.
        return lastRead.exists() ? new Date(lastRead.lastModified()) : new Date(0);

    }

    /**
     * Check if a file is a zave file
     *
     * @param zaveFile to verify
     * @return true if it is a zave file, false otherwise
     */
    public static boolean isZaveFile(File zaveFile)
    {
        boolean result = false;

        // A directory counts as a zave if it has the download marker, has a read marker, or has a
        // description file.
        if (zaveFile.isDirectory())
        {
            if (isZaveCompletelyDownloaded(zaveFile))
            {
                result = true;
            }
            else if (getLastReadDate(zaveFile).getTime() != 0)
            {
                result = true;
            }
            else if (isValid(zaveFile))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Check if a zave is completely downloaded
     *
     * @param zaveFile the zave file
     * @return true if the download information file exists, false otherwise
     */
    public static boolean isZaveCompletelyDownloaded(@NonNull File zaveFile)
    {
        File lastDownload = buildFileFromZaveId(zaveFile.getParentFile(), zaveFile.getName() + File.separator + LAST_DOWNLOAD_FILE_NAME);

        return lastDownload.exists();
    }

    /**
     * Build a zave description
     *
     * @param parentDir  the parent folder
     * @param objectName the object name
     * @return the zave description
     */
    public static ZaveFileDescription buildZaveDescription(File parentDir, @Nullable String objectName)
    {
        return new ZaveFileDescription(buildFileFromZaveId(parentDir, objectName));
    }

    /**
     * Build a zaves description list
     *
     * @param parentDir the parent folder
     * @return the zaves description
     */
    public static List<ZaveFileDescription> buildZaveDescriptionList(File parentDir)
    {
        List<ZaveFileDescription> list = new ArrayList<ZaveFileDescription>();

        // listFiles() returns null if parentDir does not exist or is not a directory, and the loop
        // then throws.
        for (File child : parentDir.listFiles())
        {
            if (isZaveFile(child))
            {
                list.add(new ZaveFileDescription(child));
            }
        }
        return list;
    }

    /**
     * Build a custom zaves description list based on the ZaveFileDescription
     *
     * @param dir the folder where the zaves are
     * @param zdti the transformer
     * @return the descriptions
     */
    public static <CustomDesc extends Comparable> List<CustomDesc> buildZaveDescriptionList(File dir, ZaveFileDescriptionInterface.ZaveDescTransformerInterface<CustomDesc> zdti)
    {
        List<CustomDesc> list = new ArrayList<CustomDesc>();

        for (File child : dir.listFiles())
        {
            if (isZaveFile(child))
            {
                CustomDesc tmpDesc = zdti.transformZaveDataDescription(new ZaveFileDescription(child));
                list.add(tmpDesc);
            }
        }
        return list;
    }

    /**
     * Check if the folder contains a description file
     *
     * @param dirPath the folder to verify
     * @return true if it contains a description file, false otherwise
     */
    public static boolean isValid(File dirPath)
    {
        String path = dirPath.getPath();
        return new File(dirPath.getPath(), "documentInfo.proj").exists()
                || new File(path, "documentInfo.xml").exists()
                || new File(path, "comicInfo.proj").exists() || new File(path, "comicInfo.xml").exists();
    }
}
