/*
 * Describes a popup action built with the constant 805: the layout element to show, a popup type
 * and a side, each set through plain accessors.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class AveActionShowPopup extends AveActionDescription
{
    private static final long serialVersionUID = 1L;

    public static final int POPUP_TYPE_CLASSIC = 0;
    public static final int POPUP_TYPE_FULLSCREEN = 2;
    public static final int POPUP_TYPE_SIDEPANEL = 3;
    public static final int POPUP_TYPE_POPUP_FULLSCREEN = 1;
    
    public static final int POPUP_TYPE_TOP = 3;
    public static final int POPUP_TYPE_BOTTOM = 2;
    public static final int POPUP_SIDE_LEFT = 1;
    public static final int POPUP_SIDE_RIGHT = 0;

    private LayoutElementDescription _content;
    /**
     * Defaults to POPUP_TYPE_CLASSIC, which is 0; setPopupType stores any int without checking it
     * against the constants above.
     */
    private int _popupType = POPUP_TYPE_CLASSIC;
    /**
     * Defaults to POPUP_SIDE_RIGHT, which is 0, so an action whose side is never set reports the
     * right side.
     */
    private int _side = POPUP_SIDE_RIGHT;

    public AveActionShowPopup()
    {
        super(805);
    }

    public LayoutElementDescription getContent()
    {
        return _content;
    }

    public void setContent(LayoutElementDescription contentID)
    {
        _content = contentID;
    }

    public int getPopupType()
    {
        return _popupType;
    }

    public void setPopupType(int popupType)
    {
        _popupType = popupType;
    }

    public int getSide()
    {
        return _side;
    }

    public void setSide(int side)
    {
        _side = side;
    }

}
