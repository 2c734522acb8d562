/*
 * Pairs a menu label with the Fragment class to show for it, and neither can change after
 * construction.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.support.v4.app.Fragment;

/**
 * Element model for settings menu
 */
public class SettingsMenuElement
{
    private String _name;
    private Class<? extends Fragment> _fragment;

    public SettingsMenuElement(String name, Class<? extends Fragment> fragment)
    {
        this._name = name;
        this._fragment = fragment;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Returns a class rather than an instance, so callers create the fragment themselves.
     */
    public Class<? extends Fragment> getFragment()
    {
        return _fragment;
    }
}
