package com.ralvavan.dp.reader.model.actions.draw;

import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;

/**
 * This class represent an Action for the Draw.
 *
 */
public class DrawAction
{
    /**
     * What a single draw command does; only some fields of the action apply to each type.
     */
    public enum Type
    {
    	CHANGE_COLOR,
    	CHANGE_BRUSH,
    	ERASER,
    	FILL,
    	NEXT,
    	PREVIOUS,
    	SNAPSHOT,
    	RESET,
        RESET_ALL,
        CHOOSE_OVERLAY,
    }
    
    private Type _type;
    private String _title = null;
    private String _message = null;
    /**
     * Only meaningful for the types that use it; primitives default to 0 and objects to null when
     * unset.
     */
    private int _color;
    private LEDrawDescription.Brush _brush;
	/**
	 * Defaults to 0, which looks the same as a real first index.
	 */
	private int _overlayIndex;
    
	/**
	 * Default constructor.	
	 */
    public DrawAction()
    {
    }
    
    /**
     * Get the action type.
     * @return Action type.
     */
    public Type getType()
    {
        return _type;
    }
    
    /**
     * Set the action type.
     * @param type Action type.
     */
    public void setType(Type type)
    {
        this._type = type;
    }
    
    /**
     * Get the used brush.
     * @return Used brush.
     */
    public LEDrawDescription.Brush getBrush()
    {
        return _brush;
    }
    
    /**
     * Set the used brush.
     * @param brush Used brush.
     */
    public void setBrush(LEDrawDescription.Brush brush)
    {
        this._brush = brush;
    }
    
    /**
     * Get the action message title.
     * @return Message title.
     */
    public String getTitle()
    {
        return _title;
    }
    
    /**
     * Set the action message title.
     * @param title Message title.
     */
    public void setTitle(String title)
    {
        this._title = title;
    }
    
    /**
     * Get the action message.
     * @return Message.
     */
    public String getMessage()
    {
        return _message;
    }
    
    /**
     * Set the action message.
     * @param message Message.
     */
    public void setMessage(String message)
    {
        this._message = message;
    }
    
    /**
     * Get the used overlay index.
     * @return Overlay index.
     */
	public int getOverlayIndex()
	{
		return _overlayIndex;
	}

	/**
	 * Set the overlay index.
	 * @param overlayIndex Overlay index.
	 */
	public void setOverlayIndex(int overlayIndex)
	{
		this._overlayIndex = overlayIndex;
	}

	/**
	 * Get the selected color.
	 * @return Selected color.
	 */
	public int getColor()
	{
		return _color;
	}

	/**
	 * Set the selected color.
	 * @param color Selected color.
	 */
	public void setColor(int color)
	{
		this._color = color;
	}
}
