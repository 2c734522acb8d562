/*
 * Shows a layout element's images in a horizontal PagerDiaporama with a translucent dot-indicator
 * bar, and can run a timed slideshow. The lifecycle callbacks (onRestoreLEState, onPreload,
 * onLoad, onStart, onPause, onUnload, onDestroy) share one position, _indexImagesCollection. It is
 * restored from LEPersistance, used to place the pager, updated by isAtIndex each time the pager
 * lands on a page, and saved back under change_content_index. isAtIndex also fires
 * scroll-triggered actions, replays a deferred changeContentIndex and re-arms the slideshow timer
 * posted on _handler. Touch input reaches the pager through LEImagesCollectionEventWellListener,
 * which the constructor creates after buildUI so that the pager already exists.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerDiaporama;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own pager. isAtIndex runs as the OnPagerChangeListener, registered in onStart and
 * removed in onUnload and onDestroy. The fade callbacks are registered only while a
 * changeContentIndex fade runs.
 */
public class LEImagesCollection extends LayoutElement<LEImageCollectionDescription>
        implements OnPagerChangeListener, PagerDiaporama.OnFadeAnimationChangeIndex {

    /*************************************
     * MEMBERS
     *************************************/
    // UI
    private PagerDiaporama _pager;
    private LinearLayout _layoutPagerIndicator;
    private PageIndicator _pagerIndicator;
    /**
     * The same list is handed to the adapter constructor in buildUI; onPreload clears and refills
     * it in place instead of replacing it.
     */
    private ArrayList<LEImageDescription> _layoutElementImageDesc = new ArrayList<LEImageDescription>();
    /**
     * Height of the bottom indicator bar, also passed as the caption offset when both captions and
     * the page control are shown.
     */
    private int _heightBottomBar = Pixels.convertPixelsToDips(30);

    // Adapter
    private ImagesCollectionAdapter _imageAdapter;

    // Gesture Detector
    private LEImagesCollectionEventWellListener _gestureDetector;

    /**
     * Current image position. The slideshow runnable wraps it to 0, and goToIndex and
     * changeContentIndex check requests against the list size before assigning them.
     */
    private int _indexImagesCollection = 0;
    /**
     * Index the pager was last prepared at, or -1 before the first preload; onLoad compares it
     * with _indexImagesCollection to decide whether the pager must be rebuilt.
     */
    private int _previousIndexFromState = -1;

    /**
     * True from the start of a changeContentIndex fade until onFadeAnimationChangeIndexEnded;
     * while it and the pager's fade flag are both set, new requests are dropped.
     */
    private boolean _isRunningActionCCI = false;

    /**
     * Request held back because the scroller was still moving; isAtIndex replays it after the
     * pager settles.
     */
    public int _changeContentIndexTmp;
    public boolean _needChangeContentIndex;

    /**
     * Loop tracking for a non-looping slideshow: begun is set when the start index is first
     * reached and ended when it is reached again after that. Once both are true, the timer is not
     * re-armed. onUnload resets both.
     */
    public boolean _firstLoopBegun;
    public boolean _firstLoopEnded;

    /**
     * Advances one image per tick. With the fade effect and a positive transition it always fades.
     * Otherwise it scrolls forward and fades only on wrap. Example with 3 images at index 2: the
     * index becomes 3 and wraps to 0. The runnable does not re-post itself; isAtIndex re-arms the
     * timer after the pager lands.
     */
    private Runnable automaticForwardRunnable = new Runnable() {

        @Override
        public void run() {
            long slideshowTransitionMsDuration = _layoutElementDescription.getSlideshowTransitionMsDuration();
            // Test if we use the fade anim
            if (_layoutElementDescription.getSlideshowEffect() == LEImageCollectionDescription.SLIDESHOW_EFFECT_FADE
                    && slideshowTransitionMsDuration > 0) {
                _indexImagesCollection++;
                if (_indexImagesCollection >= _layoutElementImageDesc.size()) {
                    _indexImagesCollection = 0;
                }
                _pager.goToArticleWithFadeAnim(_indexImagesCollection, slideshowTransitionMsDuration);
            } else {
                _indexImagesCollection++;
                // Past the last image, fade back to the first one
                if (_indexImagesCollection >= _layoutElementImageDesc.size()) {
                    _indexImagesCollection = 0;
                    _pager.goToArticleWithFadeAnim(_indexImagesCollection, slideshowTransitionMsDuration);
                } else {
                    _pager.goToArticle(_indexImagesCollection, slideshowTransitionMsDuration);
                }
            }
        }
    };

    public LEImagesCollection(Context context) {
        super(context);

        // Init the UI
        buildUI();
        // Create the gesture detector
        _gestureDetector = new LEImagesCollectionEventWellListener(this);
        // buildUI must have run before this line, because the listener is pointed at the pager's
        // event well here.
        _gestureDetector.setPager(_pager.getPagerLayoutEventWell());
    }

    /**
     * The bar is added after the full-size pager, so it sits above it at the bottom edge.
     */
    protected void buildUI() {
        // Prepare the adapter
        _imageAdapter = new ImagesCollectionAdapter(getContext(), _layoutElementImageDesc, LEImage.LEImageType.KenBurns, false);
        // Build the pager
        _pager = new PagerDiaporama(getContext(), AVEDocument.NavigationModeType.SCROLL);
        _pager.addEffect(EffectDecorator.EffectType.ELLASTICONCE);
        _pager.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _pager.setOrientation(LinearLayout.HORIZONTAL);
        // At this point the list is still empty; onPreload fills it and sets the adapter again.
        _pager.setAdapter(_imageAdapter, false);

        _layoutPagerIndicator = new LinearLayout(getContext());
        FrameLayout.LayoutParams paramsLayoutIndicator = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                _heightBottomBar);
        paramsLayoutIndicator.gravity = Gravity.BOTTOM;
        _layoutPagerIndicator.setLayoutParams(paramsLayoutIndicator);
        _layoutPagerIndicator.setBackgroundColor(Color.argb(150, 50, 50, 50));

        _pagerIndicator = new PageIndicator(getContext());
        _pagerIndicator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _layoutPagerIndicator.addView(_pagerIndicator);

        // Add the view
        addView(_pager);
        addView(_layoutPagerIndicator);
    }

    public Pager getPager() {
        return _pager;
    }

    /**
     * Two lookups: the element's own entry, defaulting to the description's start index, becomes
     * the default for the lookup keyed by the element's group IDs.
     */
    protected int getDPChangeContentIndex() {
        int indexElement = LEPersistance.getInstance().getLEEntry(_layoutElementDescription.getID(), "change_content_index", _layoutElementDescription.getStartIndex());
        return LEPersistance.getInstance().getGroupIDEntry(_layoutElementDescription.getGroupsIDs(), "change_content_index", indexElement);
    }

    @Override
    protected boolean onSaveLEState() {
        super.onSaveLEState();
        boolean saveState = super.onSaveLEState();
        // The index is stored only when the base save returns true, and that flag is returned
        // unchanged.
        if (saveState) {
            LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(), "change_content_index", _indexImagesCollection);
        }
        return saveState;
    }

    @Override
    public void onRestoreLEState() {
        super.onRestoreLEState();
        // The restored index is applied to the pager later, by onPreload or by the rebuild in
        // onLoad.
        _indexImagesCollection = getDPChangeContentIndex();
    }

    @Override
    public void onPreload() {
        // Remember the index the pager is prepared at, so that onLoad can detect a change made
        // before loading.
        _previousIndexFromState = _indexImagesCollection;
        setBackgroundColor(_layoutElementDescription.getBackgroundColor());
        _imageAdapter.setAutomaticSlideShow(_layoutElementDescription.isSlideshowAutomatic());
        if (_layoutElementDescription.isShowPageControl()) {
            _layoutPagerIndicator.setVisibility(View.VISIBLE);
        } else {
            _layoutPagerIndicator.setVisibility(View.GONE);
        }

        // Captions are offset by the bar height only when the bar is visible; otherwise -1 is
        // passed.
        if (_layoutElementDescription.hasCaptionShowed() && _layoutElementDescription.isShowPageControl()) {
            _imageAdapter.setOffsetForCaption(_heightBottomBar);
        } else {
            _imageAdapter.setOffsetForCaption(-1);
        }

        _layoutElementImageDesc.clear();
        _layoutElementImageDesc.addAll(_layoutElementDescription.getLayoutElementsImageDescription());
        _pagerIndicator.setDotCount(_layoutElementImageDesc.size());

        _pager.setAdapter(_imageAdapter, false);
        // prepareReuseCell, preload and scrollToCurrentScreen run in this order to place the pager
        // at the current index before it is shown.
        _pager.prepareReuseCell(_indexImagesCollection);
        _pager.preload();
        scrollToCurrentScreen();
    }

    @Override
    public void onLoad() {
        // Load the pager
        if (_previousIndexFromState != _indexImagesCollection) {
            // The recorded index takes the new value, then the pager is prepared again and
            // snapped there before loading.
            _previousIndexFromState = _indexImagesCollection;
            _pager.unload();
            _pager.prepareReuseCell(_indexImagesCollection);
            _pager.preload();
            scrollToCurrentScreen();
        }
        _pager.load();
    }

    @Override
    public void onStart() {
        _pager.start();
        // Manually call the next method to init the time line
        // On restore layout elements
        isAtIndex(_pager, _indexImagesCollection, null);
        _pager.addOnPagerChangeListener(this);
    }

    @Override
    public void onPause() {
        // Signals a page transition to the pager, then cancels any pending slideshow tick.
        _pager.onPageTransitionStart();
        stopAutomaticSlideshow();
    }

    @Override
    public void onUnload() {
        // Persistent elements keep their index for the next load, while others reset to image 0.
        if (_layoutElementDescription.isPersistent()) {
            _previousIndexFromState = _indexImagesCollection;
        } else {
            _indexImagesCollection = 0;
            _previousIndexFromState = 0;
        }
        _pager.removeOnPagerChangeListener(this);
        // Pager unload
        _pager.unload();
        // Whichever index is kept, the pager is rebuilt and positioned there so that the next
        // preload starts from it.
        _pager.prepareReuseCell(_indexImagesCollection);
        _pager.preload();
        scrollToCurrentScreen();

        _firstLoopBegun = false;
        _firstLoopEnded = false;
    }

    @Override
    public void onDestroy() {
        stopAutomaticSlideshow();
        // Break the links between listener, pager and element, let each ImagesCollectionItem child
        // release itself, then drop all views.
        if (_gestureDetector != null) {
            _gestureDetector.setPager(null);
            _gestureDetector.setLayoutElement(null);
        }
        _gestureDetector = null;
        for (int i = 0; i < _pager.getChildCount(); i++) {
            View view = _pager.getChildAt(i);
            if (view instanceof ImagesCollectionItem) {
                ((ImagesCollectionItem) view).destroy();
            }
        }
        _pager.removeOnPagerChangeListener(this);
        removeAllViews();
    }

    @Override
    protected synchronized void computeMemorySize() {
    }

    private void scrollToCurrentScreen() {
        _pager.setCurrentScreen(_indexImagesCollection, false);
    }

    /**
     * Out-of-range indexes are ignored. The fade effect uses the pager's default fade duration;
     * other effects animate with goToArticle.
     */
    public void goToIndex(int index) {
        if (index >= 0 && index < _layoutElementImageDesc.size()) {
            _indexImagesCollection = index;
            if (_layoutElementDescription.getSlideshowEffect() == LEImageCollectionDescription.SLIDESHOW_EFFECT_FADE) {
                _pager.goToArticleWithFadeAnim(_indexImagesCollection);
            } else {
                _pager.goToArticle(_indexImagesCollection, true);
            }
        }
    }

    @Override
    public void changeContentIndex(final int index) {
        super.changeContentIndex(index);
        // The work is posted to _handler, so the checks below see the state at run time rather
        // than at call time.
        _handler.post(new Runnable() {

            @Override
            public void run() {
                // Dropped when an earlier fade from this method is still running, when the index
                // is already current, or when it is outside the list.
                if ((_isRunningActionCCI && _pager.isRunningFadeAnimation()) || (index == _indexImagesCollection)
                        || (index < 0 || index >= _layoutElementImageDesc.size())) {
                    return;
                }

                // An idle scroller allows an immediate 500 ms fade with the end listener set.
                // During a scroll the request is stored and replayed by isAtIndex.
                if (_pager.getScroller().isFinished()) {
                    _pager.getScroller().abortAnimation();
                    _indexImagesCollection = index;
                    _isRunningActionCCI = true;
                    _pager.setFadeAnimationChangeIndexListener(LEImagesCollection.this);
                    _pager.goToArticleWithFadeAnim(_indexImagesCollection, 500);
                } else {
                    _changeContentIndexTmp = index;
                    _needChangeContentIndex = true;
                }
            }
        });

    }

    @Override
    public int getContentIndex() {
        return _indexImagesCollection;
    }

    @Override
    public void previousContentIndex() {
        super.previousContentIndex();
        // There is no wrap: at index 0 this asks for -1, which the bounds check in
        // changeContentIndex ignores; nextContentIndex behaves the same at the last image.
        changeContentIndex(_indexImagesCollection - 1);
    }

    @Override
    public void nextContentIndex() {
        super.nextContentIndex();
        changeContentIndex(_indexImagesCollection + 1);
    }

    @Override
    public void startFullscreen() {
        runFullscreenMode();
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    /**
     * Requires the context to be an Activity, because of the casts below. It notifies the
     * fullscreen listeners, posts a bus event when the context is an AVEReaderContext, then starts
     * the fullscreen activity with the description and the current index as extras.
     */
    public void runFullscreenMode() {
        if (_layoutElementDescription.isFullScreen()) {

            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLEImagesCollectionFullScreenListener>(
                    OnLEImagesCollectionFullScreenListener.class) {

                @Override
                public void dispatch(OnLEImagesCollectionFullScreenListener listener) {
                    listener.onLEImagesCollectionFullScreen(LEImagesCollection.this);
                }
            });

            final Intent fullscreenIntent = new Intent(getContext(), LEImagesCollectionFullScreenActivity.class);

            fullscreenIntent.putExtra("ExtraDescription", _layoutElementDescription);
            fullscreenIntent.putExtra("ExtraDiaporamaIndex", _indexImagesCollection);
            if (getContext() instanceof AVEReaderContext) {
                EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), 1051,
                        getLayoutElementDescription());
            }
            ((Activity) getContext()).startActivityForResult(fullscreenIntent, 4900);
            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
        } else {
            Log.d("LEImageCollection", "FullScreen isn't allowed.");
        }
    }

    /**
     * Runs when the pager settles on a page, and once from onStart. _firstLoopEnded is tested
     * before _firstLoopBegun is set, so the first visit to the start index only begins the loop.
     * Example without looping, start index 0 and 3 images: at 0 the loop begins and the timer
     * runs, at 1 and 2 it runs, and back at 0 the loop ends and the timer is not re-armed.
     */
    @Override
    public void isAtIndex(Pager pager, int index, ITouchEventWell touchEventWell) {
        _indexImagesCollection = index;
        _pagerIndicator.setActiveDot(index);

        if (getCurrentLEImageDescription() != null) {
            List<AveActionDescription> allAveActions;
            allAveActions = getCurrentLEImageDescription().getAveActions(AveActionDescription.TriggerType.Scroll);
            for (AveActionDescription aveActionDescription : allAveActions) {
                performOnAveAction(aveActionDescription);
            }
        }

        // The replayed request is posted by changeContentIndex, so it runs after this method
        // returns.
        if (_needChangeContentIndex) {
            _needChangeContentIndex = false;
            changeContentIndex(_changeContentIndexTmp);
        }

        if (_firstLoopBegun && index == getLayoutElementDescription().getStartIndex()) {
            _firstLoopEnded = true;
        }

        // check if we need to keep slideshow playing
        if (getVisibility() == View.VISIBLE) {
            if (getLayoutElementDescription().isSlideshowLoop() || !_firstLoopBegun || !_firstLoopEnded) {
                // Run the timer
                startAutomaticSlideshow();
            }
        }

        // check if the loop is started
        if (index == getLayoutElementDescription().getStartIndex()) {
            _firstLoopBegun = true;
        }

    }

    /**
     * Returns null when the index is outside the list, for example before onPreload fills it.
     */
    public LEImageDescription getCurrentLEImageDescription() {
        return (_indexImagesCollection >= 0 && _indexImagesCollection < _layoutElementImageDesc.size()) ? _layoutElementImageDesc
                .get(_indexImagesCollection) : null;
    }

    /**
     * The delay is normally the image duration. When that duration minus 250 ms is shorter than a
     * positive transition, the transition plus 250 ms is used instead. Example: image 1000 and
     * transition 1500 give 750 < 1500, so the delay is 1750. Removing first leaves at most one
     * pending tick of this runnable.
     */
    public void startAutomaticSlideshow() {
        if (_layoutElementDescription.isSlideshowAutomatic()) {
            long slideshowTransitionMsDuration = _layoutElementDescription.getSlideshowTransitionMsDuration();
            long slideshowImageMsDuration = _layoutElementDescription.getSlideshowImageMsDuration();

            long timer;
            if (slideshowTransitionMsDuration > 0 && (_layoutElementDescription.getSlideshowImageMsDuration() - 250l) < slideshowTransitionMsDuration) {
                timer = slideshowTransitionMsDuration + 250l;
            } else {
                timer = slideshowImageMsDuration;
            }
            _handler.removeCallbacks(automaticForwardRunnable);
            _handler.postDelayed(automaticForwardRunnable, timer);
        }
    }

    /**
     * Becoming visible restarts the timer; hiding the element does not stop it here.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            startAutomaticSlideshow();
        }
    }

    public void stopAutomaticSlideshow() {
        _handler.removeCallbacks(automaticForwardRunnable);
    }

    @Override
    public void onFadeAnimationChangeIndexStart() {

    }

    /**
     * Clears the fade state set by changeContentIndex, so new requests are accepted again.
     */
    @Override
    public void onFadeAnimationChangeIndexEnded() {
        _pager.setFadeAnimationChangeIndexListener(null);
        _isRunningActionCCI = false;
    }
}
