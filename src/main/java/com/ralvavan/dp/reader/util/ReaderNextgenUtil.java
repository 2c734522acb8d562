/*
 * Looks up readers in a list and follows the link maps between them. A reader is found by type, by
 * id or by its start flag. Its links are a map keyed by another reader's id, mapping each of its
 * own locations to matching locations in that reader. The target-link helpers resolve the target
 * reader by type, then read the start reader's map for that id. When the list, reader or map is
 * missing, they return null, an empty list or zero instead of failing.
 */
package com.ralvavan.dp.reader.util;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReaderNextgenUtil {

    /**
     * Returns the first reader whose non-null type matches `type`, or null for a null list or no
     * match.
     */
    public static Reader getReader(List<Reader> readers, Constants.ReaderType type) {

        if (readers != null) {
            for (int i = 0; i < readers.size(); i++) {

                Reader current = readers.get(i);
                if (current.getType() != null && Constants.ReaderType.isReaderType(current.getType(), type)) {
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * Compares with `equals` on the reader's id, so a reader with a null id never matches, even
     * when `id` is null.
     */
    public static Reader getReader(List<Reader> readers, String id) {

        if (readers != null) {
            for (int i = 0; i < readers.size(); i++) {

                Reader current = readers.get(i);
                if (current.getId() != null && current.getId().equals(id)) {
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * `currentReader` must not be null; the result is null when no reader of the linked type
     * exists, otherwise whatever `currentReader.getLinks` returns for that reader's id.
     */
    public static Map<ReaderLocation, List<ReaderLocation>> getLinks(List<Reader> readers, Reader currentReader, Constants.ReaderType linkedReaderType) {

        Reader reader = getReader(readers, linkedReaderType);
        if (reader != null) {
            return currentReader.getLinks(reader.getId());
        }

        return null;
    }

    /**
     * Prefers the first reader flagged as the start reader, then falls back to the first reader in
     * the list; null only for a null or empty list.
     */
    public static Reader getStartReader(List<Reader> readers) {

        Reader startReader = null;
        if (readers != null) {
            for (Reader current : readers) {
                if (current.isStartReader()) {
                    startReader = current;
                    break;
                }
            }
        }

        if (startReader == null && readers != null && readers.size() > 0) {
            startReader = readers.get(0);
        }

        return startReader;
    }

    /**
     * Returns only the first linked location; `getTargetLinks` gives all of them.
     */
    public static ReaderLocation getTargetLink(List<Reader> readers, Reader startReader, ReaderLocation startReaderLink, Constants.ReaderType targetReaderType) {

        ReaderLocation targetLink = null;

        Reader targetReader = getReader(readers, targetReaderType);
        if (targetReader != null && startReader != null) {
            Map<ReaderLocation, List<ReaderLocation>> links = startReader.getLinks(targetReader.getId());
            if (links != null) {
                List<ReaderLocation> readerLocations = links.get(startReaderLink);
                if (readerLocations != null && !readerLocations.isEmpty()) {
                    targetLink = readerLocations.get(0);
                }
            }
        }

        return targetLink;
    }

    /**
     * Never returns null: when the target reader, start reader, map or entry is missing, the
     * result is an empty list.
     */
    public static List<ReaderLocation> getTargetLinks(List<Reader> readers, Reader startReader, ReaderLocation startReaderLink, Constants.ReaderType targetReaderType) {

        List<ReaderLocation> targetLinks = new ArrayList<>();

        Reader targetReader = getReader(readers, targetReaderType);
        if (targetReader != null && startReader != null) {
            Map<ReaderLocation, List<ReaderLocation>> links = startReader.getLinks(targetReader.getId());
            if (links != null) {
                List<ReaderLocation> readerLocations = links.get(startReaderLink);
                if (readerLocations != null) {
                    targetLinks = readerLocations;
                }
            }
        }

        return targetLinks;
    }

    /**
     * Merges the linked locations of every start location into a `HashSet`, so a target shared by
     * several start locations appears once. The returned list's order is not the input order.
     */
    public static List<ReaderLocation> getTargetLinks(List<Reader> readers, Reader startReader, List<? extends ReaderLocation> startReaderLinks, Constants.ReaderType targetReaderType) {

        Set<ReaderLocation> targetLinksSet;

        Reader targetReader = getReader(readers, targetReaderType);
        if (targetReader != null && startReader != null) {
            Map<ReaderLocation, List<ReaderLocation>> links = startReader.getLinks(targetReader.getId());
            if (links != null) {
                targetLinksSet = new HashSet<>();
                for (ReaderLocation startLink : startReaderLinks) {
                    List<ReaderLocation> readerLocations = links.get(startLink);
                    if (readerLocations != null) {
                        targetLinksSet.addAll(readerLocations);
                    }
                }
            } else {
                targetLinksSet = new HashSet<>();
            }
        } else {
            targetLinksSet = new HashSet<>();
        }

        return new ArrayList<>(targetLinksSet);
    }

    /**
     * Counts through `getTargetLinks`, so missing readers or links count as zero.
     */
    public static int getTargetLinksCount(List<Reader> readers, Reader startReader, ReaderLocation startReaderLink, Constants.ReaderType targetReaderType) {

        List<ReaderLocation> targetLinks = getTargetLinks(readers, startReader, startReaderLink, targetReaderType);
        return targetLinks.size();
    }

    public static int getTargetLinksCount(List<Reader> readers, Reader startReader, List<? extends ReaderLocation> startReaderLinks, Constants.ReaderType targetReaderType) {

        List<ReaderLocation> targetLinks = getTargetLinks(readers, startReader, startReaderLinks, targetReaderType);
        return targetLinks.size();
    }

    /**
     * Reverse lookup: finds the location in `currentReader` that links to `linkedReaderLink`. Only
     * the link map under the first key returned by `currentReader.getLinks()`'s key iterator is
     * searched, and the first entry whose list contains the location is returned.
     */
    public static ReaderLocation getSourceLink(Reader currentReader, ReaderLocation linkedReaderLink) {

        if (currentReader != null) {

            Map<ReaderLocation, List<ReaderLocation>> locationListMap = currentReader.getLinks().get(currentReader.getLinks().keySet().iterator().next());

            if (locationListMap != null) {

                for (Map.Entry<ReaderLocation, List<ReaderLocation>> entry : locationListMap.entrySet()) {
                    if (entry.getValue().contains(linkedReaderLink)) {
                        return entry.getKey();
                    }
                }
            }
        }

        return null;
    }

    /**
     * True only when a reader of the reflow nextgen type is in the list.
     */
    public static boolean hasReflowNextGen(List<Reader> readers) {
        return readers != null && !readers.isEmpty() && getReader(readers, Constants.ReaderType.ReaderTypeReflowNextgen) != null;
    }

}
