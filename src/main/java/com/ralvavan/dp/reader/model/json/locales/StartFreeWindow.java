/*
 * Holds four timestamps, t0 to t3, as the strings that come from JSON. Each has an integer view
 * that falls back to 0 when its string cannot be read as an int.
 */
package com.ralvavan.dp.reader.model.json.locales;

import java.io.Serializable;

public class StartFreeWindow implements Serializable
{
    private String t0_timestamp;
    private String t1_timestamp;
    private String t2_timestamp;
    private String t3_timestamp;

    public String getT0_timestamp()
    {
        return t0_timestamp;
    }

    public void setT0_timestamp(String t0_timestamp)
    {
        this.t0_timestamp = t0_timestamp;
    }

    public String getT1_timestamp()
    {
        return t1_timestamp;
    }

    public void setT1_timestamp(String t1_timestamp)
    {
        this.t1_timestamp = t1_timestamp;
    }

    public String getT2_timestamp()
    {
        return t2_timestamp;
    }

    public void setT2_timestamp(String t2_timestamp)
    {
        this.t2_timestamp = t2_timestamp;
    }

    public String getT3_timestamp()
    {
        return t3_timestamp;
    }

    public void setT3_timestamp(String t3_timestamp)
    {
        this.t3_timestamp = t3_timestamp;
    }

    public int getT0Integer()
    {
        return parseTimestamp(getT0_timestamp());
    }

    public int getT1Integer()
    {
        return parseTimestamp(getT1_timestamp());
    }

    public int getT2Integer()
    {
        return parseTimestamp(getT2_timestamp());
    }

    public int getT3Integer()
    {
        return parseTimestamp(getT3_timestamp());
    }

    /**
     * Integer.parseInt throws on null, non-decimal or out-of-range text, and every such case
     * yields 0. For example, "1500" gives 1500, while "12.5" and "3000000000" (above 2147483647)
     * both give 0. A genuine "0" therefore looks the same as an unreadable value.
     */
    private int parseTimestamp(String timestamp)
    {
        int result;
        try
        {
            result = Integer.parseInt(timestamp);
        }
        catch (Exception e)
        {
            result = 0;
        }
        return result;
    }
}
