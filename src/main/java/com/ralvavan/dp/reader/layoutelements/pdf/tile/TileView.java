/*
 * Displays one PDF page as a tiled bitmap view whose tile resolution follows the user's zoom.
 * setDataSource opens a DocumentPage asynchronously, and the page is rendered, drawn or
 * highlighted only after its init callback has run. Scale changes go through setCurrentScale into
 * computeScale, which turns the view width and crop width into a fit scale and snaps it to a
 * cached set of discrete tile zoom levels that are handed to the page. Tiles are rendered and
 * drawn only above a total scale of 1.2; at or below that, each draw just reports the tiles as
 * loaded to the listener.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListSet;

public class TileView extends AbsTileView
{
	public interface AsyncRequest<T>
	{
		void process(T t);
	}

	private static int TILE_SIZE = 320;

	private final Handler _handler = SafeHandler.getInstance().createHandler();
	/**
	 * Sorted set of snapped tile zoom levels, filled once on the first cached lookup and queried
	 * with floor so that nearby fit scales share one level.
	 */
	private final NavigableSet<Float> _seuilsSet = new ConcurrentSkipListSet<Float>();
	protected Rect _tileRect = new Rect();
	Rect _lastVisiRect = new Rect();
	Rect _visibleRect = new Rect();
	private Constants.Rect _preloadRect;
	AnimationMultiple animHighlight = new AnimationMultiple();

	private LEPDFDescription _lePDFDescription;

	private Float _firstFitScale = null;
	private float _maxTilingZoom = Float.MAX_VALUE;
	private float _fitScale;
	private float _lastTileZoom = 0;
	private float _currentTileZoomLevel;
	private float _currentScale = 1.0f;
	private PDFTileView.TileViewLoadListener _listener;

	private float _originalWidth;
	private float _originalHeight;
	private boolean _fastRender;
	private int _tileBackgroundColor = Color.TRANSPARENT;
	private boolean _forceRenderOutsideVisible;
	/**
	 * Set only from the init callback, so it stays null until the page has opened, and render,
	 * draw and highlight calls skip it until then.
	 */
	private DocumentPage _documentPage;
	/**
	 * Holds the page from the moment it is constructed, so close, unload and freeMemory can reach
	 * it even before its init callback has run.
	 */
	private DocumentPage _releaseDocumentPage;
	private HighlightStyle _highlight;

	private float _firstScale = 0;

	/**
	 * Current total scale (user zoom)
	 */
	private float _totalScale;
	private boolean _stopDrawing;
	private boolean _seuilsSetInitialized;
	/**
	 * Repaints whenever the page reports refreshed tiles, unless rendering is paused.
	 */
	private final EventListener<Void> _refreshedListener = new EventListener<Void>()
	{
		@Override
		public void onNotify(Object sender, Void event)
		{
			if (!_pauseRendering)
				invalidate();
		}
	};
	private boolean _firstFitScaleInitialized = false;

	private boolean _scaleHappened;
	private boolean _pauseRendering;
	/**
	 * Posted 200 ms after the last scale change; clearing _scaleHappened first lets render()
	 * actually request tiles. Any error, out-of-memory included, is printed instead of being
	 * thrown on the handler.
	 */
	private final Runnable _scaleHappenedRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				_scaleHappened = false;
				render();
				invalidate();
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Rounds d up to the next multiple of 1/interval; with an interval of 3, a value of 1.1
	 * becomes ceil(3.3) / 3 = 4/3 ≈ 1.333.
	 */
	public static float roundTo(float d, float interval)
	{
		double rounded = Math.ceil(d * interval);
		rounded /= interval;
		return (float) rounded;
	}

	/**
	 * Highlight zoom driven by animHighlight and passed to drawHighlights on every draw.
	 */
	private float zoom = 1;

	public TileView(Context context)
	{
		super(context);

		// Auto-reversal makes the highlight pulse return to its start value.
		animHighlight.setAutoReversed(true);
		animHighlight.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener()
		{

			@Override
			public void onAnimationMultipleStopped(Object sender)
			{

			}

			@Override
			public void onAnimationMultipleStarted(Object sender)
			{

			}

			@Override
			public void onAnimationMultipleEnded(Object sender)
			{

			}

			@Override
			public void onAnimationMultipleChanged(Object sender, float[] values)
			{
				// Stores the current animated value, and postInvalidate schedules the repaint that
				// uses it.
				zoom = values[0];
				postInvalidate();
			}
		});
	}

	@Override
	public void setDataSource(LEPDFDescription lePDFDescription)
	{
		_lePDFDescription = lePDFDescription;
		// Closing the old page and clearing _documentPage keeps render and draw away from it while
		// the new page initializes.
		if (_releaseDocumentPage != null)
		{
			_releaseDocumentPage.close();
			_documentPage = null;
		}
		_releaseDocumentPage = new DocumentPage(TileView.this, lePDFDescription.getFileSource().getAbsoluteFilePath(), lePDFDescription.getPageIndex(), _lePDFDescription.getSrcRect(), TILE_SIZE, _lePDFDescription.getPdfPageSize(), new DocumentPage.OnInitializedListener()
		{
			@Override
			public void onInitialized(DocumentPage doc)
			{
				try
				{
					// The page is published here and then given the size, background color and
					// refresh listener stored before it opened, so setter calls made earlier are
					// not lost.
					_documentPage = doc;
					_documentPage.setOriginalSize(_originalWidth, _originalHeight);
					_documentPage.setTileBackgroundColor(_tileBackgroundColor);
					_documentPage.onRefreshed(_refreshedListener);
					// Writes the page's measured size back into the description.
					_lePDFDescription.setPdfPageSize(_documentPage.getPageSize());
					_highlight = _lePDFDescription.getParentPage().getReaderSettings().getSearchSettings().getHighlightStyle();
					// Re-applies any active search, so a page that opens after a search still
					// shows its matches.
					if (!TextUtils.isEmpty(ZaveIndex.getSearchedText()))
					{
						highlightText(ZaveIndex.getSearchedText());
					}
					render();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// On any failure the page stays unpublished, and the view draws no tiles for
					// it.
					_documentPage = null;
				}
			}
		});
	}

	@Override
	public void setOriginalSize(float originalWidth, float originalHeight)
	{
		_originalWidth = originalWidth;
		_originalHeight = originalHeight;
		// Before initialization the size is only stored, and the init callback forwards it.
		if (_documentPage != null)
		{
			_documentPage.setOriginalSize(originalWidth, originalHeight);
		}
	}

	/**
	 * Pre-calculates the current tile zoom level
	 */
	private void computeCurrentTileZoom()
	{
		// Pre-calculate current tile zoom
		_lastTileZoom = _currentTileZoomLevel;

		// Snapped level for the current fit scale; the first cached call also builds _seuilsSet.
		float nextSeuil = getSeuilZoomLevel(_fitScale, true);

		_currentTileZoomLevel = getSeuilZoomLevel(_fitScale, true);

		// If the tileZoom differs from least upper bound or greatest lower
		// bound, we'll affect the lub as new tileZoom
		float zoomDiffFromLastRender = Math.abs(_currentTileZoomLevel - _lastTileZoom);
		float zoomDiffFromLubTileZoom = Math.abs(_currentTileZoomLevel - nextSeuil);

		// The new level replaces the previous one whenever it differs from it, and the first
		// computation, where the previous level is 0, always takes it.
		if (zoomDiffFromLubTileZoom < zoomDiffFromLastRender || _lastTileZoom == 0)
			_currentTileZoomLevel = nextSeuil;
		else
			_currentTileZoomLevel = _lastTileZoom;
	}

	/**
	 * Pre-calculates the fit scale
	 */
	private void computeScale()
	{
		// With no page, or a crop rect missing (a page whose PDF did not open) or empty, the width
		// division would be meaningless, so scales are left unchanged.
		if (_documentPage == null || _documentPage.getCropRect() == null || _documentPage.getCropRect().isEmpty())
			return;

		if (!_firstFitScaleInitialized)
		{
			// Fit scale at a total scale of 1, computed once and used as the base of every tile
			// zoom level; a width of 1000, a total scale of 2 and a crop width of 500 give (1000 /
			// 2) / 500 = 1.0.
			_firstFitScale = (getWidth() / _totalScale) / _documentPage.getCropRect().width();
			_firstFitScaleInitialized = true;

			if (_firstFitScale == 0 && ReaderEngineConstants.DEBUG_MODE)
				throw new RuntimeException("FirstScale is 0");
		}
		// Scale that fits the crop width into the current view width, recomputed on each call.
		_fitScale = getWidth() / _documentPage.getCropRect().width();
		computeCurrentTileZoom();

		if (_documentPage != null)
			_documentPage.setCurrentScale(_currentScale, _currentTileZoomLevel);
	}

	/**
	 * Returns the triggering level for the next tile definition
	 */
	private float getSeuilZoomLevel(float fitScale, boolean cache)
	{
		if (!_seuilsSetInitialized && cache)
		{
			// Precomputes levels for multiples of _firstFitScale from 0 up to just under 10 in
			// steps of one third; the recursive calls pass cache false, so they neither rebuild
			// the set nor snap to it while it is being filled.
			for (float i = 0; i < 10; i += 1.0f / 3f)
			{
				float seuilZoomLevel = getSeuilZoomLevel(_firstFitScale * i, false);
				_seuilsSet.add(seuilZoomLevel);
			}
			_seuilsSetInitialized = true;
		}

		// With _firstFitScale 0.5 and fitScale 0.55, rapport 1.1 rounds up to 4/3 and
		// roundFitScale becomes 0.5 × 4/3 ≈ 0.667; truncation then gives 0.6, and floor picks the
		// largest cached level not above 0.6.
		float rapport = fitScale / _firstFitScale;
		float roundRapport = roundTo(rapport, (1.0f / (1.0f / 3f)));

		float roundFitScale;
		// At or below the first fit scale, the level never drops under _firstFitScale.
		if (rapport <= 1.0f)
			roundFitScale = _firstFitScale;
		else
			roundFitScale = fitScale * roundRapport / rapport;

		// Caps the level at _maxTilingZoom times the first fit scale and truncates it to one
		// decimal place.
		float seuilZoomLevel = (float) ((int) (Math.min(_maxTilingZoom * _firstFitScale, roundFitScale) * 10)) / 10;

		if (cache)
		{
			// When no cached level lies at or below the value, the uncached value is kept.
			Float seuil = _seuilsSet.floor(seuilZoomLevel);
			if (seuil != null)
				seuilZoomLevel = seuil;
		}
		return seuilZoomLevel;
	}

	@Override
	public void setCurrentScale(float currentScale, float totalScale)
	{
		// The first scale received is recorded once, with zero marking it as unset.
		if (_firstScale == 0)
		{
			_firstScale = currentScale;
		}

		// Stored before the comparison so that computeScale and the 1.2 threshold below see the
		// new total.
		_totalScale = totalScale;

		// Zoom level has changed
		if (_currentScale != currentScale)
		{
			this._currentScale = currentScale;
			computeScale();

			// Debounces rendering: each change during a gesture cancels the pending runnable and
			// posts it again, so tiles are requested only 200 ms after the last change, and render
			// and preloadRect hold off in the meantime.
			if (_totalScale > 1.2 && _documentPage != null)
			{
				_scaleHappened = true;
				_handler.removeCallbacks(_scaleHappenedRunnable);
				_handler.postDelayed(_scaleHappenedRunnable, 200);
			}
		}
	}

	@Override
	protected boolean onSetAlpha(int alpha)
	{
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void enableFastRender(boolean enabled)
	{
		if (_fastRender == enabled)
			return;
		this._fastRender = enabled;
	}

	@Override
	public void setVisibleRect(Rect r)
	{
		if (_documentPage != null)
		{
			// Renders before the stored rectangles change, and keeps the previous visible rect in
			// _lastVisiRect.
			render();
			_lastVisiRect.set(_visibleRect);
			_visibleRect.set(r);
		}

		// Invalidates even without a page, so onDraw can still report tiles as loaded at low
		// scale.
		invalidate();
	}

	@Override
	public void setMaxTilingZoom(float maxTilingZoom)
	{
		// An infinite or NaN limit falls back to 2.0, which getSeuilZoomLevel multiplies by the
		// first fit scale.
		if (Float.isInfinite(maxTilingZoom) || Float.isNaN(maxTilingZoom))
			this._maxTilingZoom = 2.0f;
		else
			this._maxTilingZoom = maxTilingZoom;
	}

	@Override
	public void setTileBackroundColor(int tileBackgroundColor)
	{
		this._tileBackgroundColor = tileBackgroundColor;
	}

	@Override
	public void pauseTileLoading()
	{
	}

	@Override
	public void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener listener)
	{
		_listener = listener;
	}

	@Override
	public void forceRenderOutside(boolean forceRenderOutside)
	{
		_forceRenderOutsideVisible = forceRenderOutside;
	}

	@Override
	public void unload()
	{
		if (_releaseDocumentPage != null)
		{
			// Detaches the refresh listener, closes the page, resets DocumentPage's static state
			// and drops both references, so setDataSource must run again before anything renders.
			_releaseDocumentPage.removeRefreshedListener(_refreshedListener);
			_releaseDocumentPage.close();
			DocumentPage.reset();
			_documentPage = null;
			_releaseDocumentPage = null;

		}
	}

	@Override
	public void preloadRect(float zoomLevel, Constants.Rect r)
	{
		// While a scale change is pending, before the page opens, or at a total scale of 1.2 or
		// less, only the latest rectangle is kept for render() to use later.
		if (_scaleHappened || _documentPage == null || !(_totalScale > 1.2))
		{
			_preloadRect = r;
			return;
		}
		// Refreshes the tile zoom level before the rectangle is rendered at it.
		computeScale();
		_documentPage.render(_currentTileZoomLevel, r);
	}

	@Override
	public void forceLoad()
	{
		performTilesLoaded();
	}

	protected void render()
	{
		// computeScale runs first so the page renders at the current tile level; a stored preload
		// rect is rendered once and then cleared.
		computeScale();
		if (_documentPage != null)
		{
			_documentPage.computeLocationOnScreen();
			if (!_pauseRendering && !_scaleHappened && _totalScale > 1.2)
			{
				_documentPage.render(_currentTileZoomLevel);
				if (_preloadRect != null)
				{
					_documentPage.render(_currentTileZoomLevel, _preloadRect);
					_preloadRect = null;
				}
			}
		}
	}


	@Override
	public void highlightText(String textToHighlight)
	{
		if (_documentPage != null)
		{
			// An empty string is still forwarded to the page, but only non-empty text starts the
			// highlight animation.
			_documentPage.highlightText(textToHighlight);
			if (!TextUtils.isEmpty(textToHighlight))
			{
				animHighlight.startAnimation(1, 5, 300);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Above a total scale of 1.2, tiles are drawn unless an animation has stopped drawing; at
		// or below it, the tiles are reported as loaded right away.
		if (_totalScale > 1.2)
		{
			if (_documentPage != null && !_stopDrawing)
				_documentPage.draw(canvas, _fastRender, 1.0f);
		}
		else
		{
			performTilesLoaded();
		}
		// Highlights are drawn at every scale, sized by the animated zoom.
		if (_documentPage != null)
			_documentPage.drawHighlights(canvas, _highlight, zoom);

		super.onDraw(canvas);
	}

	public void performTilesLoaded()
	{
		if (_listener != null)
			_listener.onTilesLoaded(this);
	}

	@Override
	public void resumeTileWithoutDelay()
	{
		// Clears the flag set by onAnimationStart and repaints.
		_stopDrawing = false;
		invalidate();
	}

	@Override
	public void onAnimationStart(double fromX, double toX, double fromY, double toY, double fromScale, double toScale)
	{
		super.onAnimationStart(fromX, toX, fromY, toY, fromScale, toScale);
		// A large scale jump, such as 1.0 to 2.0 (a difference of 1.0 > 0.5), suspends tile
		// drawing until resumeTileWithoutDelay runs.
		if (Math.abs(toScale - fromScale) > 0.5)
			_stopDrawing = true;
	}

	@Override
	public void freeMemory()
	{
		super.freeMemory();
		// Uses _releaseDocumentPage, so grids are released even if the page has not finished
		// initializing.
		if (_releaseDocumentPage != null)
			_releaseDocumentPage.resetGrids();
	}
}
