/*
 * Locates, measures and selects downloaded zave folders under a cache directory. Instance methods
 * work on the directory given at construction, while the static helpers take a path. Listing goes
 * through ZaveMemoryService and wraps each entry in IssueFileDescription. Its getFileSize reads
 * the shared size map, measures the folder on a miss and then starts a RecursiveFileObserver on
 * it; a later write, create, delete or move evicts the entry and stops that observer, so the next
 * read measures again. Each selection method (largest source, largest issue, larger or older than,
 * best to delete) works on a fresh listing per call.
 */
package com.ralvavan.dp.kioskwidgets.manager.memory;

import android.os.FileObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.utils.zave.ZaveFileDescriptionInterface;
import com.ralvavan.utils.zave.ZaveMemoryService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sizes and observers are static, so the size cache is shared by every manager instance and keyed
 * by zave id (one entry per issue and source).
 */
public class ZaveMemoryManager implements ZaveMemoryManagerInterface {

    /**
     * An entry lives until its folder's observer reports a change. A stored zero is never taken as
     * a hit by the readers below, so it gets measured again.
     */
    private static Map<String, Long> _mapZaveSize = new HashMap<String, Long>();

    /**
     * Holds the observer paired with each size entry, so issueSizeDirty can stop it when the entry
     * is evicted.
     */
    private static Map<String, RecursiveFileObserver> _mapZaveFileObserver = new HashMap<>();

    /**
     * Directory whose direct children are the zave folders; every instance method lists or
     * resolves entries under it.
     */
    protected File _cachePath;

    public ZaveMemoryManager(String cachePath) {
        this(new File(cachePath));
    }

    public ZaveMemoryManager(File cachePath) {
        _cachePath = cachePath;
    }

    /**
     * Looks up the map under issue.getId(). On a miss or a cached zero, it sums the measured size
     * of every source without storing the sum. For example, two sources of 100 and 250 bytes give
     * 350, and a null issue gives 0.
     */
    public static long getIssueSize(String cachePath, @Nullable Issue issue) {
        long issueSize = 0;

        if (issue != null) {
            // try to retrieve issue size from the current map
            Long currentIssueSize = _mapZaveSize.get(issue.getId());
            if (currentIssueSize != null) {
                issueSize = currentIssueSize;
            }
            // in other case, use a ZaveDescription to compute the actual size
            if (issueSize == 0) {
                // getSources must not return null, or the loop throws.
                Collection<Source> sources = issue.getSources();
                for (Source source : sources) {
                    issueSize += getIssueAndSourceSize(cachePath, issue, source);
                }
            }
        }
        return issueSize;
    }

    public static long getIssueAndSourceSize(String cachePath, @Nullable Issue issue, @Nullable Source source) {
        return getIssueAndSourceSize(new File(cachePath), issue, source);
    }

    /**
     * Builds a fresh description for the issue and source zave id and returns its size directly;
     * the size map is neither read nor filled here.
     */
    public static long getIssueAndSourceSize(File cacheDir, @Nullable Issue issue, @Nullable Source source) {
        return ZaveMemoryService.buildZaveDescription(cacheDir, getZaveId(issue, source)).getFileSize();
    }

    @NonNull
    public static String getZaveId(@Nullable Issue issue, @Nullable Source source) {
        // Null when either argument is null; otherwise IssueKioskUtils derives the id from the
        // issue and the source id.
        return (issue != null && source != null)
                ? IssueKioskUtils.getZaveId(issue, source.getId())
                : null;
    }

    public static List<IssueFileDescriptionInterface> getIssueFileDescriptionList(String cachePath) {
        return getIssueFileDescriptionList(new File(cachePath));
    }

    public static List<IssueFileDescriptionInterface> getIssueFileDescriptionList(File cacheDir) {
        // The transformer wraps each description in IssueFileDescription, so callers get the issue
        // and source ids and the map-backed getFileSize.
        return ZaveMemoryService.buildZaveDescriptionList(cacheDir, new ZaveFileDescriptionInterface.ZaveDescTransformerInterface<IssueFileDescriptionInterface>() {
            @Override
            public IssueFileDescription transformZaveDataDescription(ZaveMemoryService.ZaveFileDescription zaveDataDescription) {
                return new IssueFileDescription(zaveDataDescription);
            }
        });
    }

    /**
     * Registers the observer for this key, then stores the size and the observer under the same
     * key.
     */
    private static void issueSizeComputed(final String issueId, long size, String path) {
        // any change in the zave folder invalidates the cached size
        RecursiveFileObserver recursiveFileObserver = new RecursiveFileObserver(path, FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF, new RecursiveFileObserver.EventListener() {
            @Override
            public void onEvent(int i, File file) {
                issueSizeDirty(issueId);
            }
        });
        // The walk registers one observer per directory present now. A subdirectory created later
        // is not watched itself, though its creation fires CREATE on the parent and evicts the
        // entry anyway.
        recursiveFileObserver.startWatching();

        _mapZaveSize.put(issueId, size);
        _mapZaveFileObserver.put(issueId, recursiveFileObserver);
    }

    /**
     * Runs from the observer callback. It drops the size, then stops and forgets the observer, so
     * the next getFileSize measures again and registers a new one.
     */
    private static void issueSizeDirty(final String issueId) {
        _mapZaveSize.remove(issueId);
        RecursiveFileObserver recursiveFileObserver = _mapZaveFileObserver.remove(issueId);
        if (recursiveFileObserver != null) {
            recursiveFileObserver.stopWatching();
        }
    }

    @Override
    public IssueFileDescriptionInterface getIssueAndSourceDescription(@Nullable Issue issue, @Nullable Source source) {
        // A null issue or source yields a null zave id, which is handed to buildZaveDescription as
        // it is.
        ZaveMemoryService.ZaveFileDescription zaveDataDescription = ZaveMemoryService.buildZaveDescription(_cachePath, getZaveId(issue, source));
        return new IssueFileDescription(zaveDataDescription);
    }


    @Override
    public long getIssueAndSourceSize(@Nullable Issue issue, @Nullable Source source) {
        // Delegates to the static File overload, so this size is always measured, never read from
        // the map.
        return getIssueAndSourceSize(_cachePath, issue, source);
    }


    @Override
    public long getIssueSize(@Nullable Issue issue) {
        // Unlike the static getIssueSize, this version never reads the map: it always sums fresh
        // per-source sizes, and a null issue gives 0.
        long issueSize = 0;

        if (issue != null) {
            Collection<Source> sources = issue.getSources();

            for (Source source : sources) {
                issueSize += getIssueAndSourceSize(_cachePath, issue, source);
            }
        }
        return issueSize;
    }

    @Override
    public List<IssueFileDescriptionInterface> getIssueFileDescriptionList() {
        return getIssueFileDescriptionList(_cachePath);
    }

    @Override
    @Nullable
    public IssueFileDescriptionInterface getLargestSource() {
        List<IssueFileDescriptionInterface> issueFileDescriptions = getIssueFileDescriptionList();

        // A null or empty listing gives null. Otherwise the sort below calls getFileSize on every
        // entry, which may fill the map and start one observer per zave.
        if (issueFileDescriptions == null || issueFileDescriptions.isEmpty()) return null;

        Collections.sort(issueFileDescriptions, new Comparator<IssueFileDescriptionInterface>() {
            @Override
            public int compare(IssueFileDescriptionInterface lhs, IssueFileDescriptionInterface rhs) {
                // The comparator uses explicit comparisons rather than subtracting the longs and
                // casting to int, which could truncate large differences and flip the sign.
                long lhsSize = lhs.getFileSize();
                long rhsSize = rhs.getFileSize();

                if (lhsSize < rhsSize) {
                    return -1;
                } else if (lhsSize > rhsSize) {
                    return 1;
                }
                return 0;
            }
        });
        // sorted by ascending size, the largest is the last one
        return issueFileDescriptions.get(issueFileDescriptions.size() - 1);
    }


    @Override
    public String getLargestIssue() {
        List<IssueFileDescriptionInterface> issueFileDescriptions = getIssueFileDescriptionList();
        // Stays null for an empty listing or when every size is 0, because the comparison below is
        // strict.
        String issueId = null;
        /*
        Get issue cumulative size
         */
        Map<String, Long> mapIssueSize = new HashMap<>();
        long maxSize = 0;
        long tmpSize = 0;
        for (IssueFileDescriptionInterface descriptionInterface : issueFileDescriptions) {
            tmpSize = descriptionInterface.getFileSize();

            // The running total per issue is kept in the map. For example, with issue A at 10
            // bytes, issue B at 15 and A again at 8: after the first entry A leads with 10, B then
            // leads with 15, and A ends at 18, so A is returned.
            if (mapIssueSize.containsKey(descriptionInterface.getIssueId())) {
                tmpSize += mapIssueSize.get(descriptionInterface.getIssueId());
            }

            // Because the test is strict, on a tie the issue that first reached the maximum is
            // kept.
            if (tmpSize > maxSize) {
                issueId = descriptionInterface.getIssueId();
                maxSize = tmpSize;
            }

            mapIssueSize.put(descriptionInterface.getIssueId(), tmpSize);
        }

        return issueId;
    }


    @Override
    public List<IssueFileDescriptionInterface> getZaveLargerThan(long size) {
        List<IssueFileDescriptionInterface> issueFileDescriptions = getIssueFileDescriptionList();

        List<IssueFileDescriptionInterface> outputList = new ArrayList<>();

        for (IssueFileDescriptionInterface descriptionInterface : issueFileDescriptions) {
            // Strictly greater, so a zave of exactly the given size is left out.
            if (descriptionInterface.getFileSize() > size) {
                outputList.add(descriptionInterface);
            }
        }

        return outputList;
    }


    @Override
    public List<IssueFileDescriptionInterface> getZaveOlderThan(Date date) {
        List<IssueFileDescriptionInterface> issueFileDescriptions = getIssueFileDescriptionList();

        List<IssueFileDescriptionInterface> outputList = new ArrayList<>();

        for (IssueFileDescriptionInterface descriptionInterface : issueFileDescriptions) {
            // Compares epoch milliseconds strictly, so a zave downloaded exactly at the given date
            // is left out; getDownloadedDate must not be null.
            if (descriptionInterface.getDownloadedDate().getTime() < date.getTime()) {
                outputList.add(descriptionInterface);
            }
        }

        return outputList;
    }


    @Override
    public IssueFileDescriptionInterface getBestSourceToDelete() {
        List<IssueFileDescriptionInterface> issueFileDescriptions = getIssueFileDescriptionList();

        if (issueFileDescriptions.isEmpty()) {
            return null;
        }

        // Sorts by the descriptions' own compareTo and returns the first entry, so which zave is
        // chosen depends entirely on that ordering.
        Collections.sort(issueFileDescriptions);

        return issueFileDescriptions.get(0);
    }


    @Override
    public IssueFileDescriptionInterface getBestSourceToDelete(Comparator<? super IssueFileDescriptionInterface> comparator) {
        List<IssueFileDescriptionInterface> issueFileDescriptions = getIssueFileDescriptionList();

        if (issueFileDescriptions.isEmpty()) {
            return null;
        }

        // The comparator decides the order; the sort is stable, so among equal candidates the
        // first in listing order wins.
        Collections.sort(issueFileDescriptions, comparator);

        return issueFileDescriptions.get(0);
    }

    @Override
    public long getDownloadedZaveSize() {

        File cacheDir = _cachePath;
        long downloadedZaveSize = 0;

        // listFiles returns null when the path is not a listable directory, and this method then
        // reports 0.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return downloadedZaveSize;
        }

        for (File file : files) {
            // Only direct children recognised as zave files count. Each size goes through
            // IssueFileDescription.getFileSize, so this call may fill the map and start observers.
            if (ZaveMemoryService.isZaveFile(file)) {
                IssueFileDescriptionInterface issueFileDescription = new IssueFileDescription(file);

                downloadedZaveSize += issueFileDescription.getFileSize();
            }
        }

        return downloadedZaveSize;
    }

    /**
     * Lists the zave folders contained in the given directory.
     */
    @Override
    public List<File> getZaveList(@Nullable File cacheDirectory) {
        // Returns an empty list for a null or unlistable directory.
        List<File> filesList = new ArrayList<>(0);

        if (cacheDirectory == null) {
            return filesList;
        }

        File[] files = cacheDirectory.listFiles();
        if (files == null) {
            return filesList;
        }

        for (File file : files) {
            if (isZavefolder(file.getName())) {
                filesList.add(file);
            }
        }

        return filesList;
    }

    @Override
    public void deleteZave(@Nullable String zavePath) {
        if (zavePath == null) {
            return;
        }

        // Removes the whole folder tree. If an observer is registered on it, the resulting delete
        // events evict its cached size.
        FileUtils.deleteDirectory(zavePath);
    }

    @Override
    public boolean isZavefolder(String fileName) {
        String issueId = IssueKioskUtils.getIssueIdFromZaveId(fileName);
        String sourceId = IssueKioskUtils.getSourceIdFromZaveId(fileName);

        // A name counts as a zave folder only when both the issue id and the source id can be
        // parsed from it.
        return (issueId != null && sourceId != null);
    }

    /**
     * Library description plus lazily parsed ids and a size served from the shared map.
     */
    public static class IssueFileDescription extends ZaveMemoryService.ZaveFileDescription implements IssueFileDescriptionInterface {

        protected String _sourceId;
        protected String _issueId;


        /**
         * Creates a description from a zave file on disk
         *
         * @param file the File to parse
         */
        public IssueFileDescription(File file) {
            super(file);
        }

        public IssueFileDescription(ZaveMemoryService.ZaveFileDescription zaveDataDescription) {
            super(zaveDataDescription);
        }

        @Override
        public String getSourceId() {
            String sourceId = _sourceId;

            // Parsed from the file name on first use and memoized. A null or empty result is
            // parsed again on the next call.
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = IssueKioskUtils.getSourceIdFromZaveId(getFileName());
            }

            _sourceId = sourceId;

            return _sourceId;
        }

        @Override
        public String getIssueId() {
            String issueId = _issueId;

            // Same lazy parse and memoization as getSourceId, applied to the issue id part of the
            // file name.
            if (TextUtils.isEmpty(issueId)) {
                issueId = IssueKioskUtils.getIssueIdFromZaveId(getFileName());
            }

            _issueId = issueId;

            return _issueId;
        }

        /**
         * Reports the cached size for this zave file, keyed by its zave id, when a non-zero entry
         * exists.
         */
        @Override
        public long getFileSize() {
            long fileSize = 0;
            // try to retrieve issue size from the current map
            Long currentIssueSize = _mapZaveSize.get(getFileName());
            if (currentIssueSize != null) {
                fileSize = currentIssueSize;
            }
            // in other case, use a ZaveDescription to compute the actual size
            if (fileSize == 0) {
                // On a miss, the base class measures the folder, and the result is cached with an
                // observer attached.
                fileSize = super.getFileSize();

                // The file name is the key, the same string the lookup above uses, so later calls
                // hit the map until the observer evicts the entry.
                ZaveMemoryManager.issueSizeComputed(getFileName(), fileSize, getFile().getPath());
            }
            return fileSize;
        }
    }
}
