package com.ralvavan.utils.widgets.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

/**
 * Implementation of {@link InterfaceVideo} backed by a
 * {@link VideoTextureView}.
 */
public class VideoTextureViewImpl implements InterfaceVideo
{

	/** The wrapped video texture view. */
	VideoTextureView _videoTextureView;
	
	
	
	
	
	/**
	 * Instantiates a new video_texture_view impl.
	 * 
	 * @param context
	 *            the context
	 */
	public VideoTextureViewImpl(Context context) 
	{
		// Each constructor creates its own VideoTextureView, which getView exposes for adding to a
		// layout.
		this._videoTextureView = new VideoTextureView(context);
	}
	
	/**
	 * Instantiates a new video_texture_view impl.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public VideoTextureViewImpl(Context context, AttributeSet attrs) 
	{
		// The attributes are passed on to the wrapped view unchanged.
		this._videoTextureView = new VideoTextureView(context, attrs);
	}
	
	/**
	 * Instantiates a new video_texture_view impl.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public VideoTextureViewImpl(Context context, AttributeSet attrs, int defStyle) 
	{
		// The style is passed on to the wrapped view unchanged.
		this._videoTextureView = new VideoTextureView(context, attrs, defStyle);
	}

	/**
	 * @param path
	 *            the new video path
	 * @see android.widget.VideoView#setVideoPath(java.lang.String)
	 */
	@Override
	public void setVideoPath(String path) 
	{
		// The wrapped view opens the video only once its texture is available, so the call may
		// take effect later.
		_videoTextureView.setVideoPath(path);
	}

	/**
	 * @param uri
	 *            the new video uri
	 * @see android.widget.VideoView#setVideoURI(android.net.Uri)
	 */
	@Override
	public void setVideoURI(Uri uri) 
	{
		// Any seek pending from an earlier source is dropped by the wrapped view.
		_videoTextureView.setVideoURI(uri);
	}


	/**
	 * @see android.widget.VideoView#stopPlayback()
	 */
	@Override
	public void stopPlayback() 
	{
		_videoTextureView.stopPlayback();
	}


	/**
	 * @param controller
	 *            the new media controller
	 * @see android.widget.VideoView#setMediaController(android.widget.MediaController)
	 */
	@Override
	public void setMediaController(MediaController controller) 
	{
		_videoTextureView.setMediaController(controller);
	}

	/**
	 * @param l
	 *            the l
	 * @see android.widget.VideoView#setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener)
	 */
	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) 
	{
		_videoTextureView.setOnPreparedListener(l);
	}

	/**
	 * @param l
	 *            the l
	 * @see android.widget.VideoView#setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener)
	 */
	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) 
	{
		_videoTextureView.setOnCompletionListener(l);
	}

	/**
	 * @param l
	 *            the l
	 * @see android.widget.VideoView#setOnErrorListener(android.media.MediaPlayer.OnErrorListener)
	 */
	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) 
	{
		_videoTextureView.setOnErrorListener(l);
	}


	/**
	 * @see android.widget.MediaController.MediaPlayerControl#start()
	 */
	@Override
	public void start() 
	{
		// While a seek is held, this only records the wish to play. changeSeekState(false) must be
		// called afterwards.
		_videoTextureView.start();
	}

	/**
	 * @see android.widget.MediaController.MediaPlayerControl#pause()
	 */
	@Override
	public void pause() 
	{
		// Pausing also snapshots the view matrix for later resizing.
		_videoTextureView.pause();
	}
	
	/**
	 * @see android.widget.VideoView#suspend()
	 */
	@Override
	public void suspend() 
	{
		// The player is released but the requested state is kept, so resume can restore it.
		_videoTextureView.suspend();
	}

	/**
	 * @see android.widget.VideoView#resume()
	 */
	@Override
	public void resume() 
	{
		// This reopens from the stored URI. The video starts again from the beginning unless a
		// seek is requested.
		_videoTextureView.resume();
	}

	/**
	 * @see android.widget.MediaController.MediaPlayerControl#getDuration()
	 */
	@Override
	public int getDuration() 
	{
		 // The duration is -1 outside a playback state.
		 return _videoTextureView.getDuration();
	}


	/**
	 * @see android.widget.MediaController.MediaPlayerControl#getCurrentPosition()
	 */
	@Override
	public int getCurrentPosition() 
	{
		 return _videoTextureView.getCurrentPosition();
	}


	/**
	 * @param msec
	 *            the msec
	 * @see android.widget.MediaController.MediaPlayerControl#seekTo(int)
	 */
	@Override
	public void seekTo(int msec) 
	{
		 // Before preparation, the position is stored and applied once the video is ready.
		 _videoTextureView.seekTo(msec);
	}

	/**
	 * @see android.widget.MediaController.MediaPlayerControl#isPlaying()
	 */
	@Override
	public boolean isPlaying() 
	{
		 return _videoTextureView.isPlaying();
	}

	/**
	 * @see android.widget.MediaController.MediaPlayerControl#getBufferPercentage()
	 */
	@Override
	public int getBufferPercentage() 
	{
		 return _videoTextureView.getBufferPercentage();
	}

	/**
	 * @see android.widget.MediaController.MediaPlayerControl#canPause()
	 */
	@Override
	public boolean canPause() 
	{
		 return _videoTextureView.canPause();
	}


	/**
	 * @see android.widget.MediaController.MediaPlayerControl#canSeekBackward()
	 */
	@Override
	public boolean canSeekBackward() 
	{
		 return _videoTextureView.canSeekBackward();
	}


	/**
	 * @see android.widget.MediaController.MediaPlayerControl#canSeekForward()
	 */
	@Override
	public boolean canSeekForward() 
	{
		 return _videoTextureView.canSeekForward();
	}
	
	/**
	 * A TextureView has no separate Z order, so nothing is done here.
	 * @param onTop true if onTop, false otherwise
	 */
	@Override
	public void setZOrderOnTop(boolean onTop) {
	    
	}

	/**
	 * Gets the video view type.
	 * 
	 * @return the video view type
	 */
	@Override
	public VideoFactory.VideoViewType getVideoViewType() 
	{
		// This lets callers tell the two backends apart without type checks.
		return VideoFactory.VideoViewType.VIDEO_TEXTURE_VIEW;
	}

	/**
	 * Gets the view.
	 * 
	 * @return the view
	 */
	@Override
	public View getView() 
	{
		// The returned view is the one that must be added to the layout for frames to show.
		return _videoTextureView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void changeSeekState(boolean isSeek) 
	{
		// Callers set true at the start of a seek and false when it ends. Until then, start() and
		// the matrix restore are held back.
		_videoTextureView.changeSeekState(isSeek);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Uri getUri() 
	{
		// This returns the last URI given, or null if none has been set.
		return _videoTextureView.getUri();
	}

	
}
