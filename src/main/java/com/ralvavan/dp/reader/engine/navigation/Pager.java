/*
 * Lays out one child slot per adapter page and keeps real cells, which are adapter views that
 * implement ILayoutPager, only for the current index and its two neighbours. It drives each cell's
 * lifecycle (preload, load, start, unload, destroy) as screens switch. setAdapter fills every slot
 * with a blank placeholder. onScreenBeginSwitching loads the target cell. onScreenSwitched
 * recycles cells through prepareReuseCell, preloads neighbours in an order set by the move
 * direction, then loads, starts and notifies listeners. _lastIndex, _visibleViews, _reusableViews
 * and _lastSnapDirection are shared by all of these. prepareReuseCell must run before preload,
 * load or start, because those find cells by searching _visibleViews. A cell may expose its own
 * nested Pager, and page navigation recurses into it.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.dp.reader.widget.pager.eventwell.EllasticEffectDecorator;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWellFactory;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression is needed because the only constructor takes a navigation mode in addition
 * to the Context, so the standard view constructors are absent.
 */
@SuppressLint("ViewConstructor")
public class Pager extends PagerLayout implements PagerLayout.OnScrollListener, ILayoutPager.LayoutPagerLoadListener {
	
	private static String LOG_TAG = "Pager";
	
	/**
	 * Compared against the inherited _orientation; VERTICAL also switches the scrollbar drawable
	 * to vertical.
	 */
	public static final int HORIZONTAL = 0;
	
	public static final int VERTICAL = 1;
	
	/**
	 * Touch handler built by the factory for a navigation mode; addEffect may wrap it in a
	 * decorator and removeEffect unwraps one level.
	 */
	protected PagerLayoutEventWell _pagerLayoutEventWell;
	
	private ScrollBarDrawable _scrollBarDrawable;
	
	private Drawable.Callback _scrollbarCallback;
	
	protected Handler _handler;
	/**
	 * One-shot override: the next getSnapDirection call consumes it, resets it to false, and uses
	 * RIGHT or BOTTOM as its base direction.
	 */
	protected boolean _forceSnapEndDirection;
	/**
	 * Gates start(); when false, cells are loaded but never started by this pager.
	 */
	private boolean _startAble = true;

	/**
	 * Pending target screen, -1 when none; onLayoutLoaded snaps to it when set, and
	 * onScreenBeginSwitching resets it to -1.
	 */
	private int nextScreenIndex = -1;
	
	private boolean forceClearEventWell = false;
	
	/**
	 * When false, onScreenBeginSwitching and onScreenSwitched still preload cells but skip the
	 * load step.
	 */
	private boolean _enableLoadCalled = true;
	
	/**
	 * Set by onPauseView and cleared by onResumeView; while true, animated goToArticle falls back
	 * to an immediate jump.
	 */
	private boolean _activityPaused = false;
	
	public Pager(Context context, AVEDocument.NavigationModeType navigationModeType) {
		super(context);
		
		// Used by setAdapter to defer the first screen switch to a later message.
		_handler = SafeHandler.getInstance().createHandler();
		
		buildUI(navigationModeType);
	}

	/**
	 * Builds the event well for the given mode and the scrollbar drawable; its callback repaints
	 * the whole pager whenever the drawable invalidates itself and ignores scheduling requests.
	 */
	public void buildUI(AVEDocument.NavigationModeType navigationModeType) {	
		Pager.this.setFadingEdgeLength(0);
		setOnScrollListener(this);
		
		_pagerLayoutEventWell = PagerLayoutEventWellFactory.getPagerlayoutEventWell(Pager.this, navigationModeType);
		
		_scrollbarCallback = new Drawable.Callback() {
			
			@Override
			public void invalidateDrawable(Drawable who) {
				Pager.this.invalidate();
			}
			
			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {			
			}
			
			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
			}
		};
		
		_scrollBarDrawable= new ScrollBarDrawable(getContext(), false);
		_scrollBarDrawable.shownAtStart(true);
		_scrollBarDrawable.setCallback(_scrollbarCallback);
	}
	
	/**
	 * Live cells, each an ILayoutPager; after prepareReuseCell they cover at most the current
	 * index and its neighbours.
	 */
	protected List<View> _visibleViews = new ArrayList<View>();	
	/**
	 * Pool of destroyed cells offered back to the adapter as the view to reuse.
	 */
	protected List<View> _reusableViews = new ArrayList<View>();
	/**
	 * Scratch list, so cells are removed from _visibleViews only after the scan over it has
	 * finished.
	 */
	protected List<View> _deletedViewsRecycle = new ArrayList<View>();
	
	protected List<OnPagerChangeListener> _pageChangelisteners = new ArrayList<OnPagerChangeListener>();
	protected List<OnPagerScrollListener> _scrollListeners = new ArrayList<OnPagerScrollListener>();
	
	/**
	 * Index of the current cell, -1 until the first switch; every offset-based lookup is relative
	 * to it.
	 */
	protected int _lastIndex = -1;
	/**
	 * Direction of the last move, recomputed by calculateSnapDirection before _lastIndex changes.
	 */
	protected SnapDirectionType _lastSnapDirection = SnapDirectionType.NONE;
	
	private PagerType _pagerType = PagerType.Default;
		
	protected boolean _screenSwitchEnable = true;
	
	protected boolean _showScrollBars = true;

	/**
	 * Zoom factor handed to cells; canSnapPagerEventWell allows snapping while it is at most 1.0.
	 */
	protected double _scale = 1f;
	
	/**
	 * Wraps the current well at most once: if it is already an elastic decorator, or the type is
	 * neither elastic variant, the well is left unchanged.
	 */
	public void addEffect(EffectDecorator.EffectType effectType){
		if(!(_pagerLayoutEventWell instanceof EllasticEffectDecorator)){
			if(effectType == EffectDecorator.EffectType.ELLASTIC){
				_pagerLayoutEventWell = new EllasticEffectDecorator(_pagerLayoutEventWell);
			}
			if(effectType == EffectDecorator.EffectType.ELLASTICONCE){
				_pagerLayoutEventWell = new EllasticEffectDecorator(_pagerLayoutEventWell, true);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Scrollbar bounds and thumb size depend on the view size, so they are recomputed on every
		// size change.
		initScrollBars();
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {	
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public PagerType getPagerType() {
		return _pagerType;
	}
	
	public void setPagerType(PagerType pagerType) {
		_pagerType = pagerType;
	}

	public PagerLayoutEventWell getPagerLayoutEventWell(){
		return _pagerLayoutEventWell;
	}
	
	@Override
	public void setOrientation(int orientation) {	
		super.setOrientation(orientation);
		// Keeps the scrollbar axis in step with the paging axis and shows it again.
		_scrollBarDrawable.setVertical(orientation == VERTICAL);
		_scrollBarDrawable.shownAtStart(true);
	}
	
	public void showScrollBars(boolean showScrollBars) {
		_showScrollBars = showScrollBars;
	}
	
	public boolean scrollBarsShown() {
		return _showScrollBars;
	}
	
	/**
	 * Does nothing until the view has a width and an adapter. With 0 or 1 page it turns scrollbars
	 * off, and only showScrollBars(true) turns them back on. The thumb is one page's share of the
	 * scrolled dimension; for example, a vertical pager 1000 px high with 4 pages gets a thumb 250
	 * px long.
	 */
	private void initScrollBars() {
		if(getWidth() == 0 || _adapter == null)
			return;
		
		if(getPageCount() <= 1)
			_showScrollBars = false;
		
		if(!_showScrollBars)
			return;
		
		_scrollBarDrawable.setMaxRight(getWidth());
		_scrollBarDrawable.setMaxBottom(getHeight());
		
		// one page worth of the scrolled dimension
		float size = (_orientation == VERTICAL ? getHeight() : getWidth() ) * 1.f / getPageCount();
		_scrollBarDrawable.setSize((int) (size + 0.5f));
		_scrollBarDrawable.setCurrentValue(0, true);
	}
	
	public void updateScrollBar() {
		updateScrollBar(_lastIndex);
	}
	
	public void updateScrollBar(int index){
		if(_showScrollBars) {
			if(!_scrollBarDrawable.isSizeReady())
				initScrollBars();

			// The requested size cancels out, so the value is index / (pageCount - 1); for
			// example, index 2 of 5 pages gives 2 / 4 = 0.5.
			_scrollBarDrawable.setCurrentValue(index * _scrollBarDrawable.getRequestedSize() * (1.f / ( ( (getPageCount() - 1) * _scrollBarDrawable.getRequestedSize()))), true);
		}
	}

	//Implements OnScrollListener --START--
	@Override
	public void onScroll(int l, int t, int oldl, int oldt, int dl, int dt) {
		float ratio = 0;
		int delta = 0;
		
		// The ratio is the old scroll offset over the whole scroll range, where each page stride
		// is the measured size plus the view margin. For example, with width 1000, margin 20 and 5
		// children, the range is 4 × 1020 = 4080, so oldl = 2040 gives 0.5.
		if(_orientation == VERTICAL) {
			delta =getMeasuredHeight() + getMarginViews();
			ratio =  oldt * 1f / ( (getChildCount() - 1) * delta);
		}
		else {
			delta =getMeasuredWidth() + getMarginViews();
			ratio = oldl * 1f  / ( (getChildCount() - 1) * delta);
		}
		
		if(_showScrollBars)
			_scrollBarDrawable.setCurrentValue(ratio, true);
		

		synchronized (_pageChangelisteners) {
			for (int i = 0, count = _scrollListeners.size(); i < count; i++) {
				OnPagerScrollListener listener = _scrollListeners.get(i);
				listener.onPagerScroll(this, l, t, oldl, oldt, dl, dt, delta);
			}
		}
		
		// The current cell and both neighbours receive every scroll step, together with the page
		// stride, so each can react while it is partly on screen.
		ILayoutPager currentLayoutPager = getCurrentLayoutPager();
		if(currentLayoutPager != null){
			currentLayoutPager.onPagerScroll(this, l, t, oldl, oldt, dl, dt, delta);
		}
		ILayoutPager prevLayoutPager = getPreviousLayoutPager();
		if(prevLayoutPager != null){
			prevLayoutPager.onPagerScroll(this, l, t, oldl, oldt, dl, dt, delta);
		}
		ILayoutPager nextLayoutPager = getNextLayoutPager();
		if(nextLayoutPager != null){
			nextLayoutPager.onPagerScroll(this, l, t, oldl, oldt, dl, dt, delta);
		}
		
	}
	//Implements OnScrollListener --END--
	
    public void setForceSnapEndDirection(final boolean forceSnapEndDirection) {
        _forceSnapEndDirection = forceSnapEndDirection;
    }

	/**
	 * Needs an adapter; initScrollBars checks _adapter before reaching here.
	 */
	public int getPageCount() {
		return _adapter.getCount();
	}
	
	/**
	 * Returns -1 before the first switch has completed.
	 */
	public int getCurrentPage() {
		return _lastIndex;
	}

	
	public AVEDocument.NavigationModeType getSwitchPageEventType() {
		return _pagerLayoutEventWell.getSwitchPageEventType();
	}

	/**
	 * Removes the old well's layout, tells EventWellLayout to route events to the new well in
	 * place of the old, then adds the new well's layout full size as the first child.
	 */
	public void setSwitchPageEventType(AVEDocument.NavigationModeType navigationMode) {
		removeView(_pagerLayoutEventWell.getNewLayout());
		PagerLayoutEventWell newPagerLayoutEventWell = PagerLayoutEventWellFactory.getPagerlayoutEventWell(this, navigationMode);
		EventWellLayout.getInstance(getContext()).replaceViewToReceiveEvents(_pagerLayoutEventWell, newPagerLayoutEventWell);
		_pagerLayoutEventWell = newPagerLayoutEventWell;
		addView(_pagerLayoutEventWell.getNewLayout(), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void setActionOnDoubleClick(Runnable r){
		_pagerLayoutEventWell.setActionOnDoubleClick(r);
	}
	
	public void setActionOnClick(Runnable r){
		_pagerLayoutEventWell.setActionOnClick(r);
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter, boolean startAble) {
		super.setAdapter(adapter, startAble);
		
		// Resetting to -1 makes the first switch to index 0 count as a change, so onScreenSwitched
		// runs its full cell setup.
		_lastIndex = -1;
		
		_visibleViews.clear();
		_reusableViews.clear();
		
		removeAllViews();
		
		// one empty placeholder per page, real cells are swapped in later
		int count = adapter.getCount();
		// One blank child per page keeps the child index equal to the page index, which
		// replaceViewAt and prepareReuseCellForLastIndex rely on.
		for (int index = 0; index < count; index++)
		{
			View view = new View(getContext());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			addView(view, params);
		}
		
		if(startAble)
		{
			// The first switch to page 0 is posted to the handler, so it runs after this call
			// returns; both steps pass a null well.
			_handler.post(new Runnable() {
				
				@Override
				public void run() {
					onScreenBeginSwitching(null, 0);
					onScreenSwitched(null, 0);
				}
			});
			
		}
	}
	
	/**
	 * Replays a switch to the same index: onScreenSwitched skips recycling because the index has
	 * not changed, but it still updates the scrollbars, starts the cell and notifies listeners.
	 */
	public void refresh(){
		onScreenBeginSwitching(null, _lastIndex);
		onScreenSwitched(null, _lastIndex);
	}
	
	/**
	 * Unloads the current cell and its neighbours before destroyAllCells, because unloadView finds
	 * cells in _visibleViews, which destroyAllCells empties. The cells are then rebuilt around the
	 * same index and preloaded, loaded, started and announced.
	 */
	public void refreshCells(){
		unload(-1);
		unloadView(getLayoutPager(_lastIndex), SnapDirectionType.LEFT);
		unload(1);
		
		destroyAllCells();
		
		prepareReuseCell(_lastIndex);
		
		preload(-1);
		preloadView(getLayoutPager(_lastIndex), SnapDirectionType.LEFT);
		preload(1);
		
		load();
		start();
		performIsAtArticle(null, _lastIndex);
	}
	
	public List<OnPagerScrollListener> getScrollListener() {
		return _scrollListeners;
	}
	
	public void addScrollListener(OnPagerScrollListener listener) {
		synchronized (_scrollListeners) {
			// Duplicates are ignored, so a listener is called once per scroll step.
			if (!_scrollListeners.contains(listener))
				_scrollListeners.add(listener);
		}
	}
	
	public void removeScrollListener(OnPagerScrollListener listener) {
		synchronized (_scrollListeners) {
			if (_scrollListeners.contains(listener))
				_scrollListeners.remove(listener);
		}
	}
	
	public void clearScrollListeners() {
		synchronized (_scrollListeners) {
			_scrollListeners.clear();
		}
	}

	public void addOnPagerChangeListener(OnPagerChangeListener listener) {
		synchronized (_pageChangelisteners) {
			if (!_pageChangelisteners.contains(listener))
				_pageChangelisteners.add(listener);
		}
	}

	public void removeOnPagerChangeListener(OnPagerChangeListener listener) {
		synchronized (_pageChangelisteners) {
			_pageChangelisteners.remove(listener);
		}
	}
	
	/**
	 * A positive duration animates the move; zero or less jumps immediately.
	 */
	public void goToArticle(int index, long duration) {
		if (duration > 0)
			snapToScreen(index, duration);
		else
			setCurrentScreen(index);
	}
	
	public void goToArticle(int index, boolean animate) {	
		// While the activity is paused, the request becomes a full rebuild at the target instead
		// of an animation.
		if (animate && !_activityPaused)
			snapToScreen(index);
		else 
			gotToScreen(index);
	}

	/**
	 * Acts on the nested pager of the cell at the current screen; nothing happens if that cell or
	 * its nested pager is absent.
	 */
	public void goToPageInCurrentArticle(int index, boolean animate)
	{
		ILayoutPager currentLayoutPager = getLayoutPager(getCurrentScreen());
		if(currentLayoutPager != null)
		{
			Pager pager = currentLayoutPager.getPager();
			if(pager != null)
			{
				if(animate)
					pager.snapToScreen(index);
				else
					pager.setCurrentScreen(index);
			}
		}
	}
	
	public void nextPage(boolean animated)
	{
		ILayoutPager layoutPager = getLayoutPager(_currentScreen);
		if(layoutPager == null)
			return;
		// A nested pager handles the request itself, recursing down until it reaches a cell
		// without one.
		Pager childPager = layoutPager.getPager();
		if(childPager != null){
			childPager.nextPage(animated);
		}else{
			// The cell turns its own inner page first; the outer pager moves on only when the cell
			// reports it has none left. With no cell at _currentScreen nothing happens.
			boolean result = layoutPager.next(true);
			if(!result){
				if(animated)
					snapToScreen(_currentScreen + 1);
				else
					setCurrentScreen(_currentScreen + 1);
			}
		}
	}
	
	public void previousPage(boolean animated)
	{
		ILayoutPager layoutPager = getLayoutPager(_currentScreen);
		if(layoutPager == null)
			return;
		Pager childPager = layoutPager.getPager();
		if(childPager != null){
			childPager.previousPage(animated);
		}else{
			boolean result = layoutPager.previous(true);
			if(!result){
				if(animated)
					snapToScreen(_currentScreen - 1);
				else
					setCurrentScreen(_currentScreen - 1);
			}
		}
	}
	
	protected void gotToScreen(int index) {

		// Unload runs while _lastIndex still points at the old position, so it releases the old
		// cells; prepareReuseCell then moves _lastIndex to the target.
		setCurrentScreen(index, false);
		
		unload();
		destroyAllCells();
		prepareReuseCell(index);
		preload();
		load();
		start();
		// Listeners receive _currentScreen, the position just set, rather than _lastIndex.
		performIsAtArticle(null, _currentScreen);
	}
	
	/**
	 * Jumps the outer pager to an article, then places that cell's nested pager on pageIndex
	 * before the outer preload and load, so the cell comes up on the requested inner page.
	 * EventWellLayout is activated even when no cell exists at articleIndex.
	 */
	public void goToPageInArticle(int articleIndex, int pageIndex)
	{
		final boolean forceFlash = forceClearEventWell;
		setCurrentScreen(articleIndex, false);
		
		unload();
		destroyAllCells();
		prepareReuseCell(articleIndex);
		
		ILayoutPager layoutPager = getLayoutPager(articleIndex);
		if(layoutPager != null)
		{
			if (layoutPager.getPager() != null)
			{
				Pager pager = getLayoutPager(articleIndex).getPager();
				pager.setCurrentScreen(pageIndex, false);
				pager.unload();
				pager.prepareReuseCell(pageIndex);
				preload();
				load();
			}
			else
			{
				preload();
				load();
			}
			start();
			performIsAtArticle(null, _lastIndex);
		}
		EventWellLayout.getInstance(getContext()).activate();
	}
	
	/**
	 * Same as the two-argument form, but the current cell preloads with the given direction and
	 * the neighbour order follows it.
	 */
	public void goToPageInArticle(int articleIndex, int pageIndex, SnapDirectionType direction)
	{
		final boolean forceFlash = forceClearEventWell;
		setCurrentScreen(articleIndex, false);
		
		unload();
		destroyAllCells();
		prepareReuseCell(articleIndex);
		
		ILayoutPager layoutPager = getLayoutPager(articleIndex);
		if(layoutPager != null)
		{
			if (layoutPager.getPager() != null)
			{
				Pager pager = getLayoutPager(articleIndex).getPager();
				pager.setCurrentScreen(pageIndex, false);
				pager.unload();
				pager.prepareReuseCell(pageIndex);
				preload(direction);
				load();
			}
			else
			{
				preload(direction);
				load();
			}
			start();
			performIsAtArticle(null, _lastIndex);
		}
		EventWellLayout.getInstance(getContext()).activate();
	}
	
	/**
	 * Destroys every live cell, pools it and puts a blank back in its slot; until prepareReuseCell
	 * runs again, getLayoutPager returns null for every index.
	 */
	public void destroyAllCells(){
		for (View layoutView : _visibleViews) {
			((ILayoutPager) layoutView).destroy();
			_reusableViews.add(layoutView);		
			replaceCellByEmptyCell(layoutView);
		}
		_visibleViews.clear();
	}
	
	public void prepareReuseCellForFirstIndex() {
		setCurrentScreen(0, false);
		prepareReuseCell(0);
	}
	
	public void prepareReuseCellForLastIndex() {
		// The child count equals the page count because of one slot per page, so this selects the
		// last page.
		setCurrentScreen(getChildCount() - 1, false);
		prepareReuseCell(getChildCount() - 1);
	}

	public int getNextScreenIndex() {
		return nextScreenIndex;
	}
	
	public void setForceClearEventWell(boolean force)
	{
		forceClearEventWell=force;
	}
	
	@Override
	public void onScreenBeginSwitching(ITouchEventWell pagerLayoutEventWell, int nextScreenIndex) {
		super.onScreenBeginSwitching(pagerLayoutEventWell, nextScreenIndex);
		
		if(this.nextScreenIndex == -1){
			onPageTransitionStart();
		}
		
		if (_enableLoadCalled){
			loadView(getLayoutPager(nextScreenIndex));
		}
		
		this.nextScreenIndex = -1;
	}

	@Override
	public void onScreenSwitched(ITouchEventWell pagerLayoutEventWell, int screenIndex) {
		
		// Recycling runs only on a real index change; a repeated index goes straight to the
		// scrollbar update, start and notification.
		if (_lastIndex != screenIndex) {
			
			boolean forceFlash = forceClearEventWell;
			
			
		    calculateSnapDirection(screenIndex);
		
			// unload(0) runs before prepareReuseCell, so offset 0 still refers to the cell being
			// left.
			unload(0);		
			prepareReuseCell(screenIndex);
			preload(0);
	
			// After a LEFT or TOP move the previous neighbour is preloaded first; otherwise the
			// next one is.
			if (_lastSnapDirection.equals(SnapDirectionType.LEFT) || _lastSnapDirection.equals(SnapDirectionType.TOP) ) {	
				preload(-1);
				preload(1);	
			}
			else {
				preload(1);
				preload(-1);					
			}
			
			if (_enableLoadCalled){
				load();
			}
			
			
			
		}
		
		// Runs on every call, and the current cell's nested pager refreshes its own scrollbar as
		// well.
		updateScrollBar(screenIndex);
				
		if(getLayoutPager(screenIndex) != null && getLayoutPager(screenIndex).getPager() != null){
			getLayoutPager(screenIndex).getPager().updateScrollBar();
		}
		
		start();
		super.onScreenSwitched(pagerLayoutEventWell, screenIndex);
		
		// Listeners are notified last, after the cell has started and the superclass has handled
		// the switch.
		performIsAtArticle(pagerLayoutEventWell, _lastIndex);
	}
	
	protected void performIsAtArticle(ITouchEventWell pagerLayoutEventWell, int index) {
		synchronized (_pageChangelisteners) {
			// Each registered listener is told the current index and the well that caused the
			// switch, which is null for programmatic switches.
			for (OnPagerChangeListener listener : _pageChangelisteners) {
				if(Debug.LOGENABLED)Log.i("Debug", "performIsAtArticle " + index);
				listener.isAtIndex(this, index, pagerLayoutEventWell);
			}
		}
	}
	
	/**
	 * Compares the old _lastIndex with the target, so it must run before _lastIndex is reassigned.
	 * For a horizontal pager in normal reading order, 2→3 gives LEFT and 3→2 gives RIGHT; an equal
	 * index keeps the forward value. Inverted reading swaps each result.
	 */
	private void calculateSnapDirection(final int screenIndex) {
		if (_orientation == HORIZONTAL) {
			if (!_inversedReading) {
				_lastSnapDirection = SnapDirectionType.LEFT;
				if (_lastIndex > screenIndex)
					_lastSnapDirection = SnapDirectionType.RIGHT;
			} 
			else {
				_lastSnapDirection = SnapDirectionType.RIGHT;
				if (_lastIndex > screenIndex)
					_lastSnapDirection = SnapDirectionType.LEFT;
			}
		} else if (_orientation == VERTICAL) {
			if (!_inversedReading) {
				_lastSnapDirection = SnapDirectionType.TOP;
				if (_lastIndex > screenIndex)
					_lastSnapDirection = SnapDirectionType.BOTTOM;
			} else {
				_lastSnapDirection = SnapDirectionType.BOTTOM;
				if (_lastIndex > screenIndex)
					_lastSnapDirection = SnapDirectionType.TOP;
			}
		}
	}
	
	public void prepareReuseCell(final int index) {			
		try {
		    
		    calculateSnapDirection(index);
			_lastIndex = index;
			
			// only the current cell and its direct neighbours are kept
			int indexMin = Math.max(index - 1, 0);
			int indexMax = Math.min(index + 1, _adapter.getCount() - 1);
						
			_deletedViewsRecycle.clear();
			
			for (View layoutView : _visibleViews) {
			    ILayoutPager childPager = (ILayoutPager) layoutView;
				if (childPager.getPagerIndex() < indexMin || childPager.getPagerIndex() > indexMax)
					_deletedViewsRecycle.add(layoutView);
			}
			
			// Cells outside the window are destroyed, pooled and replaced by blanks, freeing their
			// slots and supplying views to reuse.
			for (View layoutView : _deletedViewsRecycle) {
				((ILayoutPager) layoutView).destroy();
				
				_reusableViews.add(layoutView);
				_visibleViews.remove(layoutView);		
				replaceCellByEmptyCell(layoutView);
			}
			
			// Each empty slot in the window is filled by the adapter, which is offered the first
			// pooled view. The new cell gets this pager as its load listener, its index, the
			// pager's size as parent bounds, and the current scale.
			for (int kVisIx = indexMin; kVisIx <= indexMax; kVisIx++) {
				if (cellIsEmpty(kVisIx)) {
					View reuseView = null;
					if (_reusableViews.size() != 0) {
						reuseView = _reusableViews.get(0);
						_reusableViews.remove(reuseView);
					}
					
					View cellView = _adapter.getView(kVisIx, reuseView, this);
					if (cellView != null) {
						((ILayoutPager) cellView).setLayoutPagerLoadListener(this);
						((ILayoutPager) cellView).setPagerIndex(kVisIx);
						_visibleViews.add(cellView);
						replaceViewAt(kVisIx, cellView);
						if(((ILayoutPager) cellView).getLayoutContainer() != null){
							((ILayoutPager) cellView).getLayoutContainer().setParentBounds(new Constants.Rect(0.0, 0.0, getWidth(), getHeight()));
							((ILayoutPager) cellView).setFactorScale(_scale);
						}
					}
				}
			}
			
		} catch (Exception e) {
			// Any exception is printed and swallowed, so the window can be left partly rebuilt.
			e.printStackTrace();
		}
	}
	
	public void replaceViewAt(int index, View newView) {
		// Removing first and inserting at the same position keeps the slot order equal to the page
		// order.
		if (getChildAt(index) != null)
			removeViewAt(index);
		
		addView(newView, index);
	}
	
	public void replaceCellByEmptyCell(View layoutView) {
		// Looks up the cell's current position, so it must be called while the cell is still a
		// child.
		int index = indexOfChild(layoutView);
		
		View emptyView = new View(getContext());
		emptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		replaceViewAt(index, emptyView);
	}

	/**
	 * Pause and resume reach only the current cell, not its neighbours.
	 */
	public void onPause() {
		onPauseView(getLayoutPager(_lastIndex));
	}

	public void onResume() {
		onResumeView(getLayoutPager(_lastIndex));
	}
	
	
	/**
	 * Preloads the current cell, then the next, then the previous, each with the direction that
	 * getSnapDirection gives for its offset.
	 */
	public void preload(){
		preload(0);
		preload(1);	
		preload(-1);
	}
	
	public void preload(SnapDirectionType snapDirectionType){
		preload(0, snapDirectionType);
		
		if (snapDirectionType.equals(SnapDirectionType.LEFT) || snapDirectionType.equals(SnapDirectionType.TOP) ) {	
			preload(-1);
			preload(1);	
		}
		else {
			preload(1);	
			preload(-1);
		}
	}
	
	/**
	 * force=true lets the current cell keep _lastSnapDirection; a missing cell is skipped by
	 * preloadView.
	 */
	public void preload(int offset){
		preloadView(getLayoutPager(_lastIndex + offset), getSnapDirection(true, offset));
	}
	
	public void preload(int offset, SnapDirectionType snapDirectionType){
		preloadView(getLayoutPager(_lastIndex + offset), snapDirectionType);
	}
	
	public void load() {
		loadView(getLayoutPager(_lastIndex));
	}
	
	public void start() {
		if(_startAble)
			startView(getLayoutPager(_lastIndex));
	}
	
	public void onPageTransitionStart(){
		onPageTransitionStartView(0);
		onPageTransitionStartView(1);	
		onPageTransitionStartView(-1);	
	}
	
	public void onPageTransitionStartView(int offset){
		onPageTransitionStartView(getLayoutPager(_lastIndex + offset));
	}
	
	public void unload(){
		unload(-1);
		unload(0);
		unload(1);
	}
	
	public void unload(int offset) {
		// force=false reverses the current cell's direction, so it leaves on the opposite side
		// from the one the last move came from.
		unloadView(getLayoutPager(_lastIndex + offset), getSnapDirection(false, offset));
	}
	
	public void destroy(int offset){
		destroyView(getLayoutPager(_lastIndex + offset));
	}
	
	/**
	 * For offset 0 the result is _lastSnapDirection when force is true and its opposite on the
	 * paging axis when force is false, unless the one-shot flag replaces it with RIGHT or BOTTOM.
	 * A negative offset always gives the next direction and a positive one the previous direction.
	 * The flag is consumed even when the offset discards the base result. Example for horizontal
	 * normal reading after a LEFT move: preload(0) gives LEFT, unload(0) gives RIGHT, offset -1
	 * gives RIGHT, and offset +1 gives LEFT.
	 */
	public SnapDirectionType getSnapDirection(final boolean force, final int offset){
		SnapDirectionType diretion = SnapDirectionType.RIGHT;
		SnapDirectionType next = SnapDirectionType.RIGHT;
		SnapDirectionType prev = SnapDirectionType.RIGHT;

		if(!_inversedReading){
			if (_orientation == HORIZONTAL) {
				next = SnapDirectionType.RIGHT;
				prev = SnapDirectionType.LEFT;

				if (_forceSnapEndDirection) {
					_forceSnapEndDirection = false;
					diretion = SnapDirectionType.RIGHT;
				} else {
					diretion = _lastSnapDirection;

					if (!force) {
						if (_lastSnapDirection == SnapDirectionType.LEFT) {
							diretion = SnapDirectionType.RIGHT;
						}
						else if (_lastSnapDirection == SnapDirectionType.RIGHT) {
							diretion = SnapDirectionType.LEFT;
						}
					}
				}

			} else {
				next = SnapDirectionType.BOTTOM;
				prev = SnapDirectionType.TOP;

				if (_forceSnapEndDirection) {
					_forceSnapEndDirection = false;
					diretion = SnapDirectionType.BOTTOM;
				} else {
					diretion = _lastSnapDirection;

					if (!force) {
						if (_lastSnapDirection == SnapDirectionType.TOP) {
							diretion = SnapDirectionType.BOTTOM;
						}
						else if (_lastSnapDirection == SnapDirectionType.BOTTOM) {
							diretion = SnapDirectionType.TOP;
						}
					}

				}
			}
		}
		else{
			if (_orientation == HORIZONTAL) {
				next = SnapDirectionType.LEFT;
				prev = SnapDirectionType.RIGHT;

				if (_forceSnapEndDirection) {
					_forceSnapEndDirection = false;
					diretion = SnapDirectionType.RIGHT;
				} else {
					diretion = _lastSnapDirection;

					if (!force) {
						if (_lastSnapDirection == SnapDirectionType.RIGHT) {
							diretion = SnapDirectionType.LEFT;
						}
						else if (_lastSnapDirection == SnapDirectionType.LEFT) {
							diretion = SnapDirectionType.RIGHT;
						}
					}
				}
			} 
			else {
				next = SnapDirectionType.TOP;
				prev = SnapDirectionType.BOTTOM;
				
				if (_forceSnapEndDirection) {
					_forceSnapEndDirection = false;
					diretion = SnapDirectionType.BOTTOM;
				} else {
					diretion = _lastSnapDirection;

					if (!force) {
						if (_lastSnapDirection == SnapDirectionType.BOTTOM) {
							diretion = SnapDirectionType.TOP;
						}
						else if (_lastSnapDirection == SnapDirectionType.TOP) {
							diretion = SnapDirectionType.BOTTOM;
						}
					}

				}
			}
		}
		if(offset < 0){
			diretion = next;
		}
		else if(offset > 0){
			diretion = prev;
		}
		
		return diretion;
	}
	
	/**
	 * The loop stops at the first match; the result is true only when no live cell carries the
	 * index.
	 */
	private boolean cellIsEmpty(int index) {
		boolean isEmpty = true;
		for (int kVizIx = 0; kVizIx < (_visibleViews.size()) && isEmpty; kVizIx++) {
			ILayoutPager view = (ILayoutPager) _visibleViews.get(kVizIx);
			if(view.getPagerIndex() == index)
				isEmpty = false;
			else
				isEmpty = true;
		}
		return isEmpty;
	}

	/**
	 * Linear search over live cells; returns null for any index outside the current window or
	 * before cells are prepared.
	 */
	public ILayoutPager getLayoutPager(int index){
		ILayoutPager layoutPager = null;
		for (int kVizIx = 0; kVizIx < (_visibleViews.size()) && layoutPager == null; kVizIx++) {
			ILayoutPager view = (ILayoutPager)_visibleViews.get(kVizIx);			
			if(view.getPagerIndex() == index){
				layoutPager = view;
			}
		}
		return layoutPager;
	}
	
	public ILayoutPager getCurrentLayoutPager(){
		return getLayoutPager(_lastIndex);
	}
	
	public ILayoutPager getPreviousLayoutPager(){
		return getLayoutPager(_lastIndex - 1);
	}
	
	public ILayoutPager getNextLayoutPager(){
		return getLayoutPager(_lastIndex + 1);
	}
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void draw(Canvas canvas) {	
		super.draw(canvas);
		
		canvas.save();
		// Scrollbars are drawn after the children and shifted by the scroll offset, so they stay
		// fixed on screen while the content scrolls.
		canvas.translate(getScrollX(), getScrollY());
		drawScrollBars(canvas);
		canvas.restore();
	}
	
	protected void drawScrollBars(Canvas canvas) {
		if(_showScrollBars)
			_scrollBarDrawable.draw(canvas);
	}
	

	@Override
	public void onLayoutLoaded(Object layout){

		// When a target is pending, the loaded target stops listening and the pager snaps to it.
		if(nextScreenIndex != -1){
			getLayoutPager(nextScreenIndex).setLayoutPagerLoadListener(null);
			snapToScreen(nextScreenIndex);
		}
	}
	
	/**
	 * PRELOAD / LOAD / UNLOAD / START / PAUSE / RESUME / DESTROY / REFRESH
	 */
	
	
	public void preloadView(ILayoutPager layoutPager, SnapDirectionType snapDirectionType){
		// Only cells in the ModelAdded or Destroyed state preload, so repeated preload calls on a
		// cell have no effect.
		if(	layoutPager != null && 
				( layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.ModelAdded ||
				  layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Destroyed) ) {
			layoutPager.preload(snapDirectionType);
		}
	}
	
	public void loadView(ILayoutPager layoutPager){	
		// Only Preloaded or Unloaded cells load, so a cell that has already loaded or started is
		// left alone.
		if(	layoutPager != null && 
				( layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Preloaded ||
				  layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Unloaded) ) {
			layoutPager.load();
		}
	}
	
	public void onPageTransitionStartView(ILayoutPager layoutPager){	
		if(layoutPager != null){
			layoutPager.onPageTransitionStart();
		}
	}
	
	public void unloadView(ILayoutPager layoutPager , SnapDirectionType snapDirectionType){
		// Only Loaded or Started cells unload; others are skipped.
		if(layoutPager != null &&
				( layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded ||
				  layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Started) ){
			layoutPager.unload(snapDirectionType);
		}
	}
	
	/**
	 * Drops the cell from the live list and destroys it, but unlike destroyAllCells it neither
	 * pools it nor blanks its slot.
	 */
	public void destroyView(ILayoutPager layoutPager){
		if(layoutPager != null){
			_visibleViews.remove(layoutPager);
			layoutPager.destroy();
		}
	}
	
	public void refreshView(ILayoutPager layoutPager){
		if(layoutPager != null){
			layoutPager.refresh();
		}
	}

	public void onPauseView(ILayoutPager layoutPager) {
		if(layoutPager != null){
			// The paused flag changes even when the cell's state means its own onPause is skipped.
			_activityPaused = true;

			if( layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded ||
					layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Started ) {
				layoutPager.onPause();
			}
		}
	}
	
	public void onResumeView(ILayoutPager layoutPager) {
		if(layoutPager != null){
			_activityPaused = false;

			if( layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded ||
					layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Started ) {
				layoutPager.onResume();	
			}
		}
	}
	
	public void startView(ILayoutPager layoutPager) {
		if(layoutPager != null) {
			// Only a Loaded cell starts, so calling start twice does not restart a running cell.
			if(layoutPager.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded)
				layoutPager.start();
		}
	}

	
	public void enableLoadCalled(boolean value) {
		_enableLoadCalled = value;
	}
	
	public boolean isEnableLoadCalled() {
		return _enableLoadCalled;
	}
	
	public void removeEffect() {
		
		// Unwraps one decorator level; the well underneath becomes active again.
		if (_pagerLayoutEventWell instanceof EffectDecorator) {
			_pagerLayoutEventWell = ((EffectDecorator)_pagerLayoutEventWell).getPagerLayoutEventWell();	
		}
	}
	
	public void setFactorScale(double factorScale) {
		// Stored so that cells created later by prepareReuseCell get the same scale; the three
		// live cells are updated at once.
		_scale = factorScale;
		ILayoutPager currentLayoutPager = getCurrentLayoutPager();
		if(currentLayoutPager != null){
			currentLayoutPager.setFactorScale(_scale);
		}
		
		ILayoutPager previousLayoutPager = getPreviousLayoutPager();
		ILayoutPager nextLayoutPager = getNextLayoutPager();

		if(previousLayoutPager != null){
			previousLayoutPager.setFactorScale(_scale);
		}
		if(nextLayoutPager != null){
			nextLayoutPager.setFactorScale(_scale);
		}
	}
	
	@Override
	public boolean canSnapPagerEventWell() {
		// Snapping is always allowed while not zoomed in; when zoomed in, the superclass decides.
		return super.canSnapPagerEventWell() || _scale <= 1.0;
	}

	/**
	 * Passes the bounds to the current cell and both neighbours, skipping any that are missing.
	 */
	public void initBounds(Constants.Rect parentBounds) {
		if (getCurrentLayoutPager() != null)
			getCurrentLayoutPager().initBounds(parentBounds);

		ILayoutPager previousLayoutPager = getPreviousLayoutPager();
		if (previousLayoutPager != null)
			previousLayoutPager.initBounds(parentBounds);
		ILayoutPager nextLayoutPager = getNextLayoutPager();
		if (nextLayoutPager != null)
			nextLayoutPager.initBounds(parentBounds);
	}

	public void isStartAble(boolean isEnable) {
		// Affects only later start() calls; a cell that has already started keeps running.
		_startAble = isEnable;
	}
}
