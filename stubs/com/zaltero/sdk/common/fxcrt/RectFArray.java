// Stand-in for the PDF engine com.zaltero.sdk (not served; a licensed native renderer). It renders
// nothing: the engine is only usable once Library.initialize accepted a licence, and this stand-in
// accepts none, so every engine call after that fails with PDFException, as an unlicensed engine does.
// RectFArray: a list of rectangles (search matches).
package com.zaltero.sdk.common.fxcrt;

import java.util.ArrayList;
import java.util.List;

public class RectFArray
{
    private final List<RectF> _rects = new ArrayList<>();

    public void add(RectF rect)
    {
        _rects.add(rect);
    }

    public long getSize()
    {
        return _rects.size();
    }

    public RectF getAt(long index)
    {
        return _rects.get((int) index);
    }
}
