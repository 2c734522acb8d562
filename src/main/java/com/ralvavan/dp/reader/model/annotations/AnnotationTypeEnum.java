/*
 * Lists the annotation kinds, each with a fixed int code from 0 to 6. getValue gives the code and
 * fromInt turns a code back into its constant.
 */
package com.ralvavan.dp.reader.model.annotations;

public enum AnnotationTypeEnum
{
    NONE(0),
    HIGHLIGHT(1),
    UNDERLINE(2),
    CROSS_OUT(3),
    BOOKMARK(4),
    NOTE(5),
    RECT(6);

    private int value;

    private AnnotationTypeEnum(int value){
        this.value = value;
    }

    /**
     * Unknown values, including 0, give NONE.
     */
    public static AnnotationTypeEnum fromInt(int value){

        // Each case repeats one constant's value by hand. A new constant needs its own case here,
        // or its code decodes to NONE, just as fromInt(7) does.
        switch (value) {
            case 1:
                return AnnotationTypeEnum.HIGHLIGHT;
            case 2:
                return AnnotationTypeEnum.UNDERLINE;
            case 3:
                return AnnotationTypeEnum.CROSS_OUT;
            case 4:
                return AnnotationTypeEnum.BOOKMARK;
            case 5:
                return AnnotationTypeEnum.NOTE;
            case 6:
                return AnnotationTypeEnum.RECT;
        }
        return AnnotationTypeEnum.NONE;
    }

    public int getValue()
    {
        return value;
    }

}
