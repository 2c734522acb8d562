/*
 * Parses a GIF held fully in memory. read copies the stream into a byte array, checks the header
 * and logical screen, then walks the blocks. A graphic control extension sets disposal,
 * transparency and delay for the next image only. Each image is LZW-decoded into palette indexes
 * and drawn over a persistent canvas, after the previous frame's disposal is applied. The whole
 * canvas is then copied into a new bitmap, stored with its delay. A truncated file shows up as a
 * read past the end of the array, and the frames already built are kept.
 */
package com.ralvavan.utils.media;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes all the frames of a GIF (87a/89a) into bitmaps of the image size, applying the frame
 * disposal methods.
 */
public class GifDecoder {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * LZW codes are at most 12 bits wide, so the dictionary holds 4096 entries.
     */
    private static final int MAX_STACK_SIZE = 4096;

    private byte[] _data;
    private int _pos;
    private int _status;
    private int _width;
    private int _height;
    private int[] _globalColorTable;
    private int _backgroundIndex;

    private final List<Bitmap> _frames = new ArrayList<Bitmap>();
    private final List<Integer> _delays = new ArrayList<Integer>();

    // graphic control extension of the next image
    private int _dispose = 0;
    /**
     * Disposal of the frame drawn last, applied just before the next frame is drawn.
     */
    private int _lastDispose = 0;
    private boolean _transparency = false;
    /**
     * Palette index that this frame treats as transparent; only meaningful while _transparency is
     * set.
     */
    private int _transIndex;
    private int _delay = 0;

    /**
     * Canvas of width x height ARGB pixels kept across frames; 0 stands for a transparent pixel.
     */
    private int[] _image;
    /**
     * Copy of the canvas taken before a frame whose disposal is 3, restored before the next frame.
     */
    private int[] _lastImage;
    private int _lastX, _lastY, _lastW, _lastH;
    /**
     * Background color used by disposal 2, taken from the global table.
     */
    private int _lastBackground;

    /**
     * Reads the whole GIF and closes the stream.
     *
     * @return STATUS_OK, STATUS_FORMAT_ERROR or STATUS_OPEN_ERROR
     */
    public int read(InputStream in) {
        // State from a previous read is reset, so the frames of two files never mix.
        _frames.clear();
        _delays.clear();
        _globalColorTable = null;
        _lastImage = null;
        _dispose = 0;
        _lastDispose = 0;
        _transparency = false;
        _delay = 0;
        if (in == null) {
            _status = STATUS_OPEN_ERROR;
            return _status;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole file is buffered, so parsing reads bytes by index without further I/O.
            _data = out.toByteArray();
        } catch (IOException e) {
            _status = STATUS_OPEN_ERROR;
            return _status;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignored
            }
        }
        _pos = 0;
        _status = STATUS_OK;
        try {
            readHeader();
            if (_status == STATUS_OK) {
                readContents();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // truncated file: keep the frames read
            if (_frames.isEmpty()) {
                // Running off the end of the data is how truncation shows; with at least one frame
                // decoded, the status stays as it was.
                _status = STATUS_FORMAT_ERROR;
            }
        }
        // The raw data is released; only the decoded frames are kept.
        _data = null;
        return _status;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public int getFrameCount() {
        return _frames.size();
    }

    /**
     * The frame, or null when out of range.
     */
    public Bitmap getFrame(int index) {
        return index >= 0 && index < _frames.size() ? _frames.get(index) : null;
    }

    /**
     * Display time of the frame, in milliseconds.
     */
    public int getDelay(int index) {
        return index >= 0 && index < _delays.size() ? _delays.get(index) : 0;
    }

    private int readByte() {
        // Masks to 0..255. Past the end it throws the ArrayIndexOutOfBoundsException that read
        // treats as truncation.
        return _data[_pos++] & 0xff;
    }

    private int readShort() {
        // Little-endian: the bytes 0x40 then 0x01 give 320.
        return readByte() | (readByte() << 8);
    }

    private void readHeader() {
        // 13 bytes are the 6-byte signature and version plus the 7-byte logical screen descriptor;
        // the version itself is not checked.
        if (_data.length < 13 || _data[0] != 'G' || _data[1] != 'I' || _data[2] != 'F') {
            _status = STATUS_FORMAT_ERROR;
            return;
        }
        _pos = 6;
        _width = readShort();
        _height = readShort();
        int packed = readByte();
        boolean globalTable = (packed & 0x80) != 0;
        // The low three bits n give 2 << n entries: 0 gives 2 and 7 gives 256.
        int tableSize = 2 << (packed & 7);
        _backgroundIndex = readByte();
        readByte(); // pixel aspect ratio
        if (globalTable) {
            _globalColorTable = readColorTable(tableSize);
        }
        // One canvas per read, all 0 (transparent) at the start.
        _image = new int[_width * _height];
    }

    private int[] readColorTable(int size) {
        // Always 256 entries, so any 8-bit index is in range; unused entries stay 0 and so draw as
        // transparent.
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            int r = readByte();
            int g = readByte();
            int b = readByte();
            // Alpha is forced to 0xff, so an opaque entry is never 0, which leaves 0 free as the
            // transparent marker.
            table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private void readContents() {
        while (_pos < _data.length) {
            int code = readByte();
            // 0x2C starts an image descriptor, 0x21 an extension and 0x3B the trailer.
            if (code == 0x2C) {
                readImage();
            } else if (code == 0x21) {
                int label = readByte();
                // Only the graphic control extension is read; every other extension is skipped by
                // its sub-blocks.
                if (label == 0xF9) {
                    readGraphicControl();
                } else {
                    skipBlocks();
                }
            } else if (code == 0x3B) {
                return;
            } else if (code != 0) {
                // Zero bytes between blocks are passed over. Any other unknown byte ends parsing,
                // as an error only when no frame was decoded.
                if (_frames.isEmpty()) {
                    _status = STATUS_FORMAT_ERROR;
                }
                return;
            }
        }
    }

    private void readGraphicControl() {
        readByte(); // block size
        int packed = readByte();
        // Disposal is in bits 2 to 4; 0 (none given) is treated as 1, leave the frame in place.
        _dispose = (packed & 0x1c) >> 2;
        if (_dispose == 0) {
            _dispose = 1;
        }
        _transparency = (packed & 1) != 0;
        // The delay is in hundredths of a second: 10 becomes 100 ms.
        _delay = readShort() * 10;
        _transIndex = readByte();
        readByte(); // terminator
    }

    private void skipBlocks() {
        int size;
        do {
            size = readByte();
            // Each sub-block starts with its length byte, and a length of 0 ends the chain.
            _pos += size;
        } while (size > 0);
    }

    private void readImage() {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean localTable = (packed & 0x80) != 0;
        boolean interlace = (packed & 0x40) != 0;
        int localSize = 2 << (packed & 7);
        int[] table = localTable ? readColorTable(localSize) : _globalColorTable;
        // With neither a local nor a global table, the status becomes STATUS_FORMAT_ERROR and no
        // frame is drawn.
        if (table == null) {
            _status = STATUS_FORMAT_ERROR;
            return;
        }
        int saved = 0;
        if (_transparency) {
            // The transparent entry is set to 0 for this frame, so its pixels leave the canvas
            // unchanged. The saved color is put back afterwards, because the global table is
            // shared by later frames.
            saved = table[_transIndex];
            table[_transIndex] = 0;
        }
        // Decoded before the remaining sub-blocks are skipped, since the pixel data follows the
        // descriptor and table directly.
        byte[] pixels = decodeImageData(iw * ih);
        skipBlocks();

        // dispose of the previous frame
        if (_lastDispose == 2) {
            // Disposal 2 clears the previous frame's area, clipped to the canvas: to 0 when this
            // frame has transparency, otherwise to the background color.
            int fill = _transparency ? 0 : _lastBackground;
            for (int y = _lastY; y < Math.min(_height, _lastY + _lastH); y++) {
                for (int x = _lastX; x < Math.min(_width, _lastX + _lastW); x++) {
                    _image[y * _width + x] = fill;
                }
            }
        } else if (_lastDispose == 3 && _lastImage != null) {
            // Disposal 3 puts back the canvas as it was before the previous frame was drawn.
            System.arraycopy(_lastImage, 0, _image, 0, _image.length);
        }
        if (_dispose == 3) {
            // Taken after the previous frame's disposal and before this frame is drawn, so the
            // next frame gets back the canvas without this frame.
            _lastImage = _image.clone();
        }

        // draw the frame over the canvas
        int pass = 1;
        // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
        // from 2, then every 2nd from 1. With 10 rows the source rows land on 0, 8, 4, 2, 6, 1, 3,
        // 5, 7, 9.
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < ih; i++) {
            int line = i;
            if (interlace) {
                if (iline >= ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        default:
                            iline = 1;
                            inc = 2;
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            // Offset by the frame's top; rows below the canvas are dropped.
            line += iy;
            if (line < _height) {
                int k = line * _width;
                int dx = k + ix;
                // Clips the row to the canvas width; a frame starting right of the canvas draws
                // nothing.
                int dlim = Math.min(dx + iw, k + _width);
                int sx = i * iw;
                while (dx < dlim) {
                    int c = table[pixels[sx++] & 0xff];
                    // A color of 0, from the transparent entry or an unused palette slot, leaves
                    // the canvas pixel unchanged.
                    if (c != 0) {
                        _image[dx] = c;
                    }
                    dx++;
                }
            }
        }

        // Each frame is a full-canvas bitmap, so any frame can be shown on its own without
        // compositing.
        _frames.add(Bitmap.createBitmap(_image, _width, _height, Bitmap.Config.ARGB_8888));
        _delays.add(_delay);

        if (_transparency) {
            table[_transIndex] = saved;
        }
        _lastDispose = _dispose;
        _lastX = ix;
        _lastY = iy;
        _lastW = iw;
        _lastH = ih;
        // Taken now for the next frame's disposal; it is 0 without a global table.
        _lastBackground = _globalColorTable != null ? _globalColorTable[_backgroundIndex] : 0;
        // Graphic control values apply to one image only, so they return to their defaults.
        _dispose = 0;
        _transparency = false;
        _delay = 0;
    }

    /**
     * LZW decoding of the image data sub-blocks into color indexes.
     */
    private byte[] decodeImageData(int npix) {
        byte[] pixels = new byte[npix];
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] stack = new byte[MAX_STACK_SIZE + 1];

        int dataSize = readByte();
        // For a minimum code size of 8, clear is 256, end of information is 257, the first free
        // code is 258, and codes start 9 bits wide.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        // Root codes: code n decodes to palette index n.
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        // datum and bits hold unread code bits, least significant first; count is the bytes left
        // in the current sub-block; top is the fill of the reversed output stack; first is the
        // first index of the last string.
        int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, blockPos = 0;
        byte[] block = new byte[256];
        while (pi < npix) {
            // Pixels are popped one per turn, and a new code is read only when the stack is empty.
            if (top == 0) {
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readByte();
                        if (count <= 0) {
                            break;
                        }
                        // A whole sub-block, at most 255 bytes, is copied at once.
                        System.arraycopy(_data, _pos, block, 0, count);
                        _pos += count;
                        blockPos = 0;
                    }
                    datum += (block[blockPos++] & 0xff) << bits;
                    bits += 8;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free one has no meaning, so decoding stops; pixels not
                // reached stay 0.
                if (code > available || code == endOfInformation) {
                    break;
                }
                // Clear resets the code width and forgets every entry added since the roots.
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is a root: it is output as is and adds no entry.
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code not in the table yet stands for the previous string followed by that
                // string's own first index.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                // Follows prefixes back to a root, pushing suffixes, so the stack holds the string
                // in reverse.
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                // A full dictionary stops decoding.
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                stack[top++] = (byte) first;
                // The new entry is the previous string plus the first index of the current one.
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // When the next code needs one more bit, the width grows, up to 12 bits: with 512
                // free, mask 511 plus 512 gives 1023 and codes become 10 bits.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            top--;
            // Pops the next index; the stack reverses the string back into pixel order.
            pixels[pi++] = stack[top];
        }
        // the data sub-blocks not read yet are skipped by the caller
        return pixels;
    }
}
