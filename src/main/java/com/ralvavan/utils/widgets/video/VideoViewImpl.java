package com.ralvavan.utils.widgets.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Implementation of {@link InterfaceVideo} backed by a
 * {@link VideoView}.
 */
@TargetApi(8)
public class VideoViewImpl implements InterfaceVideo
{

	/** The wrapped video view. */
	VideoView _videoView;
	
	
	
	
	
	/**
	 * Instantiates a new video_view impl.
	 * 
	 * @param context
	 *            the context
	 */
	public VideoViewImpl(Context context) 
	{
		// Each constructor creates its own platform VideoView, which getView exposes.
		this._videoView = new VideoView(context);
	}
	
	/**
	 * Instantiates a new video_view impl.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public VideoViewImpl(Context context, AttributeSet attrs) 
	{
		// The attributes are passed on to the platform view unchanged.
		this._videoView = new VideoView(context, attrs);
	}
	
	/**
	 * Instantiates a new video_view impl.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public VideoViewImpl(Context context, AttributeSet attrs, int defStyle) 
	{
		// The style is passed on to the platform view unchanged.
		this._videoView = new VideoView(context, attrs, defStyle);
	}

	/**
	 * @param path
	 *            the new video path
	 * @see android.widget.VideoView#setVideoPath(java.lang.String)
	 */
	@Override
	public void setVideoPath(String path) 
	{
		// All behaviour here is that of the platform VideoView.
		_videoView.setVideoPath(path);
	}

	/**
	 * @param uri
	 *            the new video uri
	 * @see android.widget.VideoView#setVideoURI(android.net.Uri)
	 */
	@Override
	public void setVideoURI(Uri uri) 
	{
		_videoView.setVideoURI(uri);
	}


	/**
	 * @see android.widget.VideoView#stopPlayback()
	 */
	@Override
	public void stopPlayback() 
	{
		_videoView.stopPlayback();
	}


	/**
	 * @param controller
	 *            the new media controller
	 * @see android.widget.VideoView#setMediaController(android.widget.MediaController)
	 */
	@Override
	public void setMediaController(MediaController controller) 
	{
		// The controller is attached by the platform view, not by this wrapper.
		_videoView.setMediaController(controller);
	}

	/**
	 * @param l
	 *            the l
	 * @see android.widget.VideoView#setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener)
	 */
	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) 
	{
		_videoView.setOnPreparedListener(l);
	}

	/**
	 * @param l
	 *            the l
	 * @see android.widget.VideoView#setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener)
	 */
	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) 
	{
		_videoView.setOnCompletionListener(l);
	}

	/**
	 * @param l
	 *            the l
	 * @see android.widget.VideoView#setOnErrorListener(android.media.MediaPlayer.OnErrorListener)
	 */
	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) 
	{
		_videoView.setOnErrorListener(l);
	}


	/**
	 * @see android.widget.MediaController.MediaPlayerControl#start()
	 */
	@Override
	public void start() 
	{
		// Unlike the texture backend, starting here is never held back by a seek flag.
		_videoView.start();
	}

	/**
	 * @see android.widget.MediaController.MediaPlayerControl#pause()
	 */
	@Override
	public void pause() 
	{
		_videoView.pause();
	}
	
	/**
	 * @see android.widget.VideoView#suspend()
	 */
	@Override
	public void suspend() 
	{
		// This delegates to the platform suspend, which releases the player.
		_videoView.suspend();
	}

	/**
	 * @see android.widget.VideoView#resume()
	 */
	@Override
	public void resume() 
	{
		// This delegates to the platform resume, which reopens the video.
		_videoView.resume();
	}

	/**
	 * @see android.widget.MediaController.MediaPlayerControl#getDuration()
	 */
	@Override
	public int getDuration() 
	{
		 return _videoView.getDuration();
	}


	/**
	 * @see android.widget.MediaController.MediaPlayerControl#getCurrentPosition()
	 */
	@Override
	public int getCurrentPosition() 
	{
		 return _videoView.getCurrentPosition();
	}


	/**
	 * @param msec
	 *            the msec
	 * @see android.widget.MediaController.MediaPlayerControl#seekTo(int)
	 */
	@Override
	public void seekTo(int msec) 
	{
		 // No matrix snapshot is taken here; the platform view handles the seek alone.
		 _videoView.seekTo(msec);
	}

	/**
	 * @see android.widget.MediaController.MediaPlayerControl#isPlaying()
	 */
	@Override
	public boolean isPlaying() 
	{
		 return _videoView.isPlaying();
	}

	/**
	 * @see android.widget.MediaController.MediaPlayerControl#getBufferPercentage()
	 */
	@Override
	public int getBufferPercentage() 
	{
		 return _videoView.getBufferPercentage();
	}

	/**
	 * @see android.widget.MediaController.MediaPlayerControl#canPause()
	 */
	@Override
	public boolean canPause() 
	{
		 return _videoView.canPause();
	}


	/**
	 * @see android.widget.MediaController.MediaPlayerControl#canSeekBackward()
	 */
	@Override
	public boolean canSeekBackward() 
	{
		 return _videoView.canSeekBackward();
	}


	/**
	 * @see android.widget.MediaController.MediaPlayerControl#canSeekForward()
	 */
	@Override
	public boolean canSeekForward() 
	{
		 return _videoView.canSeekForward();
	}
	
	 
	/**
	 * @param onTop true if onTop, false otherwise
	 * @see android.view.SurfaceView#setZOrderOnTop(boolean)
	 */
	@Override
	public void setZOrderOnTop(boolean onTop) {
		// A VideoView is a SurfaceView, so its Z order can be changed. The texture backend ignores
		// this call.
		_videoView.setZOrderOnTop(onTop);
	}

	/**
	 * Gets the view.
	 * 
	 * @return the view
	 */
	@Override
	public View getView() 
	{
		// The returned view is the one that must be added to the layout.
		return _videoView;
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
		return VideoFactory.VideoViewType.VIDEO_VIEW;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void changeSeekState(boolean isSeek) 
	{
		// Nothing to do here
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Uri getUri() 
	{
		// The URI is not tracked for a VideoView
		return null;
	}
}
