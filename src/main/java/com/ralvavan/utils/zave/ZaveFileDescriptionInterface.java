package com.ralvavan.utils.zave;

import com.ralvavan.utils.AQFileDescriptionInterface;

import java.util.Date;

/**
 * {@link com.ralvavan.utils.AQFileDescriptionInterface} extract for storage usage
 */
public interface ZaveFileDescriptionInterface extends AQFileDescriptionInterface, Comparable<ZaveFileDescriptionInterface>
{
    /**
     * Get the size of the zave
     *
     * @return the zave size
     */
    long getZaveCacheSize();

    /**
     * Set the size of the zave
     *
     * @param s size to set
     */
    void setZaveCacheSize(long s);

    /**
     * Get the zave download date
     *
     * @return the download date
     */
    Date getDownloadedDate();

    /**
     * Get the last read date
     *
     * @return the last read date
     */
    Date getLastReadDate();

    /**
     * Set the last read date
     *
     * @param date the last read date to set
     */
    void setLastReadDate(Date date);

    /**
     * Get if the zave is completely downloaded
     *
     * @return true if the zave is completely downloaded, false otherwise
     */
    boolean isCompletelyDownloaded();

    /**
     * Set if the zave is completely downloaded
     *
     * @param isCompletelyDownload the flag to set
     */
    void setCompletelyDownload(boolean isCompletelyDownload);

    /**
     * Lets callers map each standard description to their own comparable type when building
     * description lists.
     */
    public interface ZaveDescTransformerInterface<CustomDesc extends Comparable>
    {
        /**
         * Called once for each child directory that passes the zave file check, with a fresh
         * description of that directory.
         */
        CustomDesc transformZaveDataDescription(ZaveMemoryService.ZaveFileDescription description);
    }
}
