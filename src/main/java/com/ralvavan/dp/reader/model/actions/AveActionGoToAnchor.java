package com.ralvavan.dp.reader.model.actions;

/**
 * Action to go to a specific anchor point.
 */
public class AveActionGoToAnchor extends AveActionDescription
{
    /**
     * Action that goes to a named anchor.
     */
    private static final long serialVersionUID = 6621L;
    private String _anchorName;  /* The anchor's name to go to */
	
    /**
     * Constructor, set the default type for this AveActionDescription
     */
    public AveActionGoToAnchor()
    {
	super(ACTION_TYPE_GOTOANCHOR);
	// Null means no anchor has been set.
	_anchorName = null;
    }

    /**
     * Returns the anchor's name to go to
     * @return _anchorName
     */
    public String getAnchorName()
    {
	return _anchorName;
    }

    /**
     * Set the anchor's name to go to
     * @param anchorName The new anchor's name to go to
     */
    public void setAnchorName(String anchorName)
    {
	_anchorName = anchorName;
    }
}
