/*
 * Pairs a table-of-contents tree with the id and type of the reader it belongs to; the constructor
 * sets all three fields together, and each can later be replaced through its setter, with no
 * checks.
 */
package com.ralvavan.dp.reader.model;

public class TocInformation
{
    private String _readerId;
    private Constants.ReaderType _readerType;
    private TocContent _tocContent;

    public TocInformation(String readerId, Constants.ReaderType readerType, TocContent tocContent)
    {
        _readerId = readerId;
        _readerType = readerType;
        _tocContent = tocContent;
    }

    public String getReaderId() {
        return _readerId;
    }

    public void setReaderId(String readerId) {
        this._readerId = readerId;
    }

    public TocContent getTocContent() {
        return _tocContent;
    }

    public void setTocContent(TocContent tocContent) {
        this._tocContent = tocContent;
    }

    public Constants.ReaderType getReaderType() {
        return _readerType;
    }

    public void setReaderType(Constants.ReaderType readerType) {
        this._readerType = readerType;
    }

}
