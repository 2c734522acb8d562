// Stand-in for the PDF engine com.zaltero.sdk (not served; a licensed native renderer). It renders
// nothing: the engine is only usable once Library.initialize accepted a licence, and this stand-in
// accepts none, so every engine call after that fails with PDFException, as an unlicensed engine does.
// RectF: a rectangle in PDF space (y up).
package com.zaltero.sdk.common.fxcrt;

public class RectF
{
    private final float _left, _bottom, _right, _top;

    public RectF(float left, float bottom, float right, float top)
    {
        _left = left;
        _bottom = bottom;
        _right = right;
        _top = top;
    }

    public float getLeft()
    {
        return _left;
    }

    public float getTop()
    {
        return _top;
    }

    public float getRight()
    {
        return _right;
    }

    public float getBottom()
    {
        return _bottom;
    }
}
