/*
 * Serves table-of-contents data per reader and maps TOC items from one reader to another. Each
 * lookup fetches TocInformation from the reader view's document if there is a view, else from the
 * activity's document, and converts it through TableOfContentUtils, so every call builds new
 * objects. getSourceTocItems groups locations by reader id, turns each location into item ids
 * through its reader, and resolves those ids in that reader's TOC. getTargetTocItems then finds,
 * for each source item's id, the matching contents in the target reader's TOC. No state is kept
 * beyond the activity and view, so onReaderContextFinish has nothing to release.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.TocInformation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.util.ReaderNextgenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableOfContentsServiceImpl implements TableOfContentsService {

    protected ReaderActivity _container;
    protected ReaderView _engine;

    /**
     * The view is captured once. If it is null here, every lookup uses the activity's document.
     */
    TableOfContentsServiceImpl(ReaderActivity container) {
        _container = container;
        _engine = container.getReaderView();
    }


    @Override
    @NonNull
    public Map<String, TableOfContent> getAllToc() {
        Map<String, TocInformation> tocInfos;
        if (_engine != null) {
            tocInfos = _engine.getAveDocument().getTocInformations();
        } else {
            tocInfos = _container.getAveDocument().getTocInformations();
        }

        Map<String, TableOfContent> allToc = new HashMap<>();
        // A null map from the document gives an empty result, keyed like the document's map.
        if (tocInfos != null) {
            for (Map.Entry<String, TocInformation> entry : tocInfos.entrySet()) {
                allToc.put(entry.getKey(), TableOfContentUtils.fromToc(entry.getValue()));
            }
        }
        return allToc;
    }

    @Override
    @Nullable
    public TableOfContent getToc(String readerId) {
        // A null readerId falls back to the current reader. If there is none, null itself is
        // passed to the document lookup.
        if (readerId == null && _container.getCurrentReader() != null) {
            readerId = _container.getCurrentReader().getId();
        }

        TocInformation tocInfos;
        if (_engine != null) {
            tocInfos = _engine.getAveDocument().getTocInformations(readerId);
        } else {
            tocInfos = _container.getAveDocument().getTocInformations(readerId);
        }

        if (tocInfos != null) {
            return TableOfContentUtils.fromToc(tocInfos);
        }
        return null;
    }

    @NonNull
    @Override
    public List<TableOfContentItem> getTocItems() {
        // Uses the current reader and gives an empty list rather than null.
        TableOfContent toc = getToc(null);
        if (toc != null) {
            return toc.getRootItems();
        }
        return new ArrayList<>();
    }

    @Nullable
    @Override
    public List<String> getItemsFromLocation(Location location) {
        Reader reader = _container.getCurrentReader();
        if (location != null && reader != null) {
            // Null when the location or the current reader is null. Otherwise the SDK location is
            // converted and the current reader resolves the item ids.
            return reader.getItemIds(LocationUtils.toReaderLocation(location));
        }
        return null;
    }


    @Override
    public Map<Location, List<TableOfContentItem>> getSourceTocItems(List<Location> sourceLocations) {
        Map<Location, List<TableOfContentItem>> sourcesTocItems = new HashMap<>();
        // The current reader's id, or null when there is none, goes to the grouping helper along
        // with the locations.
        String sourceReaderId = _container.getCurrentReader() != null ? _container.getCurrentReader().getId() : null;
        Map<String, List<ReaderLocation>> sourceMap = LocationUtils.mapLocationsByReaderId(sourceLocations, sourceReaderId);
        for (Map.Entry<String, List<ReaderLocation>> sourceEntry : sourceMap.entrySet()) {
            // Groups whose id matches no reader are skipped.
            Reader reader = ReaderNextgenUtil.getReader(_container.getReaders(), sourceEntry.getKey());
            if (reader == null) {
                continue;
            }
            TocInformation sourceTOCInfo;
            if (_engine != null) {
                sourceTOCInfo = _engine.getAveDocument().getTocInformations(reader.getId());
            } else {
                sourceTOCInfo = _container.getAveDocument().getTocInformations(reader.getId());
            }
            // Groups with a null location list, or whose reader has no TOC, are skipped, so their
            // locations are absent from the result.
            if (sourceEntry.getValue() == null || sourceTOCInfo == null) {
                continue;
            }
            for (ReaderLocation readerLocation : sourceEntry.getValue()) {

                // Every remaining location gets an entry, holding an empty list when the reader
                // finds no ids or none match TOC content. If two locations convert to equal keys,
                // the later one replaces the earlier.
                List<String> ids = reader.getItemIds(readerLocation);
                List<TableOfContentItem> sourceItems = new ArrayList<>();
                if (ids != null) {
                    TocContent tocContent;
                    for (String id : ids) {
                        // Ids not found in the TOC are dropped silently.
                        tocContent = sourceTOCInfo.getTocContent().getChildFromId(id);
                        if (null != tocContent) {
                            sourceItems.add(TableOfContentUtils.fromTocContent(tocContent));
                        }
                    }
                }
                sourcesTocItems.put(LocationUtils.fromReaderLocation(readerLocation), sourceItems);
            }
        }
        return sourcesTocItems;
    }

    @Override
    public Map<Location, List<TableOfContentItem>> getTargetTocItems(List<Location> sourceLocations, String targetReaderId) {
        // The target items of all source items for a location are flattened into one list. For
        // example, location L with source items A and B, where A maps to X and Y and B maps to Z,
        // ends with X, Y and Z in HashMap order, not necessarily A's first.
        Map<Location, List<TableOfContentItem>> sourcesTocItems = getSourceTocItems(sourceLocations);

        Map<Location, List<TableOfContentItem>> targetTocItems = new HashMap<>();

        for (Map.Entry<Location, List<TableOfContentItem>> entry : sourcesTocItems.entrySet()) {
            Map<TableOfContentItem, List<TableOfContentItem>> locationSourceToTargetMap = getTargetTocItemsFromSourceTocItems(entry.getValue(), targetReaderId);
            List<TableOfContentItem> targetList = new ArrayList<>();
            for (List<TableOfContentItem> entrys : locationSourceToTargetMap.values()) {
                targetList.addAll(entrys);
            }
            targetTocItems.put(entry.getKey(), targetList);
        }

        return targetTocItems;
    }

    @Override
    public Map<TableOfContentItem, List<TableOfContentItem>> getTargetTocItemsFromSourceTocItems(List<TableOfContentItem> sourceTocItems, String readerId) {
        Map<TableOfContentItem, List<TableOfContentItem>> sourceToTargetMap = new HashMap<>();
        // The reader serves only as an existence check: a missing reader, source list or target
        // TOC gives an empty map.
        Reader reader = ReaderNextgenUtil.getReader(_container.getReaders(), readerId);
        TocInformation targetTOCInfo;
        if (_engine != null) {
            targetTOCInfo = _engine.getAveDocument().getTocInformations(readerId);
        } else {
            targetTOCInfo = _container.getAveDocument().getTocInformations(readerId);
        }
        if (reader == null || sourceTocItems == null || targetTOCInfo == null) {
            return sourceToTargetMap;
        }
        for (TableOfContentItem sourceItem : sourceTocItems) {
            List<TableOfContentItem> targetTocItems = new ArrayList<>();
            List<TocContent> content = new ArrayList<>();
            // The list is filled with the target contents the model matches to the source item's
            // id. Each source item gets an entry, possibly empty, and each match is converted with
            // its own subtree.
            targetTOCInfo.getTocContent().getChildrenFromId(sourceItem.getId(), content);
            for (TocContent tocContent : content) {
                targetTocItems.add(TableOfContentUtils.fromTocContent(tocContent));
            }
            sourceToTargetMap.put(sourceItem, targetTocItems);
        }
        return sourceToTargetMap;
    }

    @Override
    public void onReaderContextFinish() {

    }


    public static class TableOfContentNextgen implements TableOfContent {

        private String _readerId;

        private List<TableOfContentNextgenItem> _tableOfContentNextgenItems;

        @Override
        public String getReaderId() {
            return _readerId;
        }

        public void setReaderId(String readerId) {
            _readerId = readerId;
        }

        @Override
        public List<TableOfContentItem> getRootItems() {
            List<TableOfContentItem> rootItems = new ArrayList<>();
            if (_tableOfContentNextgenItems != null) {
                for (TableOfContentItem tableOfContentNextgenItem : _tableOfContentNextgenItems) {
                    rootItems.add(tableOfContentNextgenItem);
                }
            }

            return rootItems;
        }

        public List<TableOfContentNextgenItem> getTableOfContentNextgenItems() {
            return _tableOfContentNextgenItems;
        }

        public void setTableOfContentNextgenItems(List<TableOfContentNextgenItem> tableOfContentNextgenItems) {
            _tableOfContentNextgenItems = tableOfContentNextgenItems;
        }
    }

    public static class TableOfContentNextgenItem implements TableOfContentItem {

        private String _id;
        private String _title;
        private Location _defaultLocation;
        private List<Location> _locations;
        /**
         * Starts empty so fromTocContent can addAll children without a setter call.
         */
        private List<TableOfContentNextgenItem> _children = new ArrayList<>();
        private String _author;
        /**
         * Backs both getThumbnail and getPreview.
         */
        private File _preview;
        private String _subTitle;


        @Override
        public String getId() {
            return _id;
        }


        public void setId(String id) {
            _id = id;
        }

        @Override
        public String getTitle() {
            return _title;
        }

        public void setTitle(String title) {
            _title = title;
        }

        @Override
        public Location getDefaultLocation() {
            return _defaultLocation;
        }

        public void setDefaultLocation(Location defaultLocation) {
            _defaultLocation = defaultLocation;
        }

        @Override
        public List<Location> getLocations() {
            return _locations;
        }

        public void setLocations(List<Location> locations) {
            _locations = locations;
        }

        @Override
        public Map<String, Location> getTargets() {
            // Always throws, for every item.
            throw new UnsupportedOperationException("Sorry, can't get the targets, yet.");
        }

        @Override
        public File getThumbnail() {
            return _preview;
        }

        @Override
        @Nullable
        public List<TableOfContentItem> getChildren() {
            // Builds a new list on every call; it is non-null while _children is non-null.
            List<TableOfContentItem> children = new ArrayList<>();
            for (TableOfContentNextgenItem tableOfContentNextgenItem : getChildrenItems()) {
                children.add(tableOfContentNextgenItem);
            }

            return children;
        }

        @Override
        public String getAuthor() {
            return _author;
        }

        public void setAuthor(String author) {
            _author = author;
        }

        public List<TableOfContentNextgenItem> getChildrenItems() {
            return _children;
        }

        public void setChildrenItems(List<TableOfContentNextgenItem> children) {
            _children = children;
        }

        public File getPreview() {
            return _preview;
        }

        public void setPreview(File preview) {
            _preview = preview;
        }


        public String getSubTitle() {
            return _subTitle;
        }

        public void setSubTitle(String subTitle) {
            _subTitle = subTitle;
        }
    }

}
