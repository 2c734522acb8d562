/*
 * Guides reading through a document's reading motions one split reading zone at a time, animating
 * the layout container to each zone. next and previous move an index through the current motion's
 * split zones. Past either end, they step to the neighbouring reading motion: on the same page the
 * zones are recomputed, on another page a page change starts. A page change animates, then either
 * snaps the reader view to the target page or jumps to it within its article. The callbacks that
 * follow (onAnimationMultipleEnded, currentPageLoaded, isAtIndex, _pageListener) find the spread
 * page that holds the first or last zone and resume from there. Direction and page-change flags
 * carry state across these asynchronous steps, and _handler delays the resumption.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import android.os.Handler;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public class SmartReadingNavigator extends SplitNavigator implements OnPagerChangeListener, AnimationMultiple.AnimationMultipleListener, ReaderView.OnPageLoadListener {

    private static final String LOG_TAG = "SmartReadingNavigator";

    /**
     * Posts the delayed resumption runnables in currentPageLoaded and _pageListener; initialize
     * creates it only when missing, and clone sets it to null on the copy.
     */
    protected Handler _handler;
    
    private static float MARGIN = 0.005f;
    private static float TOLERANCE = 0.04f;

    /**
     * True from the moment a motion change needs another page until reading resumes on that page;
     * isPageChanging reports it.
     */
    private boolean _isChangedPage;
    /**
     * Set by goToFirst when the first motion is on another page; it forces the loaded page to
     * start at its first zone whatever the direction, and is cleared after that forward step.
     */
    private boolean _isChangePageToFirstRM;
    /**
     * Direction saved when the target page is reached asynchronously; it decides whether
     * resumption starts at the first or last zone and which page of a spread
     * onAnimationMultipleEnded opens.
     */
    private boolean _wasGoToForward;
    /**
     * Chosen in changePage: true when the last and current motions' articles are at most one
     * apart, so the end of the move animation snaps to the target page; false leads to a
     * goToPageInSpreadInArticle jump instead.
     */
    private boolean _changePageToNextArticle;

    /**
     * <code>true</code> if the next stop must keep the navigator running
     */
    private boolean _doNotStop = false;

    /**
     * Constructor
     */
    public SmartReadingNavigator() {
        initialize();
    }

    @Override
    public void initialize() {
        // The handler is kept when it already exists, so reset, which calls initialize, reuses the
        // same handler.
        super.initialize();
        _isChangedPage = false;

        if (_handler == null) {
            _handler = SafeHandler.getInstance().createHandler();
        }
    }

    @Override
    public boolean isPageChanging() {
        return _isChangedPage;
    }
    
    /**
     * Start SmartReadingNavigator with the Reading Motion.
     * 
     * @param readingMotionDetectEvent - {@link ReadingMotionDetectEvent}
     * @param navigationDirection - {@link SmartNavigator.NavigationDirection}
     */
    public void startWithReadingMotion(ReadingMotionDetectEvent readingMotionDetectEvent, SmartNavigator.NavigationDirection navigationDirection) {
        // The container, target and motion index all come from the detect event and must be set
        // before any zone is read.
        initializeNavigation(readingMotionDetectEvent.getLayoutContainer(), readingMotionDetectEvent.getPTarget(), readingMotionDetectEvent.getIndexRM());

        // With no direction, the zone at the current index is shown directly; an index of -1 is
        // clamped to 0, so the first zone is shown instead of failing.
        if (navigationDirection == null || navigationDirection == SmartNavigator.NavigationDirection.NONE) {
            // Cannot be negative
            setIndexSplitRZ(Math.max(getIndexSplitRZ(), 0));
            
            animateMoveToReadingZone(mergeSplitRZAverage(getSplitRZ(), getIndexSplitRZ(), true, false));

        } else if (navigationDirection == SmartNavigator.NavigationDirection.FORWARD) {
            readNextSplitRZ(false);
        } else {
            readNextSplitRZ(true);
        }
    }

    /**
     * Builds mask rectangles from overlapping zones, consuming rzs (the caller's list ends up
     * empty). Each rect is taken off the front and checked against every remaining rect it
     * intersects and does not equal. The rectangle left in mergedIntersect is kept only if both
     * sides reach percentageMaskMargin, and it is then shrunk by that margin on each side. For
     * example, margin 0.01 and an intersection of 0.1 by 0.05 gives a mask offset by 0.01 and
     * sized 0.08 by 0.03.
     */
    protected List<Constants.Rect> mergeRZForMask(List<Constants.Rect> rzs, float percentageMaskMargin) {
        List<Constants.Rect> result = new ArrayList<Constants.Rect>();
        List<Constants.Rect> usedRz = new ArrayList<Constants.Rect>();
        while (rzs.size() != 0) {
            Constants.Rect zoneRectOne = rzs.get(0);
            rzs.remove(0);
            Constants.Rect previousIntersect = new Constants.Rect();

            for (Constants.Rect zoneRectTwo : rzs) {
                if (zoneRectTwo.isIntersect(zoneRectOne) && !zoneRectTwo.isEqual(zoneRectOne)) {
                    Constants.Rect mergedIntersect = new Constants.Rect();
                    mergedIntersect.set(zoneRectOne);
                    zoneRectTwo.intersect(mergedIntersect);
                    // The shrunk copy is worked on separately so the unshrunk mergedIntersect can
                    // still be recorded in usedRz and compared with previousIntersect.
                    Constants.Rect mergedIntersect2 = (Constants.Rect) mergedIntersect.clone();
                    // If the mask is not necessary, we will not add it to the result.
                    if ((mergedIntersect.size.width >= percentageMaskMargin) && (mergedIntersect.size.height >= percentageMaskMargin)) {
                        // Add percentage to take into account the margin in proportion of the reading motion.
                        mergedIntersect2.origin.x += percentageMaskMargin;
                        mergedIntersect2.origin.y += percentageMaskMargin;

                        mergedIntersect2.size.width -= (2 * percentageMaskMargin);
                        mergedIntersect2.size.height -= (2 * percentageMaskMargin);



                        // Calculate witch pixels cant appear.
                        int cantAppearWidth = (int) Math.abs((Math.ceil(mergedIntersect2.size.width * getCurrentLayoutContainer().getOriginalSize().width)));
                        // Relative sizes become pixels of the container's original size, rounded
                        // up. With width 1000, a width of 0.0015 gives 2 pixels and is kept, while
                        // 0.0008 gives 1 pixel and is dropped by the next check.
                        int cantAppearHeight = (int) Math.abs((Math.ceil(mergedIntersect2.size.height * getCurrentLayoutContainer().getOriginalSize().height)));

                        if (cantAppearWidth != 1 && cantAppearHeight != 1 && cantAppearWidth != 0 && cantAppearHeight != 0) {

                            result.add(mergedIntersect2);
                            // previousIntersect starts as a fresh rect and only blocks an
                            // immediate repeat of the same intersection, not every duplicate.
                            if (!previousIntersect.isEqual(mergedIntersect)) {
                                usedRz.add(mergedIntersect);
                            }
                            previousIntersect = mergedIntersect;
                        }
                    }
                }
            }
        }

        // With two or more masks, the recorded intersections are merged again so overlaps of
        // overlaps also get masks; each call consumes its input list.
        if (result.size() > 1) {
            result.addAll(mergeRZForMask(usedRz, percentageMaskMargin));
        }

        return result;
    }

    @Override
    public void next() {
        // The animation is marked running before the step so zoom changes are ignored while
        // moving.
        performAnimationRunning(true);
        readNextSplitRZ(false);
    }

    @Override
    public void previous() {
        performAnimationRunning(true);
        readPreviousSplitRZ();
    }

    @Override
    public void goToFirst() {
        // Go to first RM
        setLastRM(getCurrentRM());
        ReadingMotion firstRM = getCurrentRM();
        // Follows previous links until null; firstRM keeps the last non-null motion, so a motion
        // with no predecessor stays where it is.
        while (getCurrentRM() != null) {
            setCurrentRM(getCurrentRM().getPreviousReadingMotion());

            if (getCurrentRM() != null) {
                firstRM = getCurrentRM();
            }
        }
        setCurrentRM(firstRM);

        _isChangedPage = checkChangedPage(getLastRM(), getCurrentRM());

        //init main attributs
        _indexSplitRZ = -1;
        _mergedRZCount = 0;

        if (_isChangedPage) {
            _goToForward = true;
            _isChangePageToFirstRM = true;
            // Passes false explicitly; _goToForward and _isChangePageToFirstRM still make the
            // loaded page start at its first zone.
            changePage(false);

        } else {
            setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), getCurrentRM(), ZOOM_MAX_LIMIT));
            readNextSplitRZ(false);
        }
    }

    @Override
    public boolean isAvailableNext() {
        // Only a positive merged count counts forward. For example, index 2, merged 1 and 5 zones
        // gives 3 < 4, so a next zone exists; otherwise a following motion is needed.
        int mergedRM = Math.max(0, getMergedRZCount());
        return _indexSplitRZ + mergedRM < getSplitRZ().size() - 1
                || (getCurrentRM() != null && getCurrentRM().getNextReadingMotion() != null);
    }

    @Override
    public boolean isAvailablePrevious() {
        // Only a negative merged count counts backward. For example, index 1 and merged -1 gives
        // 0, which is not above 0, so only a previous motion makes this true.
        int mergedRM = Math.min(0, getMergedRZCount());
        return _indexSplitRZ + mergedRM > 0 || (getCurrentRM() != null && getCurrentRM().getPreviousReadingMotion() != null);
    }

    /**
     * Read the next Smart Reading zone.
     */
    private void readNextSplitRZ(boolean isReadingRigth) {
        // At first the RZ is merged, we need to reset the attribute.
        if (_goToForward) {
            _indexSplitRZ += _mergedRZCount;
        }

        if ((_indexSplitRZ + 1 < getSplitRZ().size()) && (_indexSplitRZ + 1 >= 0)) {
            _indexSplitRZ = _indexSplitRZ + 1;

            animateMoveToReadingZone(mergeSplitRZ(getSplitRZ(), _indexSplitRZ, true, isReadingRigth));
        } else {
            readNextReadingMotion();
        }
    }

    /**
     * Read the previous Smart Reading zone.
     */
    private void readPreviousSplitRZ() {
        // At first the RZ is merged, we need to reset the attribute.
        if (!_goToForward) {
            _indexSplitRZ += _mergedRZCount;
        }
        if (_indexSplitRZ - 1 >= 0) {
            _indexSplitRZ = _indexSplitRZ - 1;

            animateMoveToReadingZone(mergeSplitRZ(getSplitRZ(), _indexSplitRZ, false, false));

        } else {
            readPreviousReadingMotion();
        }
    }

    /**
     * Read the next reading motion.
     */
    private void readNextReadingMotion() {
        // If there is no next motion, current is restored from last, so the navigator stays on the
        // final motion.
        setLastRM(getCurrentRM());
        if (getCurrentRM() != null) {
            setCurrentRM(getCurrentRM().getNextReadingMotion());
        }

        if (getCurrentRM() != null) {

            _isChangedPage = checkChangedPage(getLastRM(), getCurrentRM());

            //init main attributs
            _indexSplitRZ = -1;
            _mergedRZCount = 0;

            // A motion on another page is handled asynchronously by changePage; the zones are
            // split again once that page is in place.
            if (_isChangedPage) {
                _goToForward = true;
                changePage();

            } else {

                setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), getCurrentRM(), ZOOM_MAX_LIMIT));

                readNextSplitRZ(false);

            }
        } else {
            setCurrentRM(getLastRM());
        }
    }

    /**
     * Read the previous reading motion.
     */
    private void readPreviousReadingMotion() {

        // Mirrors readNextReadingMotion; restoring from last keeps the navigator on the first
        // motion when there is none before it.
        setLastRM(getCurrentRM());
        if (getCurrentRM() != null) {
            setCurrentRM(getCurrentRM().getPreviousReadingMotion());
        }

        if (getCurrentRM() != null) {

            _isChangedPage = checkChangedPage(getLastRM(), getCurrentRM());

            //init main attributs
            _indexSplitRZ = getSplitRZ().size();
            _mergedRZCount = 0;

            if (_isChangedPage) {
                _goToForward = false;
                changePage();
            } else {

                setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), getCurrentRM(), ZOOM_MAX_LIMIT));
                // Setting the index to the size of the freshly split list makes the backward step
                // land on its last zone.
                _indexSplitRZ = getSplitRZ().size();
                readPreviousSplitRZ();
            }
        } else {
            setCurrentRM(getLastRM());
        }
    }

    /**
     * Change page animation.
     * It is used this function in order to change to a right or left page.
     *
     * @param goToForward : if it is read in forward way.
     */
    private void changePage(boolean goToForward) {

        if (getReaderView() == null) {
            return;
        }

        String lastPageID = getLastRM().getPageID();
        String currentPageID = getCurrentRM().getPageID();

        int currentArticleIndex = getReaderView().getArticleIndexForPageID(currentPageID);
        int lastArticleIndex = getReaderView().getArticleIndexForPageID(lastPageID);
        int indexToGo;

        performAnimationRunning(true);

        if (Math.abs(lastArticleIndex - currentArticleIndex) > 1) {
            // Stay on a page of the current article, the target page is loaded once the animation ended.
            _changePageToNextArticle = false;
            _wasGoToForward = goToForward;
            indexToGo = getCurrentLayoutContainer().getCurrentPageIndexInSpread();
        } else {
            _changePageToNextArticle = true;
            //Get indexPageInSpread.
            indexToGo = getPageIndexInSpreadForChangePageAnimationDirection(goToForward);
        }

        Constants.Rect distinationRect = getCurrentLayoutContainer().getRelativePageBoundsInSpread(indexToGo);

        // Tile rendering is stopped before the move animation starts.
        getCurrentLayoutContainer().stopPDFTile();

        // Registering this makes onAnimationMultipleEnded continue the page change when the move
        // finishes.
        getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(this);
        getCurrentLayoutContainer().getAnimationsManager().startAnimationMoveToRect(distinationRect, 1);
        getCurrentLayoutContainer().notifyPageIndexChangeListener(indexToGo);

        if (_changePageToNextArticle) {
            // Remove the bottom offset before moving to the next article
            getCurrentLayoutContainer().getAnimationsManager().startAnimationRemoveBottomOffset();
        }
    }

    /**
     * Change page animation.
     * It is used this function in order to change to a right or left page.
     */
    private void changePage() {
        changePage(_goToForward);

    }

    /**
     * <p/>
     * Get index page in spread for change page animation direction</p>.
     *
     * @param goToForward the boolean indicate that reading to forward
     * @return indexPage int
     */
    private int getPageIndexInSpreadForChangePageAnimationDirection(
            boolean goToForward) {
        // Going forward, the exit page is the last page of the spread, for example 1 in a two-page
        // spread; going backward, or without a spread, it is 0.
        int indexPage = 0;
        Page articleCurrentPage = getCurrentLayoutContainer().getPageModel();
        if (articleCurrentPage instanceof Spread) {
            Spread spreadCurrent = (Spread) articleCurrentPage;
            if (goToForward) {
                indexPage = spreadCurrent.getPages().size() - 1;
            }
        }
        return indexPage;
    }

    /**
     * Does nothing while a reader view animation runs; otherwise it re-animates the current zone
     * at the new zoom, keeping the index and direction.
     */
    @Override
    public void decreaseZoom() {
        // Call decrease zoom only if the animation is not running.
        if (getReaderView() == null || !getReaderView().isAnimationRunning()) {
            if ((_userZoom - ZOOM_STEP) > ZOOM_MIN_LIMIT) {
                _userZoom = _currentScaleZoneRelative - ZOOM_STEP;

                animateMoveToReadingZone(mergeSplitRZ(getSplitRZ(), _indexSplitRZ, _goToForward, false));
            }
        }
    }

    @Override
    public void increaseZoom() {
        // Call increase zoom only if the animation is not running.
        if (getReaderView() == null || !getReaderView().isAnimationRunning()) {
            // The upper bound is strict. For example, zoom 2.5 with step 0.5 and maximum 3 gives
            // 3, which is not below 3, so nothing changes.
            if ((_userZoom + ZOOM_STEP) < ZOOM_MAX_LIMIT) {
                _userZoom = _userZoom + ZOOM_STEP;

                animateMoveToReadingZone(mergeSplitRZ(getSplitRZ(), _indexSplitRZ, _goToForward, false));
            }
        }
    }

    @Override
    public void isAtIndex(Pager pager, int index, ITouchEventWell touchEventWell) {
        // Pager callback used once: the listener removes itself, then adopts the pager's current
        // container and its maximum zoom before splitting the zones.
        pager.removeOnPagerChangeListener(this);

        //Get the new LayoutContainer to unsign the listener.
        setCurrentLayoutContainer(pager.getCurrentLayoutPager().getLayoutContainer());

        ZOOM_MAX_LIMIT = (float) getCurrentLayoutContainer().getZoomMax();

        // Set bottom offset
        getCurrentLayoutContainer().setBottomOffset(_manager.getBottomOffset());

        setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), getCurrentRM(), ZOOM_MAX_LIMIT));

        // Forward reading, or reaching the first motion, starts at the first zone; backward
        // reading starts at the last one.
        if (_goToForward || _isChangePageToFirstRM) {
            _indexSplitRZ = 0;
        } else {
            _indexSplitRZ = getSplitRZ().size() - 1;
        }        

        ReadingZone zone = getSplitRZ().get(_indexSplitRZ);

        Page currentPage = getCurrentLayoutContainer().getPageModel();
        int indexPage = 0;
        Spread spread = null;
        if (currentPage instanceof Spread) {
            spread = (Spread) currentPage;
            indexPage = getCurrentLayoutContainer().getCurrentPageIndexInSpread();
        }
        boolean stop = false;

        Constants.Rect rect = zone.getZone();

        // Picks the first spread page whose bounds intersect the zone. For example, a zone on the
        // right page of a two-page spread gives index 1 after page 0 fails.
        if (spread != null) {
            indexPage = 0;
            while (indexPage < spread.getPages().size() && !stop) {
                stop = rect.isIntersect(getCurrentLayoutContainer().getRelativePageBoundsInSpread(indexPage));
                if (!stop) {
                    indexPage++;
                }
            }
        } else {
            indexPage = 0;
        }

        // A different page is reached with goToPage, and _pageListener resumes reading when it
        // ends; on the same page, reading resumes at once.
        if (indexPage != getCurrentLayoutContainer().getCurrentPageIndexInSpread()) {
            _wasGoToForward = _goToForward;
            //Go to page or do next/previous.
            getCurrentLayoutContainer().goToPage(indexPage, _pageListener, true);
        } else {
            if (_goToForward) {
                // -1 or the list size makes the following step land on the first or last zone.
                _indexSplitRZ = -1;
                readNextSplitRZ(false);
            } else {
                _indexSplitRZ = getSplitRZ().size();
                readPreviousSplitRZ();
            }
            _isChangedPage = false;
        }
    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {
        // Ends the move animation started by changePage.
        ReaderView readerView = getReaderView();

        if (readerView == null) {
            return;
        }

        if (_changePageToNextArticle) {
            ((LayoutContainerAnimManager)sender).setAnimationMultipleListener(null);
            // For a neighbouring article, it waits for the current motion's page to load, then
            // snaps the reader view to it.
            final String newArticlePageID = getCurrentRM().getPageID();
            readerView.addOnPageLoadListener(newArticlePageID, this);
            readerView.snapTo(this, newArticlePageID);
        } else {
            final String pageID = getCurrentRM().getPageID();
            int articleIndex = readerView.getArticleIndexForPageID(pageID);
            // For a distant article, it opens the article's current page: page 0 of a spread when
            // going forward, its last page when going backward.
            Article currentArticle = readerView.getAveDocument().getArticles().get(articleIndex);
            Page currentPage = currentArticle.getCurrentPage(readerView.getContext());
            if (currentPage != null) {
                int pageIndex = 0;

                if (currentPage instanceof Spread) {
                    Spread spread = (Spread) currentPage;
                    pageIndex = (_wasGoToForward ? 0 : spread.getPages().size() - 1);
                }

                readerView.addOnPageLoadListener(pageID, this);
                getCurrentLayoutContainer().stopPDFTile();
                // The jump may trigger a stop with reset; this flag makes that stop keep the
                // navigator running once.
                _doNotStop = true;
                readerView.goToPageInSpreadInArticle(articleIndex, 0, pageIndex, null, true);
            }
        }
    }

    @Override
    public void currentPageLoaded(final LayoutContainer sender, int pageIndex) {
        //get callback when goToPage in Navigator is done by swipe or snapTo method
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (isRunning()) {
                    setCurrentLayoutContainer(sender);
                    // Set bottom offset
                    getCurrentLayoutContainer().setBottomOffset(_manager.getBottomOffset());

                    setSplitRZ(RZSplitter.getSplitReadingZonesOriginalSize(getCurrentLayoutContainer(), getCurrentRM(), SmartNavigator.ZOOM_MAX_LIMIT));
                    if (_wasGoToForward || _isChangePageToFirstRM) {
                        _indexSplitRZ = 0;
                    } else {
                        _indexSplitRZ = getSplitRZ().size() - 1;
                    }

                    ReadingZone zone = getSplitRZ().get(_indexSplitRZ);

                    Page currentPage = getCurrentLayoutContainer().getPageModel();
                    int indexPage = 0;
                    Spread spread = null;
                    if (currentPage instanceof Spread) {
                        spread = (Spread) currentPage;
                        indexPage = getCurrentLayoutContainer().getCurrentPageIndexInSpread();
                    }
                    boolean stop = false;

                    Constants.Rect rect = zone.getZone();

                    if (spread != null) {
                        indexPage = 0;
                        while (indexPage < spread.getPages().size() && !stop) {
                            stop = rect.isIntersect(getCurrentLayoutContainer().getRelativePageBoundsInSpread(indexPage));
                            if (!stop) {
                                indexPage++;
                            }
                        }
                    } else {
                        indexPage = 0;
                    }

                    if (indexPage != getCurrentLayoutContainer().getCurrentPageIndexInSpread()) {
                        //Go to page or do next/previous.
                        getCurrentLayoutContainer().goToPage(indexPage, _pageListener, true);
                    } else {
                        if (!_wasGoToForward && !_isChangePageToFirstRM) {
                            _indexSplitRZ = getSplitRZ().size();
                            readPreviousSplitRZ();
                        } else {
                            _indexSplitRZ = -1;
                            readNextSplitRZ(false);
                            // The first-motion flag applies only to the first resumption after
                            // goToFirst.
                            _isChangePageToFirstRM = false;
                        }
                        _isChangedPage = false;
                    }
                }
            }
        };
        // Wait a little before animating to the reading zone of the loaded page.
        _handler.postDelayed(myRunnable, 300);
    }

    /**
     * Clone SmartReadingNavigator for navigation
     *
     * @return SmartReadingNavigator
     */
    @Override
    public SmartReadingNavigator cloneForNavigation() {
        SmartReadingNavigator smartNavigator = (SmartReadingNavigator) clone();
        smartNavigator.setReaderView(null);
        smartNavigator._pageListener = null;
        return smartNavigator;
    }

    /**
     * Clone the current SmartReadingNavigator
     *
     * @return new reference on SmartReadingNavigator
     */
    @Override
    public Object clone() {
        SmartReadingNavigator clone = (SmartReadingNavigator) super.clone();
        clone._isChangedPage = _isChangedPage;
        clone._goToForward = _goToForward;
        clone._wasGoToForward = _wasGoToForward;
        clone._isChangePageToFirstRM = _isChangePageToFirstRM;
        clone._changePageToNextArticle = _changePageToNextArticle;

        clone._handler = null;

        return clone;
    }

    @Override
    public void pause() {
        // Only clears the running flag; the zone index and motion are kept for resume.
        _isRunning = false;
    }

    @Override
    public boolean resume() {
        // Needs a container, a motion and split zones. It steps the index back and clears the
        // merged count so next shows the current zone again; for example, index 3 becomes 2, and a
        // forward next brings it back to 3.
        boolean ret = false;
        if (getCurrentLayoutContainer() != null && getCurrentRM() != null && !getSplitRZ().isEmpty()) {
            _isRunning = true;
            _mergedRZCount = 0;
            _indexSplitRZ = _indexSplitRZ - 1;
            next();
            ret = true;
        }
        return ret;
    }

    @Override
    public void stop(boolean reset) {
    	stop(reset, null);
    }

	@Override
	public void stop(boolean reset, GuidedReadingEndOfAnimationListener listener) {
	    if (!reset) {
            getReaderView().removeAllOnCurrentPageLoadListeners(this);

	        // Remove the animation listener before stopping the navigation
            getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(null);
            super.stop(reset, listener);
	    } else {
            getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(null);
	        Constants.Rect distinationRect = getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
	        getReaderView().startPageAnimationMoveTo(distinationRect, 1);

            if (!_doNotStop) {
                _isRunning = false;
            } else {
                _doNotStop = false;
            }
	    }
	}

    @Override
    public void reset() {
        // Resets through initialize, which keeps the existing handler.
        initialize();
    }

    /**
     * Start the Smart Navigation.
     *
     * @param dpTarget    : the layout container on which apply the Navigation.
     * @param properties: extras.
     */
    @Override
    public void start(LayoutContainer dpTarget, Object... properties) {
        // The extras must be a ReadingMotionDetectEvent followed by a NavigationDirection;
        // anything else is only logged and reading does not start.
        super.start(dpTarget, properties);
        setCurrentLayoutContainer(dpTarget);

        if (properties.length >= 2 && properties[0] instanceof ReadingMotionDetectEvent && properties[1] instanceof SmartNavigator.NavigationDirection) {
            startWithReadingMotion((ReadingMotionDetectEvent) properties[0], (SmartNavigator.NavigationDirection) properties[1]);
        } else {
            Log.d(LOG_TAG, "start : Invalid extras.");
        }

    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {
        // Nothing to do ...
    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] percents) {
        // Nothing to do ...
    }

    @Override
    public void onAnimationMultipleStopped(Object sender) {
        // Nothing to do ...
    }

    /**
     * Listener that goes on reading the reading zones once the page in the
     * spread has been reached.
     */
    AnimationMultiple.AnimationMultipleListener _pageListener = new AnimationMultiple.AnimationMultipleListener() {

        @Override
        public void onAnimationMultipleStarted(Object sender) {
        }

        @Override
        public void onAnimationMultipleEnded(Object sender) {

            ((LayoutContainerAnimManager)sender).setAnimationMultipleListener(null);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!_wasGoToForward && !_isChangePageToFirstRM) {
                        _indexSplitRZ = getSplitRZ().size();
                        readPreviousSplitRZ();
                    } else {
                        _indexSplitRZ = -1;
                        readNextSplitRZ(false);
                        _isChangePageToFirstRM = false;
                    }

                    _isChangedPage = false;
                }
            };
            // Delay between the page change and the next reading zone
            _handler.postDelayed(runnable, 350);
        }

        @Override
        public void onAnimationMultipleChanged(Object sender, float[] percents) {
        }

        @Override
        public void onAnimationMultipleStopped(Object sender) {
        }
    };

}
