/*
 * Wraps any stream in a BufferedInputStream whose buffer is fixed at 32 KB instead of the default
 * size.
 */
package com.ralvavan.utils.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffered stream with a buffer large enough for decoding images in one pass.
 */
public class StaticBufferedInputStream extends BufferedInputStream {

    private static final int BUFFER_SIZE = 32 * 1024;

    public StaticBufferedInputStream(InputStream in) {
        super(in, BUFFER_SIZE);
    }
}
