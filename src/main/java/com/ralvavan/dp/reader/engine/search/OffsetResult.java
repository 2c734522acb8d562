package com.ralvavan.dp.reader.engine.search;

/**
 * A place of the searched text inside a search result; {@link SearchResult} keeps a list of them.
 */
public class OffsetResult {
}
