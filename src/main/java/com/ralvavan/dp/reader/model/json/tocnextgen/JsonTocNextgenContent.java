/*
 * Recursive table-of-contents entry: content holds child entries of the same type, so walking the
 * tree means descending through getContent until it is null or empty.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

import java.util.List;

/**
 * One entry of a table of contents, with the entries under it. Field names are the JSON keys;
 * "toc_id" ties together the entries of several readers that show the same part.
 */
public class JsonTocNextgenContent {

	private String toc_id;

	private String title;

	private String subTitle;

	private String author;

	private String preview;

	/**
	 * The single default location, kept apart from the full locations list below.
	 */
	private JsonLocation default_location;

	/**
	 * All locations of the entry; the getter names keep the JSON key spelling, as in
	 * getDefault_location.
	 */
	private List<JsonLocation> locations;

	private List<JsonTocNextgenContent> content;

	public String getTocId() {
		return toc_id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getAuthor() {
		return author;
	}

	public String getPreview() {
		return preview;
	}

	public JsonLocation getDefault_location() {
		return default_location;
	}

	public List<JsonLocation> getLocations() {
		return locations;
	}

	public List<JsonTocNextgenContent> getContent() {
		return content;
	}
}
