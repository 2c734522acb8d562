package com.ralvavan.dp.reader.model.gui;

import android.view.Gravity;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a toolbar docked on one side of the screen: its side, size, background color and
 * layout elements. The fields are public and can be changed directly.
 */
public class SideToolbarDescription
{
    public Side _side;

    public List<LayoutElementDescription> _layoutElements;

    public int _dpSize;

    public int _backgroundColor;

    public SideToolbarDescription()
    {
        // The default background is opaque white (alpha 0xFF).
        _backgroundColor = 0xFFFFFFFF;
        _layoutElements = new ArrayList<LayoutElementDescription>();
    }

    /**
     * hashCode is not overridden alongside equals, so two equal toolbars can hash differently in
     * hash-based collections.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof SideToolbarDescription)
        {
            SideToolbarDescription otherObject = (SideToolbarDescription)obj;

            // Side is compared by reference, which works for enum constants. A null
            // _layoutElements on the other object is allowed, but a null on this object throws.
            return otherObject._dpSize == this._dpSize && otherObject._side == this._side
                    && otherObject._backgroundColor == this._backgroundColor
                    && otherObject._layoutElements.equals(this._layoutElements);
        }

        return false;
    }

    /**
     * Enum class defining the possible positions of a toolbar.
     * 
     */
    public enum Side
    {
        RIGHT(0), LEFT(1), TOP(2), BOTTOM(3);

        private int _value;

        private Side(int value)
        {
            _value = value;
        }

        /**
         * Build the Side enum from the value returned by the showpopup method.
         * 
         * @param side raw side value.
         * @return the matching Side, RIGHT for unknown values.
         */
        public static Side decodeSide(int side)
        {
            // Any value outside 1 to 3, including negatives, falls back to RIGHT, matching the raw
            // value 0.
            Side sideEnum = RIGHT;
            switch (side)
            {
                case 1:
                    sideEnum = LEFT;
                    break;
                case 2:
                    sideEnum = TOP;
                    break;
                case 3:
                    sideEnum = BOTTOM;
                    break;
            }
            return sideEnum;
        }

        /**
         * Build the Side enum from a previously generated showpopup integer
         * side value.
         * 
         * @param side raw side value.
         * @return the matching Side, RIGHT for unknown values.
         */
        public static Side decodeFromShowPopupSide(int side)
        {
            // This gives the same result as decodeSide.
            return Side.decodeSide(side);
        }

        public int getRawValue()
        {
            return _value;
        }

        /**
         * Get the int value corresponding to the current Side value in the
         * android.view.Gravity class. For example, the LEFT side is getting the
         * android.view.Gravity.LEFT value.
         * 
         * @return the android.view.Gravity equivalent of the current Side
         *         instance.
         */
        public int getGravityEquivalent()
        {
            switch (this)
            {
                case RIGHT:
                    return Gravity.RIGHT;
                case LEFT:
                    return Gravity.LEFT;
                case TOP:
                    return Gravity.TOP;
                case BOTTOM:
                    return Gravity.BOTTOM;
                default:
                    // The cases above cover every constant, so this branch is reached only if a
                    // new constant is added without a case.
                    return Gravity.LEFT;
            }
        }
    }

}
