/*
 * Value holder for a status message, a progress text and a progress value. The constructor never
 * sets _incrementProgress, so it stays null unless a subclass assigns it.
 */
package com.ralvavan.tasks;

public class SimpleProgress
{
    protected String _message;
    protected String _progressText;
    protected Integer _progress;
    protected Integer _incrementProgress;

    public SimpleProgress(String message, String progressText, Integer progress)
    {
        _message = message;
        _progressText = progressText;
        _progress = progress;
    }

    public String getStatusMessage()
    {
        return _message;
    }

    public String getProgressText()
    {
        return _progressText;
    }

    public Integer getProgress()
    {
        return _progress;
    }

    public Integer getIncrementProgress()
    {
        return _incrementProgress;
    }
}
