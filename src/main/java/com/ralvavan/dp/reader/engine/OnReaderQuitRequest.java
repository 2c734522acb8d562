/*
 * Three requests: close the current reader, the nested readers, or all of them.
 */
package com.ralvavan.dp.reader.engine;

/**
 * Asks the reader host to close readers.
 */
public interface OnReaderQuitRequest {

    public void onQuitCurrentReaderRequest();

    public void onQuitNestedReadersRequest();

    public void onQuitAllReadersRequest();
}
