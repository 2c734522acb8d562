/*
 * Displays one article of an AVEDocument and routes the reader's lifecycle and navigation calls to
 * one of two children. When the best layout for the screen has more than one page, a vertical or
 * horizontal Pager backed by a PagerAdapterPage is shown; otherwise a single LayoutPagerPage is
 * shown. The _isMultiplePages flag set in updateModel decides which child each later call reaches,
 * so updateModel must run before start, load, unload and the other delegating methods. load and
 * unload add and remove the pager's event well in the shared EventWellLayout, and the article
 * model's current page is kept in step with the pager's screen.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapterPage;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.IGenItemObserver;

@SuppressLint("ViewConstructor")
public class LayoutPagerArticle extends FrameLayout implements IGenItemObserver<Article>, ILayoutPager {

    private Pager _pagerForPages;
    private PagerAdapterPage _readerAdapter;
    private Article _model;
    private int _pagerIndex;
    private AVEDocument _aveDocument;

    /**
     * Set only by updateModel: true when the chosen layout has more than one page, which means the
     * pager is the child shown.
     */
    private boolean _isMultiplePages;
    /**
     * Reset to true on each multi-page updateModel, so the outer listeners are added on the next
     * load and only on that load.
     */
    private boolean _isFirstMultiplePagesLoad;

    private LayoutPagerPage _layoutPagerPage;

    private SnapDirectionType _snapDirection;

    /**
     * Pager page index captured at unload or destroy; in columned mode with session saving, unload
     * returns the pager to it.
     */
    private int _savedPageInPagerBeginUnload;

    /**
     * Read by updateModel in linear paging: false makes a non-custom article open on its last
     * page.
     */
    private boolean _navigationPositionForward;

    private OnPagerChangeListener _onPagerChangeListener;

    private PagerLayout.OnScreenSwitchListener _onScreenSwitchListener;

    /**
     * Both children are built here, but neither is attached to this view until updateModel picks
     * one.
     */
    public LayoutPagerArticle(Context context, AVEDocument aveDocument, OnPagerChangeListener onPagerChangeListener, PagerLayout.OnScreenSwitchListener onScreenSwitchListener) {
        super(context);

        this._aveDocument = aveDocument;

        this._isMultiplePages = false;
        this._isFirstMultiplePagesLoad = true;

        this._snapDirection = SnapDirectionType.LEFT;
        this._savedPageInPagerBeginUnload = 0;

        this._navigationPositionForward = true;

        this._onPagerChangeListener = onPagerChangeListener;
        this._onScreenSwitchListener = onScreenSwitchListener;

        buildUI();
    }

    @Override
    public void initBounds(Constants.Rect bounds) {
    }

    public void buildUI() {
        this._layoutPagerPage = new LayoutPagerPage(getContext());
        _layoutPagerPage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // If swipe is disabled, the navigation mode becomes NONE whatever the document requests.
        AVEDocument.NavigationModeType navigationMode = this._aveDocument.getArticleNavigation();

        if (!this._aveDocument.isSwipeEnabled()) {
            navigationMode = AVEDocument.NavigationModeType.NONE;
        }

        this._pagerForPages = new Pager(getContext(), navigationMode);

        if (this._aveDocument.getPagingMode() == AVEDocument.PAGING_MODE_COLUMNED) {
            // Set elastic effect if vertical scrolling
            this._pagerForPages.addEffect(EffectDecorator.EffectType.ELLASTIC);
        }

        this._pagerForPages.setPagerType(PagerType.PagerPages);
        this._pagerForPages.setForceClearEventWell(true);

        if (this._aveDocument.isCustomPagingMode() && this._aveDocument.getPagingMode() == AVEDocument.PAGING_MODE_LINEAR) {
            // Set custom pager scroll handle
            this._pagerForPages.getPagerLayoutEventWell().setCustomHandledScroll(new PagerLayoutEventWell.CustomHandledScroll() {
                @Override
                public boolean isHandledScroll(PagerLayout layout, ITouchEventWell.GestureType eventType, ITouchEventWell.GestureDirection direction) {
                    // Returns false on screen 0 for any gesture and on screen 1 for a rightward
                    // gesture; from screen 2 onward every gesture returns true, e.g. screen 3 with
                    // Right gives true.
                    if (layout.getCurrentScreen() == 1 && direction == ITouchEventWell.GestureDirection.Right) {
                        return false;
                    }

                    if (layout.getCurrentScreen() == 0) {
                        return false;
                    }

                    return true;
                }
            });
        }

        this._pagerForPages.setMarginViews(Pixels.convertPixelsToDips(12));
        this._pagerForPages.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Internal listener added once here; updateModel removes only the outer listeners, so this
        // one stays attached for the life of the pager.
        _pagerForPages.addOnScreenSwitchListener(new PagerLayout.OnScreenSwitchListener() {

            @Override
            public boolean onScreenScrolled(PagerLayout layout, int screen, ITouchEventWell gestureResponder, float topOffset) {
                return true;
            }

            @Override
            public void onScreenBeginSwitching(PagerLayout layout, int screen, ITouchEventWell gestureResponder) {
            }

            @Override
            public boolean onScreenFlinged(float xVel, float yVel) {
                return true;
            }

            @Override
            public void onHorizontalScrollFinished() {
            }

            @Override
            public void onScreenReturnToCurrent(PagerLayout layout, int screen, ITouchEventWell gestureResponder) {
            }

            @Override
            public void onScreenSwitched(PagerLayout layout, int screen, ITouchEventWell gestureResponder) {
                // Keeps the article's current page equal to the screen the pager settled on;
                // before the first updateModel there is no model, so nothing is synced.
                if (_model != null) {
                    Page newPage = _model.getPage(getContext(), screen);
                    _model.setCurrentPage(getContext(), newPage);
                }
            }

        });
    }

    /**
     * @return the pagerIndex
     */
    @Override
    public int getPagerIndex() {
        return _pagerIndex;
    }

    /**
     * @param pagerIndex
     *            the pagerIndex to set
     */
    @Override
    public void setPagerIndex(int pagerIndex) {
        this._pagerIndex = pagerIndex;
    }

    /**
     * Must be called before updateModel to affect which page a linear article opens on.
     */
    public void updateModelNavigationPosition(boolean forward) {
        this._navigationPositionForward = forward;
    }

    @Override
    public void updateModel(Article model) {
        this._model = model;

        // Removes whichever child was shown before, since the new article may switch between
        // single-page and multi-page display.
        this.removeAllViews();

        // The cast requires this view's context to be an Activity; any other context throws
        // ClassCastException.
        LayoutDescription description = _aveDocument.getBestLayout((Activity) getContext());
        // One page or fewer takes the single-page branch, which reads page 0, so the layout needs
        // at least one page or get(0) throws.
        if (_model.getLayout(description).getPages().size() > 1) {
            this._isMultiplePages = true;

            // indexOf gives -1 if the model is not in the document's article list; that value goes
            // to the adapter as is.
            int currentArticleIndex = this._aveDocument.getArticles().indexOf(_model);

            if (_aveDocument.getPagingMode() == AVEDocument.PAGING_MODE_COLUMNED) {
                this._pagerForPages.setOrientation(LinearLayout.VERTICAL);
                this._pagerForPages.setInversedReading(false);
            } else {
                this._pagerForPages.setOrientation(LinearLayout.HORIZONTAL);
                this._pagerForPages.showScrollBars(false);
                if (!_aveDocument.isRightToLeftMode()) {
                    // Code for paging mode LTR
                    this._pagerForPages.setInversedReading(false);
                } else {
                    // Code specific for paging mode RTL
                    this._pagerForPages.setInversedReading(true);
                    this._pagerForPages.setForceSnapEndDirection(true);
                }
            }

            // To not have two difference listeners on the previous current pager
            this._pagerForPages.removeOnScreenSwitchListener(_onScreenSwitchListener);
            this._pagerForPages.removeOnPagerChangeListener(_onPagerChangeListener);

            // Reset first reset boolean
            this._isFirstMultiplePagesLoad = true;

            // Reset adapter
            this._readerAdapter = new PagerAdapterPage(this.getContext(), this._aveDocument, currentArticleIndex);
            this._pagerForPages.setAdapter(this._readerAdapter, false);
            this._pagerForPages.unload();

            // Start page choice: linear paging opens on page 0 for forward or custom navigation,
            // otherwise on the last page (5 pages gives 4); columned paging uses the persisted
            // index when sessions are saved, and 0 otherwise.
            int pageIndexToSetCurrent = 0;
            if (_aveDocument.getPagingMode() == AVEDocument.PAGING_MODE_LINEAR) {
                if (_navigationPositionForward || _aveDocument.isCustomPagingMode()) {
                    // Force set index to first page if forward navigation or
                    // custom paging mode
                    pageIndexToSetCurrent = 0;
                } else {
                    // Force set index to last page if backward navigation and
                    // not custom paging mode
                    pageIndexToSetCurrent = _model.getLayout(description).getPages().size() - 1;
                }
            } else {
                if (_aveDocument.isArticleSessionSaved()) {
                    // Check if session persistence
                    ReaderPersistance readerPersistance = ReaderPersistance.getInstance();
                    // If no persistence instance is available, the start index stays 0.
                    if (readerPersistance != null) {
                        pageIndexToSetCurrent = readerPersistance.getPageIndexForArticle(currentArticleIndex);
                    }
                } else {
                    // Set index page to first page
                    pageIndexToSetCurrent = 0;
                }

            }

            // Set current index
            _model.setCurrentPage(getContext(), _model.getPage(getContext(), pageIndexToSetCurrent));
            // The model's page is set first, then the pager jumps to the same screen without
            // animation, and only then is the pager attached.
            this._pagerForPages.setCurrentScreen(pageIndexToSetCurrent, false);
            this._pagerForPages.prepareReuseCell(pageIndexToSetCurrent);
            this.addView(_pagerForPages);

        } else {
            Page layoutPage = _model.getLayout(description).getPages().get(0);
            _model.setCurrentPage(getContext(), layoutPage);
            this._isMultiplePages = false;
            // The single-page child always shows the first page of the layout.
            this._layoutPagerPage.updateModel(_model.getLayout(description).getPages().get(0));
            this.addView(_layoutPagerPage);
        }
    }

    @Override
    public ComponentStateType getComponentStateType() {
        // In multi-page mode with no current page pager, the chain falls to the single-page
        // child's state; null is returned only when that child is null too.
        if (_isMultiplePages && _pagerForPages != null && _pagerForPages.getCurrentLayoutPager() != null) {
            return _pagerForPages.getCurrentLayoutPager().getComponentStateType();
        } else if (_layoutPagerPage != null) {
            return _layoutPagerPage.getComponentStateType();
        }
        return null;
    }

    @Override
    public void refresh() {
        if (this._isMultiplePages) {
            // Rebuilds the adapter for the same article but keeps the pager's current page index,
            // then detaches and reattaches the pager.
            int currentArticleIndex = this._aveDocument.getArticles().indexOf(_model);
            int tempCurrentPageIndex = this._pagerForPages.getCurrentPage();

            this._readerAdapter = new PagerAdapterPage(this.getContext(), this._aveDocument, currentArticleIndex);
            this._pagerForPages.setAdapter(this._readerAdapter, false);
            this._pagerForPages.setCurrentScreen(tempCurrentPageIndex, false);
            this._pagerForPages.unload();

            this._pagerForPages.prepareReuseCell(tempCurrentPageIndex);

            this.removeView(_pagerForPages);
            this.addView(_pagerForPages);
        } else {
            // Single-page refresh reloads page 0 of the current best layout and recomputes the
            // child's bounds.
            LayoutDescription description = this._aveDocument.getBestLayout(getContext());
            this._layoutPagerPage.updateModel(this._model.getLayout(description).getPages().get(0));
            _layoutPagerPage.reinitBounds();
        }
    }

    @Override
    public void start() {
        if (!_isMultiplePages) {
            this._layoutPagerPage.start();
        } else {
            this._pagerForPages.start();
        }
    }

    @Override
    public void onPause() {
        if (!_isMultiplePages) {
            this._layoutPagerPage.onPause();
        } else {
            this._pagerForPages.onPause();
        }
    }

    @Override
    public void onResume() {
        if (!_isMultiplePages) {
            this._layoutPagerPage.onResume();
        } else {
            this._pagerForPages.onResume();
        }
    }

    @Override
    public LayoutContainer getLayoutContainer() {
        LayoutContainer layoutContainer = null;
        if (!_isMultiplePages) {
            layoutContainer = this._layoutPagerPage.getLayoutContainer();
        } else {
            ILayoutPager layoutPager = this._pagerForPages.getCurrentLayoutPager();
            if (layoutPager != null) {
                layoutContainer = layoutPager.getLayoutContainer();
            }
        }

        return layoutContainer;
    }

    @Override
    public Pager getPager() {
        // Returns null in single-page mode, so callers can tell whether this article pages
        // internally.
        return _isMultiplePages ? this._pagerForPages : null;
    }

    @Override
    public void preload(SnapDirectionType direction) {
        // The direction is stored before delegating, in either mode.
        this._snapDirection = direction;

        if (!_isMultiplePages) {
            this._layoutPagerPage.preload(direction);
        } else {
            this._pagerForPages.preload(0, direction);
        }
    }

    @Override
    public void load() {
        if (!_isMultiplePages) {
            this._layoutPagerPage.load();
        } else {
            // Preloading comes before adding the event well to EventWellLayout, and load runs
            // after it; unload removes the same event well.
            this._pagerForPages.preload();
            EventWellLayout.getInstance(this.getContext()).addViewToReceiveEvents(_pagerForPages.getPagerLayoutEventWell());
            this._pagerForPages.load();

            // Outer listeners are added only on the first load after updateModel, so repeated
            // load/unload cycles don't stack duplicates.
            if (_isFirstMultiplePagesLoad) {
                this._isFirstMultiplePagesLoad = false;
                _pagerForPages.addOnScreenSwitchListener(_onScreenSwitchListener);
                _pagerForPages.addOnPagerChangeListener(_onPagerChangeListener);
            }
        }
    }

    @Override
    public void onPageTransitionStart() {
        if (!_isMultiplePages) {
            this._layoutPagerPage.onPageTransitionStart();
        } else {
            this._pagerForPages.onPageTransitionStart();
        }
    }

    @Override
    public void unload(SnapDirectionType direction) {
        if (!_isMultiplePages) {
            _layoutPagerPage.unload(direction);
        } else {
            // Save current page index
            _savedPageInPagerBeginUnload = this._pagerForPages.getCurrentPage();

            this._pagerForPages.unload();
            // Unlike destroy(), unload destroys only with -1 and 1 and leaves the 0 argument
            // alone.
            this._pagerForPages.destroy(-1);
            this._pagerForPages.destroy(1);

            if (this._aveDocument.getPagingMode() == AVEDocument.PAGING_MODE_LINEAR) {
                // Page navigation specific code for horizontal paging
                if (direction == SnapDirectionType.RIGHT && !_aveDocument.isCustomPagingMode()) {
                    // If snapping to right (back) -> set current page to last
                    // page
                    this._pagerForPages.prepareReuseCellForLastIndex();
                    _model.setCurrentPage(getContext(), _model.getLastPage(getContext()));

                } else {
                    // If snapping to left (forward) -> set current page to
                    // first page
                    this._pagerForPages.prepareReuseCellForFirstIndex();
                    _model.setCurrentPage(getContext(), _model.getFirstPage(getContext()));
                }
            } else {
                if (this._aveDocument.isArticleSessionSaved()) {
                    // Restore the saved page
                    this._pagerForPages.prepareReuseCell(_savedPageInPagerBeginUnload);
                    _model.setCurrentPage(getContext(), _model.getPage(getContext(), _savedPageInPagerBeginUnload));
                } else {
                    // Set index to first page
                    this._pagerForPages.prepareReuseCellForFirstIndex();
                    _model.setCurrentPage(getContext(), _model.getFirstPage(getContext()));
                }
            }

            // Pairs with the addViewToReceiveEvents call in load, so an unloaded pager receives no
            // events.
            EventWellLayout.getInstance(this.getContext()).removeViewToReceiveEvents(_pagerForPages.getPagerLayoutEventWell());
        }
    }

    @Override
    public void destroy() {
        // In single-page mode with a null page child, the pager branch runs instead if the pager
        // exists.
        if (!_isMultiplePages && _layoutPagerPage != null) {
            this._layoutPagerPage.destroy();
        } else if (_pagerForPages != null) {
            // Save current page index
            _savedPageInPagerBeginUnload = this._pagerForPages.getCurrentPage();

            this._pagerForPages.destroy(-1);
            this._pagerForPages.destroy(0);
            this._pagerForPages.destroy(1);

            // After destroying with -1, 0 and 1, the pager is prepared at its first index; the
            // model's current page is left unchanged here.
            this._pagerForPages.prepareReuseCellForFirstIndex();
        }

    }

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener listener) {
        // In multi-page mode the listener goes only to the current page's layout pager; if the
        // pager has none yet, the listener is not kept.
        if (!_isMultiplePages && _layoutPagerPage != null) {
            this._layoutPagerPage.setLayoutPagerLoadListener(listener);
        } else if (_pagerForPages != null && _pagerForPages.getCurrentLayoutPager() != null) {
            this._pagerForPages.getCurrentLayoutPager().setLayoutPagerLoadListener(listener);
        }
    }

    @Override
    public void onPagerScroll(Pager pager, int scrollX, int scrollY, int oldScrollX, int oldScrollY, int deltaX, int deltaY, int visibility) {
        // The scroll goes to whichever container getLayoutContainer resolves for the current mode;
        // with none, nothing happens.
        LayoutContainer layoutContainer = getLayoutContainer();
        if (layoutContainer != null) {
            layoutContainer.onPagerScroll(pager, scrollX, scrollY, oldScrollX, oldScrollY, deltaX, deltaY, visibility);
        }
    }

    @Override
    public void setFactorScale(double factorScale) {
        if (!_isMultiplePages && _layoutPagerPage != null) {
            this._layoutPagerPage.setFactorScale(factorScale);
        } else if (_pagerForPages != null) {
            this._pagerForPages.setFactorScale(factorScale);
        }
    }

    @Override
    public boolean next(boolean animated) {
        // Both next and previous call the single-page child, whatever the current mode.
        return _layoutPagerPage.next(animated);
    }

    @Override
    public boolean previous(boolean animated) {
        return _layoutPagerPage.previous(animated);
    }
}
