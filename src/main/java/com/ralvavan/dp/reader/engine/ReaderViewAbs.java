package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base reader view that tracks previous and current article/page positions and tells listeners
 * which way navigation went.
 */
public abstract class ReaderViewAbs extends FrameLayout implements OnPagerChangeListener {
    /**
     * Navigation direction enumeration.
     * Provide information on navigation direction into the document.
     *
     */
    public static enum NavigationDirection {
        /**
         * No navigation.
         */
        NONE,

        /**
         * Going to the next article.
         */
        FORWARDARTICLE,

        /**
         * Going to the previous article.
         */
        BACKWARDARTICLE,

        /**
         * Going to the next page.
         */
        FORWARDPAGE,

        /**
         * Going to the previous page.
         */
        BACKWARDPAGE,

        /**
         * Directly go to any page.
         */
        SEEKTO
    }

    public static final String LOG_TAG = "ReaderViewAbs";

    /**
     * AVE document.
     */
    protected AVEDocument _document;

    /**
     * Last navigation direction.
     */
    protected NavigationDirection _lastDirection = NavigationDirection.NONE;

    /**
     * Current article index.
     */
    protected int _currentArticleIndex = -1;

    /**
     * Current page index.
     */
    protected int _currentPageIndex = -1;

    /**
     * Last article index.
     */
    protected int _lastArticleIndex = -1;

    /**
     * Last page index.
     */
    protected int _lastPageIndex = -1;

    /**
     * Listeners on page changes.
     */
    private CopyOnWriteArrayList<OnPageChangeListener> _onPageChangeListeners = new CopyOnWriteArrayList<>();

    /**
     * Constructor
     *
     * @param context
     * @param document AVE document
     */
    public ReaderViewAbs(Context context, AVEDocument document) {
        super(context);
        this._document = document;
    }

    public AVEDocument getAveDocument() {
        return _document;
    }

    public void setAveDocument(AVEDocument document) {
        _document = document;
    }

    /**
     * Add a new page change listener.
     *
     * @param listener Page change listener
     */
    public void addPageChangeListener(OnPageChangeListener listener) {
        // Duplicate registrations are ignored, so each listener is called once per event.
        if (!_onPageChangeListeners.contains(listener)) {
            _onPageChangeListeners.add(listener);
        }
    }

    /**
     * Remove a page change listener.
     *
     * @param listener Page change listener
     */
    public void removePageChangeListener(OnPageChangeListener listener) {
        this._onPageChangeListeners.remove(listener);
    }

    /**
     * Compute the current navigation direction based on the last and current
     * article and page indexes.
     *
     * @return Navigation direction
     */
    protected NavigationDirection computeNavigationDirection() {
        NavigationDirection navigationDirection = NavigationDirection.NONE;
        // Before any earlier position exists, the first move counts as a direct jump.
        if (_lastArticleIndex < 0 && _lastPageIndex < 0) {
            navigationDirection = NavigationDirection.SEEKTO;
        } else {
            if (_currentPageIndex == _lastPageIndex && _currentArticleIndex == _lastArticleIndex) {
                navigationDirection = NavigationDirection.NONE;
            } else if (_currentArticleIndex == _lastArticleIndex + 1) {
                navigationDirection = NavigationDirection.FORWARDARTICLE;
            } else if (_currentArticleIndex == _lastArticleIndex - 1) {
                navigationDirection = NavigationDirection.BACKWARDARTICLE;
            } else if (_currentPageIndex == _lastPageIndex + 1 && _currentArticleIndex == _lastArticleIndex) {
                navigationDirection = NavigationDirection.FORWARDPAGE;
            } else if (_currentPageIndex == _lastPageIndex - 1 && _currentArticleIndex == _lastArticleIndex) {
                navigationDirection = NavigationDirection.BACKWARDPAGE;
            } else {
                navigationDirection = NavigationDirection.SEEKTO;
            }
        }
        return navigationDirection;
    }

    /**
     * Notifies all the listeners on page changed.
     *
     * @param articleIndex         Article index
     * @param pageIndex            Page index
     * @param isPageSelectedByUser true if the event has been triggered from a user interaction
     * @param navigationDirection  Direction to navigate to
     */
    protected void performPageSelected(int articleIndex, int pageIndex, boolean isPageSelectedByUser, NavigationDirection navigationDirection) {
        if (ReaderEngineConstants.DEBUG_MODE) {
            Log.d(ReaderViewAbs.LOG_TAG, "performPageSelected(" + articleIndex + ", " + pageIndex + ")");
        }
        if (_onPageChangeListeners.size() > 0) {
            // The copy-on-write list lets listeners unregister during this loop without a
            // ConcurrentModificationException.
            for (OnPageChangeListener onPageChangeListener : _onPageChangeListeners) {
                onPageChangeListener.onPageSelected(this, articleIndex, pageIndex, isPageSelectedByUser, navigationDirection);
            }
        }
    }

    /**
     * @see com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener#isAtIndex(com.ralvavan.dp.reader.engine.navigation.Pager, int, com.ralvavan.dp.reader.engine.ITouchEventWell)
     */
    @Override
    public void isAtIndex(Pager pager, int index, ITouchEventWell touchEventWell) {
        // Shift current into last before reading the new indexes; computeNavigationDirection
        // compares the two pairs, so this order matters.
        _lastArticleIndex = _currentArticleIndex;
        _lastPageIndex = _currentPageIndex;
        _currentArticleIndex = getCurrentArticleIndex();
        _currentPageIndex = getCurrentPageIndex();
        _lastDirection = computeNavigationDirection();
        // A non-null touch source marks the change as user-driven.
        performPageSelected(_currentArticleIndex, _currentPageIndex, touchEventWell != null, _lastDirection);
    }

    /**
     * Provides the current article index.
     *
     * @return Current article index
     */
    public abstract int getCurrentArticleIndex();

    /**
     * Give the current page index.
     *
     * @return Current page index
     */
    public abstract int getCurrentPageIndex();

    /**
     * Navigate to the desired page of an article.
     *
     * @param articleIndex The index of the desired article.
     * @param pageIndex    The index of the desired page.
     */
    public abstract void goToPageInArticle(int articleIndex, int pageIndex);

    /**
     * Forward onResume() to the reader view.
     */
    public abstract void onResume();

    /**
     * Forward onStart() to the reader view.
     */
    public abstract void onStart();

    /**
     * Forward onPause() to the reader view.
     */
    public abstract void onPause();

    /**
     * Forward onStop() to the reader view.
     */
    public abstract void onStop();

    /**
     * Forward onDestroy() to the reader view.
     */
    public abstract void onDestroy();

    /**
     * Forward onActivityResult() to the reader view.
     *
     * @param requestCode Request code
     * @param resultCode  Result code
     * @param data        Some data
     */
    @Override
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

}
