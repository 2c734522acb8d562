/*
 * Extends LayoutContainerState with a content index and a scroll point. toString labels the index
 * as page and appends the parent's own toString text under childs.
 */
package com.ralvavan.dp.reader.model.layoutelements.states;

import com.ralvavan.dp.reader.model.Constants;

public class LESubLayoutState extends LayoutContainerState {

	private static final long serialVersionUID = 149362778299339957L;
	
	/**
	 * Package-private, so classes in the same package can read it without the accessor.
	 */
	int _contentIndex;
	
	Constants.Point _scroll;
	
	public int getContentIndex() {
		return _contentIndex;
	}
	
	public void setContentIndex(int pageIndex) {
		_contentIndex = pageIndex;
	}
	
	public Constants.Point getScroll() {
		return _scroll;
	}
	
	public void setScroll(Constants.Point offset) {
		_scroll = offset;
	}
	
	@Override
	public String toString() {
		return "["+"page="+_contentIndex+", scroll="+_scroll+", childs="+super.toString()+"]";
	}

}
