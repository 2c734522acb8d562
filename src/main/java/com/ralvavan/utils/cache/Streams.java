/*
 * Skips stream bytes by reading and discarding them, in chunks of at most 8192 bytes, until the
 * count is reached or the stream ends.
 */
package com.ralvavan.utils.cache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class Streams {

    private Streams() {
    }

    /**
     * Skips up to count bytes by reading them, for streams whose own skip would bypass their
     * processing of the data.
     *
     * @return the number of bytes skipped, less than count at the end of the stream
     */
    public static long skipByReading(InputStream in, long count) throws IOException {
        // The buffer is at least one byte, so a zero or negative count still makes a valid array;
        // the loop then never runs and 0 is returned. A count of 20000 reads 8192, 8192, then
        // 3616.
        byte[] buffer = new byte[(int) Math.min(8192, Math.max(1, count))];
        long skipped = 0;
        while (skipped < count) {
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, count - skipped));
            if (read < 0) {
                break;
            }
            skipped += read;
        }
        return skipped;
    }
}
