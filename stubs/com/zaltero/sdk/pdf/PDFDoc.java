// Stand-in for the PDF engine com.zaltero.sdk (not served; a licensed native renderer). It renders
// nothing: the engine is only usable once Library.initialize accepted a licence, and this stand-in
// accepts none, so every engine call after that fails with PDFException, as an unlicensed engine does.
// PDFDoc: an opened document.
package com.zaltero.sdk.pdf;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.fxcrt.FileReaderCallback;

public class PDFDoc
{
    private final String _path;
    private final FileReaderCallback _reader;

    public PDFDoc(String path) throws PDFException
    {
        Library.checkLicense();
        _path = path;
        _reader = null;
    }

    public PDFDoc(FileReaderCallback reader, boolean isLargeFile) throws PDFException
    {
        Library.checkLicense();
        _path = null;
        _reader = reader;
    }

    public int load(byte[] password) throws PDFException
    {
        Library.checkLicense();
        return Library.e_ErrSuccess;
    }

    public PDFPage getPage(int index) throws PDFException
    {
        Library.checkLicense();
        return new PDFPage(this, index);
    }

    public void delete()
    {
        if (_reader != null)
        {
            _reader.release();
        }
    }
}
