/*
 * Holds the fixed string codes a store element carries: the first group names how an element is
 * rendered, the second names what kind of content it is, and UNKNOWN covers a type that matches
 * none of them.
 */
package com.ralvavan.dp.connection.model.stitch;

public interface WidgetConstants {
	
	//DisplayTag
	String STORE_ELEMENT_RENDER_LIST = "List";
	String STORE_ELEMENT_RENDER_GRID = "Grid";
	String STORE_ELEMENT_RENDER_BANNER = "Banner";
	String STORE_ELEMENT_RENDER_PAGER = "Pager";
	String STORE_ELEMENT_RENDER_CARD = "Card";
	String STORE_ELEMENT_RENDER_NATIVE = "Native";

	//Element Type
	String STORE_ELEMENT_TYPE_CATEGORY = "CATEGORY";
	String STORE_ELEMENT_TYPE_FEATURED_ITEM = "FEATURED_ITEM";
	String STORE_ELEMENT_TYPE_ISSUE = "ISSUE";
	String STORE_ELEMENT_TYPE_VIDEO = "VIDEO";
	String STORE_ELEMENT_TYPE_HTML_WEB = "HTML_WEB";
	String STORE_ELEMENT_TYPE_TITLE = "TITLE";
	String STORE_ELEMENT_TYPE_STORE_MODEL = "STORE_MODEL";
	String STORE_ELEMENT_TYPE_SUBSCRIPTION = "SUBSCRIPTION";
	/**
	 * Unlike the other type codes, this value does not repeat the constant's suffix: it is "VIEW",
	 * not "NATIVE_VIEW".
	 */
	String STORE_ELEMENT_TYPE_NATIVE_VIEW = "VIEW";

	//Unknown Type
	String STORE_ELEMENT_TYPE_UNKNOWN = "UNKNOWN";

}
