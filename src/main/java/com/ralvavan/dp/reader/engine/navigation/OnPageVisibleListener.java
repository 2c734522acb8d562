/*
 * Reports the pages on screen as a list of page positions, together with the document they belong
 * to.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.List;

/**
 * Told which pages are on screen.
 */
public interface OnPageVisibleListener {

    public void onPageVisible(List<PagePositionLocation> pages, AVEDocument document);

    /**
     * Gathers the spread events of the page containers into one list of visible pages.
     */
    public interface Consolidator {
        /**
         * Gets the sending container and its spread index, one event per container.
         */
        public void onPagePositionLocationSpreadEvent(LayoutContainer sender, int spreadIndex);
    }
}
