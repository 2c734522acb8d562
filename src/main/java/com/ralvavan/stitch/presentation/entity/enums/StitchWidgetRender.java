/*
 * Maps widget render styles to fixed integer codes 0 to 6, and a linear search maps a code back to
 * its constant.
 */
package com.ralvavan.stitch.presentation.entity.enums;

/**
 * Widget render type of the widget
 */
public enum StitchWidgetRender {
    Card(0),
    Banner(1),
    List(2),
    Pager(3),
    Grid(4),
    Native(5),
    Container(6);

    private final int _type;

    StitchWidgetRender(int yesNo) {
        _type = yesNo;
    }

    public static StitchWidgetRender valueOf(int yesNo) {
        for (StitchWidgetRender tmp : values())
            if (tmp._type == yesNo)
                return tmp;
        // Any code with no match, such as 7 or -1, resolves to Banner rather than null.
        return Banner;
    }

    public int getTypeCode() {
        return _type;
    }
}
