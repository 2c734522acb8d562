/*
 * Holds the style used to highlight search results. The constructor sets a default of blue at
 * alpha 0.5 with a null border color, and setHighlightStyle replaces it.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;

/**
 * Settings for the search
 */
public class SearchSettings {
	
	private HighlightStyle _highlightStyle;
    
    public SearchSettings(){
        _highlightStyle = new HighlightStyle();
        _highlightStyle.setAlpha(0.5f);
        _highlightStyle.setColor(Color.BLUE);
        _highlightStyle.setBorderColor(null);
    }
	
	public HighlightStyle getHighlightStyle() {
		return _highlightStyle;
	}
	
	public void setHighlightStyle(HighlightStyle mHighlightStyle) {
		this._highlightStyle = mHighlightStyle;
	}
}
