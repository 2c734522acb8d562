package com.ralvavan.utils.widgets.video;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.MediaController;

import com.ralvavan.utils.Debug;

import java.io.IOException;
import java.util.Map;

/**
 * A view that plays a video. It can
 * load, measure and draw itself. It also takes care of
 * setting up the MediaController.
 * 
 * <br><br>The video can be played from a media 
 * file or from a stream set with a URL.
 * 
 * <br><br>One use case :
 * <br>VideoTextureView mVideoView; 
 * <br>mVideoView = (VideoTextureView)
 * 			findViewById(R.id.surface);
 * <br>mVideoView.setMediaController(new MediaController(this));
 * <br>mVideoView.setVideoURI(Uri.parse("http://server/video.mp4"));
 * <br>mVideoView.requestFocus();
 * <br>mVideoView.start();
 */
@TargetApi(14)
public class VideoTextureView extends TextureView implements 
	TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl
{
	
	/**
	 * @param context
	 */
	public VideoTextureView(Context context) 
	{
		super(context);
		initVideoTextureView();
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public VideoTextureView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
		initVideoTextureView();
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public VideoTextureView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initVideoTextureView();
	}

	/**
	 * Sets whether a seek is in progress.
	 * We use this boolean in {@link #onSurfaceTextureUpdated(SurfaceTexture)} method
	 * @param isSeek {@code true} while a seek is in progress
	 */
	public void changeSeekState(boolean isSeek)
	{
		_isInSeek = isSeek;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) 
	{
		// The surface is cleared first so that openVideo returns early until a new texture is
		// available. Returning true lets the TextureView release the SurfaceTexture itself.
		Surface surfaceWrapper = _surfaceWrapper;
		_surfaceWrapper = null;
		if (_mediaController != null) _mediaController.hide();
		release(true);
		if (surfaceWrapper != null) surfaceWrapper.release();
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) 
	{
		
		// The scale matrix is reapplied only while paused, while a seek is held, or while playing
		// before any frame has arrived since start() reset _cptFrame. In those states no frame
		// update may come to redraw it.
		if(_currentState == STATE_PAUSED
				|| _isInSeek
				||(_currentState == STATE_PLAYING && _cptFrame == 0)){
			applyTransformationOnMatrix();
		}
		
		// The surface size is stored before the check so that onPrepared can later compare it with
		// the video size.
		_surfaceWidth = width;
		_surfaceHeight = height;
		boolean isValidState = (_targetState == STATE_PLAYING);
		// Playback resumes here only when the surface matches the video size exactly in pixels.
		// Otherwise onPrepared starts it.
		boolean hasValidSize = (_videoWidth == width && _videoHeight == height);
		if (_mediaPlayer != null && isValidState && hasValidSize) 
		{
			// A seek requested before preparation is applied before starting.
			if (_seekWhenPrepared != 0) 
			{
				seekTo(_seekWhenPrepared);
			}
			start();
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) 
	{	
		// This counts frames since the last start(). A value of 0 means no frame has been drawn
		// since playback began.
		this._cptFrame++;
		// This is the first frame while playing with no seek held: the matrix saved by
		// startMatrixResize is restored and matrix mode ends. _isInSeek is cleared only through
		// changeSeekState(false).
		if(_currentState == STATE_PLAYING
				&& _savedMatrix  != null 
				&& !_isInSeek)
		{
			stopMatrixResize();
		}
		if((_currentState == STATE_PAUSED && _savedMatrix != null)
				|| _currentState == STATE_PLAYING){
			
			// _widthBegin is reset to the current width first, so the scale applied here is 1.0
			// whenever the width is non-zero.
			_widthBegin = this.getWidth();
			applyTransformationOnMatrix();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) 
	{
		// openVideo needs both a URI and a surface. This call covers the case where the URI was
		// set before the texture existed.
		_surfaceWrapper = new Surface(surface);
		openVideo();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{	
		
		// Example: a 1920x1080 video in a 1000x1000 spec gives 1920*1000 > 1080*1000, so height
		// becomes 1080*1000/1920 = 562 and the view measures 1000x562. The integer products are
		// computed before dividing, and nothing changes while either video dimension is still 0.
		int width = getDefaultSize(_videoWidth, widthMeasureSpec);
        int height = getDefaultSize(_videoHeight, heightMeasureSpec);
        if (_videoWidth > 0 && _videoHeight > 0) 
        {
            if ( _videoWidth * height  > _videoHeight * width ) 
            {
                height = _videoHeight * width / _videoWidth;
            } 
            else if ( _videoWidth * height  < _videoHeight * width ) 
            {
                width = _videoWidth * height / _videoHeight;
            } 
        } 
        setMeasuredDimension(width, height);
	}


	/**
	 * Resolve adjusted size.
	 * 
	 * @param desiredSize
	 *            the desired size
	 * @param measureSpec
	 *            the measure spec
	 * @return the int
	 */
	public int resolveAdjustedSize(int desiredSize, int measureSpec) 
	{
		int result = desiredSize;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (specMode) 
		{
		case MeasureSpec.UNSPECIFIED:
			/*
			 * Parent says we can be anything we want. Just return our desired
			 * size.
			 */
			result = desiredSize;
			break;

		case MeasureSpec.AT_MOST:
			/*
			 * Parent says we can be as big as we want, up to specSize. Just
			 * return the smaller of specSize and our desired size.
			 */
			result = Math.min(desiredSize, specSize);
			break;

		case MeasureSpec.EXACTLY:
			// No choice. Do what we are told.
			result = specSize;
			break;
		}
		return result;
	}
	
	
	
    /**
     * isInPlaybackState treats ERROR, IDLE and PREPARING as unusable. PREPARED, PLAYING, PAUSED
     * and PLAYBACK_COMPLETED all allow calls on the player.
     */
    private static final int STATE_ERROR              = -1;
    
    private static final int STATE_IDLE               = 0;
    
    private static final int STATE_PREPARING          = 1;
    
    private static final int STATE_PREPARED           = 2;
    
    private static final int STATE_PLAYING            = 3;
    
    private static final int STATE_PAUSED             = 4;
    
    private static final int STATE_PLAYBACK_COMPLETED = 5;

	private Uri _uri;
    private Map<String, String> _headers;
    private int _currentState = STATE_IDLE;
    /**
     * The target state keeps what the caller asked for, such as start() before preparation, so it
     * can be applied once the player is prepared.
     */
    private int _targetState  = STATE_IDLE;

    private static final String TAG = "VideoTextureView";

    private Surface  _surfaceWrapper;
    private MediaPlayer _mediaPlayer = null;
    private int _duration;
    private int _currentBufferPercentage;
    private MediaController _mediaController;
    private int _seekWhenPrepared;  // recording the seek position while preparing
    private int _videoWidth, _videoHeight;
    private int _surfaceWidth, _surfaceHeight;
    
    private boolean _canPause;
    private boolean _canSeekBack;
    private boolean _canSeekForward;
    
    /**
     * Callback that is called when the reader is ready to play. 
     */
    private MediaPlayer.OnPreparedListener  _onPreparedListener;
    private MediaPlayer.OnCompletionListener  _onCompletionListener;
    private MediaPlayer.OnErrorListener  _onErrorListener;
    
    
    private void initVideoTextureView() 
    {
    	// This is a copy of the view's matrix, replaced on each startMatrixResize.
    	_matrix = new Matrix(this.getMatrix());
    	setSurfaceTextureListener(this);
    	
        _videoWidth = 0;
        _videoHeight = 0;
        _canSeekForward = true;
        _canSeekBack = true;
        _canPause = true;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        _currentState = STATE_IDLE;
        _targetState  = STATE_IDLE;
    }

    /**
     * Sets the path.
     * 
     * @param path
     *            the new video path
     */
    public void setVideoPath(String path) 
    {
        setVideoURI(Uri.parse(path));
    }

    /**
     * Sets the URI of the video to be played.
     * 
     * @param uri
     *            the new video uri
     */
    public void setVideoURI(Uri uri) 
    {
        setVideoURI(uri, null);
    }
    
    /**
     * Sets the uri and headers.
     * 
     * @param uri
     *            the uri
     * @param headers
     *            the headers
     */
    public void setVideoURI(Uri uri, Map<String, String> headers) 
    {
        _uri = uri;
        _headers = headers;
        // A pending seek from an earlier source is dropped.
        _seekWhenPrepared = 0;
        // The video opens immediately only if the surface already exists. Otherwise
        // onSurfaceTextureAvailable opens it.
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Stop playback.
     */
    public void stopPlayback() 
    {
        if (_mediaPlayer != null) 
        {
            // The target state is cleared too, so a later prepare does not start playback by
            // itself.
            _mediaPlayer.stop();
            _mediaPlayer.release();
            _mediaPlayer = null;
            _currentState = STATE_IDLE;
            _targetState  = STATE_IDLE;
        }
    }

    /**
     * Release.
     * 
     * @param cleartargetstate
     *            the cleartargetstate
     */
    private void release(boolean cleartargetstate) 
    {
        if (_mediaPlayer != null) 
        {
            // With cleartargetstate false, the requested play or pause survives for the next
            // openVideo. suspend() and openVideo() rely on that.
            _mediaPlayer.reset();
            _mediaPlayer.release();
            _mediaPlayer = null;
            _currentState = STATE_IDLE;
            if (cleartargetstate) 
            {
            	_targetState = STATE_IDLE;
            }
        }
    }
    
    /**
     * Open video.
     */
    public void openVideo() 
    {
        if (_uri == null || _surfaceWrapper == null) 
        {
            // not ready for playback just yet, will try again later
            return;
        }
        
        // Tell the music to stop.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        // This broadcast asks the music player to pause before this player takes the audio.
        intent.putExtra("command", "pause");
        getContext().sendBroadcast(intent);
        
        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        release(false);
        try 
        {
            _mediaPlayer = new MediaPlayer();
            _mediaPlayer.setOnPreparedListener(_preparedListener);
            _mediaPlayer.setOnVideoSizeChangedListener(_sizeChangedListener);
            // -1 marks the duration as unknown until getDuration reads it from the player.
            _duration = -1;
            _mediaPlayer.setOnCompletionListener(_completionListener);
            _mediaPlayer.setOnErrorListener(_errorListener);
            _currentBufferPercentage = 0;
            _mediaPlayer.setDataSource(getContext(), _uri, _headers);
            // The surface must be set before prepareAsync so that frames render into this texture.
            _mediaPlayer.setSurface(_surfaceWrapper);
            _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            _mediaPlayer.setScreenOnWhilePlaying(true);
            _mediaPlayer.prepareAsync();
            // The state stays PREPARING until _preparedListener runs, so the player is not used
            // before then.
            _currentState = STATE_PREPARING;
            attachMediaController();
        } 
        catch (IOException ex) 
        {
            Log.w(TAG, "Unable to open content: " + _uri, ex);
            _currentState = STATE_ERROR;
            _targetState = STATE_ERROR;
            return;
        } 
        catch (IllegalArgumentException ex) 
        {
            Log.w(TAG, "Unable to open content: " + _uri, ex);
            _currentState = STATE_ERROR;
            _targetState = STATE_ERROR;
            // Only this failure notifies the error listener. An IOException only sets the error
            // state.
            _errorListener.onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }

    /**
     * Sets the media controller to the {@link VideoTextureView} and make the
     * connection between this {@link MediaController} and the
     * {@link VideoTextureView}.
     * 
     * @param controller
     *            the new media controller
     */
    public void setMediaController(MediaController controller) 
    {
        if (_mediaController != null) 
        {
            _mediaController.hide();
        }
        _mediaController = controller;
        attachMediaController();
    }

    /**
     * Make the connection between the {@link MediaController} and the {@link VideoTextureView}.
     */
    private void attachMediaController() 
    {
        if (_mediaPlayer != null && _mediaController != null) 
        {
            _mediaController.setMediaPlayer(this);
            // The controller anchors to the parent when that parent is a View, and to this view
            // otherwise.
            View anchorView = this.getParent() instanceof View ? (View)this.getParent() : this;
            _mediaController.setAnchorView(anchorView);
            // The controller stays disabled until the player is usable.
            _mediaController.setEnabled(isInPlaybackState());
        }
    }

    /**
     * The listener listen {@link MediaPlayer} prepared during the set
     * video URI or path.
     */
    MediaPlayer.OnPreparedListener _preparedListener = new MediaPlayer.OnPreparedListener() 
    {
        @Override
        public void onPrepared(MediaPlayer mp) 
        {
            // The state is set before the user callback so that a listener calling start() acts on
            // the player at once.
            _currentState = STATE_PREPARED;
            if (_onPreparedListener != null) 
            	_onPreparedListener.onPrepared(_mediaPlayer);
            if (_mediaController != null) 
            	_mediaController.setEnabled(true);
            
            _videoWidth = mp.getVideoWidth();
            _videoHeight = mp.getVideoHeight();

            int seekToPosition = _seekWhenPrepared;  // _seekWhenPrepared may be changed after seekTo() call
            if (seekToPosition != 0) 
            {
            	// The state is now PREPARED, so seekTo goes straight to the player and clears
            	// _seekWhenPrepared.
            	seekTo(seekToPosition);
            }
            if (_videoWidth != 0 && _videoHeight != 0) 
            {
                if (_surfaceWidth == _videoWidth && _surfaceHeight == _videoHeight) 
                {
                    // We didn't actually change the size (it was already at the size
                    // we need), so we won't get a "surface changed" callback, so
                    // start the video here instead of in the callback.
                    if (_targetState == STATE_PLAYING) 
                    {
                        start();
                        if (_mediaController != null) 
                        {
                            _mediaController.show();
                        }
                    } 
                    else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) 
                    {
                        if (_mediaController != null) 
                        {
                            // Show the media controls when we're paused into a video and make
                            // them stick.
                            _mediaController.show(0);
                        }
                    }
                }
            } 
            else 
            {
                // We don't know the video size yet, but should start anyway.
                // The video size might be reported to us later.
                if (_targetState == STATE_PLAYING) 
                {
                    start();
                }
            }
            
        }
    };

    /** 
     * The listener listen {@link MediaPlayer} size of the video 
     * changed. Like that you can know the true size of the video 
     * to be played.
     */
    MediaPlayer.OnVideoSizeChangedListener _sizeChangedListener =
        new MediaPlayer.OnVideoSizeChangedListener() 
        {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
            {
                // The dimensions are stored and a relayout is requested so onMeasure applies them.
                _videoWidth = mp.getVideoWidth();
                _videoHeight = mp.getVideoHeight();
                requestLayout();
            }
        };

    private MediaPlayer.OnCompletionListener _completionListener =
        new MediaPlayer.OnCompletionListener() 
        {
            @Override
            public void onCompletion(MediaPlayer mp) 
            {
                // The target state also becomes COMPLETED, so a later surface size change does not
                // restart playback.
                _currentState = STATE_PLAYBACK_COMPLETED;
                _targetState = STATE_PLAYBACK_COMPLETED;
                if (_mediaController != null) 
                	_mediaController.hide();
                if (_onCompletionListener != null) 
                	_onCompletionListener.onCompletion(_mediaPlayer);
            }
        };

    private MediaPlayer.OnErrorListener _errorListener =
        new MediaPlayer.OnErrorListener() 
        {
            @Override
            public boolean onError(MediaPlayer mp, int frameworkErr, int implErr) 
            {
            	Log.d(TAG, "Error: " + frameworkErr + "," + implErr);
                _currentState = STATE_ERROR;
                _targetState = STATE_ERROR;
                if (_mediaController != null) 
                	_mediaController.hide();

                /* If an error handler has been supplied, use it and finish. */
                if (_onErrorListener != null) 
                {
                    // A listener returning true suppresses the dialog.
                    if (_onErrorListener.onError(_mediaPlayer, frameworkErr, implErr)) 
                    {
                        return true;
                    }
                }

                /* Otherwise, pop up an error dialog so the user knows that
                 * something bad has happened. Only try and pop up the dialog
                 * if we're attached to a window. When we're going away and no
                 * longer have a window, don't bother showing the user an error.
                 */
                if (getWindowToken() != null) 
                {
                    int messageId;

                    if (frameworkErr == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) 
                    {
                        messageId = android.R.string.VideoView_error_text_invalid_progressive_playback;
                    } 
                    else 
                    {
                        messageId = android.R.string.VideoView_error_text_unknown;
                    }

                    new AlertDialog.Builder(getContext())
                        .setTitle(android.R.string.VideoView_error_title)
                        .setMessage(messageId)
                        .setPositiveButton(android.R.string.VideoView_error_button,
                            new DialogInterface.OnClickListener() 
	                            {
		                            /*
		                             * If we get here, there is no onError listener, so at least inform them that the video is over.
		                             */
		                            @Override
		                            public void onClick(DialogInterface dialog, int whichButton) 
		                            {
		                                if (_onCompletionListener != null) 
		                                    _onCompletionListener.onCompletion(_mediaPlayer);
		                            }
                        }).setCancelable(false).show();
                }
                // Returning true reports the error as handled, so MediaPlayer does not also call
                // the completion listener. The dialog button does that instead.
                return true;
            }
        };

    /**
     * Register a callback to be invoked when the media file is ready to be played.
     * 
     * @param l
     *            the l
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) 
    {
        _onPreparedListener = l;
    }

    /**
     * Register a callback to be invoked when the media file
     * is finished playing.
     * 
     * @param l
     *            the l
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) 
    {
        _onCompletionListener = l;
    }
    
    /**
     * Register a callback to be invoked when an error occurs
     * during playback or setup.  If no listener is specified,
     * or if the listener returned false, VideoTextureView will inform
     * the user of any errors.
     * 
     * @param l
     *            the l
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) 
    {
        _onErrorListener = l;
    }


    /**
     * Start.
     */
    @Override
	public void start() 
    {
    	
    	if(Debug.LOGENABLED) Log.v("BUFFER", "BUFFER : " + this.getBufferPercentage());
    	
    	// While a seek is held, only the target state is recorded and the player is not started.
    	if (isInPlaybackState() && !_isInSeek) 
        {
    		// Resetting the frame counter lets onSurfaceTextureSizeChanged tell whether a frame
    		// has been drawn since this start.
    		_cptFrame = 0;
            _mediaPlayer.start();
            _currentState = STATE_PLAYING;
        }
        _targetState = STATE_PLAYING;
    }

    /**
     * Pause.
     */
    @Override
	public void pause() 
    {
    	if (isInPlaybackState()) 
        {
            if (_mediaPlayer.isPlaying()) 
            {
            	// The matrix is snapshotted before pausing so that later size changes are scaled
            	// against the width at pause time.
            	startMatrixResize();
                _mediaPlayer.pause();
                _currentState = STATE_PAUSED;
            }
        }
        _targetState = STATE_PAUSED;
    }
    
    /**
     * Suspend.
     */
    public void suspend() 
    {
        release(false);
    }

    /**
     * Resume.
     */
    public void resume() 
    {
        openVideo();
    }

    /**
     * Gets the duration.
     * 
     * @return the duration
     */
    @Override
	public int getDuration() 
    {
        if (isInPlaybackState()) 
        {
            // The duration is cached once it is positive. A value of 0 or less is read again from
            // the player on each call.
            if (_duration > 0) 
            {
                return _duration;
            }
            _duration = _mediaPlayer.getDuration();
            return _duration;
        }
        // Outside a playback state the duration reads -1.
        _duration = -1;
        return _duration;
    }

    /**
     * Gets the current position.
     * 
     * @return the current position
     */
    @Override
	public int getCurrentPosition() 
    {
        if (isInPlaybackState()) 
        {
            // Outside a playback state the position reads 0.
            return _mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    private int _widthBegin;
    private Matrix _matrix;
    private Matrix _savedMatrix = null;
    private float _scale = 0f;
    private boolean _isInSeek = false;
    private boolean _isInMatrixMode = false;
    private int _cptFrame = 0;
    
    /**
     * Only the first call in a pause or seek sequence takes the snapshot. Repeated calls keep the
     * original saved matrix until stopMatrixResize runs.
     */
    public void startMatrixResize(){
    	if(!_isInMatrixMode){
	    	_widthBegin = this.getWidth();
			_matrix = new Matrix(this.getMatrix());
	    	_savedMatrix = new Matrix(this.getMatrix());
	    	_isInMatrixMode = true;
    	}
    	
    }
    
    public void stopMatrixResize(){
    	// This expects a prior startMatrixResize, because _savedMatrix is null otherwise.
    	// onSurfaceTextureUpdated checks for that before calling it.
    	this.setTransform(_savedMatrix);
    	_savedMatrix = null;
    	_isInMatrixMode = false;
    }
    
    /**
     * The scale is the current width divided by the width at startMatrixResize. For example, 1080
     * shrinking to 540 gives 0.5. If _widthBegin is 0, the previous _scale is kept, and it starts
     * at 0.
     */
    public void applyTransformationOnMatrix(){
    	if(_isInMatrixMode){
    		if(_widthBegin != 0)
    			_scale =  ((float)this.getWidth())/_widthBegin; 
    		
    		this._matrix.setScale(_scale, _scale);
    		this.setTransform(_matrix);
    	}
    }
    

    
    /**
     * Seek to.
     * 
     * @param msec
     *            the msec
     */
    @Override
	public void seekTo (int msec) 
    {
        if (isInPlaybackState()) 
        {	
        	// The matrix is snapshotted before the seek so that frames during the seek are scaled
        	// against the current width.
        	startMatrixResize();
        	// Seeking from pause resumes playback. start() must run before _isInSeek is set below,
        	// because start() does nothing to the player while a seek is held.
        	if(_currentState == STATE_PAUSED){
        		start();
        	}
            
              
            _mediaPlayer.seekTo(msec);
            _seekWhenPrepared = 0;
            // This holds back start() and the matrix restore until changeSeekState(false) is
            // called.
            _isInSeek = true;
        } 
        else 
        {
            // The seek is kept until preparation finishes and is applied in onPrepared or on a
            // surface size change.
            _seekWhenPrepared = msec;
        }
    }

    /**
     * Checks if is playing.
     * 
     * @return true, if is playing
     */
    @Override
	public boolean isPlaying() 
    {
        return isInPlaybackState() && _mediaPlayer.isPlaying();
    }

    /**
     * Gets the buffer percentage.
     * 
     * @return the buffer percentage
     */
    @Override
	public int getBufferPercentage() 
    {
        if (_mediaPlayer != null) 
        {
            // This is 0 both when no player exists and, as shown, until something updates it.
            return _currentBufferPercentage;
        }
        return 0;
    }

    /**
     * Checks if is in playback state.
     * 
     * @return true, if is in playback state
     */
    public boolean isInPlaybackState() 
    {
        // A non-null player alone is not enough: the player may still be preparing or may have
        // failed.
        return (_mediaPlayer != null &&
                _currentState != STATE_ERROR &&
                _currentState != STATE_IDLE &&
                _currentState != STATE_PREPARING);
    }
    
    /**
     * Checks if is preparing.
     * 
     * @return true, if is preparing
     */
    public boolean isPreparing() 
    {
        return (_currentState == STATE_PREPARING);
    }
    
    /**
     * Can pause.
     * 
     * @return true, if successful
     */
    @Override
	public boolean canPause() 
    {
        return _canPause;
    }

    /**
     * Can seek backward.
     * 
     * @return true, if successful
     */
    @Override
	public boolean canSeekBackward() 
    {
        return _canSeekBack;
    }

    /**
     * Can seek forward.
     * 
     * @return true, if successful
     */
    @Override
	public boolean canSeekForward() 
    {
        return _canSeekForward;
    }

    /**
     * Gets the uri.
     * 
     * @return the uri
     */
    public Uri getUri() 
    {
		return _uri;
	}

    /**
     * Gets the audio session id.
     * 
     * @return the audio session id
     */
	@Override
	public int getAudioSessionId() 
	{
		return 0;
	}
}
