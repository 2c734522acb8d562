/*
 * Converts the model's table-of-contents tree into the SDK's TableOfContentNextgen objects.
 * fromToc keeps the reader id and converts the children of the root node; the root node itself
 * becomes no item. fromTocContents filters one level, and fromTocContent copies a node's fields
 * and recurses into its children through fromTocContents. The whole tree is therefore rebuilt
 * depth first, with the same filter at every level.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.TocInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TableOfContentUtils {

    public static TableOfContentsServiceImpl.TableOfContentNextgen fromToc(TocInformation tocInformation){
        TableOfContentsServiceImpl.TableOfContentNextgen tableOfContentNextgen = new TableOfContentsServiceImpl.TableOfContentNextgen();
        tableOfContentNextgen.setReaderId(tocInformation.getReaderId());
        // Requires a non-null root TocContent with a non-null children list, because the list goes
        // straight into the loop.
        tableOfContentNextgen.setTableOfContentNextgenItems(fromTocContents(tocInformation.getTocContent().getChildren()));
        return tableOfContentNextgen;

    }

    public static TableOfContentsServiceImpl.TableOfContentNextgenItem fromTocContent(TocContent tocContent){
        TableOfContentsServiceImpl.TableOfContentNextgenItem tableOfContentNextgenItem = new TableOfContentsServiceImpl.TableOfContentNextgenItem();
        tableOfContentNextgenItem.setId(tocContent.getTocId());
        tableOfContentNextgenItem.setAuthor(tocContent.getAuthor());
        // The preview is set only when a path exists; otherwise the item's thumbnail stays null.
        if (tocContent.getPreview() != null) {
            tableOfContentNextgenItem.setPreview(new File(tocContent.getPreview()));
        }
        tableOfContentNextgenItem.setDefaultLocation(LocationUtils.fromReaderLocation(tocContent.getDefaultLocation()));
        tableOfContentNextgenItem.setLocations(LocationUtils.fromReaderLocations(tocContent.getLocations()));
        tableOfContentNextgenItem.setSubTitle(tocContent.getSubTitle());
        tableOfContentNextgenItem.setTitle(tocContent.getTitle());
        // When there are no children, the item keeps its preinitialised empty list.
        if (tocContent.getChildren() != null && !tocContent.getChildren().isEmpty()) {
            tableOfContentNextgenItem.getChildrenItems().addAll(fromTocContents(tocContent.getChildren()));
        }
        return tableOfContentNextgenItem;
    }

    public static List<TableOfContentsServiceImpl.TableOfContentNextgenItem> fromTocContents(List<TocContent> tocContents){
        List<TableOfContentsServiceImpl.TableOfContentNextgenItem> tableOfContentNextgenItems = new ArrayList<>();
        for (TocContent tocContent : tocContents) {
            // A node missing a location or a title is dropped together with its whole subtree. For
            // example, three children with one untitled give two items. The filter tests
            // getLocation, while the conversion reads getDefaultLocation and getLocations.
            if (tocContent.getLocation() != null && tocContent.getTitle() != null) {
                tableOfContentNextgenItems.add(fromTocContent(tocContent));
            }
        }
        return tableOfContentNextgenItems;
    }

}
