/*
 * Hosts one Page as a FrameLayout wrapping a LayoutContainer, passing the pager lifecycle
 * (preload, load, start, pause, resume, unload, destroy) and the scroll, zoom and page-change
 * calls on to that container. updateModel swaps the Page, refreshes the overlay built by the
 * shared static factory and pushes the model into the container. Marker descriptions of the Page
 * are matched to the container's LEMarker elements and grouped by channel ID. For each channel,
 * the first marker visible in its parent rect becomes the main marker: it is activated and the
 * previous one is deactivated, and unload deactivates them all. The container's element-preloading
 * callback is relayed to the registered load listener.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.overlay.AbsLayoutPagerPageOverlay;
import com.ralvavan.dp.reader.engine.navigation.overlay.DefaultLayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.engine.navigation.overlay.ILayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.adapter.IGenItemObserver;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Representation of the pages model with layoutElements.<br/>
 * Used to create an interaction with an {@link Page Page}
 */
public class LayoutPagerPage extends FrameLayout implements IGenItemObserver<Page>, ILayoutPager, LayoutContainer.OnLoadingListener {

    /**
     * Static, so replacing it changes the overlay for every page that builds its overlay
     * afterwards.
     */
    protected static ILayoutPagerPageOverlayFactory _overlayFactory = new DefaultLayoutPagerPageOverlayFactory();
    protected LayoutContainer _layoutContainer;
    protected Page _model;
    private LayoutPagerLoadListener _onLayoutPagerLoadListener;
    
    /**
     * Tri-state cache for setAlpha: null means not yet scanned, then true or false once the
     * container's elements have been checked for LEVideo; updateModel resets it to null.
     */
    Boolean _HACK_hasLEVideoChilds = null;

	protected AbsLayoutPagerPageOverlay _overlay;

	private int _pagerIndex;
	protected Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * Markers grouped by channel ID in description order. It is null until initMarkerChannels
     * runs, and set back to null when no visible anchor is found, which makes checkMarkers a
     * no-op.
     */
    protected Hashtable<String, ArrayList<LEMarker>> _markerByChannels;
    /**
     * Main marker currently activated for each channel; a channel with no visible marker has no
     * entry.
     */
    private Hashtable<String, LEMarker> _currentMainMarkers = new Hashtable<String, LEMarker>();

    /**
     * Return an {@link ILayoutPagerPageOverlayFactory ILayoutPagerPageOverlayFactory} used to construct ui overlay.
     * @return
     */
    public static ILayoutPagerPageOverlayFactory getOverlayFactory() {
        return _overlayFactory;
    }

    /**
     * Set an {@link ILayoutPagerPageOverlayFactory ILayoutPagerPageOverlayFactory} used to construct ui overlay.
     * @param factory
     */
    public static void setOverlayFactory(ILayoutPagerPageOverlayFactory factory) {
    	// Do not set `null` overlay factory.
    	if(factory != null){
    		_overlayFactory = factory;
    	}
    }

    public LayoutPagerPage(Context context) {
        super(context);
        buildUI();
    }

    /**
     * Initialize the UI from layoutElements.
     */
    @SuppressLint("NewApi")
    public void buildUI() {
        _layoutContainer = new LayoutContainer(getContext());
        // The page registers as the container's loading listener before adding the container, so
        // the container's callbacks reach it.
        _layoutContainer.addOnLoadingListener(this);
        addView(_layoutContainer);
    }

    /**
     * Create resources overlay
     */
	protected void createResourcesOverlay() {
		if (_overlayFactory != null) {
			// The overlay view is created once and reused across model changes; only its model is
			// replaced.
			if (_overlay == null) {
				// Create the overlay view.
				_overlay = _overlayFactory.createLayoutPagerPageOverlay(getContext(), _model);
				addView(_overlay);
			} else {
				// Set the model to overlay.
				_overlay.setModel(_model);
			}

			// Show the overlay.
			_overlay.setVisibility(VISIBLE);
		}
	}

    /**
     * Init ArrayList of LEMarker by each <code>_channelID</code>. 
     */
    public void initMarkerChannels() {
		// The map is rebuilt on each call, so calling again after a model change drops the old
		// page's markers.
		this._markerByChannels = new Hashtable<String, ArrayList<LEMarker>>();
		if (this._model == null || this._model.getMarkers() == null)
			return;

		boolean hasVisibleAnchor = true;
		for (int i = 0; i < this._model.getMarkers().size(); ++i) {
			LEMarkerDescription markerDescription = this._model.getMarkers().get(i);
			String channelId = markerDescription.getChannelID();
			// Descriptions without a channel ID are skipped.
			if (!TextUtils.isEmpty(channelId)) {
				if (!this._markerByChannels.containsKey(channelId)) {
					ArrayList<LEMarker> markersInidChannel = new ArrayList<LEMarker>();
					LEMarker marker = getMarkerForDesc(markerDescription);
					// Only the first marker of each newly seen channel sets hasVisibleAnchor, and
					// each later new channel overwrites it, so the final decision rests on the
					// first marker of the last new channel. A marker not found in the container is
					// stored as null.
					hasVisibleAnchor = (marker == null || marker.getBounds().isEmpty()) ? false : true;
					markersInidChannel.add(marker);
					this._markerByChannels.put(markerDescription.getChannelID(), markersInidChannel);
				} else {
					// Later markers of a channel are appended even when getMarkerForDesc returns
					// null; computeMainMarker skips null entries.
					this._markerByChannels.get(channelId).add(getMarkerForDesc(markerDescription));
				}
			}
		}

		if (hasVisibleAnchor) {
			this.resetAnchorsPositions();
			this.checkMarkers();
		} else {
			this._markerByChannels = null;
		}
	}

    /**
     * Return the index of the pager.
     * @return
     */
    public int getPagerIndex() {
        return this._pagerIndex;
    }

    /**
     * Set the pager's index
     * @param i
     */
    public void setPagerIndex(int i) {
        this._pagerIndex = i;
    }

    /**
     * Update the main marker of each channel.
     */
    public void checkMarkers() {
		if (this._markerByChannels != null) {
			for (Enumeration<String> channels = this._markerByChannels.keys(); channels.hasMoreElements();) {
				String channelId = channels.nextElement();
				this.checkMarkers(channelId);
			}
		}
	}

    /**
     * Update the main marker of a channel, deactivating the previous one and activating the new one.
     * @param channelIdP
     */
    private void checkMarkers(String channelIdP) {
        // Example: channel A had M1 active and now only M2 is visible, so M1 is deactivated and M2
        // is activated and stored. If M2 had no AveActionListener the method would return early,
        // leaving M1 active and recorded.
        LEMarker newMainMarker = this.computeMainMarker(channelIdP);

        LEMarker currentMainMarker = this._currentMainMarkers.get(channelIdP);

        AveActionListener listener = null;
        if (newMainMarker != null) {
            listener = newMainMarker.getAveActionListener();
        }

        // Nothing changes when the main marker is the same object, or when the new one has no
        // action listener to receive the activation.
        if (currentMainMarker == newMainMarker
                || (newMainMarker != null && listener == null)) {
            return; // don't need to change.
        }
        
        // Here, the currentMainMarker != newMainMarker
        
        // Hide the old marker if neeeded
        if (currentMainMarker != null){
            currentMainMarker.trigerDeactivatedMarker();
		}
        
        // Show new marker if needed..
        if (newMainMarker != null) {
            newMainMarker.trigerActivatedMarker();
            this._currentMainMarkers.put(channelIdP, newMainMarker);
        } else {
            // With no visible marker the channel's entry is dropped, so the next visible marker
            // counts as a change.
            this._currentMainMarkers.remove(channelIdP);
        }
    }
    
    /**
     * Find a main marker per channel.
     * @param channelIdP
     * @return
     */
	protected LEMarker computeMainMarker(String channelIdP) {
		// Returns the first non-null marker, in description order, whose isVisibleFromParentRect
		// is true, or null; the single-marker branch gives the same answer as the loop, and an
		// empty list yields null.
		ArrayList<LEMarker> markersInTheSameChannel = this._markerByChannels.get(channelIdP);
		LEMarker newMainMarker = null;
		if (markersInTheSameChannel.size() == 1) {
			// If it's alone, no need to compute the best..;
			newMainMarker = (markersInTheSameChannel.get(0) != null && markersInTheSameChannel.get(0).isVisibleFromParentRect()) ? markersInTheSameChannel.get(0) : null;
		} else {
			for (int i = 0; newMainMarker == null && i < markersInTheSameChannel.size(); ++i) {
				if (markersInTheSameChannel.get(i) != null && markersInTheSameChannel.get(i).isVisibleFromParentRect()) {
					newMainMarker = markersInTheSameChannel.get(i);
				}
			}
		}
		return newMainMarker;
	}
    
    /**
     * Linear search of the container's elements for the LEMarker whose description ID equals the
     * given one; the first match wins and null means no match.
     */
    private LEMarker getMarkerForDesc(LEMarkerDescription descriptionP) {
		String markerId = descriptionP.getID();
		LEMarker marker = null;
		for (int i = 0; marker == null && i < this._layoutContainer.getLayoutElements().size(); ++i) {
			LayoutElement layoutElement = this._layoutContainer.getLayoutElements().get(i);
			if (layoutElement instanceof LEMarker) {
				LEMarker tempMarker = (LEMarker) layoutElement;
				if (tempMarker.getLayoutElementDescription().getID().contentEquals(markerId)) {
					marker = tempMarker;
				}
			}
		}
		return marker;
	}

    @Override
	public ComponentStateType getComponentStateType() {
		return this._layoutContainer.getComponentStateType();
	}

    @SuppressLint("NewApi")
    @Override
    public void updateModel(Page data) {
        // Passing the same Page object does nothing; a new one refreshes the overlay and the
        // container and makes setAlpha rescan for videos.
        if (this._model != data) {
            this._model = data;
            this.createResourcesOverlay();
            this._layoutContainer.updateModel(this._model);
            this._HACK_hasLEVideoChilds = null;
        }
    }

    @Override
    public void refresh() {
        // Unlike updateModel, this pushes the current model again even if it is unchanged; it does
        // nothing before a model is set.
        if (this._model != null)
            this._layoutContainer.updateModel(this._model);
    }

    @Override
    public void onPause() {
        _layoutContainer.onPause();
    }

    @Override
    public void onResume() {
        _layoutContainer.onResume();
    }
    
    @Override
    public void start() {
        // Quality is enabled again here after onPageTransitionStart disabled it.
        _layoutContainer.enableQuality();
        _layoutContainer.start();
    }

    public void reinitBounds() {
        _layoutContainer.reinitBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height is ignored, so bounds are set only from a real size; for example,
        // a 1080x1920 size gives the rect (0, 0, 1080, 1920).
        if (w == 0 || h == 0)
            return;
        _layoutContainer.initBounds(new Constants.Rect(0, 0, w, h));
        _layoutContainer.initPreview(true);
        // The layout request and showing the container are posted to the handler, so they run
        // after this callback returns rather than inside it.
        _handler.post(new Runnable() {

            @Override
            public void run() {
                _layoutContainer.requestLayout();
                _layoutContainer.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Get the current {@link LayoutContainer LayoutContainer}
     * @return
     */
    public LayoutContainer getLayoutContainer() {
        return _layoutContainer;
    }

    @Override
    public void preload(SnapDirectionType directionType) {
        _layoutContainer.preload(directionType);
    }

    @Override
    public void load() {
        // load registers the container's event listener and unload removes it, so the two must be
        // called in pairs.
        EventWellLayout.getInstance(getContext()).addViewToReceiveEvents(_layoutContainer.getEventWellListener());
        _layoutContainer.load();
    }

    @Override
    public void onPageTransitionStart() {
    	_layoutContainer.onPageTransitionStart();
        _layoutContainer.disableQuality();

    }

    @Override
    public void unload(SnapDirectionType directionType) {
 
        // Every active main marker is deactivated and the map is cleared, so a later checkMarkers
        // treats each visible marker as new and activates it again.
        if(this._currentMainMarkers != null){
        	Enumeration<String> keys = this._currentMainMarkers.keys();
	       	 while (keys.hasMoreElements()) {
		      String key =  keys.nextElement();
		      if(this._currentMainMarkers.get(key) != null){
		    	  this._currentMainMarkers.get(key).trigerDeactivatedMarker();
		      }
	       	}
	       	
	         this._currentMainMarkers.clear();
        }
        
        _layoutContainer.unload(directionType);
        EventWellLayout.getInstance(getContext()).removeViewToReceiveEvents(_layoutContainer.getEventWellListener());

    }

    @SuppressLint("NewApi")
    @Override
    public void destroy() {
        _layoutContainer.destroy();
        // The overlay is destroyed and detached, so the next model set after destroy creates a
        // fresh one.
        if(_overlay != null){
        	_overlay.destroy();
        	this.removeView(_overlay);
        }
        _overlay = null;
        _model = null;
    }

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener loadListener) {
        _onLayoutPagerLoadListener = loadListener;
    }

    /**
     * Perform the loaded listener.
     */
    public void performLayoutPagerLoadListener() {
        if (_onLayoutPagerLoadListener != null) {
            _onLayoutPagerLoadListener.onLayoutLoaded(_layoutContainer);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onFinishedLECreated(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        
    }

    @Override
    public void onFinishedLEStarting(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        
    }

    @Override
    public void onFinishedUnloading(LayoutContainer layoutContainer) {
        
    }

	@Override
	public void onFinishedPreloading(LayoutContainer layoutContainer) {
	    
	}

	@Override
	public void onFinishedLoading(LayoutContainer layoutContainer) {
	    
	}

	@Override
	public void onFinishedLELoading(LayoutContainer layoutContainer,
	        List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
       
	}

	@Override
	public void onFinishedLEPreloading(LayoutContainer layoutContainer,
	        List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        // Only the element-preloading callback reaches the load listener; the other loading
        // callbacks do nothing here.
        performLayoutPagerLoadListener();
	}

    @Override
    public void onPagerScroll(Pager pager, int DOCUMENT_POSITION_INDEX, int toPagerScroll, int positionOffset,
            int positionOffsetPixels, int offsetToBorder, int horizontalScroll, int verticalScroll) {
       
        _layoutContainer.onPagerScroll(pager, DOCUMENT_POSITION_INDEX, toPagerScroll, positionOffset, positionOffsetPixels, offsetToBorder, horizontalScroll, verticalScroll);
    }

    @Override
    public void setFactorScale(double zoomScale) {
        // Zoom is applied with a (0, 0) origin.
        this._layoutContainer.setScaleFactor(zoomScale, 0, 0, true, true);
    }

    @Override
    public Pager getPager() {
        // Always returns null.
        return null;
    }

    @Override
    public boolean next(boolean isAnimated) {
        // isAnimated is not passed on; the container alone decides the page change.
        return _layoutContainer.changePage(true, null);
    }

    @Override
    public boolean previous(boolean isAnimated) {
        return _layoutContainer.changePage(false, null);
    }

    @Override
    public void initBounds(Constants.Rect bounds) {
        _layoutContainer.initBounds(bounds);
    }

    /**
     * Empty here; initMarkerChannels calls it before checkMarkers when a visible anchor exists.
     */
    public void resetAnchorsPositions() {
        
    }

	@Override
	public void setAlpha(float alpha) {
		// The scan runs once per model, and its result is kept in _HACK_hasLEVideoChilds until
		// updateModel resets it.
		if (_HACK_hasLEVideoChilds == null) {
			_HACK_hasLEVideoChilds = false;
			List<LayoutElement<?>> lElements = this._layoutContainer
					.getLayoutElements();
			for (int i = 0, lElementsSize = lElements.size(); i < lElementsSize; i++) {
				LayoutElement<?> layoutElement = lElements.get(i);
				if (layoutElement instanceof LEVideo) {
					_HACK_hasLEVideoChilds = true;
				}
			}
		}

		// Alpha is not applied to pages holding video elements.
		if (!_HACK_hasLEVideoChilds)
			super.setAlpha(alpha);
	}

}
