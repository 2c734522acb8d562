/*
 * Video cell for a featured-item pager that starts, pauses and resumes playback as the pager moves
 * and tracks whether the user paused it with a tap. Its VideoView subclass calls the listener's
 * action-in-progress on every start and display-finished on every pause, so most state reports
 * follow from playback changes. Dragging records whether the video was playing and then pauses it.
 * Idle either resumes playback, shows the preview or prepares the view, and going off screen hands
 * the view with its playback state to VideoViewManager. The flags _isVisible, _isPlaying,
 * _isPausedByUser and _isPrepared are shared with the base class.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem.cellview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemCellViewStateListener;
import com.ralvavan.stitch.presentation.controller.cache.VideoViewManager;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel;
import com.ralvavan.stitch.presentation.view.cellview.VideoCellView;
import com.ralvavan.stitch.presentation.view.listener.FeaturedItemParallaxedListener;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;

/**
 * Implementation of {@link VideoCellView} for featured items.
 * 
 */
public class FeaturedItemVideoCellView extends VideoCellView implements FeaturedItemParallaxedListener, FeaturedItemCellViewStateListener
{

    /**
     * {@link CellViewStateListener} for this type of {@link CellView}.
     */
    protected CellViewStateListener _cellViewStateListener;

    /**
     * Initialization of component with {@link CellViewStateListener} and default {@link Drawable}.
     * 
     * @param context
     * @param placeholder
     * @param cellViewStateListener
     */
    public FeaturedItemVideoCellView(final Context context, final Drawable placeholder, final CellViewStateListener cellViewStateListener)
    {
        super(context, placeholder);
        _cellViewStateListener = cellViewStateListener;
    }

    /**
     * Initialization of component with {@link CellViewStateListener}.
     * 
     * @param context
     * @param cellViewStateListener
     */
    public FeaturedItemVideoCellView(final Context context, final CellViewStateListener cellViewStateListener)
    {
        this(context, (Drawable) null, cellViewStateListener);
    }

    /**
     * Initialization of component without {@link CellViewStateListener}.
     * 
     * @param context
     * @param placeholder
     */
    public FeaturedItemVideoCellView(final Context context, final Drawable placeholder)
    {
        this(context, placeholder, null);
    }

    /**
     * Initialization of component without {@link CellViewStateListener}.
     * 
     * @param context
     */
    public FeaturedItemVideoCellView(final Context context)
    {
        this(context, (Drawable) null, null);
    }

    @Override
    protected void displayAnimationEnd()
    {
        // Does nothing once cellViewOutOfScreen has cleared _isVisible.
        if (_isVisible)
        {
            // Playback starts if the user has not paused it, or if it was playing when the last
            // drag began. For example, user-paused but _isPlaying true still restarts it.
            if ((!_isPausedByUser || _isPlaying) && !_videoView.isPlaying())
            {
                _videoPreviewImage.setVisibility(View.GONE);
                _videoView.start();
            }
            else if (_videoView.getCurrentPosition() == 0)
            {
                // A paused video still at position 0 is moved to 500 ms.
                _videoView.seekTo(500);
            }
        }
    }

    @Override
    protected void displayError()
    {
        // After the base error display, display-finished is reported so the listener hears the end
        // of display even on failure.
        super.displayError();
        if (_cellViewStateListener != null)
        {
            _cellViewStateListener.cellViewDisplayFinished();
        }
    }

    @Override
    protected void displayFinish()
    {
        // Replaces the base behaviour entirely and only reports display-finished.
        if (_cellViewStateListener != null)
        {
            _cellViewStateListener.cellViewDisplayFinished();
        }
    }

    @Override
    public void cellViewDragging()
    {
        if (_videoView != null)
        {
            // Saved before pausing so displayAnimationEnd can tell whether to resume. The pause
            // itself triggers display-finished through the VideoView subclass.
            _isPlaying = _videoView.isPlaying();
            if (_videoView.isPlaying())
            {
                _videoView.pause();
            }
        }
    }

    @Override
    public void cellViewIdle()
    {
        if (_videoView != null)
        {
            // Marks the cell visible so a later displayAnimationEnd may start playback.
            _isVisible = true;

            // Three paths follow. A prepared, stopped video resumes unless the user paused it. A
            // user-paused one keeps its preview and reports display-finished itself, because no
            // pause call happens to report it. An unprepared one shows the progress bar and
            // preview while setVideoView prepares it. A video that is already playing is left
            // alone.
            if (_isPrepared)
            {
                if (!_videoView.isPlaying())
                {
                    if (!_isPausedByUser)
                    {
                        _videoPreviewImage.setVisibility(View.GONE);
                        StitchViewUtil.setProgressBar(this, false);
                        // start() also reports action-in-progress through the VideoView subclass.
                        _videoView.start();
                    }
                    else
                    {
                        // The preview is only rebuilt when no preview image exists yet and one is
                        // available.
                        if (_videoPreviewImage == null)
                        {
                            if (isPreviewAvailable())
                            {
                                displayPreviewImage();
                            }
                        }

                        if (_videoView.getCurrentPosition() == 0)
                        {
                            _videoView.seekTo(500);
                        }
                        if (_cellViewStateListener != null)
                        {
                            _cellViewStateListener.cellViewDisplayFinished();
                        }
                    }
                }
            }
            else
            {
                StitchViewUtil.setProgressBar(this, true);
                if (isPreviewAvailable())
                {
                    displayPreviewImage();
                }
                setVideoView();
            }

            // Consume scroll and move events on the video view
            _videoView.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return MotionEvent.ACTION_SCROLL == event.getAction() || MotionEvent.ACTION_MOVE == event.getAction();
                }
            });
        }
        else if (_cellViewStateListener != null)
        {
            _cellViewStateListener.cellViewDisplayFinished();
        }
    }

    @Override
    public void cellViewOutOfScreen()
    {
        // Cache the video view with its current playback state
        if (_videoView != null)
        {
            // Clearing this makes displayAnimationEnd a no-op until cellViewIdle runs again.
            _isVisible = false;
            if (_cellViewItem != null)
            {
                // The cache is keyed by the item id and stores position, _isPlaying and
                // _isPausedByUser. Nothing is cached when there is no item.
                VideoViewManager.getInstance().cacheVideoView(_cellViewItem.getId(), _videoView, _videoView.getCurrentPosition(), _isPlaying, _isPausedByUser);
            }
        }
    }

    @Override
    public void parallaxeFeaturedItemInPager(final View pagerView, final float positionOffset)
    {
        // Not used.
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        // The base result is returned unchanged; only playback is toggled here.
        boolean result = super.onSingleTapConfirmed(e);

        if (_videoView == null)
        {
            return result;
        }
        // Tapping a playing video pauses it and marks it user-paused, which cellViewIdle later
        // respects. Tapping a stopped one starts it and clears the mark. Both also notify the
        // listener through the VideoView subclass.
        if (_videoView.isPlaying())
        {
            _videoView.pause();
            _isPausedByUser = true;
        }
        else
        {
            _videoView.start();
            _isPausedByUser = false;
        }
        return result;
    }

    @Override
    public void cellViewPostRemovedFromContainer()
    {
        // Not used.
    }

    @Override
    public void cellViewPreRemovedFromContainer()
    {
        // Not used.
    }

    @Override
    public void cellViewUpdatedTemp(CellViewItem<VideoCellViewModel> cellViewItem)
    {
        // Shows the preview and hides any video view while the item is updated.
        _videoPreviewImage.setVisibility(View.VISIBLE);
        if (_videoView != null)
        {
            _videoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void instantiateVideoView()
    {
        // The anonymous subclass ties listener reports to every start and pause, including those
        // made by the base class or by taps.
        _videoView = new VideoView(getContext())
        {
            @Override
            public void start()
            {
                super.start();
                if (_cellViewStateListener != null)
                {
                    _cellViewStateListener.cellViewActionInProgress();
                }
            }

            @Override
            public void pause()
            {
                super.pause();
                if (_cellViewStateListener != null)
                {
                    _cellViewStateListener.cellViewDisplayFinished();
                }
            }
        };
    }

    @Override
    protected void cacheVideo()
    {
        // Do nothing
    }

    @Override
    public void preloadCellView()
    {
        // Not used.
    }
}
