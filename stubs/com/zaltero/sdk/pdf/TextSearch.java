// Stand-in for the PDF engine com.zaltero.sdk (not served; a licensed native renderer). It renders
// nothing: the engine is only usable once Library.initialize accepted a licence, and this stand-in
// accepts none, so every engine call after that fails with PDFException, as an unlicensed engine does.
// TextSearch: finds a pattern in a document.
package com.zaltero.sdk.pdf;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.fxcrt.RectFArray;

public class TextSearch
{
    private String _pattern;
    private int _startPage;
    private int _endPage;
    private long _flags;

    public TextSearch(PDFDoc document, Object pause) throws PDFException
    {
        Library.checkLicense();
    }

    public boolean setStartPage(int pageIndex) throws PDFException
    {
        Library.checkLicense();
        _startPage = pageIndex;
        return true;
    }

    public boolean setEndPage(int pageIndex) throws PDFException
    {
        Library.checkLicense();
        _endPage = pageIndex;
        return true;
    }

    public boolean setPattern(String pattern) throws PDFException
    {
        Library.checkLicense();
        _pattern = pattern;
        return true;
    }

    public boolean setSearchFlags(long flags) throws PDFException
    {
        Library.checkLicense();
        _flags = flags;
        return true;
    }

    public boolean findNext() throws PDFException
    {
        Library.checkLicense();
        return false;
    }

    public RectFArray getMatchRects() throws PDFException
    {
        Library.checkLicense();
        return new RectFArray();
    }
}
