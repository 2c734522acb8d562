/*
 * Read-only pair of strings, type and location, with getters and no setters.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

/**
 * A location of a table-of-contents entry: its type ("POSITION", "ANCHOR", "SCENE", "ELEMENT",
 * "ARTICLE") and the location in that type's form, for example "0/0/0" for a position.
 */
public class JsonLocation {

	private String type;

	private String location;

	public String getType() {
		return type;
	}

	public String getLocation() {
		return location;
	}
}
