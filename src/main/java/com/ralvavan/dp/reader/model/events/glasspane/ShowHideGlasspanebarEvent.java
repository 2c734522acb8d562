/*
 * Event that carries a glasspane bar and a flag saying whether that bar is to be shown or hidden;
 * the event's feature code is read from the bar itself.
 */
package com.ralvavan.dp.reader.model.events.glasspane;

import com.ralvavan.dp.reader.glasspane.Glasspane;

public class ShowHideGlasspanebarEvent extends GlasspaneEvent
{
    protected boolean _show;
    protected Glasspane.GlasspaneBar _bar;

    public ShowHideGlasspanebarEvent(Glasspane.GlasspaneBar bar, boolean show)
    {
        super();
        this._bar = bar;
        this._show = show;
    }

    public Glasspane.GlasspaneBar getBar()
    {
        return _bar;
    }
    
    /**
     * Delegates to the bar, so a null bar fails here and also in toString.
     */
    public int getFeatureCode()
    {
        return _bar.getFeatureCode();
    }

    public boolean show()
    {
        return this._show;
    }
    
    public String toString()
    {
        return "ShowHideGlasspanebarEvent: bar id(" + getFeatureCode() + ") show:" + show();
    }
}
