/*
 * Serializable central directory entry for one file of a zip, filled by HeaderByteReader. Besides
 * the values read from the directory, it holds the end offset of the entry. The reader sets that
 * end afterwards from the next entry's local header offset, or from the directory start for the
 * last entry. Each entry therefore spans the file bytes from getOffsetLocalHeader up to
 * getEndOffsetLocalHeader.
 */
package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;

/**
 * Central directory entry of one file of a zip.
 */
public class FileHeader implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _fileName;
    /**
     * Starts as the 32-bit field; when that field is saturated and the zip64 extra field holds the
     * value, the value is replaced.
     */
    private long _compressedSize;
    private long _uncompressedSize;
    private long _crc32;
    private int _compressionMethod;
    private long _offsetLocalHeader;
    private long _endOffsetLocalHeader;

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public boolean isDirectory() {
        // A name ending in either slash marks a directory, and a null name never does; for
        // example, "img/" is a directory and "img" is not.
        return _fileName != null && (_fileName.endsWith("/") || _fileName.endsWith("\\"));
    }

    public long getCompressedSize() {
        return _compressedSize;
    }

    public void setCompressedSize(long compressedSize) {
        _compressedSize = compressedSize;
    }

    public long getUncompressedSize() {
        return _uncompressedSize;
    }

    public void setUncompressedSize(long uncompressedSize) {
        _uncompressedSize = uncompressedSize;
    }

    public void setCrc32(long crc32) {
        _crc32 = crc32;
    }

    public void setCompressionMethod(int compressionMethod) {
        _compressionMethod = compressionMethod;
    }

    /**
     * Offset in the zip of the local header of the file, where its entry starts.
     */
    public long getOffsetLocalHeader() {
        return _offsetLocalHeader;
    }

    public void setOffsetLocalHeader(long offsetLocalHeader) {
        _offsetLocalHeader = offsetLocalHeader;
    }

    /**
     * Offset in the zip where the entry of the file ends: the local header of the next entry, or
     * the central directory for the last one.
     */
    public long getEndOffsetLocalHeader() {
        return _endOffsetLocalHeader;
    }

    public void setEndOffsetLocalHeader(long endOffsetLocalHeader) {
        _endOffsetLocalHeader = endOffsetLocalHeader;
    }

    @Override
    public String toString() {
        // Shows the name with its byte range, for example FileHeader[a.txt @0-120].
        return "FileHeader[" + _fileName + " @" + _offsetLocalHeader + "-" + _endOffsetLocalHeader + "]";
    }
}
