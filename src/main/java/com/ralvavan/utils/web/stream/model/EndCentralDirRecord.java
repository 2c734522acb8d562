/*
 * Serializable values of a zip's end of central directory record, filled by HeaderByteReader: the
 * entry count, the directory size and the directory offset. Sizes and offsets are longs so that
 * zip64 values fit.
 */
package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;

/**
 * End of central directory record of a zip.
 */
public class EndCentralDirRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private int _totalEntries;
    private long _sizeOfCentralDir;
    /**
     * Absolute offset in the file; HeaderByteReader subtracts its own start position to find the
     * directory in its bytes.
     */
    private long _offsetOfStartOfCentralDir;

    public void setTotalEntries(int totalEntries) {
        _totalEntries = totalEntries;
    }

    public long getSizeOfCentralDir() {
        return _sizeOfCentralDir;
    }

    public void setSizeOfCentralDir(long sizeOfCentralDir) {
        _sizeOfCentralDir = sizeOfCentralDir;
    }

    public long getOffsetOfStartOfCentralDir() {
        return _offsetOfStartOfCentralDir;
    }

    public void setOffsetOfStartOfCentralDir(long offsetOfStartOfCentralDir) {
        _offsetOfStartOfCentralDir = offsetOfStartOfCentralDir;
    }
}
