// Stand-in for the PDF engine com.zaltero.sdk (not served; a licensed native renderer). It renders
// nothing: the engine is only usable once Library.initialize accepted a licence, and this stand-in
// accepts none, so every engine call after that fails with PDFException, as an unlicensed engine does.
// Matrix2D: the page-to-device transform a / b / c / d / e / f.
package com.zaltero.sdk.common.fxcrt;

public class Matrix2D
{
    public final float a, b, c, d, e, f;

    public Matrix2D(float a, float b, float c, float d, float e, float f)
    {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }
}
