package com.ralvavan.dp.reader.sdk;

/**
 * A service of the reader, got from {@link AVEReaderContext#getReaderService(int)}.
 */
public interface Service {

    /**
     * Called when the reader context finishes, for the service to let its resources go.
     */
    void onReaderContextFinish();
}
