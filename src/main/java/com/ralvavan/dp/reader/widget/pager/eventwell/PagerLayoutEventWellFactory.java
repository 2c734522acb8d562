/*
 * Maps a navigation mode to the event well that handles a pager's touches. NONE gets a well that
 * ignores gestures. SWIPE, TAB, TAB_OVERLAY, SCROLL and any other value, including null, get a
 * scroll well.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public class PagerLayoutEventWellFactory {

    /**
     * Each call builds a new well. Choosing NONE also changes the pager, because that well's
     * constructor turns off its default touch handling.
     */
    public static PagerLayoutEventWell getPagerlayoutEventWell(
            PagerLayout pagerLayout, AVEDocument.NavigationModeType mode) {
        PagerLayoutEventWell pagerLayoutEventWell;

        if (mode == AVEDocument.NavigationModeType.NONE) {
            pagerLayoutEventWell = new PagerLayoutNoEventWell(pagerLayout);
        } else if (mode == AVEDocument.NavigationModeType.SWIPE) {
            pagerLayoutEventWell = new PagerLayoutScrollEventWell(pagerLayout);

        } else if (mode == AVEDocument.NavigationModeType.TAB) {
            pagerLayoutEventWell = new PagerLayoutScrollEventWell(pagerLayout);

        } else if (mode == AVEDocument.NavigationModeType.TAB_OVERLAY) {
            pagerLayoutEventWell = new PagerLayoutScrollEventWell(pagerLayout);

        } else if (mode == AVEDocument.NavigationModeType.SCROLL) {
            pagerLayoutEventWell = new PagerLayoutScrollEventWell(pagerLayout);

        } else {
            // Reached for null as well, since each comparison is by reference.
            Log.d("PagerLayoutEventWellFactory", "Unknow NavigationModeType, using 'scroll' as the default mode.");
            pagerLayoutEventWell = new PagerLayoutScrollEventWell(pagerLayout);
        }

        return pagerLayoutEventWell;
    }
}
