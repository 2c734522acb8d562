/*
 * Serializable result of HeaderByteReader.readAllHeaders, tying together the central directory,
 * the end record, a map of headers by name and the file size. getLocalFileHeaderList returns a
 * copy sorted by local header offset, so callers can walk the entries as they are laid out in the
 * file without reordering the directory list. getCompressedSizeTotal adds up the compressed sizes
 * of the directory entries.
 */
package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Structure of a zip read from its central directory.
 */
public class ZipModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private CentralDirectory _centralDirectory;
    private EndCentralDirRecord _endCentralDirRecord;
    /**
     * Filled by the reader; when names repeat it holds only the last entry with each name.
     */
    private Map<String, FileHeader> _mappedFileHeaders;
    private long _contentLength;

    public CentralDirectory getCentralDirectory() {
        return _centralDirectory;
    }

    public void setCentralDirectory(CentralDirectory centralDirectory) {
        _centralDirectory = centralDirectory;
    }

    public void setEndCentralDirRecord(EndCentralDirRecord endCentralDirRecord) {
        _endCentralDirRecord = endCentralDirRecord;
    }

    /**
     * The file headers by file name.
     */
    public Map<String, FileHeader> getMappedFileHeaders() {
        return _mappedFileHeaders;
    }

    public void setMappedFileHeaders(Map<String, FileHeader> mappedFileHeaders) {
        _mappedFileHeaders = mappedFileHeaders;
    }

    /**
     * Size of the whole zip file, in bytes.
     */
    public long getContentLength() {
        return _contentLength;
    }

    public void setContentLength(long contentLength) {
        _contentLength = contentLength;
    }

    /**
     * The file headers in the order of the entries in the zip file (by offset of their local
     * header).
     */
    public List<FileHeader> getLocalFileHeaderList() {
        List<FileHeader> headers = new ArrayList<FileHeader>();
        // A model with no directory gives an empty list rather than failing.
        if (_centralDirectory != null) {
            headers.addAll(_centralDirectory.getFileHeaders());
        }
        // Sorts the new list, so the directory's own list keeps its order.
        Collections.sort(headers, new Comparator<FileHeader>() {
            @Override
            public int compare(FileHeader a, FileHeader b) {
                return Long.compare(a.getOffsetLocalHeader(), b.getOffsetLocalHeader());
            }
        });
        return headers;
    }

    /**
     * Sum of the compressed sizes of the files.
     */
    public long getCompressedSizeTotal() {
        long total = 0;
        if (_centralDirectory != null) {
            for (FileHeader header : _centralDirectory.getFileHeaders()) {
                // Adds up every entry, directories included; for example, 100 and 250 give 350,
                // and an empty directory gives 0.
                total += header.getCompressedSize();
            }
        }
        return total;
    }
}
