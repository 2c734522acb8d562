// Stand-in for the PDF engine com.zaltero.sdk (not served; a licensed native renderer). It renders
// nothing: the engine is only usable once Library.initialize accepted a licence, and this stand-in
// accepts none, so every engine call after that fails with PDFException, as an unlicensed engine does.
// Renderer: draws a page into a bitmap.
package com.zaltero.sdk.common;

import android.graphics.Bitmap;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.fxcrt.Matrix2D;
import com.zaltero.sdk.pdf.PDFPage;

public class Renderer
{
    private final Bitmap _bitmap;
    private int _contentFlags = 3;

    public Renderer(Bitmap bitmap, boolean rgbOrder) throws PDFException
    {
        Library.checkLicense();
        _bitmap = bitmap;
    }

    public void setRenderContentFlags(int flags) throws PDFException
    {
        Library.checkLicense();
        _contentFlags = flags;
    }

    public Progressive startRender(PDFPage page, Matrix2D matrix, Object pause) throws PDFException
    {
        Library.checkLicense();
        return new Progressive();
    }
}
