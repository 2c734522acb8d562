/*
 * Table of contents for one reader: the reader_type string and the top-level entries, each of
 * which may hold further entries.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

import java.util.List;

/**
 * The table of contents of one reader: the reader type and the root entries. Field names are the
 * JSON keys.
 */
public class JsonTocNextgenData {

	private String reader_type;

	private List<JsonTocNextgenContent> content;

	public String getReader_type() {
		return reader_type;
	}

	public List<JsonTocNextgenContent> getContent() {
		return content;
	}
}
