/*
 * Input stream wrapper that runs bytes through a Cipher, either for the whole stream or only
 * inside a window that starts at offsetCrypted and spans cryptedLength bytes. The single-byte read
 * does the work: it serves buffered cipher output, passes bytes outside the window straight
 * through, and otherwise refills the output buffer from update and doFinal. The bulk reads are
 * built on it, byte by byte, and close ends the cipher.
 */
package com.ralvavan.utils.crypto;

import com.ralvavan.utils.cache.Streams;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.ShortBufferException;

import org.apache.commons.io.input.CountingInputStream;

public class InputStreamAES extends CountingInputStream {

    private static int I_BUFFER_SIZE = 16;

    private byte[] _inputBuffer = new byte[I_BUFFER_SIZE];

    private boolean _finished;
    private final Cipher _cipher;

    private int _offsetCrypted;
    private int _cryptedLength;
    /**
     * Counts the bytes taken from the underlying stream, which is how read tells whether it is
     * inside the window.
     */
    private int _offsetPosition;

    private byte[] _outputBuffer;
    private int _outputIndex;
    private int _outputLength;

    private int _endOffsetDecrypted;
    private int _offsetPadding;
    private int _endOffsetCrypted;

    /**
     * The bytes in the file may be a mixture of encrypted and unencrypted data.
     *
     * @param is the original inputStream
     * @param offsetCrypted the part you want to be decrypted starts at this position (in the inputStream)
     * @param cryptedLength the part you want to be decrypted last for this long
     * @param cipher the cipher used to decrypt the part you want to decrypt
     */
    @SuppressFBWarnings(value="ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public InputStreamAES(InputStream is, int offsetCrypted, int cryptedLength, Cipher cipher){
        super(is);
        this._cipher = cipher;

        _offsetCrypted = offsetCrypted;
        _cryptedLength = cryptedLength;
        // Marks where doFinal must flush the window's last held-back block; since the input buffer
        // is cryptedLength bytes, the whole window is normally read in one chunk.
        _endOffsetCrypted = _offsetCrypted + _cryptedLength;
        I_BUFFER_SIZE = cryptedLength;
        _inputBuffer = new byte[I_BUFFER_SIZE];
        _offsetPadding = 0;
    }

    /**
     * This InputStream only used the data from the InputStream passed in parameter
     * @hide
     * @param is
     * @param cipher
     */
    public InputStreamAES(InputStream is, Cipher cipher){
        super(is);
        this._cipher = cipher;
        // -1 turns off the window check in read, and MAX_VALUE means doFinal only runs once the
        // input is exhausted.
        _cryptedLength = -1;
        _endOffsetCrypted = Integer.MAX_VALUE;
        _inputBuffer = new byte[I_BUFFER_SIZE];
    }

    /**
     * Uses a {@link NullCipher}, so the data is passed through unchanged.
     */
    protected InputStreamAES(InputStream is) {
        this(is, new NullCipher());
    }


    public int read() throws IOException {
        if(_finished){
            // After doFinal, whatever is left in the output buffer is returned first, then -1.
            return _outputIndex != _outputLength ? _outputBuffer[_outputIndex++] & 0xFF : -1;
        }
        if (_outputIndex < _outputLength) {
            return _outputBuffer[_outputIndex++] & 0xFF;
        }
        if (_cryptedLength >= 0) {
            // Outside the window, bytes come unchanged from the underlying stream; with offset 16
            // and length 32, bytes 0 to 15 and everything from 48 onward pass through.
            if (_offsetPosition < _offsetCrypted || _offsetPosition >= (_offsetCrypted + _cryptedLength)) {
                _offsetPosition++;
                return in.read();
            }
        }
        _outputIndex = 0;
        _outputLength = 0;

        // update can return nothing while it waits for a full block, so the loop keeps reading
        // until output appears or the input ends.
        while(_outputLength==0){
            // Sizing the buffer with getOutputSize keeps update from running short of space, which
            // is why a ShortBufferException is treated as an AssertionError.
            int size = _cipher.getOutputSize(_inputBuffer.length);
            if (_outputBuffer == null || _outputBuffer.length < size) {
                _outputBuffer = new byte[size];
            }

            int i = in.read(_inputBuffer);
            _offsetPosition += i;
            if (i != -1) {
                try {
                    _outputLength = _cipher.update(_inputBuffer, 0, i, _outputBuffer, 0);
                } catch (ShortBufferException e) {
                    throw new AssertionError(e);
                }
                // The encrypted part is read to its end: its last block, held back by update for
                // its padding, comes out of doFinal.
                if (_offsetPosition >= _endOffsetCrypted) {
                    try {
                        _outputLength += _cipher.doFinal(_outputBuffer, _outputLength);
                    }catch(Exception e){
                        throw new IOException(e.getMessage());
                    }
                }
            } else {
                try {
                    // At end of input, doFinal releases any held-back bytes and checks the
                    // padding; a failure surfaces as an IOException carrying the same message.
                    _outputLength = _cipher.doFinal(_outputBuffer, 0);
                }catch(Exception e){
                    throw new IOException(e.getMessage());
                }
                _finished=true;
                break;
            }

        }

        // Calls itself to return the first byte of the refilled buffer, or -1 when the stream has
        // finished and nothing is left.
        return this.read();
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("in == null");
        }

        int readCount;
        // Copies through the single-byte read, so windowing and decryption apply; with a null buf
        // the bytes are read and dropped. It returns -1 only when no byte was read at all.
        for(readCount = 0; readCount < length; ++readCount) {
            int value = this.read();
            if(value == -1) {
                return readCount == 0?-1:readCount;
            }

            if(buf != null) {
                buf[offset + readCount] = (byte)value;
            }
        }

        return readCount;
    }

    @Override
    public int read(byte[] buf) throws IOException {
        return this.read(buf, 0, buf.length);
    }

    @Override
    public long skip(long count) throws IOException {
        return Streams.skipByReading(this,count);
    }

    public int available() throws IOException {
        // Always 0, whatever output is already buffered.
        return 0;
    }

    public boolean markSupported() {
        return false;
    }

    public void close() throws IOException {
        in.close();
        try {
            // doFinal also resets the cipher; any security error it raises is ignored because the
            // stream is closing anyway.
            this._cipher.doFinal();
        } catch (GeneralSecurityException e) {
            ;
        }
    }
}
