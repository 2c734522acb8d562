// Stand-in for the PDF engine com.zaltero.sdk (not served; a licensed native renderer). It renders
// nothing: the engine is only usable once Library.initialize accepted a licence, and this stand-in
// accepts none, so every engine call after that fails with PDFException, as an unlicensed engine does.
// PDFPage: one page of a document.
package com.zaltero.sdk.pdf;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.common.Progressive;
import com.zaltero.sdk.common.fxcrt.Matrix2D;

public class PDFPage
{
    private final PDFDoc _document;
    private final int _index;

    PDFPage(PDFDoc document, int index)
    {
        _document = document;
        _index = index;
    }

    public PDFDoc getDocument()
    {
        return _document;
    }

    public int getIndex() throws PDFException
    {
        Library.checkLicense();
        return _index;
    }

    public boolean isParsed() throws PDFException
    {
        Library.checkLicense();
        return false;
    }

    public Progressive startParse(int flags, Object pause, boolean isReparse) throws PDFException
    {
        Library.checkLicense();
        return null;
    }

    public float getWidth() throws PDFException
    {
        Library.checkLicense();
        return 0;
    }

    public float getHeight() throws PDFException
    {
        Library.checkLicense();
        return 0;
    }

    public Matrix2D getDisplayMatrix(int x, int y, int width, int height, int rotate) throws PDFException
    {
        Library.checkLicense();
        return null;
    }
}
