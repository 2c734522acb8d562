/*
 * Describes a frame layout element filled with one color, a two-color gradient in a given
 * direction, or a complex fill when a colors string is set. getFrameType chooses among these from
 * which color fields are non-zero, and a color value of 0 is treated as unset throughout.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEFrameDescription extends LayoutElementDescription
{
    private static final long serialVersionUID = -138172207639164275L;

    public static final int FRAME_TYPE_SIMPLE = 0;
    public static final int FRAME_TYPE_GRADIANT = 1;
    public static final int FRAME_TYPE_COMPLEX = 2;

    public static final String GRADIENT_DIR_LEFT = "left";
    public static final String GRADIENT_DIR_TOP = "top";

    String colors = null;
    private int _color = 0;
    private int _color1 = 0;
    private int _color2 = 0;
    private String _gradientDirection = GRADIENT_DIR_LEFT;

    public int getColor()
    {
        return _color;
    }

    public void setColor(int color)
    {
        this._color = color;
    }
    
    /**
     * The copy is given this frame's _uniqueId after super.clone returns.
     */
    @Override
    public Object clone() {
    	LEFrameDescription clonedFrame = (LEFrameDescription) super.clone();
    	clonedFrame._uniqueId = _uniqueId;
        return clonedFrame;
    }

    public int getColor1()
    {
        return _color1;
    }

    public void setColor1(int color)
    {
        this._color1 = color;
    }

    public int getColor2()
    {
        return _color2;
    }

    public void setColor2(int color)
    {
        this._color2 = color;
    }

    public String getGradientDirection()
    {
        return _gradientDirection;
    }

    public void setGradientDirection(String direction)
    {
        _gradientDirection = direction;
    }

    /**
     * Example: with _color 0 and _color1 and _color2 both 0xFFFF0000, the result is
     * FRAME_TYPE_SIMPLE. With _color1 0xFFFF0000 and _color2 0, it is FRAME_TYPE_GRADIANT. With
     * all three 0, it is FRAME_TYPE_COMPLEX only if setColors received a non-null string.
     */
    public int getFrameType()
    {
        int type = FRAME_TYPE_SIMPLE;
        if ((_color != 0 || (_color1 != 0 && _color1 == _color2)))
        {
            // This call can change state: when _color is unset and the pair matches, the shared
            // value is copied into _color, so later getColor calls return it.
            if (_color == 0)
            {
                _color = _color1;
            }
            type = FRAME_TYPE_SIMPLE;
        }
        else if ((_color1 != 0 || _color2 != 0) && _color1 != _color2)
            type = FRAME_TYPE_GRADIANT;
        else if ((_color1 == 0 && _color2 == 0) || _color1 == _color2)
        {
            if (colors != null)
                type = FRAME_TYPE_COMPLEX;
            else
                type = FRAME_TYPE_SIMPLE;
        }
        else
            type = FRAME_TYPE_SIMPLE;
        return type;
    }

    public void setColors(String colors)
    {
        this.colors = colors;
    }
}
