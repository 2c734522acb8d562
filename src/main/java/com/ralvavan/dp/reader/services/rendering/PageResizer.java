/*
 * Works out the on-screen pixel size of one page of a spread, with the spread scaled so that each
 * of its pages gets one display width. It also builds a preview key from that size. The
 * constructor fixes the spread's screen width. getSizeToFitPageToScreen computes and caches the
 * page size, and getHighResPreviewId reuses it.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.content.Context;
import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.utils.DeviceUtils;

public class PageResizer {
    private Spread _spread;
    private int _pageIndex;
    /**
     * Static, so the width read by the first instance is reused by every later one.
     */
    private static Integer _displayWidth = null;
    private int _nbPages;
    private int _spreadScreenWidth;
    private Point _computeSize = null;

    public PageResizer(Context context, Spread spread, int pageIndex) {
        super();
        _spread = spread;
        _pageIndex = pageIndex;

        if (_displayWidth == null) {
            Point displaySize = DeviceUtils.getDisplaySize(context);
            // Taking the shorter side gives the same width in portrait and landscape, for example
            // 1080 on a 1080x1920 display.
            _displayWidth = Math.min(displaySize.x, displaySize.y);
        }
        _nbPages = _spread.getPages().size();
        // A spread with no pages counts as one page, so the spread's screen width is at least one
        // display width.
        if (_nbPages == 0) {
            _nbPages = 1;
        }
        _spreadScreenWidth = _displayWidth * _nbPages;
    }

    /**
     * Compute the size of the current page if you want to fit the screen width.
     *
     * @return the page size in pixels
     */
    public Point getSizeToFitPageToScreen() {

        if (_computeSize == null) {
            Constants.Size spreadSize = _spread.getSize();
            // With no pages the spread's own size is used, which puts the whole spread at one
            // display width. Otherwise _pageIndex must be a valid index into the page list.
            Constants.Size pageSize = _spread.getPages().size() > 0 ? _spread.getPages().get(_pageIndex)
                    .getSize() : _spread.getSize();
            // Example: a spread 1200 wide with 2 pages on a 1080 display gives 2160. A 600x800
            // page then becomes 600*2160/1200 = 1080 wide and 800*1080/600 = 1440 high.
            int pageScreenWidth = (int) (pageSize.width * _spreadScreenWidth / spreadSize.width);
            int pageScreenHeight = (int) (pageSize.height * pageScreenWidth / pageSize.width);

            _computeSize = new Point(pageScreenWidth, pageScreenHeight);
        }
        return _computeSize;
    }


    public String getHighResPreviewId() {

        Point fitPageToScreen = getSizeToFitPageToScreen();
        // Gives keys such as 1080x1440_3-0-1: size, article index, index in the article and page
        // index, so a different screen size yields a different key.
        return fitPageToScreen.x + "x" + fitPageToScreen.y + "_" + _spread.getArticleIndex() + "-" + _spread.getIndexInArticle() + "-" + _pageIndex;
    }
}
