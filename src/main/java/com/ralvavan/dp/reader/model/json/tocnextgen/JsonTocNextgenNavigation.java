/*
 * Wraps the map from reader id to that reader's table; setTocs replaces the whole map rather than
 * merging into it.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

import java.util.Map;

/**
 * The "navigations" object of a table-of-contents document: the table of each reader, by reader
 * id.
 */
public class JsonTocNextgenNavigation {

	private Map<String, JsonTocNextgenData> tocs;

	public Map<String, JsonTocNextgenData> getTocs() {
		return tocs;
	}

	public void setTocs(Map<String, JsonTocNextgenData> tocs) {
		this.tocs = tocs;
	}
}
