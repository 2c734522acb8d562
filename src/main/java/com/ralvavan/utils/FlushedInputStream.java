package com.ralvavan.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Class FlushedInputStream.
 *
 * InputStream whose skip() keeps skipping until the requested number of bytes
 * has been skipped or the end of the stream is reached.
 */
public class FlushedInputStream extends FilterInputStream
{

    /**
     * The Constructor.
     *
     * @param inputStream the InputStream
     */
    public FlushedInputStream(final InputStream inputStream)
    {
        super(inputStream);
    }

    @Override
    public long skip(long n) throws IOException
    {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n)
        {
            // The wrapped skip may return 0 before the end of the stream; only the remaining count
            // is requested each pass.
            long bytesSkipped = this.in.skip(n - totalBytesSkipped);
            if (bytesSkipped == 0L)
            {
                // A zero skip does not tell whether EOF was reached, so one byte is read to find
                // out; -1 ends the loop with a short total.
                int b = read();
                if (b < 0)
                {
                    break; // we reached EOF
                }
                else
                {
                    bytesSkipped = 1; // we read one byte
                }
            }
            totalBytesSkipped += bytesSkipped;
        }
        // May be less than n only when the end of the stream was reached.
        return totalBytesSkipped;
    }
}
