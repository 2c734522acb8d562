/*
 * Maps the three kinds of items a category can hold to fixed integer codes, with getCode and
 * valueOf(int) converting in each direction.
 */
package com.ralvavan.dp.kioskkit.model.enums;

public enum CategoryTypeOfItems
{
    CATEGORY(0), TITLE(1), ISSUE(2);

    private final int _code;

    CategoryTypeOfItems(int code)
    {
        this._code = code;
    }

    public static CategoryTypeOfItems valueOf(int code)
    {
        switch (code)
        {
            case 0:
                return CATEGORY;
            case 1:
                return TITLE;
            case 2:
                return ISSUE;
            // Any code other than 0, 1 or 2 gives null rather than an exception.
            default:
                return null;
        }
    }

    public int getCode()
    {
        return _code;
    }
}
