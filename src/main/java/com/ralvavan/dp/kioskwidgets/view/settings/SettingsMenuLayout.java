package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

/**
 * Layout Class for the settings menu
 */
public class SettingsMenuLayout extends LinearLayout implements AdapterView.OnItemClickListener
{
    public interface SettingsMenuLayoutListener
    {
        public void onSettingsItemSelected(int position);
    }

    private static final int XML_RESOURCE = R.layout.settings_menu;

    private ListView _menuListView;
    private SettingsMenuLayoutListener _settingsMenuLayoutListener;

    public SettingsMenuLayout(Context context)
    {
        super(context);
        initialize(XML_RESOURCE);
    }

    public SettingsMenuLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(XML_RESOURCE);
    }

    public SettingsMenuLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(XML_RESOURCE);
    }

    private void initialize(int resource)
    {
        buildUI(resource);
        linkIdsToViews();
    }

    private void buildUI(int resource)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resource, this);
    }

    private void linkIdsToViews()
    {
        _menuListView = (ListView) findViewById(R.id.settings_menu_listview);

        // The 1dp header exists only below 600dp, which shifts every item position by one.
        // SettingsMenuFragment subtracts this in onSettingsItemSelected.
        if (DeviceUtils.getSmallestScreenWithDP(getContext()) < 600)
        {
            // Header is added only on phone
            View header = new View(getContext());
            header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(1)));

            _menuListView.addHeaderView(header);
        }

        // Footer is added below the menu items
        View footer = new View(getContext());
        // The footer adds one position after the last item. Listeners have to ignore that
        // position.
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(1)));

        _menuListView.addFooterView(footer);
        _menuListView.setOnItemClickListener(this);
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //// PUBLIC API
    /////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sets the current {@link com.ralvavan.dp.kioskwidgets.view.settings.SettingsMenuLayout.SettingsMenuLayoutListener}.
     * This listener will notified of the events relative to this menu layout.
     * 
     * @param settingsMenuLayoutListener the listener to set.
     */
    public void setSettingsMenuLayoutListener(SettingsMenuLayoutListener settingsMenuLayoutListener)
    {
        this._settingsMenuLayoutListener = settingsMenuLayoutListener;
    }

    /**
     * Sets the settings menu {@link AFGenAdapter} to inflate the data and the resources of the menu cells.
     *
     * @param adapter the settings menu adapter to set.
     */
    public void setAdapter(AFGenAdapter<SettingsMenuElement> adapter)
    {
        _menuListView.setAdapter(adapter);
    }

    /**
     * Sets the item which is checked in this settings menu.
     *
     * @param position the item position to check.
     */
    public void selectItem(int position)
    {
        // position is a ListView position, header included. Callers on small screens pass a menu
        // index without that offset.
        _menuListView.setItemChecked(position, true);
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //// INTERFACE IMPLEMENTATION
    /////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The raw position, with header and footer counted, is passed on. The listener converts
        // it.
        selectItem(position);

        // Event to publish
        performSettingsItemSelected(position);
    }

    /**
     * Notifies the listener of the settings menu that a settings item is selected.
     *
     * @param position the selected item position
     */
    public void performSettingsItemSelected(int position)
    {
        if (this._settingsMenuLayoutListener != null)
        {
            this._settingsMenuLayoutListener.onSettingsItemSelected(position);
        }
    }
}
