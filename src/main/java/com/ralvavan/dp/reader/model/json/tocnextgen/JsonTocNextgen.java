/*
 * Holds a table-of-contents record made of a class string, a version string and one
 * JsonTocNextgenNavigation. The accessors expose the underscore-prefixed fields under the names
 * TocClass and Version, and they apply no checks or defaults.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

public class JsonTocNextgen {

	private String _class;

	private String _version;

	private JsonTocNextgenNavigation navigations;

	public String getTocClass() {
		return _class;
	}

	public void setTocClass(String tocClass) {
		this._class = tocClass;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		this._version = version;
	}

	public JsonTocNextgenNavigation getNavigations() {
		return navigations;
	}

	public void setNavigations(JsonTocNextgenNavigation navigations) {
		this.navigations = navigations;
	}

}
