/*
 * Describes a container element that hosts its own ordered list of pages, together with
 * navigation, arrow, zoom-gesture and scroll settings and a start location. Each page passed to
 * addPage gets a memory listener tied to this element's status and an index, and the first page
 * also supplies the scroll direction. isVertical and isFlipped decode the integer scroll direction
 * held in the SCROLL_DIRECTION constants.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class LESubLayoutDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 3762965902844864143L;

    /**
     * Order matches the indexes stamped by addPage. setPages swaps in the caller's list as it is,
     * so those pages get no listener, no index and no scroll-direction copy.
     */
    private List<Page> _pages = new ArrayList<Page>();
    private boolean _isArrowsShown;
    private boolean _isScaleGestureEnable;
    /**
     * Defaults to 0, which equals PAGE_NAVIGATION_DEFAULT; PAGE_NAVIGATION_NONE is -1.
     * _isArrowsShown likewise starts false, matching ARROW_SHOWN_DEFAULT.
     */
    private int _pageNavigationMode;
    private ReaderLocation _startLocation;

    public static final int PAGE_NAVIGATION_NONE = -1;
    public static final int PAGE_NAVIGATION_DEFAULT = 0;

    public static final boolean ARROW_SHOWN_DEFAULT = false;

    public static final int SCROLL_DIRECTION_NONE = 0;
    public static final int SCROLL_DIRECTION_VERTICAL = 1;
    public static final int SCROLL_DIRECTION_HORIZONTAL = 2;
    public static final int SCROLL_DIRECTION_HORIZONTAL_FLIPPED = 3;
    public static final int SCROLL_DIRECTION_PAN = 4;
    public static final int SCROLL_DIRECTION_VERTICAL_FLIPPED = 5;

    public static final int SCROLL_DIRECTION_DEFAULT = SCROLL_DIRECTION_NONE;
    public static final boolean SCROLL_SHOWN_DEFAULT = false;
    public static final boolean SCROLL_PROPAGATED_DEFAULT = true;

    private int _scrollDirection = SCROLL_DIRECTION_DEFAULT;
    private boolean _isScrollBarShown = SCROLL_SHOWN_DEFAULT;
    private boolean _isScrollPropagated = SCROLL_PROPAGATED_DEFAULT;

    public List<Page> getPages() {
        return _pages;
    }

    public void setPages(List<Page> pages) {
        this._pages = pages;
    }

    /**
     * The index given to each page is its zero-based position at the time of adding, so the third
     * page added gets 2. Pages therefore need to be added in display order.
     */
    public void addPage(final Page page) {
        this._pages.add(page);
        // Listen memory changed in each child page to store it in container (= this LESubLayout)
        page.getStatus().addPropertyChangeListener(PageStatus.Properties.MEMORY.toString(), new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Assumes the event source is a Page; any other source type throws
                // ClassCastException. Each change overwrites this element's memory size with that
                // one page's size rather than summing the pages.
                Page property = (Page) event.getSource();
                getStatus().setMemorySize(property.getStatus().getMemorySize());
            }
        });

        // Store page index in article inside each page of the SubLayout
        page.setIndexInArticle(_pages.size() - 1);

        //Get scroll direction from first child page to apply into SubLayout
        if (_pages.size() == 1) {
            // The first page added must be an LESubLayoutPageDescription, or the cast throws
            // ClassCastException. Pages added later never change the container's direction.
            setScrollDirection(((LESubLayoutPageDescription) page).getScrollDirection());
        }
    }

    public int getScrollDirection() {
        return _scrollDirection;
    }

    public void setScrollDirection(int scrollDirection) {
        this._scrollDirection = scrollDirection;
    }

    /**
     * True for SCROLL_DIRECTION_VERTICAL (1) and SCROLL_DIRECTION_VERTICAL_FLIPPED (5). NONE,
     * HORIZONTAL, HORIZONTAL_FLIPPED and PAN give false.
     */
    public boolean isVertical() {
        return _scrollDirection == SCROLL_DIRECTION_VERTICAL || _scrollDirection == SCROLL_DIRECTION_VERTICAL_FLIPPED;
    }

    /**
     * True for the flipped codes 3 and 5. A direction can be both vertical and flipped: code 5
     * makes both methods return true.
     */
    public boolean isFlipped() {
        return _scrollDirection == SCROLL_DIRECTION_HORIZONTAL_FLIPPED || _scrollDirection == SCROLL_DIRECTION_VERTICAL_FLIPPED;
    }

    public int getPageNavigationMode() {
        return _pageNavigationMode;
    }

    public void setPageNavigationMode(int pageNavigationMode) {
        this._pageNavigationMode = pageNavigationMode;
    }

    public boolean isScrollBarShown() {
        return _isScrollBarShown;
    }

    public void setScrollBarShown(boolean isScrollBarShown) {
        this._isScrollBarShown = isScrollBarShown;
    }

    public boolean isScrollPropagated() {
        return _isScrollPropagated;
    }

    public void setScrollPropagated(boolean isScrollPropagated) {
        this._isScrollPropagated = isScrollPropagated;
    }

    public boolean isArrowsShown() {
        return _isArrowsShown;
    }

    public void setArrowsShown(boolean isArrowsShown) {
        this._isArrowsShown = isArrowsShown;
    }

    public boolean isScaleGestureEnable() {
        return _isScaleGestureEnable;
    }

    public void setScaleGestureEnable(boolean isScaleGestureEnable) {
        this._isScaleGestureEnable = isScaleGestureEnable;
    }

    public ReaderLocation getStartLocation() {
        return _startLocation;
    }

    public void setStartLocation(ReaderLocation startLocation) {
        this._startLocation = startLocation;
    }
}
