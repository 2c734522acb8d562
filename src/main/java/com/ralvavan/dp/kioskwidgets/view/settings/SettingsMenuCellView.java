/*
 * Renders one row of the settings menu. The constructor inflates the cell layout into this
 * LinearLayout and caches its title view, and updateModel then writes a SettingsMenuElement's name
 * into that view.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.utils.adapter.IGenItemObserver;

/**
 * Custom view class to display a cell in the settings menu
 */
public class SettingsMenuCellView extends LinearLayout implements IGenItemObserver<SettingsMenuElement>
{
    private TextView _titleTextView;

    public SettingsMenuCellView(Context context)
    {
        super(context);
        // Must run in the constructor, before any updateModel call, because updateModel
        // dereferences _titleTextView, which is set here.
        buildUI();
    }

    public void buildUI()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_menu_cellview, this);
        // Runs after inflation so that findViewById can reach the title view among the newly
        // inflated children.
        linkViewsToIds();
    }

    private void linkViewsToIds()
    {
        _titleTextView = (TextView) findViewById(R.id.settings_menu_cellview_title_textview);
    }

    @Override
    public void updateModel(SettingsMenuElement model)
    {
        _titleTextView.setText(model.getName());
    }
}
