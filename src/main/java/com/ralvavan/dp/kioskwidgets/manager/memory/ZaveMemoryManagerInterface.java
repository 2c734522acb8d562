package com.ralvavan.dp.kioskwidgets.manager.memory;

import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;

import java.io.File;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Class which manage the memory and access of the downloaded Zaves (=source packages).
 */
public interface ZaveMemoryManagerInterface {

    /**
     * @param issue
     * @return the size on the disk of all the sources of the issue
     */
    long getIssueSize(@Nullable Issue issue);

    /**
     * For a given Issue and Source, return the description of its downloaded file
     *
     * @param issue
     * @param source
     * @return the description of the downloaded file
     */
    IssueFileDescriptionInterface getIssueAndSourceDescription(@Nullable Issue issue, @Nullable Source source);

    long getIssueAndSourceSize(@Nullable Issue issue, @Nullable Source source);

    List<IssueFileDescriptionInterface> getIssueFileDescriptionList();

    /**
     * Null when no zave is present.
     */
    @Nullable
    IssueFileDescriptionInterface getLargestSource();

    /**
     * Id of the issue whose zaves add up to the most bytes, or null.
     */
    String getLargestIssue();

    List<IssueFileDescriptionInterface> getZaveLargerThan(long size);

    List<IssueFileDescriptionInterface> getZaveOlderThan(Date date);

    /**
     * First entry by natural order, or null when none are stored.
     */
    IssueFileDescriptionInterface getBestSourceToDelete();

    IssueFileDescriptionInterface getBestSourceToDelete(Comparator<? super IssueFileDescriptionInterface> comparator);

    /**
     * Sum of sizes of the zave files directly in the cache directory.
     */
    long getDownloadedZaveSize();

    List<File> getZaveList(@Nullable File cacheDirectory);

    void deleteZave(@Nullable String zavePath);

    /**
     * Check if a file is a zavefolder
     */
    boolean isZavefolder(String fileName);
}
