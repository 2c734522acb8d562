/*
 * Accumulates an overall progress value that is capped at size(). size() uses the explicit _max
 * when one is set, and the task count otherwise.
 */
package com.ralvavan.tasks;

public class GlobalProgress
{
    Object _taskProgress;
    double _progress = 0;
    int _max = 0;
    int _nbTotalTasks = 0;
    int _nbFinishedTasks = 0;

    public int size()
    {
        // A _max of 0 means no size was set, so the total task count is used instead.
        return _max == 0 ? _nbTotalTasks : _max;
    }

    public void setSize(int size)
    {
        _max = size;
    }

    public void addGlobalProgress(double valueProgress)
    {
        int max = size();

        // Values are capped rather than rejected: with max 10 and progress 8, adding 5 gives 10.
        if (_progress + valueProgress < max)
        {
            _progress = _progress + valueProgress;
        }
        else
        {
            _progress = max;
        }
    }

    public double getGlobalProgress()
    {
        return _progress;
    }

    public void setGlobalProgress(int valueProgress)
    {
        int max = size();

        if (valueProgress < max)
        {
            _progress = valueProgress;
        }
        else
        {
            _progress = max;
        }
    }

    public Object getProgress()
    {
        return _taskProgress;
    }
}
