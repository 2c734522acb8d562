/*
 * LEVideo is a page layout element that shows a still image and, when playback is wanted, puts a
 * video view in a frame layout under a media controller and a spinner. Loading sets the image and
 * caption, and starting may queue autoplay. loadMediaAndStart wires the listeners and sets the
 * URI. onPrepared then stores the MediaPlayer and calls performStartVideo, which applies looping,
 * any pending seek and the start. Most queries and commands are gated by shared flags, chiefly
 * _mediaPlayerPrepared, _isSeekReady and _forceSeekTo. Handler jobs are kept in _jobs so onDestroy
 * can cancel those still pending.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.visitor.LEVideoVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.media.MediaControllerView;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.widgets.video.VideoTextureViewImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the controller's media player and as every MediaPlayer listener it registers, so all
 * playback callbacks land on this one object and share its fields.
 */
public class LEVideo extends LayoutElementMedia<LEVideoDescription> implements MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaControllerView.MediaPlayerViewListener, MediaControllerView.FullScreenListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {

    // jobs we've scheduled
    private final List<Runnable> _jobs = Collections.synchronizedList(new ArrayList<Runnable>());
    /**
     * Assigned only in onPrepared from the callback argument and nulled by initialize;
     * performStartVideo and getProgress return early while it is null.
     */
    private MediaPlayer _mediaPlayer;
    private MediaControllerView _mediaControllerView;

    /**
     * True only after an activity pause suspended a prepared video; the next activity resume uses
     * it to decide whether to resume the view.
     */
    private boolean _isPauseActivated;
    private boolean _mediaPlayerPrepared;
    private boolean _isMediaLoaded;
    private boolean _isSeekable;
    /**
     * Allows only one seek at a time: cleared when a seek or buffering starts, set again on seek
     * completion, on buffering end, or at start when no forced seek is needed.
     */
    private boolean _isSeekReady;
    private int _currentBufferPercent;
    /**
     * Last frame size reported by the player; both stay 0 until onVideoSizeChanged fires and are
     * reset to 0 by initialize.
     */
    private int _reelVideoWidth;
    private int _reelVideoHeight;
    /**
     * Position in milliseconds to seek to once the player is prepared; 0 means no seek, so a
     * request for position 0 has the same effect as no request.
     */
    private int _forceSeekTo;
    /**
     * Set by onError and cleared when a new load begins, so it reflects only the current load.
     */
    private boolean _isErrorOccurred;

    private Animation _fadeInAnim;
    private Animation _fadeOutAnim;
    private Animation _controllerInAnim;
    private Animation _controllerOutAnim;

    private FrameLayout _videoLayout;
    private InterfaceVideo _videoView;
    private LEImage _imageView;
    private ProgressBar _progressBar;
    private LEVideoEventWellListener _gestureDetector;

    /**
     * Set in onStart and not cleared anywhere in this class; onActivityPause does nothing until it
     * is set.
     */
    private boolean _LEStarted = false;
    /**
     * Runs the tracked jobs and the view updates posted from player callbacks.
     */
    private Handler _handler;

    /**
     * Constructor.<br/>
     * @param context <b>Context</b> : The context.
     */
    public LEVideo(Context context) {
        super(context);
        // Resets the playback flags before any view exists.
        initialize();
        // Must come before buildUI, which posts a job to this handler.
        _handler = SafeHandler.getInstance().createHandler();
        _gestureDetector = new LEVideoEventWellListener(this);
        _isErrorOccurred = false;

        // buildMediaAnimations must follow buildUI because it sets an inactivity listener on the
        // controller that buildUI creates.
        buildUI();
        buildMediaAnimations();
    }

    /**
     * Initialize.
     */
    public void initialize() {
        // Resets only playback state, not views, because onUnload and resetMedia call it too while
        // the view tree stays in place.
        _mediaPlayer = null;
        _isPauseActivated = false;
        _mediaPlayerPrepared = false;
        _isMediaLoaded = false;
        // Seeking is assumed possible until the player reports MEDIA_INFO_NOT_SEEKABLE in onInfo.
        _isSeekable = true;
        _isSeekReady = false;
        _currentBufferPercent = 0;
        _reelVideoWidth = 0;
        _reelVideoHeight = 0;
        _forceSeekTo = 0;

        // The next preparation may start playback unless a pause or stop withdraws this.
        setAllowedStart(true);
    }

    /**
     * Build UI.
     */
    public void buildUI() {
        setBackgroundColor(Color.TRANSPARENT);

        _imageView = new LEImage(getContext());
        _imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _imageView.setBackgroundColor(Color.TRANSPARENT);
        _imageView.setVisibility(VISIBLE);

        // The controller drives playback through this element's MediaPlayerViewListener methods,
        // such as onMediaStarted and seekMediaTo.
        _mediaControllerView = new MediaControllerView(getContext(), false);
        _mediaControllerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        _mediaControllerView.setAlwaysShown(true);
        _mediaControllerView.setMediaPlayer(this);

        // Starts hidden; it appears through showVideoView and the fade animations.
        _mediaControllerView.setVisibility(INVISIBLE);

        _videoView = null;

        // The next line dereferences _videoView, so it relies on postAndWait having run the
        // factory call before it returns.
        SafeHandler.getInstance().postAndWait(new Runnable() {
            public void run() {
                _videoView = VideoFactory.getAndroidVideoView(getContext());
            }
        });

        _videoView.getView().setBackgroundColor(Color.TRANSPARENT);

        // Full width and content height, centred, so the video sits vertically centred in the
        // frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        _videoView.getView().setLayoutParams(layoutParams);

        _progressBar = new ProgressBar(getContext());
        _progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _progressBar.setVisibility(View.INVISIBLE);
            }
        });
        _progressBar.setBackgroundResource(R.drawable.afdpreaderengine_background_waiting);
        // Spinner padding of 8 converted by Pixels before it is applied.
        int padding = Pixels.convertPixelsToDips(8);
        _progressBar.setPadding(padding, padding, padding, padding);
        _progressBar.setIndeterminate(true);

        // The controller and spinner are added to this layout first; the video view is later
        // inserted at index 0 so they draw above it.
        _videoLayout = new FrameLayout(getContext());
        _videoLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _videoLayout.setVisibility(INVISIBLE);
        _videoLayout.setBackgroundColor(Color.TRANSPARENT);

        _videoLayout.addView(_mediaControllerView);
        _videoLayout.addView(_progressBar);
        addView(_videoLayout);
        // The image view is added after the video layout, so it draws on top and covers the video
        // until it is hidden or faded.
        addView(_imageView);
    }

    /**
     * Build media animations.
     */
    private void buildMediaAnimations() {
        // Spinner fades used by showWaitViewWithAnimation.
        _fadeInAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        _fadeOutAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

        // Makes the controller visible when the fade begins. At the end it restarts the inactivity
        // timeout and forces alpha back to 1.
        _controllerInAnim = new AlphaAnimation(0, 1) {
            {
                setDuration(250);

                setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        _mediaControllerView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        _mediaControllerView.refreshTimeout(); // restart the inactivity timer once fully shown
                        _mediaControllerView.clearAnimation();
                        _mediaControllerView.setAlpha(1.0f);
                    }
                });
            }
        };

        // Keeps the controller visible while it fades out, then hides it at the end so its
        // visibility matches what is shown.
        _controllerOutAnim = new AlphaAnimation(1, 0) {
            {
                setDuration(250);
                setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        _mediaControllerView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        _mediaControllerView.setVisibility(INVISIBLE);
                        _mediaControllerView.clearAnimation();
                    }
                });
            }
        };

        // When the controller's inactivity timeout fires, it fades out.
        _mediaControllerView.setOnInactivityListener(new MediaControllerView.OnInactivityListener() {
            @Override
            public void onTimeout(View view) {
                showMediaControllerViewWithAnimation(false);
            }
        });
    }

    /**
     * Check if media player prepared.
     * @return boolean.
     */
    public boolean isMediaPlayerPrepared() {
        return _mediaPlayerPrepared;
    }

    /**
     * Check if an error occurred.
     * @return <b>boolean</b> .
     */
    public boolean isErrorOccurred() {
        return _isErrorOccurred;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onPreload() {
        // The still image comes from a nested image description preloaded by LEImage, or else is
        // decoded straight from the alternate file.
        if (_layoutElementDescription.getAlternateImageDescription() != null) {
            _imageView.setLayoutElementDescription(_layoutElementDescription.getAlternateImageDescription());
            _imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            _imageView.preload();
        } else if (_layoutElementDescription.getAlternateImageFileSource() != null) {
            String path = _layoutElementDescription.getAlternateImageFileSource().getAbsoluteFilePath();
            _imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        // Resets the element to the image state and detaches any video view.
        showAlternativeImage();
        if (_layoutElementDescription.isCanGoFullScreen()) {
            // The full-screen listener is registered only when the description allows full screen;
            // onDestroy applies the same test to clear it.
            _mediaControllerView.setFullScreenListener(this);
        }
        _mediaControllerView.setCaption(_layoutElementDescription.getCaption());

        // With an image description, the Loaded state is not set here.
        if (_layoutElementDescription.getAlternateImageDescription() == null) {
            setLoadContentState(Status.LoadState.Loaded);
        }
    }

    @Override
    public void onStart() {
        _LEStarted = true;
        // Autoplay is skipped for full-screen-only videos, which start through startMedia instead.
        // The delayed job is tracked so onDestroy can cancel it.
        if (_layoutElementDescription.isAutoPlay() && !_layoutElementDescription.isFullScreenOnly()) {
            innerHandlerPostDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMediaAndStart();
                }
            }, _layoutElementDescription.getAutoPlayDelay());
        }
    }

    @Override
    public void onPause() {
        // Pauses only a prepared, playing player; before preparation there is nothing to pause.
        if (isMediaPlaying()) {
            _mediaPlayer.pause();
        }
    }

    @Override
    public void onUnload() {
        // Listeners are cleared first so the stopping view sends no callbacks into this element.
        // Exceptions are caught so the resets below still run.
        try {
            _videoView.setOnPreparedListener(null);
            _videoView.setOnCompletionListener(null);
            _videoView.setOnErrorListener(null);
            if (isVideoPlaying()) {
                _videoView.stopPlayback();
            }
            // Restores the image at full opacity, because rendering start may have faded it to
            // alpha 0.
            _imageView.setVisibility(VISIBLE);
            _imageView.clearAnimation();
            _imageView.setAlpha(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialize();

        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);

        // Removes the video view from the layout and reports the element as stopped.
        endVideo();
    }

    @Override
    public void onDestroy() {
        // Clears the listeners set in onPreload and buildUI, and cancels queued jobs so none runs
        // after destruction.
        if (_layoutElementDescription.isCanGoFullScreen()) {
            _mediaControllerView.setFullScreenListener(null);
        }

        _mediaControllerView.setMediaPlayer(null);
        _mediaControllerView.setOnInactivityListener(null);

        cancelPendingJobs();
    }

    @Override
    protected long onComputeMemorySize() {
        // The memory size is reported as -1 rather than computed.
        return -1;
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect oldRect) {
    }

    @Override
    public boolean needTimeToLoad() {
        return false;
    }

    /**
     * On activity pause.
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Before onStart nothing has played, so there is no state to save.
        if (!_LEStarted) {
            return;
        }

        // When prepared, start permission is set to whether the video was playing, so a paused
        // video stays paused after resume.
        setAllowedStart(false);
        if (_mediaPlayerPrepared) {
            setAllowedStart(_videoView.isPlaying());
            // Keeps the position so performStartVideo can seek back to it when the player is
            // prepared again.
            _forceSeekTo = _videoView.getCurrentPosition();
            _videoView.suspend();
            // Marked unprepared so the getters return 0 and goToMedia stores positions rather than
            // seeking while suspended.
            _mediaPlayerPrepared = false;
            _isPauseActivated = true;
        } else {
            // Without a prepared player, the start permission is simply withdrawn and no resume is
            // scheduled.
            setAllowedStart(false);
            _isPauseActivated = false;
        }
    }

    /**
     * On activity resume.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();

        // Resumes only a view that onActivityPause suspended.
        if (_isPauseActivated) {
            _videoView.resume();
            _isPauseActivated = false;
        }
    }

    /**
     * Check if the video is playing.
     * @return <b>boolean</b> : Returns true if the video is playing.
     */
    public boolean isVideoPlaying() {
        // Requires a prepared player, an active playback and a visible video view; onUnload uses
        // it to decide whether to stop.
        return _mediaPlayerPrepared && _videoView.isPlaying() && _videoView.getView().getVisibility() == VISIBLE;
    }

    /**
     * Get the event well listener.
     * @return <b>LayoutElementEventWellListener</b> : The layout element event well listener.
     */
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    /**
     * Enter full screen.
     */
    public void startFullScreen() {
        // Opens full screen at the controller's current position in milliseconds.
        startFullScreen(_mediaControllerView.getMSecondsProgress());
    }

    private void startFullScreen(AveActionMediaGoTo action) {
        // A null action opens full screen from position 0.
        startFullScreen(action == null ? 0 : action.getTargetPosition());
    }

    private void startFullScreen(int progressionTime) {
        // Full-screen-only videos always autoplay in the new activity; others carry over whether
        // the inline view is playing now.
        boolean autoplay = _layoutElementDescription.isFullScreenOnly() ? true : _videoView.isPlaying();
        Intent intent = new Intent(getContext(), LEVideoFullScreenActitvity.class);
        intent.putExtra("ExtraFilePath", _layoutElementDescription.getFileSource().getAbsoluteFilePath());
        intent.putExtra("ExtraCaption", _layoutElementDescription.getCaption());
        intent.putExtra("ExtraLoop", _layoutElementDescription.isLoop());
        intent.putExtra("ExtraAutoPlay", autoplay);
        intent.putExtra("ExtraSeekTo", progressionTime);
        intent.putExtra("ExtraDescription", _layoutElementDescription);

        if (getContext() instanceof AVEReaderContext) {
            ActivityExtraReference.getInstance().putExtra(LEVideoFullScreenActitvity.class, getContext());
        }

        // The context is registered and an event dispatched only for a reader context. Either way
        // the context is then cast to Activity, so a context of another type throws
        // ClassCastException.
        if (getContext() instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), 1051, getLayoutElementDescription());
        }

        ((Activity) getContext()).startActivityForResult(intent, 5113);
        ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Load media content and play it.
     */
    public void postLoadMediaAndStart() {
        // Loading is queued as a tracked handler job, so onDestroy can cancel it if it has not yet
        // run.
        innerHandlerPost(new Runnable() {
            @Override
            public void run() {
                loadMediaAndStart();
            }
        });
    }

    private void loadMediaAndStart() {
        String filePath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
        // A missing file path shows the error view instead of loading.
        if (filePath != null) {
            setAllowedStart(true);

            _isSeekable = true;
            _isMediaLoaded = true;
            _isErrorOccurred = false;

            // Playback holds the description's channel from here until a pause, reset or unload
            // releases it.
            subscribeChannelAccess(_layoutElementDescription.getChannel(), this);

            _mediaControllerView.setMediaPlayer(this);

            // The video view must be in the layout, with the spinner visible, before the URI is
            // set; preparation then continues in onPrepared.
            showVideoView();

            _videoView.setOnPreparedListener(this);
            _videoView.setOnCompletionListener(this);
            _videoView.setOnErrorListener(this);
            _videoView.setVideoURI(Uri.parse(filePath));
            _videoView.getView().requestFocus();

            // Called before preparation, so performStarted defers the play statement until
            // onPrepared.
            performStarted();
        } else {
            showErrorView();
        }
    }

    /**
     * Toggle the media controller with animation.
     */
    public void toggleMediaControllerViewWithAnimation() {
        // Toggling is ignored while the video view is hidden.
        if (_videoView.getView().getVisibility() == VISIBLE) {
            showMediaControllerViewWithAnimation(_mediaControllerView.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * Set the media controller visibility with animation.
     * @param visible <b>boolean</b> : True to show the media controller, false otherwise.
     */
    public void showMediaControllerViewWithAnimation(boolean visible) {
        // The inactivity timeout is cleared each time; a full fade-in restarts it.
        _mediaControllerView.clearTimeout();
        if (visible) {
            // The controller never fades in when the description hides the control bar.
            if (_mediaControllerView.getVisibility() != View.VISIBLE && !_layoutElementDescription.isHiddenControlBar()) {
                _mediaControllerView.startAnimation(_controllerInAnim);
            }
        } else if (_mediaControllerView.getVisibility() == View.VISIBLE) {
            _mediaControllerView.startAnimation(_controllerOutAnim);
        }
    }

    /**
     * Set the wait view visibility with animation.
     * @param visible <b>boolean</b> : True to make the waiting view visible, false otherwise.
     */
    public void showWaitViewWithAnimation(boolean visible) {
        // Acts only on INVISIBLE and VISIBLE. A spinner set to GONE, as onInfo does on buffering
        // end, is left as it is by either call.
        if (visible) {
            if (_progressBar.getVisibility() == View.INVISIBLE) {
                _progressBar.startAnimation(_fadeInAnim);
                _progressBar.setVisibility(View.VISIBLE);
            }
        } else if (_progressBar.getVisibility() == View.VISIBLE) {
            _progressBar.startAnimation(_fadeOutAnim);
            _progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared by onUnload and resetMedia: back to the image state, then the stopped state is
     * reported.
     */
    private void endVideo() {
        showAlternativeImage();
        performStopped();
    }

    private void showAlternativeImage() {
        setBackgroundColor(Color.TRANSPARENT);

        _imageView.setVisibility(VISIBLE);

        _videoLayout.setVisibility(View.INVISIBLE);

        _progressBar.setVisibility(View.INVISIBLE);

        _mediaControllerView.setVisibility(View.INVISIBLE);

        // The video view is detached from the layout, not just hidden, and is added back by
        // showVideoView.
        removeDynamicallyVideoView();
    }

    private void showVideoView() {
        // Below API 17 the image is hidden at once. From API 17 it stays and is faded out in
        // onInfo when rendering starts, so no blank frame shows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            _imageView.setVisibility(INVISIBLE);
        }

        _videoLayout.setVisibility(View.VISIBLE);

        _progressBar.setVisibility(View.VISIBLE);

        _mediaControllerView.setVisibility(View.INVISIBLE);
        // Kept invisible but told to show, so the in-animation can later make it visible.
        _mediaControllerView.show();

        addDynamicallyVideoView();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Tells a waiting synchronous loader that loading is over.
        if (_syncLoadListener != null) {
            _syncLoadListener.onLoadingEnd(this);
        }

        _mediaPlayer = mp;
        _mediaPlayerPrepared = true;

        // A play statement deferred by performStarted is sent now that the duration is known.
        if (_askForSendingPlayStatement) {
            _durationAfterPreparation = getMediaDuration();
            sendPlayStatement();
            _askForSendingPlayStatement = false;
        }

        showWaitViewWithAnimation(false);
        performStartVideo();
    }

    private void performStartVideo() {
        if (_mediaPlayer == null) {
            return;
        }

        // These listeners are registered here, once a MediaPlayer is available; the view's
        // listeners are set in loadMediaAndStart.
        _mediaPlayer.setOnBufferingUpdateListener(this);
        _mediaPlayer.setOnSeekCompleteListener(this);
        _mediaPlayer.setOnVideoSizeChangedListener(this);
        _mediaPlayer.setOnInfoListener(this);

        _mediaPlayer.setLooping(_layoutElementDescription.isLoop());

        // Example: after an activity pause at 42000 ms, _forceSeekTo is 42000. The player seeks
        // there, and seekMediaTo refuses seeks until onSeekComplete. _forceSeekTo itself is reset
        // only by initialize or a later goToMedia.
        if (_forceSeekTo != 0) {
            _isSeekReady = false;
            _mediaPlayer.seekTo(_forceSeekTo);
        } else {
            _isSeekReady = true;
        }

        // Playback starts only when the start permission allows it, such as after an activity
        // pause of a video that was playing.
        if (isAllowedAutoStart()) {
            _mediaPlayer.start();
        }

        // Refreshes the controller so it shows the new duration and state at once.
        _mediaControllerView.forceUpdate();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        if (Debug.LOGENABLED) {
            Log.i("LEVideo", "what : " + what + " extra : " + extra);
        }

        // true marks the info code as handled; unlisted codes return false.
        boolean returnValue = true;
        // Once set, seekMediaTo refuses seeks until a new load or initialize sets _isSeekable to
        // true again.
        if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
            _isSeekable = false;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _progressBar.setVisibility(View.VISIBLE);
                }
            });
            // Seeks are refused while buffering, until MEDIA_INFO_BUFFERING_END.
            _isSeekReady = false;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _progressBar.setVisibility(View.GONE);
                }
            });
            _isSeekReady = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _imageView.animate()
                            .alpha(0)
                            .start();
                }
            }, 100);
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Stores the latest percentage reported by the player, from 0 to 100.
        _currentBufferPercent = percent;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (Debug.LOGENABLED) {
            Log.i("", "onSeekComplete");
        }

        // Allows seeks again, clears the view's seek state and hides any spinner a seek showed.
        _isSeekReady = true;
        _videoView.changeSeekState(false);
        showWaitViewWithAnimation(false);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Kept so callers can read the video's own size, which may differ from this view's size.
        _reelVideoWidth = width;
        _reelVideoHeight = height;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Add video view to the parent view.
     */
    public void addDynamicallyVideoView() {
        // Added at index 0 so the controller and spinner stay above the video; the parent check
        // keeps it from being added twice.
        if (_videoView.getView().getParent() == null) {
            _videoView.setZOrderOnTop(false);
            _videoLayout.addView(_videoView.getView(), 0);
        }
    }

    /**
     * Remove video view from the parent view.
     */
    public void removeDynamicallyVideoView() {
        // The parent check keeps a second call from doing anything once the view is detached.
        if (_videoView.getView().getParent() != null) {
            _videoView.setZOrderOnTop(true);
            _videoLayout.removeView(_videoView.getView());
        }
    }

    /**
     * Get reel video width.
     * @return <b>int</b> : The video reel width.
     */
    public int getReelVideoWidth() {
        return _reelVideoWidth;
    }

    /**
     * Get reel video height.
     * @return <b>int</b> : The video reel height.
     */
    public int getReelVideoHeight() {
        return _reelVideoHeight;
    }

    /**
     * Start the media reading.
     */
    @Override
    public void onMediaStarted() {
        // The channel is subscribed again if a pause released it. Playback starts only on a
        // prepared player, but performStarted always runs.
        if (_mediaPlayerPrepared) {
            if (!isChannelAccessSubscribed(_layoutElementDescription.getChannel(), this)) {
                subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
            }
            _videoView.start();
        }
        performStarted();
    }

    /**
     * Pause the current media playing.
     */
    @Override
    public void onMediaPaused() {
        // Releases the channel. Without a prepared player, start permission is withdrawn so later
        // preparation does not start playback.
        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
        if (_mediaPlayerPrepared) {
            _videoView.pause();
        } else {
            setAllowedStart(false);
        }
        performPaused();
    }

    /**
     * Get the current media duration.
     * @return <b>int</b> : The media duration.
     */
    @Override
    public int getMediaDuration() {
        // These getters return 0 before preparation and while suspended by an activity pause.
        return _mediaPlayerPrepared ? _videoView.getDuration() : 0;
    }

    /**
     * Get the media actual playing position.
     * @return <b>int</b> : The media current position.
     */
    @Override
    public int getMediaCurrentPosition() {
        return _mediaPlayerPrepared ? _videoView.getCurrentPosition() : 0;
    }

    /**
     * Set the media position.
     * @param position : <b>int</b> : The media position.
     */
    @Override
    public void seekMediaTo(int position) {
        // A seek that fails any of the three checks is dropped, not queued; goToMedia stores
        // positions only before preparation.
        if (_mediaPlayerPrepared && _isSeekReady && _isSeekable) {
            _isSeekReady = false;

            // The spinner is shown only for a texture-view player whose path ends in m4v;
            // onSeekComplete hides it.
            if (_videoView instanceof VideoTextureViewImpl && _videoView.getUri().getPath().endsWith("m4v")) {
                showWaitViewWithAnimation(true);
            }

            _videoView.seekTo(position);
        }
    }

    /**
     * Check if the media is playing.
     * @return <b>boolean</b> : Returns true if the media is playing.
     */
    @Override
    public boolean isMediaPlaying() {
        return _mediaPlayerPrepared ? _videoView.isPlaying() : false;
    }

    /**
     * Get the media buffer percentage.
     * @return <b>int</b> : The media buffer percentage.
     */
    @Override
    public int getMediaBufferPercentage() {
        return _mediaPlayerPrepared ? _videoView.getBufferPercentage() : 0;
    }

    @Override
    public int getMediaSignalValue() {
        return 0;
    }

    @Override
    public boolean isMediaRecording() {
        return false;
    }

    /**
     * Pause the media playing.
     */
    @Override
    public void pauseMedia() {
        onMediaPaused();
    }

    /**
     * If the media is already loaded then starts it, else loads the media content and starts it.
     */
    @Override
    public void startMedia() {
        // Already-loaded media just resumes. Otherwise full-screen-only media opens full screen at
        // 0, and inline media is loaded by a queued job.
        if (_isMediaLoaded) {
            onMediaStarted();
        } else {
            if (_layoutElementDescription.isFullScreenOnly()) {
                startFullScreen(0);
            } else {
                postLoadMediaAndStart();
            }
        }
    }

    /**
     * Toggle the media between playing and paused.
     */
    @Override
    public void toggleMedia() {
        // Pauses while playing and otherwise runs startMedia, which may load the media first.
        if (isMediaPlaying()) {
            onMediaPaused();
        } else {
            startMedia();
        }
    }

    /**
     * Set the position to play the media.
     * @param gotoValue : <b>int</b>: The position to play the media.
     */
    @Override
    public void goToMedia(int gotoValue) {
        // Before preparation the position is stored in _forceSeekTo and applied by
        // performStartVideo.
        if (_mediaPlayerPrepared) {
            seekMediaTo(gotoValue);
        } else {
            _forceSeekTo = gotoValue;
        }
    }

    @Override
    public void goToMedia(AveActionMediaGoTo action) {
        // A full-screen-only video whose action does not allow full screen ignores the action.
        // Otherwise the action seeks and then plays or pauses.
        if (_layoutElementDescription.isFullScreenOnly() && action.isAllowedFullScreen()) {
            startFullScreen(action);
        } else if (!_layoutElementDescription.isFullScreenOnly()) {
            goToMedia(action.getTargetPosition());
            if (action.isPlaying()) {
                setAllowedStart(true);
                onMediaStarted();
            } else {
                setAllowedStart(false);
                onMediaPaused();
            }
        }
    }

    /**
     * Reset the media.
     */
    @Override
    public void resetMedia() {
        // initialize clears the prepared flag before playback stops, so the getters read 0 from
        // here on; the view is removed later by a queued job.
        setAllowedStart(true);
        initialize();
        _videoView.stopPlayback();
        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
        innerHandlerPost(new Runnable() {
            @Override
            public void run() {
                endVideo();
            }
        });
    }

    @Override
    public float getProgress() {
        // Adding 1 to both terms avoids division by zero. Example: position 4999 and duration 9999
        // give 5000/10000 = 0.5, and 0 and 0 give 1.0.
        if (_mediaPlayer == null) {
            return 0;
        }
        return (_mediaPlayer.getCurrentPosition() + 1f) / (_mediaPlayer.getDuration() + 1f);
    }

    @Override
    public void cancelLoading() {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Closes after playback only when the description asks for it, playback is not looping and
        // a prepared player finished.
        if (_layoutElementDescription.isCloseAtEnd() && !_layoutElementDescription.isLoop() && _mediaPlayerPrepared) {
            resetMedia();
        }
        super.onCompletion(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true reports the error as handled; the element then switches to the error
        // image.
        Log.e("LEVideo", "onError : " + what + ", " + extra);
        _isErrorOccurred = true;
        showErrorView();

        return true;
    }

    /**
     * Shows a default error image and unload the media.
     */
    public void showErrorView() {
        // needTimeToLoad returns false in this class, so this notice is sent only where it is
        // overridden to return true.
        if (needTimeToLoad() && _syncLoadListener != null) {
            _syncLoadListener.onLoadingEnd(this);
        }
        // Queued so the reset and the error image replace the video on the handler thread.
        innerHandlerPost(new Runnable() {
            @Override
            public void run() {
                resetMedia();
                _imageView.setImageBitmap(null);
                showAlternativeImage();
                setBackgroundResource(R.drawable.afdpreaderengine_video_problem);
                setPadding(0, 0, 0, 0);
            }
        });
    }

    @Override
    public void gotoFullScreen() {
        startFullScreen();
    }

    /**
     * accept method for visitor pattern.
     * @param visitor <b>{@link LayoutElementVisitor}</b> : The Layout element visitor
     */
    @Override
    public void accept(LayoutElementVisitor visitor) {
        // Video visitors get this element as an LEVideo; other visitors use the inherited
        // dispatch.
        if (visitor instanceof LEVideoVisitor) {
            ((LEVideoVisitor) visitor).visit(this);
        } else {
            super.accept(visitor);
        }
    }

    @Override
    protected void performStarted() {
        super.performStarted();
        // Before preparation the duration is unknown, so onPrepared sends the play statement
        // later.
        if (!_mediaPlayerPrepared) {
            _askForSendingPlayStatement = true;
        } else {
            sendPlayStatement();
        }
    }

    private void sendPlayStatement() {
        // The duration is the one stored in onPrepared when a play statement was deferred.
        sendStatement(MediaStatementEnum.PLAY, MediaTypeEnum.VIDEO, _videoView.getCurrentPosition(), _durationAfterPreparation);
    }

    @Override
    protected void performCompleted() {
        super.performCompleted();
        // Completion reports the stored duration as both position and total.
        sendStatement(MediaStatementEnum.COMPLETE, MediaTypeEnum.VIDEO, _durationAfterPreparation, _durationAfterPreparation);

    }

    @Override
    protected void performPaused() {
        super.performPaused();
        // Before preparation this reads the position from the unprepared view.
        sendStatement(MediaStatementEnum.PAUSE, MediaTypeEnum.VIDEO, _videoView.getCurrentPosition(), _durationAfterPreparation);
    }

    /**
     * The wrapper is what the handler holds, so it is stored and later removed. It removes itself
     * after running, so _jobs holds only jobs still pending.
     */
    private void innerHandlerPostDelayed(@NonNull final Runnable r, long delayMillis) {
        Runnable r2 = new Runnable() {
            @Override
            public void run() {
                r.run();
                _jobs.remove(this);
            }
        };
        _jobs.add(r2);
        _handler.postDelayed(r2, delayMillis);
    }

    private void innerHandlerPost(@NonNull final Runnable r) {
        innerHandlerPostDelayed(r, 0);
    }

    /**
     * Each pending wrapper is taken off the handler and out of the list, so none runs after
     * onDestroy.
     */
    private void cancelPendingJobs() {
        Iterator<Runnable> iterator = _jobs.iterator();
        while (iterator.hasNext()) {
            Runnable next = iterator.next();
            _handler.removeCallbacks(next);
            iterator.remove();
        }
    }
}
