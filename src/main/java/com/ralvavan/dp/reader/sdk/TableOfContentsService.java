/*
 * Declares how callers look up table-of-contents items for each reader of the open document. Whole
 * tables can be fetched by reader id, items found from a location, and source locations or items
 * mapped onto another reader's items. The service is ended, like every service, through
 * onReaderContextFinish.
 */
package com.ralvavan.dp.reader.sdk;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The tables of contents of the readers of the open document.
 */
public interface TableOfContentsService extends Service {

    /**
     * One reader's table: the id of its reader and its top-level items.
     */
    interface TableOfContent {

        String getReaderId();

        List<TableOfContentItem> getRootItems();
    }

    /**
     * An entry of a table. Entries nest through getChildren, so each table is a tree under its
     * root items.
     */
    interface TableOfContentItem {

        String getId();

        String getTitle();

        Location getDefaultLocation();

        List<Location> getLocations();

        Map<String, Location> getTargets();

        File getThumbnail();

        List<TableOfContentItem> getChildren();

        String getAuthor();
    }

    /**
     * Every table, keyed by a String, next to getToc, which takes one reader id.
     */
    Map<String, TableOfContent> getAllToc();

    TableOfContent getToc(String readerId);

    List<TableOfContentItem> getTocItems();

    List<String> getItemsFromLocation(Location location);

    Map<Location, List<TableOfContentItem>> getSourceTocItems(List<Location> sourceLocations);

    /**
     * Same key type as getSourceTocItems, with the reader whose items are wanted named by
     * targetReaderId.
     */
    Map<Location, List<TableOfContentItem>> getTargetTocItems(List<Location> sourceLocations, String targetReaderId);

    /**
     * Keyed by each given source item, with its matches among the items of the named reader.
     */
    Map<TableOfContentItem, List<TableOfContentItem>> getTargetTocItemsFromSourceTocItems(List<TableOfContentItem> sourceTocItems, String readerId);
}
