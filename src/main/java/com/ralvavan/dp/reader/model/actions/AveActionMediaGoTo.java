package com.ralvavan.dp.reader.model.actions;

/**
 * Specific action to tell the player to jump at a specific position
 */
public class AveActionMediaGoTo extends AveActionDescription
{
    /**
     * Action that seeks a media player to a position, with playing and fullscreen flags.
     */
    private static final long serialVersionUID = 1247L;
    private int targetPosition;
    private boolean shouldBePlaying;
    private boolean allowFullScreen;

    /**
     * Constructor, set the default type for this AveActionDescription
     */
    public AveActionMediaGoTo()
    {
	super(SPECIAL_ACTION_TYPE_MEDIA_GOTO);
	// Defaults: position 0, not playing, and fullscreen allowed.
	targetPosition = 0;
	shouldBePlaying = false;
	allowFullScreen = true;
    }

    /**
     * Get the targetted position
     * @return The position
     */
    public int getTargetPosition()
    {
	return targetPosition;
    }

    /**
     * Set the targetted position
     * @param targetPos The position
     */
    public void setTargetPosition(int targetPos)
    {
	targetPosition = targetPos;
    }

    /**
     * Should we play the media
     * @return Whether we should play or not
     */
    public boolean isPlaying()
    {
	return shouldBePlaying;
    }

    /**
     * Set whether we should play the media or not
     * @param playing Whether we should play or not
     */
    public void setPlaying(boolean playing)
    {
	shouldBePlaying = playing;
    }

    /**
     * The action should open the fullscreen viewer if possible
     * @return True if fullscreen allowed, false otherwise
     */
    public boolean isAllowedFullScreen()
    {
	return allowFullScreen;
    }

    /**
     * The action is allowed to open the fullscreen viewer if possible
     * @param allow Whether fullscreen is allowed
     */
    public void setAllowedFullScreen(boolean allow)
    {
	allowFullScreen = allow;
    }
}
