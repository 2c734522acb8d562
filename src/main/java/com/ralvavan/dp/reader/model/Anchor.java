package com.ralvavan.dp.reader.model;

/**
 * The Anchor class allows to describe and access a link to a specific page or place in a magazine.
 * 
 */
public class Anchor {

    // ----------
    // ENUM
    // ----------
	/**
	 * The type of the anchor.
	 * - SimplePagePosition means the anchor represents a point in an article defined by its page index
	 * - SublayoutMarker means the anchor represents a point in a sublayout element
	 * - ImgCollectionContentIndex means the anchor represents a point in a Imagecollection element
	 */
	public enum AnchorType {
		SimplePagePosition,
		SublayoutMarker,		
		ImgCollectionContentIndex
	};
	
	
	
    // ----------
    // VARIABLES
    // ----------
	private AnchorType _anchorType = AnchorType.SimplePagePosition;
	/**
	 * Index fields start at -1, meaning not set yet; 0 would be a valid first article or page.
	 */
	private String _name = null;
	private int _articleIndex = -1;
	private int _pageIndex = -1;
	private String _layoutElementID = null;
	/**
	 * Has no -1 default, so an unset value reads as 0, the same as the first element.
	 */
	private int _indexInLayoutElement;
	private Constants.Rect _relativeFrame;
	private Constants.Rect _absoluteFrame;

    // ----------
    // CONSTRUCTOR
    // ----------
	/**
	 * The default constructor of Anchor.
	 * 
	 * @param name
	 *            Name of the anchor.
	 */
	public Anchor(String name) {
		this._name = name;
	}
	
    // ----------
    // GETTERS
    // ----------	
	/**
	 * Get the name of the anchor.
	 * 
	 * @return 
	 * 				The name of the anchor.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Get the index of the article in the magazine containing this anchor.
	 * 
	 * @return 
	 * 				The index of the article in the Document.
	 */
	public int getArticleIndex() {
		return _articleIndex;
	}

	/**
	 * Set the index of the article in the magazine containing this anchor.
	 * 
	 * @param articleIndex
	 */
	public void setArticleIndex(int articleIndex) {
		this._articleIndex = articleIndex;
	}

	/**
	 * Get the index of the page in the article containing this anchor.
	 * 
	 * @return 
	 * 				The index of the page in the Article.
	 */
	public int getPageIndexInArticle() {
		return _pageIndex;
	}

	/**
	 * Set the index of the page in the article containing this anchor.
	 * 
	 * @param pageIndex
	 */
	public void setPageIndexInArticle(int pageIndex) {
		this._pageIndex = pageIndex;
	}

	public String getLayoutElementID() {
		return _layoutElementID;
	}

	public void setLayoutElementID(String layoutElementID) {
		this._layoutElementID = layoutElementID;
	}
	
	@Override
	public String toString() {
		return "Anchor: "+_name+" Art:" + _articleIndex + ", P:" + _pageIndex + ", LE:" + _layoutElementID;
	}

	public int getIndexInLayoutElement() {
		return _indexInLayoutElement;
	}

	public void setIndexInLayoutElement(int indexInLayoutElement) {
		this._indexInLayoutElement = indexInLayoutElement;
	}

	/**
	 * Set the frame in element.<br>
	 * If the frame is relative it call setRelativeFrame otherwise setAbsoluteFrame
	 * @param frame
	 */
	public void setFrameInElement(Constants.Rect frame){
		// A null frame is ignored, leaving both stored frames unchanged.
		if(frame == null){
			return;
		}
		
		// Only one of the two frames is set per call, but the other is not cleared, so after
		// frames of both kinds have been set, both getters return values.
		if(frame.isRelative()){
			setRelativeFrame(frame);
		}
		else{
			setAbsoluteFrame(frame);
		}
		
	}

	/**
	 * Get the relative frame of the anchor
	 * If the frame is an absolute frame this method will return null. 
	 * @return the relative frame of the anchor or null if it's an absolute frame.
	 */
	public Constants.Rect getRelativeFrame() {
		return _relativeFrame;
	}

	/**
	 * Set the relative frame.
	 * @param relativeFrame
	 */
	private void setRelativeFrame(Constants.Rect relativeFrame) {
		this._relativeFrame = relativeFrame;
	}

	/**
	 * Get the absolute frame of the anchor.
	 * If the frame is a relative frame this method will return null.
	 * @return the absolute frame of the anchor or null if it's a relative frame.
	 */
	public Constants.Rect getAbsoluteFrame() {
		return _absoluteFrame;
	}

	/**
	 * Set the absolute frame.
	 * @param absoluteFrame
	 */
	private void setAbsoluteFrame(Constants.Rect absoluteFrame) {
		this._absoluteFrame = absoluteFrame;
	}

	public AnchorType getAnchorType() {
		return _anchorType;
	}

	public void setAnchorType(AnchorType anchorType) {
		this._anchorType = anchorType;
	}
}
