/*
 * Maps widget content types to integer codes 0 to 10, and a linear search maps a code back to its
 * constant.
 */
package com.ralvavan.stitch.presentation.entity.enums;

public enum StitchWidgetType {
    UNKNOWN(0),
    stitchView(1),
    CATEGORY(2),
    FEATURED_ITEM(3),
    VIEW(4),
    video(5),
    web(6),
    TITLE(7),
    ISSUE(8),
    SUBSCRIPTION(9),
    banner(10);

    private final int _type;

    StitchWidgetType(int yesNo) {
        _type = yesNo;
    }

    public static StitchWidgetType valueOf(int yesNo) {
        for (StitchWidgetType tmp : values())
            if (tmp._type == yesNo)
                return tmp;
        // A code with no match, such as 11, yields UNKNOWN, which is also the constant for code 0,
        // so this lookup never returns null.
        return UNKNOWN;
    }

    public int getTypeCode() {
        return _type;
    }
}
