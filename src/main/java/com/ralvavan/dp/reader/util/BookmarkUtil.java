/*
 * Builds bookmark titles and adds or removes bookmarks for the displayed pages. A title is the
 * first table-of-contents entry that covers the location, or a localized page-number string when
 * none does. `toogleBookmarks` deletes every bookmark found on a multi-page spread. When the
 * spread has none, or only one location is given, it hands the chosen location and a freshly
 * generated title to the annotations manager's toggle.
 */
package com.ralvavan.dp.reader.util;

import android.text.TextUtils;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.NavigatorService;
import com.ralvavan.dp.reader.sdk.TableOfContentsService;

import java.util.List;

public class BookmarkUtil {

    public static String generateTitleForCurrentBookmark(AVEReaderContext readerContext, ReaderView readerView) {
        NavigatorService navigatorService = ((NavigatorService) readerContext.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR));
        List<Location> currentLocations = navigatorService.getCurrentLocations();
        // In right-to-left mode the last visible location is the first one read, so it is used;
        // otherwise the first location is used.
        Location currentLocation = currentLocations.get(readerView.getAveDocument().isRightToLeftMode() ? currentLocations.size() - 1 : 0);
        return BookmarkUtil.generateTitleForBookmark(readerContext, readerView, currentLocation);
    }

    public static String generateTitleForBookmark(AVEReaderContext readerContext, ReaderView readerView, Location location) {
        TableOfContentsService tocService = (TableOfContentsService) readerContext.getReaderService(AVEReaderContext.SERVICE_TOC);
        List<TableOfContentsService.TableOfContentItem> tocItems = tocService.getTocItems();
        List<String> itemsFromLocation = tocService.getItemsFromLocation(location);
        String title = null;
        if (itemsFromLocation != null) {
            // The outer loop follows table-of-contents order, so the earliest TOC entry whose id
            // appears among the location's items wins. Both loops stop as soon as a non-empty
            // title is found.
            for (int i = 0; i < tocItems.size() && TextUtils.isEmpty(title); i++) {
                for (int y = 0; y < itemsFromLocation.size() && TextUtils.isEmpty(title); y++) {
                    TableOfContentsService.TableOfContentItem tocItem = tocItems.get(i);
                    if (tocItem.getId().equals(itemsFromLocation.get(y))) {
                        title = tocItem.getTitle();
                    }
                }
            }
        }
        // The fallback needs a `Location.PagePositionLocation`; any other location type fails the
        // cast. The page comes from the view's current layout container, and only the sub-page
        // comes from the location.
        if (TextUtils.isEmpty(title)) {
            int absolutePageIndex = SpreadHelper.getPageIndex(readerView.getCurrentLayoutContainer().getPage(), ((Location.PagePositionLocation) location).getSubPage());
            // The resource string is formatted with the absolute page index and the document's
            // total page count.
            title = String.format(readerContext.getResources().getString(R.string.afdpreader_page_of), absolutePageIndex, readerView.getAveDocument().getNbrTotalPages());
        }
        return title;
    }

    public static void toogleBookmarks(AnnotationsManager annotationsManager, List<ReaderLocation> readerLocations, AVEReaderContext readerContext, ReaderView readerView) {

        ReaderLocation lastLocation;
        // On a spread of several locations, any existing bookmark found on any of them means the
        // spread is bookmarked, so all of those bookmarks are removed instead of a new one being
        // added.
        if (readerLocations.size() > 1) {
            List<IAnnotation> currentBookmarks = annotationsManager.getBookmarks(readerLocations.toArray(new ReaderLocation[readerLocations.size()]));
            if (currentBookmarks.size() == 1) {
                annotationsManager.delete(currentBookmarks.get(0));
            } else if (currentBookmarks.size() > 1) {
                for (IAnnotation currentBookmark : currentBookmarks) {
                    annotationsManager.delete(currentBookmark);
                }
            } else {
                // Same right-to-left rule as for the title: the location read first on the spread
                // receives the bookmark.
                lastLocation = readerLocations.get(readerView.getAveDocument().isRightToLeftMode() ? readerLocations.size() - 1 : 0);
                if (lastLocation != null) {
                    // The title comes from the navigator's current locations, not from
                    // `lastLocation`, so it matches what is on screen.
                    annotationsManager.toggleBookmark(lastLocation, BookmarkUtil.generateTitleForCurrentBookmark(readerContext, readerView), AnnotationsUtils.createMetadata(readerView));
                }
            }
        } else {
            lastLocation = readerLocations.get(readerView.getAveDocument().isRightToLeftMode() ? readerLocations.size() - 1 : 0);
            if (lastLocation != null) {
                annotationsManager.toggleBookmark(lastLocation, BookmarkUtil.generateTitleForCurrentBookmark(readerContext, readerView), AnnotationsUtils.createMetadata(readerView));
            }
        }
    }
}
