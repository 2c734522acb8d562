package com.ralvavan.dp.reader.model.actions;

import android.text.TextUtils;

/**
 * An Action to toggle a group state.
 */
public class AveActionHideElement extends AveActionDescription
{
    /**
     * Hide state codes that are used by _hidden.
     */
    private static final long serialVersionUID = -3866174395133362035L;
	public static final int HIDDEN_STATE_DISPLAYED = 0;
	public static final int HIDDEN_STATE_HIDDEN = 1;
	public static final int HIDDEN_STATE_TOGGLED = 2;
	
	/**
	 * Defaults to 0, which means displayed.
	 */
	private int _hidden; /* 0 = visible; 1 = hidden; 2 = toggled */
	private float _fadeDuration;
	/**
	 * Defaults to true.
	 */
	private boolean _persistent = true;

    /**
     * Constructor, set the default type for this AveActionDescription
     */
    public AveActionHideElement()
    {
	super(ACTION_TYPE_HIDEELEMENT);
    }

    /**
     * Get the state should the element be hidden, displayed, or toggle
     * @return mode
     */
    public int getHidden()
    {
	return _hidden;
    }

    /**
     * Set the state should the element be hidden, displayed, or toggle
     * @param hidden mode
     */
    public void setHidden(int hidden)
    {
	_hidden = hidden;
    }
    
    public boolean isPersistent()
    {
        return _persistent;
    }
    
    public void setPersistent(boolean persistent)
    {
        this._persistent = persistent;
    }
	
	public float getFadeDuration()
    {
        return _fadeDuration;
    }
	
	/**
	 * The value is stored times 1000, so 1.5 is stored as 1500. getFadeDuration returns the scaled
	 * value, and passing it back into this setter scales it again.
	 */
	public void setFadeDuration(float value)
    {
        _fadeDuration = value*1000;
    }
    
    public String toString()
    {
	String contentID = getContentID();
	// Falls back to the group id when the content id is null or empty.
	return "(AveActionHideElement contentID:" + (TextUtils.isEmpty(contentID) ? getGroupID() : contentID) + " hidden:" + _hidden + ")";
    }
}
