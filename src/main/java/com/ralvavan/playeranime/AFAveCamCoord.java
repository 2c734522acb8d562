/*
 * Mutable holder for three float coordinates, set by the constructor or the setters, whose
 * toString prints them as "{ x ; y ; z }" for logging.
 */
package com.ralvavan.playeranime;

public class AFAveCamCoord
{
    public AFAveCamCoord(float x, float y, float z)
    {
        _x = x;
        _y = y;
        _z = z;
    }

    private float _x;
    public float getX()
    {
        return _x;
    }
    public void setX(float x)
    {
        _x = x;
    }

    private float _y;
    public float getY()
    {
        return _y;
    }
    public void setY(float y)
    {
        _y = y;
    }

    private float _z;
    public float getZ()
    {
        return _z;
    }
    public void setZ(float z)
    {
        _z = z;
    }

    @Override
    public String toString()
    {
        return "camCoord: {x;y;z} = { " + _x + " ; " + _y + " ; " + _z + " }";
    }
}
