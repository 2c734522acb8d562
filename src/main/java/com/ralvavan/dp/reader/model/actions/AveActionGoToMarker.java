package com.ralvavan.dp.reader.model.actions;

/**
 * Go to a marker
 */
public class AveActionGoToMarker extends AveActionDescription
{
    /**
     * Action that jumps to a marker by its id.
     */
    private static final long serialVersionUID = -3795401905607L;
    private String markerId;

    /**
     * Constructor, set the default type for this AveActionDescription
     */
    public AveActionGoToMarker()
    {
	super(SPECIAL_ACTION_TYPE_GOTO_MARKER);
	// Null until setMarkerId is called.
	markerId = null;
    }

    /**
     * Get the markerId
     * @return The markerId
     */
    public String getMarkerId()
    {
	// May return null.
	return markerId;
    }

    /**
     * Set the markerId
     * @param markerId The markerId
     */
    public void setMarkerId(final String markerId)
    {
	this.markerId = markerId;
    }
}
