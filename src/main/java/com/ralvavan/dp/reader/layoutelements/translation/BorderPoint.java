/*
 * A mutable pair of double coordinates used as polygon border points; toString labels the output
 * with the class tag and the object's hash code.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

public class BorderPoint
{
    private static String LOG_TAG = "BorderPoint";

    public double x;
    public double y;

    public BorderPoint()
    {
        this.x = 0;
        this.y = 0;
    }

    public BorderPoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public String toString()
    {
        String className = LOG_TAG + this.hashCode();
        return className + ":: x(" + x + "), y(" + y + ")";
    }
}
