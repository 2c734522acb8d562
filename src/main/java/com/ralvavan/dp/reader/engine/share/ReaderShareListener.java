package com.ralvavan.dp.reader.engine.share;

/**
 * Marks the class the reader hands its share requests to; the reader names it by its class.
 */
public interface ReaderShareListener {
}
