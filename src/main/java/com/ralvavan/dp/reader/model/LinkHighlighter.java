/*
 * Holds the settings for marking links: whether the mark persists, how long it shows, which type
 * is used and a style for each type.
 */
package com.ralvavan.dp.reader.model;

import java.util.HashMap;

public class LinkHighlighter {

	public static enum HighlightType
	{
		HIGHLIGHT, UNDERLINE
	}
	private boolean _persistence;
	private int _displayDuration;
	private HashMap<HighlightType, HighlightStyle> _styles;
	private HighlightType _type;
	
	/**
	 * Both types get a default style up front, so get finds a stored entry for either type.
	 */
	public LinkHighlighter() {
		super();
		_persistence = false;
		_displayDuration = 0;
		_styles = new HashMap<LinkHighlighter.HighlightType, HighlightStyle>();
		_styles.put(HighlightType.HIGHLIGHT, new HighlightStyle());
		_styles.put(HighlightType.UNDERLINE, new HighlightStyle());
		_type = HighlightType.HIGHLIGHT;
	}
	public void putStyle(HighlightType type, HighlightStyle style) {
		_styles.put(type, style);
	}
	/**
	 * Returns the stored style object itself, so edits to it change this highlighter. Only a type
	 * with no entry gets a new default style, and that style is not stored.
	 */
	public HighlightStyle get(HighlightType type)
	{
		HighlightStyle result = new HighlightStyle();
		if (_styles.containsKey(type))
			result = _styles.get(type);
		return result;
	}
	public boolean isPersistence() {
		return _persistence;
	}
	public void setPersistence(boolean persistence) {
		_persistence = persistence;
	}
	public int getDisplayDuration() {
		return _displayDuration;
	}
	public void setDisplayDuration(int displayDuration) {
		_displayDuration = displayDuration;
	}
	public HighlightType getType() {
		return _type;
	}
	public void setType(HighlightType type) {
		_type = type;
	}
	
}
