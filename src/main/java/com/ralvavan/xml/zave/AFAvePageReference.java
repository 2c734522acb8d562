/*
 * Lightweight descriptor of a page: its id, display name, file name, page size and background
 * color, kept apart from AFAvePage's scene list. AFAveSceneShot.getCamCoord reads its page size to
 * scale shot rects into page units.
 */
package com.ralvavan.xml.zave;

import com.ralvavan.playeranime.AFAvePlayerRenderer;

public class AFAvePageReference {
	public String pageId, pageName, fileName;
	public Size pageSize;
	/**
	 * Defaults to 1.0 in each of the three channels; the String setter replaces it with whatever
	 * AFAvePlayerRenderer.hexaTofloatColor returns.
	 */
	private float[] _backgroundColor = {1.0f, 1.0f, 1.0f};

	    
	public AFAvePageReference(String pPageId, String pPageName, String pFileName, Size pPageSize) {
		super();
		this.pageId = pPageId;
		this.pageName = pPageName;
		this.fileName = pFileName;
		this.pageSize = pPageSize;
	}
	public String getPageId() { return this.pageId; }
	public void setPagheId(String pPageId) { this.pageId = pPageId; }
	public String getPageName() { return this.pageName; }
	public void setPageName(String pPageName) { this.pageName = pPageName; }
	public String getFileName() { return this.fileName; }
	/**
	 * This overload takes a Size and stores it as pageSize; it does not touch fileName.
	 */
	public void setFileName(Size pPageSize) { this.pageSize = pPageSize; }
	public void setFileName(String pFileName) { this.fileName = pFileName; }
	public Size getPageSize() { return this.pageSize; }
	 
	public float[] getBackgroundColor() { return _backgroundColor; }
	public void setBackgroundColor(String pColor) { 
		_backgroundColor = AFAvePlayerRenderer.hexaTofloatColor(pColor); 
	}
	public void setBackgroundColor(float[] pColor) {
		_backgroundColor = pColor;
	}
	
	public String toString()  {
		// pageSize must be non-null here, or building the string throws a NullPointerException.
		return "Page id=" + this.pageId + " name=" + this.pageName +" fileName=" + this.fileName + " size=" + this.pageSize.toString();
	}

}
