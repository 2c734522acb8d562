package com.ralvavan.dp.kioskwidgets.view.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.kiosk.R;

import java.lang.reflect.Constructor;

/**
 * Settings fragment class. This is a container to display a menu containing
 * preferences panes which can be included and customized at will.
 * <br/>
 * Settings fragment class is used to display settings menu (handled by a SettingsMenuFragment) and displaying the correct panel
 * (handled also by a SettingsMenuFragment). To implement it, you have to extend this class and implement SettingsMenuFragment wherever you want.
 */
public abstract class SettingsFragment extends Fragment implements SettingsMenuFragment.SettingsMenuFragmentListener
{
    /**
     * Tag for the log line written when a panel fragment cannot be created.
     */
    private static final String LOG_TAG = "SettingsFragment";

    /**
     * These tags let a retained instance find its menu and content fragments again in the
     * activity's FragmentManager, and let onBackPressed tell which one is showing.
     */
    private static final String FRAGMENT_MENU_TAG = "menuFragmentTag";
    private static final String FRAGMENT_CONTENT_TAG = "contentFragmentTag";

    /**
     * Argument key to identify the name of the panel to display by default.
     */
    public static final String ARGUMENT_DEFAULT_PANEL_NAME = "defaultPanelName";

    /**
     * Set in onCreateView, either reused from the FragmentManager or built by
     * buildSettingsMenuFragment. It must be a SettingsMenuFragment or the cast below fails.
     */
    protected SettingsMenuFragment _menuFragment;

    /**
     * _contentPanel is null when the layout has no separate content area. In that single-pane case
     * the menu and the panels take turns in _menuPanel.
     */
    protected LinearLayout _menuPanel;
    protected LinearLayout _contentPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Build graphic interface
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _menuPanel = (LinearLayout) view.findViewById(R.id.settings_menu_fragment_menu_panel);
        _contentPanel = (LinearLayout) view.findViewById(R.id.settings_menu_fragment_content_panel);

        Fragment menuFragment = null;
        // Only a retained instance looks for an existing menu fragment, so a non-retained one
        // always builds a fresh menu.
        if (getRetainInstance())
        {
            menuFragment = getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_MENU_TAG);
        }

        String defaultPanelName = null;
        if (getArguments() != null)
        {
            defaultPanelName = getArguments().getString(ARGUMENT_DEFAULT_PANEL_NAME);
        }

        //No menu fragment set in savedState
        if (menuFragment == null)
        {
            Bundle msgArgs = new Bundle();
            // The menu fragment reads this key on large screens, so it must always be set, even to
            // null, before the menu's onCreateView runs.
            msgArgs.putString(SettingsMenuFragment.ARGUMENT_DEFAULT_TAB_KEY, defaultPanelName);

            //By default, we build menu fragment with our settings menu fragment containing list of all sub categories of settings
            menuFragment = buildSettingsMenuFragment(msgArgs);
            //Set its arguments
            menuFragment.setArguments(msgArgs);
        }
        // The listener is set again each time, because a reused menu fragment may still point to
        // an older SettingsFragment.
        _menuFragment = (SettingsMenuFragment) menuFragment;

        _menuFragment.setSettingsMenuFragmentListener(this);

        Fragment previousContentFragment = null;
        if (getRetainInstance())
        {
            previousContentFragment = getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_CONTENT_TAG);
        }

        //Let's determine default panel (element associated to defaultPanelName if it exists).
        //If it exists, get its associated fragment
        Fragment contentFragment = instantiateFragment(_menuFragment.getSubMenuFragment(getActivity(), defaultPanelName));
        if (getArguments() != null)
        {
            // The default panel is applied once only. Later view rebuilds rely on the retained
            // content fragment.
            getArguments().remove(ARGUMENT_DEFAULT_PANEL_NAME);
        }

        //No fragment to display (Default tab is null or not found in the menu), keep previous content fragment.
        if (contentFragment == null)
        {
            contentFragment = previousContentFragment;
        }

        //No need for content fragment panel, display only the menu one
        if (_contentPanel == null)
        {
            //If we have a proper fragment to display
            if (contentFragment != null)
            {
                //Display it
                displayPanel(contentFragment, false);
            }
            else
            {
                // With a single pane and nothing to show, the menu fills the only container.
                displayMenu();
            }
        }
        else
        {
            //Display the menu
            displayMenu();
            //Display content panel
            displayPanel(contentFragment, false);
        }
        return view;
    }

    /**
     * replace uses the menu tag, so the fragment can be found later by findFragmentByTag.
     */
    private void displayMenu()
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        //Display menu fragment
        ft.replace(_menuPanel.getId(), _menuFragment, FRAGMENT_MENU_TAG);
        ft.commit();
    }

    /**
     * A null fragment does nothing. With a single pane, the fragment replaces the menu in the same
     * container, and the menu tag disappears from the manager.
     */
    private void displayPanel(Fragment contentFragment, boolean animate)
    {
        if (contentFragment != null)
        {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            if (_contentPanel != null)
            {
                // In two-pane mode the fade is used even when animate is false.
                ft.setCustomAnimations(R.anim.quick_fade_in, R.anim.quick_fade_out);

                //Display the fragment in the content panel
                ft.replace(_contentPanel.getId(), contentFragment, FRAGMENT_CONTENT_TAG);
            }
            else
            {
                // 0 means no animation, so the first display on a single pane appears without the
                // slide.
                int enter = (animate) ? R.anim.push_left_in : 0;
                int out = (animate) ? R.anim.push_left_out : 0;

                ft.setCustomAnimations(enter, out);

                //Display the fragment in place of the menu
                ft.replace(_menuPanel.getId(), contentFragment, FRAGMENT_CONTENT_TAG);
            }
            ft.commit();
        }
    }

    /**
     * Method to be called when the back button has been pressed.
     * <br/>
     * If there is several fragment in the backstack, we need to redirect the back button press.<br/>
     * If we are currently in a detail fragment, we must display manually the menu fragment and intercept the backbutton.
     * If we are in the menu, we can redirect the backbutton to default manager behavior.
     *
     * @return true if the onBackPressed button must be intercepted and not redirected.
     */
    public boolean onBackPressed()
    {
        // Only the single-pane layout needs this, because the menu is hidden only when a panel
        // replaces it.
        if (isAdded() && _contentPanel == null)
        {
            Fragment menuFragment = getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_MENU_TAG);
            //The menu fragment is not currently displayed
            if (menuFragment == null)
            {
                //Display it on the choice of the sub fragment
                FragmentManager fm = getActivity().getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
                ft.replace(_menuPanel.getId(), _menuFragment, FRAGMENT_MENU_TAG);
                ft.commit();

                // Runs the transaction now so the menu tag is back before the next back press is
                // checked.
                fm.executePendingTransactions();

                return true;
            }
        }
        // Returning false lets the host handle back as usual.
        return false;
    }

    /**
     * Needs a no-argument constructor. setAccessible allows one that is not public. Any failure is
     * logged and gives null, so callers must handle null.
     */
    private Fragment instantiateFragment(Class<? extends Fragment> fragmentClass)
    {
        if(fragmentClass == null)
        {
            return null;
        }

        Fragment newFragment = null;
        try
        {
            Constructor<?> ctor = fragmentClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            newFragment = (Fragment) ctor.newInstance();
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, "error while instantiate new fragment");
        }

        return newFragment;
    }

    /**
     * Called when a fragment is selected in settings fragment.
     * 
     * @param fragmentClass class of the selected fragment
     */
    @Override
    public void onFragmentSelected(Class<? extends Fragment> fragmentClass)
    {
        Fragment newFragment = instantiateFragment(fragmentClass);
        if (newFragment != null)
        {
            //Display content fragment
            displayPanel(newFragment, true);
        }
    }

    /**
     * Setup your settings menu fragment. This fragment will take all the space available for it until you set a fragment.
     */
    protected abstract SettingsMenuFragment buildSettingsMenuFragment(Bundle args);
}
