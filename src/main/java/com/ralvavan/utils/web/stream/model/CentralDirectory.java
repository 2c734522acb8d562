/*
 * Serializable holder of a zip's file headers in central directory order. The list is kept by
 * reference, so the setter and getter share it with callers.
 */
package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The file headers of a zip, in the order of its central directory.
 */
public class CentralDirectory implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FileHeader> _fileHeaders = new ArrayList<FileHeader>();

    public List<FileHeader> getFileHeaders() {
        return _fileHeaders;
    }

    public void setFileHeaders(List<FileHeader> fileHeaders) {
        _fileHeaders = fileHeaders;
    }
}
