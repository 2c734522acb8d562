package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionActionEventListener;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionController;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * This fragment contains the menu of a settings panel.
 */
public abstract class SettingsMenuFragment extends Fragment implements
        SettingsMenuLayout.SettingsMenuLayoutListener, SubscriptionListener
{
    /**
     * Key to define for the default tab we want to display
     */
    public static final String ARGUMENT_DEFAULT_TAB_KEY = "default_tab";

    /**
     * Key for the saved state to identify the default tab we want to save
     */
    public static final String SAVESTATE_SELECTED_TAB_KEY = "SaveStateIndex";

    /**
     * Interface to implement to retrieve item selected in the menu list
     */
    public interface SettingsMenuFragmentListener
    {
        /**
         * Called when an item in the menu has been selected
         */
        public void onFragmentSelected(Class<? extends Fragment> fragment);
    }
    /**
     * Created for each view. This fragment registers itself but ignores every callback.
     */
    protected SubscriptionController _subscriptionController;

    protected List<SettingsMenuElement> _menuList;

    private AFGenAdapter<SettingsMenuElement> _menuListAdapter;
    /**
     * Name of the selected panel. It is saved with onSaveInstanceState and updated only on large
     * screens.
     */
    private String _currentSubPanel;
    private SettingsMenuLayout _settingsMenuLayout;
    private SettingsMenuFragmentListener _listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _subscriptionController = new SubscriptionController(getActivity());
        _subscriptionController.addSubscriptionsListeners(this);

        // Build graphic interface
        _settingsMenuLayout = new SettingsMenuLayout(getActivity());
        _settingsMenuLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Load data and adapters
        _menuList = buildMenu(getActivity());
        _menuListAdapter = new AFGenAdapter<SettingsMenuElement>(getActivity(), _menuList, SettingsMenuCellView.class);

        //Set the menu adapter
        _settingsMenuLayout.setAdapter(_menuListAdapter);

        _settingsMenuLayout.setSettingsMenuLayoutListener(this);

        // set the default panel when layout is on tablet mode
        if (DeviceUtils.getSmallestScreenWithDP(getActivity()) >= 600)
        {
            //Let's determine if there is a default tab we want to display
            if (getArguments().containsKey(ARGUMENT_DEFAULT_TAB_KEY))
            {
                _currentSubPanel = getArguments().getString(ARGUMENT_DEFAULT_TAB_KEY);
            }

            //Then, verify if there is no tab name already saved
            if (savedInstanceState != null && savedInstanceState.containsKey(SAVESTATE_SELECTED_TAB_KEY))
            {
                // A saved selection takes priority over the default tab from the arguments.
                _currentSubPanel = savedInstanceState.getString(SAVESTATE_SELECTED_TAB_KEY);
            }

            //Determine the panel we need to display
            int defaultPanelIndex = determineDefaultPanel(_currentSubPanel);
            // On large screens there is no header, so the list index matches the menu index.
            _settingsMenuLayout.selectItem(defaultPanelIndex);

            //Display this panel if we have a listener
            if (_listener != null)
            {
                // The menu list must not be empty, because index 0 is read when nothing matches.
                _listener.onFragmentSelected(_menuList.get(defaultPanelIndex).getFragment());
            }
        }

        return _settingsMenuLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString(SAVESTATE_SELECTED_TAB_KEY, _currentSubPanel);
        super.onSaveInstanceState(outState);
    }

    public void setSettingsMenuFragmentListener(SettingsMenuFragmentListener listener)
    {
        this._listener = listener;
    }

    /**
     * Determines which tab should be default
     *
     * @param tabName - {@link String} - Name of the tab we should display by default
     *
     * @return {@link Integer} - index of the tab we should display
     */
    private int determineDefaultPanel(String tabName)
    {
        // Falls back to the first entry when the name is empty or not found. If names repeat, the
        // last match wins.
        int defaultPanelIndex = 0;
        if (!TextUtils.isEmpty(tabName))
        {
            defaultPanelIndex = 0;

            for (int i = 0; i < _menuList.size(); i++)
            {
                if (tabName.contentEquals(_menuList.get(i).getName()))
                {
                    defaultPanelIndex = i;
                }
            }
        }

        return defaultPanelIndex;
    }

    /**
     * Returns the name of a subpanel of settings
     *
     * @param fragmentClass - {@link Class} - Fragment corresponding to a subtitle you look for the name
     *
     * @return {@link String} - Name of the subpanel, empty if associated fragment not found
     */
    public String getSubMenuFragmentName(Class<? extends Fragment> fragmentClass)
    {
        // If several elements share the class, the last match's name is returned. Classes are
        // compared by identity.
        String stringName = "";

        //Check if the fragment in menu
        for (SettingsMenuElement menuElement : _menuList)
        {
            //If the fragment in parameter is in menu
            if (fragmentClass == menuElement.getFragment())
            {
                stringName = menuElement.getName();
            }
        }

        return stringName;
    }

    /**
     * Gets the sub menu {@link android.support.v4.app.Fragment} class from its name
     *
     * @param context Context of the application to get the strings corresponding to panel
     * @param subMenuName {@link String} - Name of the sub menu fragment
     * @return {@link android.support.v4.app.Fragment} class corresponding with menu, null if there is no corresponding menu.
     */
    public Class<? extends Fragment> getSubMenuFragment(Context context, String subMenuName)
    {
        // Built lazily because SettingsFragment may call this before onCreateView has filled the
        // list.
        if (_menuList == null)
        {
            _menuList = buildMenu(context);
        }

        //Fragment class of the tab we must display
        Class<? extends Fragment> defaultFragment = null;

        //Verify there is a default tab
        if (!TextUtils.isEmpty(subMenuName))
        {
            //Find the corresponding fragment
            for (SettingsMenuElement menuElement : _menuList)
            {
                if (subMenuName.contentEquals(menuElement.getName()))
                {
                    defaultFragment = menuElement.getFragment();
                }
            }
        }

        return defaultFragment;
    }

    @Override
    public void onSettingsItemSelected(int position)
    {
        // When fragment is in PortraitPhone layout, offset displayedChild to take care of the listview header
        if (DeviceUtils.getSmallestScreenWithDP(getActivity()) < 600)
        {
            // On small screens the list has a one-row header, so clicked position 1 is menu index
            // 0. The header itself becomes -1 and is rejected below.
            position--;
        }

        // Bounds skip the header and footer rows. Selecting the panel already current does
        // nothing.
        if (position >= 0 && position < _menuList.size() &&  (TextUtils.isEmpty(_currentSubPanel) || !_menuList.get(position).getName().contentEquals(_currentSubPanel)))
        {

            // On small screens the current panel is not stored, so the same item can be opened
            // again after going back to the menu.
            if (DeviceUtils.getSmallestScreenWithDP(getActivity()) >= 600)
            {
                //Save the fragment currently selected in menu
                _currentSubPanel = _menuList.get(position).getName();
            }

            if (_listener != null)
            {
                _listener.onFragmentSelected(_menuList.get(position).getFragment());
            }
        }
    }

    @Override
    public void onSubscriptionsUpdated()
    {
        //Do nothing
    }

    @Override
    public void onSubscriptionsUpdated(List<Product> products)
    {
        //Do nothing
    }

    @Override
    public void onUserSubscriptionsUpdated(List<Product> products)
    {
        //Do nothing
    }

    @Override
    public void setOnSubscriptionActionEventListener(SubscriptionActionEventListener listener)
    {
        //Do nothing
    }

    @Override
    public void onSubscriptionSuccess()
    {
        //Do nothing
    }

    @Override
    public void onSubscriptionsCanceled(String productId)
    {
        //Do nothing
    }

    @Override
    public void onSubscriptionAlreadyBought(String productId)
    {
        //Do nothing
    }

    @Override
    public void onSubscriptionSuccess(String productId, String tokenKey)
    {

    }

    @Override
    public void onSubscriptionFailed(ConnectionError connectionError)
    {
        //Do nothing
    }

    @Override
    public void onSubscriptionFailed(String productId, ConnectionError connectionError)
    {
        //Do nothing
    }

    @Override
    public void onSubscriptionFailedRegister(String tokenKey, ConnectionError connectionError)
    {
        //Do nothing
    }

    /**
     * Notifies the settings fragment that menu element list has changed.
     *
     * @see android.widget.BaseAdapter#notifyDataSetChanged()
     */
    protected void notifySettingsMenuElementListChanged()
    {
        //Check if we have to reselect the default tab. This case happens when a new tab item is added outside the ctor.
        int defaultPanelIndex = determineDefaultPanel(_currentSubPanel);
        // Reselects by name, because the index of the current panel may have moved after the list
        // changed.
        _settingsMenuLayout.selectItem(defaultPanelIndex);

        _menuListAdapter.notifyDataSetChanged();
    }

    /**
     * Implement method to define your settings menu panel
     * @return {@link List} of {@link com.ralvavan.dp.kioskwidgets.view.settings.SettingsMenuElement} containing your menu list
     */
    protected abstract List<SettingsMenuElement> buildMenu(Context context);
}
