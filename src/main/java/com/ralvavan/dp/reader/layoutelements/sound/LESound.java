/*
 * Plays one audio source through a MediaPlayer or records one into a per-element 3GP file with a
 * MediaRecorder, drawn as a controller bar at least 32dp tall. onStart decides whether the
 * controller is visible and, for autoplay, calls loadMedia; loadMedia posts work to _handler that
 * builds and prepares a fresh player, and onPrepared then starts it after a delay or at once once
 * audio focus is granted. Controller callbacks, activity pause and resume, and focus changes all
 * act through shared flags: _mediaPlayerPrepared guards calls into the player, _isPauseActivated
 * marks a pause that should be resumed, and _isAudioFocusRequested tracks the focus request.
 * stopRecording reloads the recorded file without starting it, and onUnload, detach and resetMedia
 * reset the flags and release the player.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresPermission;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.visitor.LESoundVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.media.MediaControllerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Class to play and record audio.
 */
public class LESound extends LayoutElementMedia<LESoundDescription> implements MediaControllerView.MediaPlayerViewListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Values for _currentState. Only STATE_RECORD is ever tested, by isMediaRecording,
     * startRecording, stopRecording and deleteRecord, so every other value counts as not
     * recording.
     */
    protected static final int STATE_INDETERMINATE = 0;
    protected static final int STATE_RECORD = 1;
    protected static final int STATE_PLAY = 2;
    protected static final int STATE_WAIT = 3;

    /**
     * Replaced on each loadMedia, and set to null by releaseMediaPlayer, so code that may run
     * after an unload checks it for null.
     */
    protected MediaPlayer _mediaPlayer;
    /**
     * Non-null only from startRecording until stopRecording or releaseRecorder.
     */
    protected MediaRecorder _recorder;
    protected int _currentState;
    protected MediaControllerView _mediaControllerView;

    /**
     * Position in milliseconds that onPrepared seeks to when it is above 0. goToMedia sets it
     * before preparation and onActivityPause sets it from the current position; initialize and
     * onError reset it to 0.
     */
    protected int _forceSeekTo;

    /**
     * Set when playback was paused by an activity pause or a transient focus loss, so
     * onActivityResume knows to restart it.
     */
    protected boolean _isPauseActivated;
    /**
     * Gates every call that needs a prepared player; while it is false the getters below return 0
     * or false instead of touching _mediaPlayer.
     */
    protected boolean _mediaPlayerPrepared;

    // true once the media player has been set up for the current source
    protected boolean _isMediaLoaded;

    /**
     * False while a seek is pending or the stream is buffering; seekMediaTo ignores requests until
     * onSeekComplete or MEDIA_INFO_BUFFERING_END sets it back.
     */
    protected boolean _isSeekReady;

    /**
     * Reset to true on each loadMedia and cleared when the player reports MEDIA_INFO_NOT_SEEKABLE.
     */
    protected boolean _isSeekable;

    protected AudioManager _audioManager;

    /**
     * Set only when the source is a file in the app's private files folder and the player reads
     * its descriptor; destroy closes it.
     */
    protected FileInputStream _inputStream;

    // specify if we need to play the sound or video even if the app goes on background
    protected boolean _keepAudioInBackground = false;

    /**
     * True after a focus request that did not fail, until abandonAudioFocus clears it.
     */
    protected boolean _isAudioFocusRequested;

    /**
     * Built once on API 26 and later and reused, so the same object is passed to
     * abandonAudioFocusRequest.
     */
    protected AudioFocusRequest _audioFocusRequest;

    protected int _currentBufferPercent;

    /**
     * initialize runs before the controller exists, which works because it only touches flags and
     * the view's start permission. The controller receives this object as its
     * MediaPlayerViewListener and is pinned to the top at 32dp.
     */
    public LESound(Context context) {
        super(context);

        initialize();

        setMinimumHeight(Pixels.convertDipsToPixels(32));

        _audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        _mediaControllerView = new MediaControllerView(getContext(), false);
        _mediaControllerView.setAlwaysShown(true);
        _mediaControllerView.setMediaPlayer(this);
        _mediaControllerView.setVisibility(View.VISIBLE);
        addView(_mediaControllerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(32), Gravity.TOP));
    }

    /**
     * Returns the playback flags to the unloaded state. It does not release the player or recorder
     * and leaves the seek flags and the focus flag unchanged, so callers such as onUnload and
     * resetMedia release those separately.
     */
    public void initialize() {
        _isPauseActivated = false;
        _mediaPlayerPrepared = false;
        _isMediaLoaded = false;

        _forceSeekTo = 0;

        _currentState = STATE_INDETERMINATE;

        setAllowedStart(false);

        _keepAudioInBackground = getContext().getResources().getBoolean(R.bool.reader_play_audio_in_background);
    }

    /**
     * Stop & reset media player.
     */
    public void releaseMediaPlayer() {
        // stop() is attempted first, but release() runs in every case, so a player in any state is
        // freed.
        if (_mediaPlayer != null) {
            try {
                _mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // the player was never prepared, so there is nothing to stop
            }
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
    }

    /**
     * Releases without calling stop(); this is used on unload and detach, where the recording is
     * abandoned.
     */
    private void releaseRecorder() {
        if (_recorder != null) {
            _recorder.release();
            _recorder = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The controller's height is the smaller of the view height and 32dp. For example, if 32dp
        // is 64px, a height of 40px gives a 40px controller and a height of 100px gives 64px.
        if (h < Pixels.convertDipsToPixels(32)) {
            _mediaControllerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h, Gravity.TOP));
            _mediaControllerView.invalidate();
        } else {
            _mediaControllerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(32), Gravity.TOP));
            _mediaControllerView.invalidate();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleChildRect, Constants.Rect intersectRect) {

    }

    @Override
    public void cancelLoading() {

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        // Explicit heights below 32dp are raised to 32dp, and the caller's params object is
        // changed in place. Negative values such as MATCH_PARENT and WRAP_CONTENT pass through
        // untouched.
        if (params.height >= 0 && params.height < Pixels.convertDipsToPixels(32)) {
            params.height = Pixels.convertDipsToPixels(32);
        }

        super.setLayoutParams(params);
    }

    @Override
    public void updateBounds() {
        // The cast requires the view to have FrameLayout params. Position comes from the margins
        // taken from _bounds, and the height is never below 32dp: a bounds height of 10px becomes
        // 64px where 32dp is 64px.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        params.width = (int) _bounds.size.width;
        params.height = Math.max((int) _bounds.size.height, Pixels.convertDipsToPixels(32));

        params.setMargins((int) _bounds.origin.x, (int) _bounds.origin.y, 0, 0);
        requestLayout();
    }

    @Override
    public void onPreload() {
        // Reports the content as loaded at once; no audio is read until onStart autoplays or the
        // user starts playback.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onStart() {

        // hide or show playback if there is no audio clip
        String sourceFile = getSourceFile();

        // Only http, https and ftp sources are treated as remote; any other path that does not
        // exist on disk hides the controller because there is nothing to play.
        if (!new File(sourceFile).exists() && !sourceFile.startsWith("http://") && !sourceFile.startsWith("https://")
                && !sourceFile.startsWith("ftp://")) {
            _mediaControllerView.setAlwaysShown(false);
            _mediaControllerView.setVisibility(View.INVISIBLE);
        } else {
            _mediaControllerView.setAlwaysShown(true);
            _mediaControllerView.setVisibility(View.VISIBLE);
        }

        // Autoplay only prepares here. onPrepared starts the sound through playDelayedRunnable
        // after the autoplay delay. The posted performStarted sends a PLAY statement only if a
        // player exists when it runs.
        if (_layoutElementDescription.isAutoPlay()) {
            loadMedia(getSourceFile(), true);

            post(new Runnable() {
                @Override
                public void run() {
                    performStarted();
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Pausing here reports a PAUSE statement and gives up focus through performPaused.
        // Stopping an active recording also reloads the recorded file.
        if (isMediaPlaying()) {
            _mediaPlayer.pause();
            performPaused();
        }

        if (isMediaRecording()) {
            stopRecording();
        }
    }

    @Override
    public void onUnload() {
        // Order: leave the channel, reset the flags, free the recorder and then the player, and
        // give up focus last.
        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);

        initialize();

        releaseRecorder();

        releaseMediaPlayer();

        abandonAudioFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Performs the same teardown as onUnload, so a view removed without being unloaded still
        // frees the player and the focus.
        super.onDetachedFromWindow();

        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);

        initialize();

        releaseRecorder();

        releaseMediaPlayer();

        abandonAudioFocus();
    }

    @Override
    public void destroy() {
        // Detaches the controller from this listener and closes the file stream. It does not
        // release the player, which is left to onUnload or detach.
        _currentState = STATE_INDETERMINATE;
        _mediaControllerView.setMediaPlayer(null);

        if (_inputStream != null) {
            try {
                _inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            _inputStream = null;
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();

        // remove any pending play action
        removeCallbacks(playDelayedRunnable);

        // Only when background playback is off: the position is saved in _forceSeekTo so it is
        // applied if the player is prepared again. The pause flag lets onActivityResume restart
        // playback.
        if (!_keepAudioInBackground && isMediaPlaying()) {

            _forceSeekTo = _mediaPlayer.getCurrentPosition();

            _mediaPlayer.pause();
            _isPauseActivated = true;

            performPaused();
        }

        if (isMediaRecording()) {
            stopRecording();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();

        // Acts only on a pause made by onActivityPause or a transient focus loss. performPaused
        // has already given up focus, so a new request can be made here; if it is not granted, the
        // flag stays set and the next resume tries again.
        if (_isPauseActivated) {

            if (requestAudioFocus()) {
                _mediaPlayer.start();
                _mediaControllerView.forceUpdate();

                performStarted();

                _isPauseActivated = false;
            }
        }
    }

    protected boolean requestAudioFocus() {
        int result = 0;

        // A granted or delayed focus request is made only once until abandonAudioFocus() clears
        // the flag. A repeat call returns false because result stays 0, which is not
        // AUDIOFOCUS_REQUEST_GRANTED, so callers will not start playback until focus has been
        // abandoned.
        if (!_isAudioFocusRequested) {
            // On API 26 and later a reusable AudioFocusRequest that accepts delayed gain is used.
            // A delayed grant counts as requested but returns false here, so playback then waits
            // for AUDIOFOCUS_GAIN in onAudioFocusChange.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (_audioFocusRequest == null) {
                    AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();

                    _audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(this)
                            .setWillPauseWhenDucked(true)
                            .build();
                }

                result = _audioManager.requestAudioFocus(_audioFocusRequest);
            } else {
                result = _audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }

            // Only a failed request leaves the flag clear, so a later call asks again. A granted
            // or delayed request blocks repeat requests.
            _isAudioFocusRequested = result != AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    protected void abandonAudioFocus() {
        if (_isAudioFocusRequested) {
            // Uses the legacy call below API 26, or when no AudioFocusRequest was ever built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && _audioFocusRequest != null) {
                _audioManager.abandonAudioFocusRequest(_audioFocusRequest);
            } else {
                _audioManager.abandonAudioFocus(this);
            }

            _isAudioFocusRequested = false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Gaining focus restarts an existing player, which covers both a delayed grant and the end
        // of a transient loss. Any other change, such as a permanent loss, goes through
        // onMediaPaused, which also leaves the channel and gives up focus.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: {
                if (_mediaPlayer != null) {
                    _mediaPlayer.start();
                    _mediaControllerView.forceUpdate();

                    _isPauseActivated = false;
                }

                break;
            }
            // Both transient losses pause playback and set the resume flag; the request also
            // declares that it pauses when ducked. Nothing is done when the player is gone.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                if (_mediaPlayer != null) {
                    _mediaPlayer.pause();
                    _mediaControllerView.forceUpdate();

                    _isPauseActivated = true;
                }

                break;
            }
            default: {
                onMediaPaused();

                break;
            }
        }
    }

    /**
     * Load and prepare the audio player for a given file.
     *
     * @param filePath the file path to read
     * @param startWhenReady start playback once the player is prepared
     */
    public void loadMedia(final String filePath, final boolean startWhenReady) {
        // The setup runs later on _handler's thread, and prepare() there is synchronous, so that
        // thread blocks until the source is ready or fails. _isMediaLoaded is set first so that
        // startMedia does not queue a second load while this one is pending.
        _handler.post(new Runnable() {

            @Override
            public void run() {
                _isSeekable = true;
                _isMediaLoaded = true;

                subscribeChannelAccess(_layoutElementDescription.getChannel(), LESound.this);

                try {
                    // The previous player is released before its replacement is created, so only
                    // one player exists at a time.
                    releaseMediaPlayer();
                    _mediaPlayer = new MediaPlayer();

                    // When the file is ready to play onPrepared method is invoked.
                    _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    _mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            LESound.this.onPrepared(mediaPlayer, startWhenReady);
                        }
                    });
                    _mediaPlayer.setOnCompletionListener(LESound.this);
                    _mediaPlayer.setOnErrorListener(LESound.this);
                    _mediaPlayer.setLooping(_layoutElementDescription.isLoop());

                    _mediaControllerView.setCaption(_layoutElementDescription.getCaption());

                    _inputStream = null;

                    if (filePath.startsWith("http://")) {
                        _mediaPlayer.setDataSource(filePath);
                    } else {
                        Uri uri = Uri.parse(filePath);

                        if (uri.getPath() == null) {
                            _mediaPlayer.setDataSource(getContext().getApplicationContext(), uri);
                        } else {
                            File file = new File(filePath);

                            // The file is opened and its descriptor handed over only when it
                            // exists and its absolute path lies under getFilesDir(); every other
                            // path goes through the Uri.
                            if (file.exists() && file.getAbsolutePath().startsWith(getContext().getFilesDir().getAbsolutePath())) {
                                // file in the app's private files folder
                                _inputStream = new FileInputStream(file);
                                _mediaPlayer.setDataSource(_inputStream.getFD());
                            } else {
                                _mediaPlayer.setDataSource(getContext().getApplicationContext(), uri);
                            }
                        }
                    }

                    _mediaPlayer.prepare();
                } catch (Exception e) {
                    // Any failure in setup or prepare shows an error caption, clears
                    // _isMediaLoaded so the next start retries loadMedia, and goes through
                    // onError, which resets the player and forces completion.
                    _mediaControllerView.setCaption(getContext().getResources().getString(R.string.afdpreaderengine_cant_read_file));
                    _mediaControllerView.setAlwaysShown(false);
                    _mediaControllerView.setVisibility(View.VISIBLE);
                    _mediaControllerView.show();

                    _isMediaLoaded = false;
                    _currentState = STATE_INDETERMINATE;

                    e.printStackTrace();

                    onError(_mediaPlayer, 0, 0);
                }
            }
        });
    }

    /**
     * Set player states once the file is ready to read.
     *
     * @param mediaPlayer The MediaPlayer that is ready for playback.
     * @param startWhenReady start playback now
     */
    public void onPrepared(final MediaPlayer mediaPlayer, boolean startWhenReady) {
        // Must be set before getMediaDuration is called, since that method returns 0 while the
        // flag is false.
        _mediaPlayerPrepared = true;

        // get duration value for statement
        _durationAfterPreparation = getMediaDuration();

        // Register listeners.
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);

        // Set the loop state.
        mediaPlayer.setLooping(_layoutElementDescription.isLoop());

        // Seek to the specified point in milliseconds.
        if (_forceSeekTo > 0) {
            // With a pending seek, seeks are blocked until onSeekComplete. The saved position is
            // not cleared here.
            _isSeekReady = false;

            _mediaPlayer.seekTo(_forceSeekTo);
        } else {
            _isSeekReady = true;
        }

        // stopRecording loads with startWhenReady false, so a fresh recording is only prepared and
        // is not played.
        if (startWhenReady) {

            if (!isChannelAccessSubscribed(_layoutElementDescription.getChannel(), this)) {
                subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
            }

            if (_layoutElementDescription.isAutoPlay()) {
                // Autoplay waits getAutoPlayDelay() milliseconds through postDelayed;
                // onActivityPause removes this pending start.
                postDelayed(playDelayedRunnable, _layoutElementDescription.getAutoPlayDelay());

            } else {

                if (requestAudioFocus()) {
                    _mediaPlayer.start();

                    performStarted();
                }
            }

            if (_layoutElementDescription.isAutoPlay()) {
                setLoadContentState(Status.LoadState.Loaded);
            }
        }

        // force redraw controller
        _mediaControllerView.forceUpdate();
    }

    /**
     * Checks the player and the prepared flag again because it may run after an unload or a reload
     * has replaced the player.
     */
    Runnable playDelayedRunnable = new Runnable() {
        @Override
        public void run() {

            if (_mediaPlayer != null && _mediaPlayerPrepared) {
                if (requestAudioFocus()) {
                    _mediaPlayer.start();

                    performStarted();
                }
            }
        }
    };

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

        // Returns true only for the three codes it handles: not seekable, buffering start and
        // buffering end.
        boolean result = true;

        if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
            _isSeekable = false;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            _isSeekReady = false;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            _isSeekReady = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Keeps the current buffering percentage.
     *
     * @param percent
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Reported to the controller through getMediaBufferPercentage once the player is prepared.
        _currentBufferPercent = percent;
    }

    /**
     * Called to indicate the completion of a seek operation.
     *
     * @param mediaPlayer - the MediaPlayer that issued the seek operation.
     */
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        _isSeekReady = true;
    }

    public void mediaStarted() {
        // Does nothing before onPrepared; a start requested during loading only happens if that
        // load was started with startWhenReady.
        if (_mediaPlayerPrepared) {

            if (!isChannelAccessSubscribed(_layoutElementDescription.getChannel(), this)) {
                subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
            }

            if (requestAudioFocus()) {
                _mediaPlayer.start();
                _mediaControllerView.forceUpdate();

                performStarted();
            }
        }
    }

    protected String getSourceFile() {
        // The recorded file wins if it exists. Otherwise the description's absolute path is used,
        // or the record path again when there is none, even though that file does not exist.
        // onStart then hides the controller.
        return new File(buildRecordPath()).exists() ? buildRecordPath() : _layoutElementDescription != null && _layoutElementDescription.getFileSource() != null && _layoutElementDescription.getFileSource().getAbsoluteFilePath() != null ?
                _layoutElementDescription.getFileSource().getAbsoluteFilePath() :
                buildRecordPath();
    }

    @Override
    public float getProgress() {
        // Adding 1 to both terms avoids division by zero: position 4999 of 9999 gives 0.5, and a
        // 0/0 player gives 1.0.
        if (_mediaPlayer == null) {
            return 0.0f;
        } else {
            return (_mediaPlayer.getCurrentPosition() + 1.0f) / (_mediaPlayer.getDuration() + 1.0f);
        }
    }

    /**
     * These capability answers are constant, so the controller always offers pause and both seek
     * directions.
     */
    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    /// MEDIA PLAYER LISTENER IMPLEMENTATION

    /**
     * @see com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener#onMediaStarted()
     */
    @Override
    public void onMediaStarted() {
        startMedia();
    }

    /**
     * @see com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener#onMediaPaused()
     */
    @Override
    public void onMediaPaused() {
        // Leaves the channel even when nothing is prepared; pausing and reporting happen only on a
        // prepared player.
        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);

        if (_mediaPlayerPrepared) {
            _mediaPlayer.pause();

            performPaused();
        }
    }

    /**
     * @see com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener#getMediaDuration()
     */
    @Override
    public int getMediaDuration() {
        return _mediaPlayerPrepared ? _mediaPlayer.getDuration() : 0;
    }

    /**
     * @see com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener#getMediaCurrentPosition()
     */
    @Override
    public int getMediaCurrentPosition() {
        return _mediaPlayerPrepared ? _mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getMediaSignalValue() {
        // getMaxAmplitude returns the peak since its previous call, so each poll from the
        // controller starts a new window.
        if (_recorder != null && isMediaRecording()) {
            return _recorder.getMaxAmplitude();
        } else {
            return 0;
        }
    }

    /**
     * @see com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener#seekMediaTo(int)
     */
    @Override
    public void seekMediaTo(int i) {

        // Drops the request while the player is unprepared, a previous seek or buffering is still
        // in progress, or the source is not seekable.
        if (_mediaPlayerPrepared && _isSeekReady && _isSeekable) {
            _isSeekReady = false;
            _mediaPlayer.seekTo(i);
        }
    }

    /**
     * @see com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener#isMediaPlaying()
     */
    @Override
    public boolean isMediaPlaying() {
        return _mediaPlayerPrepared ? _mediaPlayer.isPlaying() : false;
    }

    @Override
    public boolean isMediaRecording() {
        return _currentState == STATE_RECORD;
    }

    @Override
    public int getMediaBufferPercentage() {
        return _mediaPlayerPrepared ? _currentBufferPercent : 0;
    }

    /**
     * @see com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener#pauseMedia()
     */
    @Override
    public void pauseMedia() {
        onMediaPaused();
    }

    @Override
    public void startMedia() {
        // The first start loads with autostart, so onPrepared starts playback right away, or after
        // the delay when autoplay is set. Later starts only resume the prepared player.
        if (_isMediaLoaded == false) {
            loadMedia(getSourceFile(), true);
        } else {
            mediaStarted();
        }
    }

    @Override
    public void toggleMedia() {
        if (isMediaPlaying()) {
            onMediaPaused();
        } else {
            startMedia();
        }
    }

    /**
     * @see com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener#goToMedia(int)
     */
    @Override
    public void goToMedia(int i) {
        // Before preparation, the position is stored and then applied by onPrepared.
        if (_mediaPlayerPrepared) {
            seekMediaTo(i);
        } else {
            _forceSeekTo = i;
        }
    }

    @Override
    public void resetMedia() {

        // Frees the player and reports STOPPED. initialize clears _isMediaLoaded, so the next
        // start reloads the source.
        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);

        initialize();

        releaseMediaPlayer();

        performStopped();
    }

    /**
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#accept(com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor)
     */
    @Override
    public void accept(LayoutElementVisitor visitor) {
        // Visitors that handle sound get this element directly; any other visitor gets the parent
        // class's handling.
        if (visitor instanceof LESoundVisitor) {
            ((LESoundVisitor) visitor).visit(this);
        } else {
            super.accept(visitor);
        }
    }

    /**
     * After an MediaPlayer error, free resources and notify plugin.
     *
     * @param player
     * @param what
     * @param extra
     * @return true, the error is handled
     */
    @Override
    public boolean onError(MediaPlayer player, final int what, final int extra) {
        // The cleanup casts the context to Activity to reach the UI thread. onCompletion is called
        // right away with the failing player, before the posted reset runs. Returning true marks
        // the error as handled for MediaPlayer.
        Log.e("LESound", "onError : " + what + ", " + extra);

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unsubscribeChannelAccess(_layoutElementDescription.getChannel(), LESound.this);

                _mediaPlayerPrepared = false;

                _forceSeekTo = 0;

                // release mediaPlayer
                resetMedia();
            }
        });

        // force completion
        onCompletion(_mediaPlayer);

        return true;
    }

    protected String buildRecordPath() {
        // One record file per element ID inside the persistence folder; an element with ID "12"
        // writes "LESoundRecorder_12.3gp".
        return Persistor.getInstance().getPersistanceFolderPath() + File.separator + "LESoundRecorder_" + _layoutElementDescription.getID() + ".3gp";
    }

    @Override
    protected void performStarted() {
        // Statements are sent only while a player exists. Position and duration are in
        // milliseconds from the player and from onPrepared.
        super.performStarted();

        if (_mediaPlayer != null) {
            sendStatement(MediaStatementEnum.PLAY, MediaTypeEnum.AUDIO, _mediaPlayer.getCurrentPosition(), _durationAfterPreparation);
        }
    }

    @Override
    protected void performCompleted() {
        // Reports the full duration as the position, then releases focus so the next start
        // requests it again.
        super.performCompleted();

        if (_mediaPlayer != null) {
            sendStatement(MediaStatementEnum.COMPLETE, MediaTypeEnum.AUDIO, _durationAfterPreparation, _durationAfterPreparation);
        }

        abandonAudioFocus();
    }

    @Override
    protected void performPaused() {
        // Releasing focus here is why every start path requests it again before calling start().
        super.performPaused();

        if (_mediaPlayer != null) {
            sendStatement(MediaStatementEnum.PAUSE, MediaTypeEnum.AUDIO, _mediaPlayer.getCurrentPosition(), _durationAfterPreparation);
        }

        abandonAudioFocus();
    }

    /**
     * Stops any playback and starts recording into the record file,
     * replacing a previous record.
     */
    @RequiresPermission(allOf = {Manifest.permission.RECORD_AUDIO})
    public void startRecording() {

        // Joins the channel first, then acts only if not already recording. Any existing record
        // file is deleted before the recorder writes a new one at the same path.
        if (!isChannelAccessSubscribed(_layoutElementDescription.getChannel(), this)) {
            subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
        }

        if (_currentState != STATE_RECORD) {
            _mediaControllerView.setVisibility(View.VISIBLE);
            if (_mediaPlayer != null) {
                _mediaPlayer.stop();
            }
            _recorder = new MediaRecorder();

            File file = new File(buildRecordPath());
            if (file.exists()) {
                file.delete();
            }

            // Source, output format, output file and encoder are set in the order MediaRecorder
            // accepts, before prepare().
            _recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            _recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            _recorder.setOutputFile(buildRecordPath());
            _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {

                _recorder.prepare();
                _mediaControllerView.setCaption(_layoutElementDescription.getCaption());
                _mediaControllerView.setAlwaysShown(true);
                _recorder.start();
                _currentState = STATE_RECORD;
                // Gives the controller the wall-clock start time of the recording.
                _mediaControllerView.setRecorderBeginTime(System.currentTimeMillis());
                _mediaControllerView.forceUpdate();
            } catch (IOException e) {
                Log.e("LESoundRecorder", "compute() failed");
                _mediaControllerView.setCaption(getContext().getResources().getString(R.string.afdpreaderengine_cant_read_file));
                _mediaControllerView.setAlwaysShown(false);
                _mediaControllerView.setVisibility(View.VISIBLE);
                _mediaControllerView.show();

                _isMediaLoaded = false;
                _currentState = STATE_INDETERMINATE;

                e.printStackTrace();
            }
        }
    }

    public void stopRecording() {
        // The state moves to STATE_WAIT before the recorder stops, so isMediaRecording is already
        // false. The new file is then loaded for playback without being started.
        if (_currentState == STATE_RECORD) {
            _mediaControllerView.show();
            Log.e("LESoundRecorder", "STOPRECORD " + buildRecordPath());
            _currentState = STATE_WAIT;
            _recorder.stop();
            _recorder.release();
            _recorder = null;
            loadMedia(buildRecordPath(), false);
            _mediaControllerView.setAlwaysShown(true);
            _mediaControllerView.setVisibility(View.VISIBLE);
        }
        _mediaControllerView.forceUpdate();
    }

    public void deleteRecord() {
        // While recording, the recording is stopped first and the method calls itself once; the
        // second call sees STATE_WAIT and deletes the file. _isMediaLoaded is cleared only when a
        // file was removed, and the controller is hidden in every case.
        if (_currentState != STATE_RECORD) {
            File file = new File(buildRecordPath());
            if (file.exists()) {
                file.delete();
                _isMediaLoaded = false;
            }
            if (_mediaPlayer != null) {
                _mediaPlayer.stop();
            }
            _mediaControllerView.forceUpdate();
        } else {
            stopRecording();
            deleteRecord();
        }
        _mediaControllerView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected long onComputeMemorySize() {
        return 0;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }
}
