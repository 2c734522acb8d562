/*
 * Holds one language entry of an issue as Gson reads it from JSON: a completion percentage, lock
 * and origin flags, a version number and an optional StartFreeWindow of timestamps. The snake_case
 * field names are the JSON keys, so renaming a field changes what gets read. Absent keys leave 0,
 * false or null.
 */
package com.ralvavan.dp.reader.model.json.locales;

import java.io.Serializable;

public class LocalesLanguageIssue implements Serializable
{
    private double percent_complete;
    private String language;
    private boolean lock;
    private boolean origin_language;
    private int version;

    private StartFreeWindow start_free_window;

    public double getPercentComplete()
    {
        return percent_complete;
    }

    public void setPercentComplete(double percentComplete)
    {
        this.percent_complete = percentComplete;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public boolean isLock()
    {
        return lock;
    }

    public void setLock(boolean lock)
    {
        this.lock = lock;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public StartFreeWindow getStartFreeWindow()
    {
        return start_free_window;
    }

    public void setStartFreeWindow(StartFreeWindow start_free_window)
    {
        this.start_free_window = start_free_window;
    }

    public boolean isOriginLanguage()
    {
        return origin_language;
    }

    public void setOriginLanguage(boolean origin_language)
    {
        this.origin_language = origin_language;
    }

    /**
     * An origin language prints only that flag and drops the percentage, as in
     * "LocalesLanguage<hash>:: Original language.". Any other language prints the percentage, as
     * in ":: Percent_complete(42.5)". hashCode is not overridden, so the hash identifies the
     * instance.
     */
    @Override
    public String toString()
    {
        String log = "LocalesLanguage" + hashCode();

        log += origin_language ? ":: Original language." : ":: Percent_complete(" + percent_complete + ")";

        return log;
    }
}
