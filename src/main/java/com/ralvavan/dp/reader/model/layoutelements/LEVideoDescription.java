package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementStatus;
import com.ralvavan.dp.reader.model.Status;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Video variant of a sound description that adds a fallback still image and full-screen,
 * auto-close and control-bar flags.
 */
public class LEVideoDescription extends LESoundDescription
{
	private static final long serialVersionUID = 1L;
	private LEImageDescription _alternateImageDescription = null;
	private FileSource _alternateImageFileSource = null;
	private boolean _canGoFullScreen = true;
	private boolean _fullScreenOnly = false;
	private boolean _closeAtEnd = false;
	/**
	 * Left at false by default, so the control bar is shown unless this is set.
	 */
	private boolean _hiddenControlBar;

	
	/**
	 * Returns the image in case the video cannot be played
	 * @return the LEImageDescription 
	 */
	public LEImageDescription getAlternateImageDescription() 
	{
		return _alternateImageDescription;
	}
	
	/**
	 * Set an image to be display in case the video cannot be played
	 * @param alternateImageDescription
	 */
	public void setAlternateImageDescription(LEImageDescription alternateImageDescription) 
	{
		// The old image's listener is never removed, so replacing the image leaves the previous
		// one still forwarding state to this status.
		_alternateImageDescription = alternateImageDescription;
		
		// When image download has been changed, broadcast that change to our
		// status
		if (_alternateImageDescription != null)
			_alternateImageDescription.getStatus().addPropertyChangeListener(new PropertyChangeListener()
				{
					@Override
					public void propertyChange(PropertyChangeEvent evt)
					{
						// The image's load state and memory size are mirrored onto this video's
						// status, so the video reports as loaded only as far as its fallback image
						// does.
						if (evt.getPropertyName().equals(LayoutElementStatus.Properties.STATE.toString()))
						{
							// The cast relies on STATE events always carrying a Status.LoadState
							// value.
							Status.LoadState loadState = (Status.LoadState) evt.getNewValue();
							getStatus().setState(loadState);
						}
						if (evt.getPropertyName().equals(LayoutElementStatus.Properties.MEMORY.toString()))
						{
							// The cast relies on MEMORY events carrying a Long value.
							Long memory = (Long) evt.getNewValue();
							getStatus().setMemorySize(memory);
						}
					}
				});
	}
	
	/**
	 * Check if the alternative still image is enabled. 
	 * @return true if the alternative still image is enabled.
	 */
	public boolean isAlternativeImageEnabled()
	{
		// Enabled means an image description is set. The separate alternate image FileSource is
		// not checked.
		return (_alternateImageDescription != null);
	}
	

	/**
	 * Retrieve the FileSource of the alternate image for the playback 
	 * @return The FileSource of the alternate image.
	 */
	public FileSource getAlternateImageFileSource() 
	{
		return _alternateImageFileSource;
	}
	
	/**
	 * Set the FileSource of the alternate image for the playback 
	 * @param alternateImageFileSource FileSource of image.
	 */
	public void setAlternateImageFileSource(FileSource alternateImageFileSource) 
	{
		_alternateImageFileSource = alternateImageFileSource;
	}
	
	/**
	 * Check if the video could be played only in full screen.
	 */
	public boolean isFullScreenOnly()
	{
		return _fullScreenOnly;
	}

	/**
	 * Set if the video could be played only in full screen.
	 */
	public void setFullScreenOnly(boolean fullScreenOnly)
	{
		_fullScreenOnly = fullScreenOnly;
	}


	 /**
     * Get if the video must close itself at the end of the playback.
     */
	public boolean isCloseAtEnd()
	{
		return _closeAtEnd;
	}
	
	/**
     * Set if the video must close itself at the end of the playback.
     */
	public void setCloseAtEnd(boolean autoClose)
	{
		_closeAtEnd = autoClose;
	}
	
	 /**
     * Get if the video can be played in full screen.
     */
	public boolean isCanGoFullScreen()
	{
		return _canGoFullScreen;
	}
	
	/**
     * Set if the video can be played in full screen.
     */
	public void setCanGoFullScreen(boolean canFullScreen)
	{
		_canGoFullScreen = canFullScreen;
	}

	/**
     * Get if the video should hide the control bar.
     */
	public boolean isHiddenControlBar()
	{
		return _hiddenControlBar;
	}
	
	/**
     *  Set if the video should hide the control bar.
     */
	public void setHiddenControlBar(boolean hiddenControlBar)
	{
		_hiddenControlBar = hiddenControlBar;
	}
}
