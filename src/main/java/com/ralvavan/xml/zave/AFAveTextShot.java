/*
 * A shot that carries text, an owning AFAveArticle and a background color kept as a string;
 * AFAveScene.hasTextShot looks for instances of it.
 */
package com.ralvavan.xml.zave;

public class AFAveTextShot extends AFAveSceneShot {
	private String _text = "";
	private AFAveArticle _parent = null;
	private String _backgroundColor = "0";
	
	public AFAveTextShot() {
		super();
	}
	
	/**
	 * Takes the base shot values from obj; the text stays empty and the parent null until their
	 * setters run.
	 */
	public AFAveTextShot(AFAveSceneShot obj, String backgroundColor) {
		super(obj);
		
		_backgroundColor = backgroundColor;

	}
	
	
	public AFAveArticle getParent() { return _parent; }
	public void setParent(AFAveArticle pParent) { _parent = pParent; }
	
	public String getText() { return _text; }
	public void setText(String pText) { _text = pText; }
	
	public String getBackgroundColor() { return _backgroundColor; }
	public void setBackgroundColor(String pBackgroundColor) { _backgroundColor = pBackgroundColor; }

	
}
