/*
 * Hosts the kiosk's main screen: a navigation drawer whose entries come from two string-array
 * resources, handed to a DefaultDrawerItemExecutor that resolves a drawer position to an item type
 * and then to a fragment or an action. onCreate fetches the account and home-kiosk controllers,
 * builds the drawer list, selects the saved or first position, may prompt for push and analytics,
 * and then handles deep-link extras through parseIntentParams, which onNewIntent also calls. The
 * inner DrawerItemFragmentType subclasses either return a fragment for the content area or start a
 * popup or activity and return null, and selectItem handles both outcomes. Selection state in
 * _currentPosition, _currentFragment and _selectedSection is shared by selectItem, onBackPressed
 * and onSaveInstanceState. Account link and unlink events refresh the drawer header while the
 * activity is resumed, and a separate force-login listener, kept from onCreate to onDestroy,
 * restarts the launcher when login is mandatory.
 */
package com.ralvavan.afdptemplatemodule.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.AccountActivity;
import com.ralvavan.afdptemplatemodule.clipping.ClippingFragment;
import com.ralvavan.afdptemplatemodule.controller.HomeKioskControllerInterface;
import com.ralvavan.afdptemplatemodule.drawer.DefaultDrawerItemExecutor;
import com.ralvavan.afdptemplatemodule.drawer.DrawerAdapter;
import com.ralvavan.afdptemplatemodule.drawer.DrawerItemFragmentType;
import com.ralvavan.afdptemplatemodule.fragment.ModuleGenericDrawerMainFragment;
import com.ralvavan.afdptemplatemodule.settings.SettingsActivity;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.splashscreen.controller.SplashScreenModuleController;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerInterface;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.framework.utils.view.bottomsheet.BottomSheetUtils;
import com.ralvavan.framework.utils.view.bottomsheet.GenericBottomSheet;
import com.ralvavan.stitch.presentation.fragment.UpdateCallback;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.activity.StoreKitGenericActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.storekit.event.HideVideoControlsEvent;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.util.StoreKitParams;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.ralvavan.storekit.view.restore.RestoreDialog;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.square.BusProviderInterface;
import com.ralvavan.utils.view.SKSnackbar;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

/**
 * Implements OnClickListener for the drawer header and AccountControllerListener for header
 * refreshes; onFragmentAttached from OnFragmentChangedListener is empty here. The protected hooks
 * (selectItem, getFragment, initDrawerItemExecutor, the dialog methods) let subclasses change
 * drawer behaviour.
 */
public class HomeKioskActivity extends StoreKitGenericActivity implements View.OnClickListener, AccountControllerListener, ModuleGenericDrawerMainFragment.OnFragmentChangedListener {

    /**
     * Bundle key for the drawer position: written in onSaveInstanceState and read in onCreate,
     * where a missing key falls back to position 0.
     */
    protected static final String CURRENT_POSITION = "currentPosition";
    /**
     * Request code for AccountActivity launches; onActivityResult only reacts to results carrying
     * this code.
     */
    protected static final int ACCOUNT_REQUEST_CODE = 1;
    /**
     * Title of the last drawer entry whose fragment was actually shown. onBackPressed compares it
     * with the entry at position 0, and selectItem uses its index to re-check the list row when an
     * entry yields no fragment.
     */
    protected String _selectedSection;
    protected ListView _drawerList;
    protected DrawerLayout _drawerLayout;
    protected CoordinatorLayout _coordinatorLayout;
    /**
     * Updated only for item types whose saveDrawerPosition returns true, so action entries such as
     * Redeem or Settings are never the restored position after recreation.
     */
    protected int _currentPosition;
    protected CharSequence _drawerTitle;
    /**
     * Last title passed to setTitle; onResume and the drawer open and close callbacks reapply it.
     */
    protected CharSequence _title;
    protected ActionBarDrawerToggle _drawerToggle;
    protected NavigationView _drawerMenu;
    /**
     * Fragment currently in the content view. selectItem compares it by identity to skip a
     * redundant replace, and the network receiver forwards updates to it when it implements
     * UpdateCallback.
     */
    protected Fragment _currentFragment;
    protected BusProviderInterface _busProvider;
    protected DefaultDrawerItemExecutor _defaultDrawerItemExecutor;

    protected HomeKioskControllerInterface _homeKioskController;

    protected AccountControllerInterface _accountController;
    /**
     * Created once and removed only in onDestroy, so unlike the activity's own registration it
     * keeps receiving account events while the activity is paused.
     */
    protected AccountControllerListener _forceLoginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any of the findViewById calls below.
        setContentView(R.layout.app_navigation_drawer);

        _coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        // The controllers are fetched before refreshDrawerHeader and configureForceLogin, which
        // both dereference _accountController.
        _busProvider = ServiceLocator.getInstance().getService(BusProviderInterface.class);
        _accountController = ModuleKiosk.getInstance().getKioskControllerFactory().getAccountController();
        _homeKioskController = ModuleKiosk.getInstance().getStoreKitControllerFactory().getHomeKioskController();

        _drawerMenu = (NavigationView) findViewById(R.id.left_drawer);
        // Runs before _drawerLayout and the drawer list exist; it only writes text views inside
        // header 0 of the NavigationView, which must therefore already come from the layout.
        refreshDrawerHeader();

        configureForceLogin();

        _drawerTitle = "";
        _title = "";
        _drawerLayout = (DrawerLayout) findViewById(R.id.app_drawer_layout);
        // Posting HideVideoControlsEvent when the user starts dragging lets video content hide its
        // controls while the drawer is pulled out.
        _drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_DRAGGING && _busProvider != null) {
                    _busProvider.post(new HideVideoControlsEvent());
                }
            }
        });

        // Order matters: the toggle needs _drawerLayout, the executor must exist before
        // initDrawerItemExecutor registers types on it, and both must be ready before the adapter
        // reads the executor's lists.
        initToggleDrawer();
        createDrawerItemExecutor();
        initDrawerItemExecutor();

        // The list is inflated without attaching and added as a header view of the NavigationView;
        // it comes after the header that refreshDrawerHeader and initDrawerHeader read at index 0.
        _drawerList = (ListView)LayoutInflater.from(this).inflate(R.layout.navigation_list_view, _drawerMenu, false);
        _drawerMenu.addHeaderView(_drawerList);

        // The adapter takes the executor's type and title lists, so list row positions are the
        // same positions selectItem passes back to the executor.
        _drawerList.setAdapter(new DrawerAdapter(this, R.layout.drawer_list_item, _defaultDrawerItemExecutor.getAvailableDrawerTypeList(), _defaultDrawerItemExecutor.getAvailableDrawerTitleList()));

        _drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Set the action bar
        Toolbar toolbar=(Toolbar) findViewById(R.id.storekit_detail_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar hides its title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Runs after the list header is added; it still targets header 0.
        initDrawerHeader();

        // A fresh start shows position 0. After recreation the saved position is selected again,
        // and selectItem finds the fragment the fragment manager restored under its tag instead of
        // building a new one.
        if (savedInstanceState == null) {
            selectItem(0);
        } else {
            selectItem(savedInstanceState.getInt(CURRENT_POSITION, 0));
        }

        // At most one prompt is started here; when the push dialog is shown, its own callbacks
        // chain to the analytics dialog.
        if (KioskParams.isPushEnabled(this) && !_homeKioskController.isPushSet()) {
            showNotificationPushDialog();
        } else if (KioskParams.isAnalyticsPopupViewEnable(this) && !_homeKioskController.isAnalyticsOptionInitialized()) {
            showAnalyticsDialog();
        }
        // Deep-link extras are handled after the initial selection, so for example the library
        // flag's selectItem(1) replaces the position-0 content.
        parseIntentParams(getIntent());
    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        // Network snackbars are anchored to the coordinator layout, and update broadcasts reach
        // the current fragment only when it implements UpdateCallback.
        return new SKNetworkBroadcastReceiver(this) {
            @Override
            public View getContainer() {
                return _coordinatorLayout;
            }

            @Override
            public void onUpdate(final Context context, final Intent intent) {
                if (_currentFragment instanceof UpdateCallback) {
                    ((UpdateCallback) _currentFragment).update();
                }
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-delivered intents get the same deep-link handling as in onCreate; the intent is
        // passed directly because getIntent is not updated here.
        parseIntentParams(intent);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    public void createDrawerItemExecutor() {
        // Both resource arrays go to the executor, whose available type and title lists drive the
        // adapter and every position lookup.
        String[] drawerArray = getResources().getStringArray(R.array.drawer_array);
        String[] drawerTitleArray = getResources().getStringArray(R.array.drawer_title_array);

        _defaultDrawerItemExecutor = new DefaultDrawerItemExecutor(drawerArray, drawerTitleArray);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This activity listens only while resumed; header changes missed while paused are picked
        // up by the refresh on drawer open and close.
        _accountController.addAccountControllerListener(this);
        if (_title != null) {
            setTitle(_title);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        _accountController.removeAccountControllerListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to toggle if it returns true
        if (_drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // The id is read but not used, so every other item falls through to the superclass.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    protected void parseIntentParams(Intent intent) {
        // Only the first matching extra is handled, in this order: voucher, library, account,
        // account creation, device id, products, subscribe. The products and subscribe branches do
        // nothing when their id extra is empty or absent.
        if (intent.hasExtra("voucher_id")) {
            ModuleKiosk.getInstance().getKioskControllerFactory().getRedeemController().showRedeemPopupWithCode(getSupportFragmentManager(), intent.getStringExtra("voucher_id"));
        } else if (intent.getBooleanExtra("INTENT_GO_TO_LIBRARY_KEY", false)) {
            selectItem(1);
        } else if (intent.getBooleanExtra("INTENT_OPEN_ACCOUNT_KEY", false)) {
            showAccountPopup();
        } else if (intent.getBooleanExtra("INTENT_OPEN_ACCOUNT_CREATION_KEY", false)) {
            showAccountCreationPopup();
        } else if (intent.getBooleanExtra("INTENT_SHOW_DEVICE_ID_KEY", false)) {
            showDeviceIdView();
        } else if (intent.getBooleanExtra("INTENT_SHOW_PRODUCTS_KEY", false)) {
            String titleExternalId = intent.getStringExtra("title_id");
            if (!TextUtils.isEmpty(titleExternalId)) {
                showProductsView(titleExternalId);
            }
        } else if (intent.getBooleanExtra("INTENT_SUBSCRIBE_KEY", false)) {
            String productId = intent.getStringExtra("product_id");
            if (!TextUtils.isEmpty(productId)) {
                showSubscribeView(productId);
            }
        }
    }

    // Override in order to save the new title
    @Override
    public void setTitle(CharSequence title) {
        // The title is stored even when there is no action bar yet, so onResume and the drawer
        // callbacks can apply it later.
        _title = title;
        if (getSupportActionBar() != null && _title != null) {
            getSupportActionBar().setTitle(_title);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        _drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle adapt its indicator to the new configuration.
        _drawerToggle.onConfigurationChanged(newConfig);
    }

    public void configureForceLogin() {
        // The listener object is built only once, so repeated calls reuse the same instance, but
        // each call registers it with the account controller again.
        if (_forceLoginListener == null) {
            _forceLoginListener = new AccountControllerListener() {

                @Override
                public void onAccountLinked(String s, ConnectionError error) {
                    // Every link or unlink goes through startLauncherActivity, which only restarts
                    // the app when login is mandatory.
                    startLauncherActivity();
                }

                @Override
                public void onAccountUnlinked(ConnectionError error) {
                    startLauncherActivity();
                }

                @Override
                public void addAccountActionListener(AccountActionListener listener) {
                    // No code
                }
            };
        }

        _accountController.addAccountControllerListener(_forceLoginListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in configureForceLogin; the activity's own listener is
        // already removed in onPause.
        _accountController.removeAccountControllerListener(_forceLoginListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current position selected in the list
        outState.putInt(CURRENT_POSITION, _currentPosition);
    }

    public void initDrawerHeader() {
        // The whole header receives clicks, but onClick acts only when the clicked view is
        // drawer_connection_header.
        _drawerMenu.getHeaderView(0).setOnClickListener(this);
        // With accounts disabled the connection area gets no listener and the profile image is
        // hidden.
        if (KioskParams.isAccountEnable(this)) {
            _drawerMenu.getHeaderView(0).findViewById(R.id.drawer_connection_header).setOnClickListener(this);
        } else {
            _drawerMenu.getHeaderView(0).findViewById(R.id.user_profil_imageview).setVisibility(View.GONE);
        }
    }

    public void refreshDrawerHeader() {
        // Handle the login header
        if (KioskParams.isAccountEnable(this)) {
            if (_accountController != null) {
                if (_accountController.isUserConnected()) {

                    ((TextView) _drawerMenu.getHeaderView(0).findViewById(R.id.drawer_username_text)).setText(_accountController.getUsername());
                    // When email and username are equal, only the username line is written, so the
                    // same value is not shown twice.
                    if (!_accountController.getUserEmail().equals(_accountController.getUsername())) {
                        ((TextView) _drawerMenu.getHeaderView(0).findViewById(R.id.drawer_email_text)).setText(_accountController.getUserEmail());
                    }
                }
                else {
                    ((TextView) _drawerMenu.getHeaderView(0).findViewById(R.id.drawer_username_text)).setText(R.string.drawer_login_disconnected_state);
                    ((TextView) _drawerMenu.getHeaderView(0).findViewById(R.id.drawer_email_text)).setText(R.string.drawer_login_empty_email);
                }
            }
        } else {
            ((TextView) _drawerMenu.getHeaderView(0).findViewById(R.id.drawer_username_text)).setText("");
        }
    }

    public void initToggleDrawer() {
        // The toolbar is looked up here because this runs before onCreate's own toolbar lookup.
        Toolbar toolbar=(Toolbar) findViewById(R.id.storekit_detail_toolbar);
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        _drawerToggle = new ActionBarDrawerToggle(
                this,                  // host Activity
                _drawerLayout,         // DrawerLayout object
                (Toolbar) findViewById(R.id.storekit_detail_toolbar),
                R.string.drawer_open,  // "open drawer" description for accessibility
                R.string.drawer_close  // "close drawer" description for accessibility
        ) {
            // Closing the drawer reapplies the title and refreshes the account header, so account
            // changes made while paused become visible.
            @Override
            public void onDrawerClosed(View view) {
                setTitle(_title);
                refreshDrawerHeader();
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening does the same refresh so the header is current as soon as the drawer
                // shows.
                setTitle(_title);
                refreshDrawerHeader();
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            // Unlike the listener in onCreate, this posts HideVideoControlsEvent on every drawer
            // state change, not only on dragging.
            @Override
            public void onDrawerStateChanged(int newState) {
                if (_busProvider != null) {
                    _busProvider.post(new HideVideoControlsEvent());
                }
            }
        };

        // The navigation icon is tinted with the theme's opposite-of-primary color; when the
        // reflective lookup fails it stays untinted.
        ImageButton navButtonView = getNavButtonView(toolbar);
        if (navButtonView != null) {
            navButtonView.setColorFilter(getKioskTheme().getPrimaryOppositeColor(), PorterDuff.Mode.SRC_ATOP);
        }
        // Makes the toggle the drawer listener so its open, close and state callbacks fire.
        _drawerLayout.setDrawerListener(_drawerToggle);


        toggleToolBarMenuVisiblity(toolbar);
    }

    private void toggleToolBarMenuVisiblity(Toolbar toolbar) {
        // With the menu disabled, the toolbar is gone and the drawer is locked closed, so sections
        // change only through code such as deep links or the back key.
        if (KioskParams.isMenuEnable(this)) {
            toolbar.setVisibility(View.VISIBLE);
            _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            toolbar.setVisibility(View.GONE);
            _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private ImageButton getNavButtonView(Toolbar toolbar) {
        try {
            // Reads the Toolbar's private navigation button field by name; any exception, such as
            // an absent field or a different type, is printed and null is returned.
            Field f = Toolbar.class.getDeclaredField("mNavButtonView");
            f.setAccessible(true);
            return (ImageButton) f.get(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Starts the account flow and closes the drawer that hosted the header.
        if (view.getId() == R.id.drawer_connection_header) {
            showAccountPopup();
            _drawerLayout.closeDrawer(_drawerMenu);
        }
    }

    @Override
    public void onAccountLinked(String s, ConnectionError error) {
        // Received through this activity's own registration, active between onResume and onPause.
        refreshDrawerHeader();
    }

    @Override
    public void onAccountUnlinked(ConnectionError error) {
        refreshDrawerHeader();
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void addAccountActionListener(AccountActionListener accountActionListener) {

    }

    protected void selectItem(int position) {
        // Update the main content by replacing fragments
        DrawerItemFragmentType itemType =  _defaultDrawerItemExecutor.getItemTypeFromPosition(position);

        // An existing fragment with the same tag, for example one restored after recreation, is
        // reused; otherwise getFragment creates one or runs an action and returns null.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(itemType.getTypeName());
        if (fragment == null) {
            fragment = getFragment(position);
        }

        // The position is stored even when the type then yields no fragment.
        if (itemType.saveDrawerPosition()) {
            _currentPosition = position;
        }

        // Selecting the entry already shown only closes the drawer. A null result re-checks the
        // row of the last shown section, e.g. tapping Settings at position 2 opens
        // SettingsActivity and the check moves back to the section whose fragment is still
        // visible.
        if (_currentFragment != fragment) {
            if (_broadcastReceiver != null) {
                // Network snackbars belonging to the previous content are dismissed before
                // switching.
                _broadcastReceiver.dismissSnackBars();
            }

            if (fragment != null) {
                _currentFragment = fragment;
                _selectedSection = _defaultDrawerItemExecutor.getAvailableDrawerTitleList().get(position);

                // The type name is used as the tag, so later findFragmentByTag calls for this
                // entry find this instance.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.storekit_activity_content_view, _currentFragment, itemType.getTypeName())
                        .commit();

                // Highlight the selected item, update the title, and close the drawer
                if (position >= 0) {
                    setTitle(_defaultDrawerItemExecutor.getAvailableDrawerTitleList().get(position));
                }
                _drawerList.setItemChecked(position, true);
            } else {
                _drawerList.setItemChecked(_defaultDrawerItemExecutor.getAvailableDrawerTitleList().indexOf(_selectedSection), true);
            }
        }

        // The drawer is closed in every case, including when nothing changed.
        _drawerLayout.closeDrawer(_drawerMenu);
    }

    protected Fragment getFragment(int position) {
        // Hook for subclasses; the default delegates to the executor, which may run an action and
        // return null.
        return _defaultDrawerItemExecutor.createFragmentOrExecuteActionFromPosition(position);
    }

    @Override
    public void onFragmentAttached() {
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only when the first entry is showing; from any other section it
        // returns to position 0 first.
        if (_defaultDrawerItemExecutor.getAvailableDrawerTitleList().get(0).equals(_selectedSection)) {
            super.onBackPressed();
        } else {
            selectItem(0);
        }
    }
    public void launchSettingsActivity(String title) {
        // The drawer title is passed so the settings screen can show it.
        Intent myIntent = new Intent(this, SettingsActivity.class);
        myIntent.putExtra( "EXTRA_ACTIVITY_TITLE", title);
        startActivity(myIntent);
    }

    public void showAccountPopup() {
        // With no connection URL, the native AccountActivity opens for a result with selected
        // index 1 when SAML login is enabled, else 0. With a URL, it opens in WebViewActivity with
        // no result expected.
        String connectionUrl = KioskParams.getConnectionUrl(this);
        if (TextUtils.isEmpty(connectionUrl)) {
            Intent intent = new Intent(this, AccountActivity.class);
            intent.putExtra("ARG_SELECTED_INDEX", _homeKioskController.isSamlLoginEnable() ? 1 : 0);
            startActivityForResult(intent, ACCOUNT_REQUEST_CODE);
        } else {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("ARG_URL", connectionUrl);
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful account results are handled; a non-empty account_message is shown in a
        // snackbar over the content view.
        if (requestCode == ACCOUNT_REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The empty default means a missing message shows nothing.
                String accountMessage = extras.getString("account_message", "");
                if (!TextUtils.isEmpty(accountMessage)) {
                    SKSnackbar.make(findViewById(android.R.id.content), accountMessage, 0, StoreKit.getInstance().getKioskTheme().getPrimaryColor()).show();
                }
            }
        }
    }

    public void showAccountCreationPopup() {
        Intent intent = new Intent(this, AccountActivity.class);
        // Always opens selected index 1, whatever the SAML setting.
        intent.putExtra("ARG_SELECTED_INDEX", 1);
        startActivityForResult(intent, ACCOUNT_REQUEST_CODE);
    }

    public void showDeviceIdView() {

        // The bottom sheet is created from its layout with the view setup deferred to the updater
        // below.
        GenericBottomSheet bottomSheet = BottomSheetUtils.createBottomSheet(R.layout.uuid_layout, null);
        bottomSheet.setBottomSheetUpdater(new GenericBottomSheet.BottomSheetUpdater() {
            @Override
            public void initView(View bottomSheetView) {
                TextView deviceIdValue = (TextView) bottomSheetView.findViewById(R.id.device_id_value);
                Button shareView = (Button) bottomSheetView.findViewById(R.id.share_button);

                shareView.setBackgroundColor(StoreKit.getInstance().getKioskTheme().getPrimaryDarkColor());

                // Both views are needed before the id is shown and sharing is wired.
                if (deviceIdValue != null && shareView != null) {
                    // The same device id is written into the email body when shared.
                    deviceIdValue.setText(DeviceUtils.getOpenUDID(HomeKioskActivity.this));

                    shareView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);

                            emailIntent.setData(Uri.parse("mailto:"));
                            emailIntent.setType("text/plain");

                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, HomeKioskActivity.this.getResources().getString(R.string.device_id_share_mail_subject));
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, HomeKioskActivity.this.getResources().getString(R.string.device_id_share_mail_extra_text) + "\n\n" + DeviceUtils.getOpenUDID(HomeKioskActivity.this));

                            // The chooser lets the user pick any app that handles a plain-text
                            // send.
                            HomeKioskActivity.this.startActivity(Intent.createChooser(emailIntent, HomeKioskActivity.this.getResources().getString(R.string.device_id_share_mail_chooser_title)));
                        }
                    });
                }
            }
        });

        // Shown under the "UUID_bottomSheet" tag.
        BottomSheetUtils.displayBottomSheet(HomeKioskActivity.this, "UUID_bottomSheet", bottomSheet);
    }

    private void showProductsView(String titleExternalId) {
        // The deeplink view type records where the subscription view was opened from, for
        // tracking.
        SubscriptionViewUtil.getInstance().displaySubscription(this, titleExternalId, SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.deeplink.name());
    }

    private void showSubscribeView(String productId) {
        // Starts the subscription with deeplink tracking; the listener only reacts to failures.
        _homeKioskController.subscribe(productId, SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.deeplink.name(), new HomeKioskControllerInterface.SubscriptionListener() {

            RestoreDialog _restoreDialog;
            {
                // The instance initializer builds the restore dialog when the listener is
                // constructed, before subscribe is called.
                _restoreDialog = new RestoreDialog(HomeKioskActivity.this);
            }


            @Override
            public void subscriptionFailed(@NonNull PurchaseCallbackType type) {
                // _drawerLayout anchors the snackbars, so nothing is shown when it is null.
                if (_drawerLayout != null) {
                    String message = "";

                    // ALREADY_BOUGHT opens the restore dialog, CONNECTIVITY_ERROR shows the
                    // no-internet snackbar and USER_CANCEL stays silent; any other type sets
                    // message, which the check below turns into a snackbar.
                    switch (type) {
                        case ALREADY_BOUGHT:
                            _restoreDialog.displayGenericMessageAlreadyPurchase();
                            _restoreDialog.show();
                            break;
                        case CONNECTIVITY_ERROR:
                            SKSnackbar.makeNoInternetSnackBar(_drawerLayout, null, StoreKit.getInstance().getKioskTheme().getPrimaryColor()).show();
                            break;
                        case USER_CANCEL:
                            //Nothing to do.
                            break;
                        default:
                            message = HomeKioskActivity.this.getResources().getString(R.string.no_subscription_available);
                            break;
                    }

                    if (!TextUtils.isEmpty(message)) {
                        SKSnackbar.make(_drawerLayout, message, 0, StoreKit.getInstance().getKioskTheme().getPrimaryColor()).show();
                    }
                }
            }

            @Override
            public void subscriptionSucceeded() {
            }
        });
    }

    protected void showNotificationPushDialog() {
        // Yes subscribes to all titles; No or a cancel turns textual push off. In every path the
        // analytics dialog follows when it is enabled, checking only the enabled flag and not
        // whether the analytics option was already initialized.
        DialogUtils.showSimpleQuestionDial(this, R.style.ThemeLightAlertDialog, 0, getResources().getString(R.string.push_dialog_title), getResources().getString(R.string.push_dialog_question), getResources().getString(R.string.yes), getResources().getString(R.string.no), new DialogUtils.SimpleQuestionListener() {

            @Override
            public void dialogCancelled(Object result) {
                _homeKioskController.activateTextualPush(false);
                if (KioskParams.isAnalyticsPopupViewEnable(HomeKioskActivity.this)) {
                    showAnalyticsDialog();
                }
            }

            @Override
            public void dialogResponse(boolean validation, Object datas) {
                //send subscribe to all titles for notifications
                if (validation) {
                    // On success, background downloads are allowed and the subscribed titles are
                    // stored as a set, so duplicates collapse; on error textual push is turned
                    // off.
                    _homeKioskController.subscribeToAllTitlesNotification(new PushController.PushControllerTitleListener() {
                        @Override
                        public void onPushSubscribedToTitle(List<String> titles) {
                            PushReceiver.allowDownloadInBackground(getApplicationContext(), true);
                            ModuleKiosk.getInstance().getKioskControllerFactory().getSharePreferenceController().setSubscribedTitlesToNotifications(new HashSet<>(titles));
                        }

                        @Override
                        public void onPushTitleError(@Nullable List<String> titles, ConnectionError error) {
                            _homeKioskController.activateTextualPush(false);
                        }
                    });
                } else {
                    _homeKioskController.activateTextualPush(false);
                }

                // Shown right away, without waiting for the push subscription to finish.
                if (KioskParams.isAnalyticsPopupViewEnable(HomeKioskActivity.this)) {
                    showAnalyticsDialog();
                }
            }
        }, null);
    }

    protected void showAnalyticsDialog() {

        // The analytics settings view supplies the content; the OK button has no listener, so it
        // only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(new AnalyticsSettingsView(this));
        builder.setPositiveButton("OK", null);

        final AlertDialog dialog = builder.create();
        // The button color is set in onShow because AlertDialog creates its buttons only when
        // shown.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                int primaryDarkColor = StoreKit.getInstance().getKioskTheme().getPrimaryDarkColor();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(primaryDarkColor);
            }
        });

        dialog.show();
        // Applied after show so the window is sized to its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    protected void startLauncherActivity() {
        // Only when the splash flow needs a logged-in user and login cannot be skipped is this
        // activity finished and the package's launch intent started with a fade.
        if (SplashScreenModuleController.needUserConnection(this) && !StoreKitParams.canSkipLogin(this)) {
            finish();
            startActivity(getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Called when creating the different views in the Drawer Navigation
     */
    public void initDrawerItemExecutor() {
        // Registers five types on the executor; it must run after createDrawerItemExecutor and
        // before the adapter reads the executor's lists, and subclasses can override it to change
        // the set.
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultClippingFragmentType("Clipping"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultRedeemFragmentType("Redeem"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultSettingsFragmentType("Settings"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultWebViewFragmentType("Website"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultNoneFragmentType("None"));
    }

    /**
     * Caches one ClippingFragment per type instance, so reselecting returns the same object and
     * selectItem's identity check skips the replace. It is the only type here that saves its
     * drawer position.
     */
    public class DefaultClippingFragmentType extends DrawerItemFragmentType {
        Fragment _clippingFragment;
        public DefaultClippingFragmentType(String typeName) {
            super(typeName);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String title) {
            if (_clippingFragment == null) {
                _clippingFragment = new ClippingFragment();
            }
            return _clippingFragment;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }

        @Override
        public boolean saveDrawerPosition() {
            return true;
        }
    }

    /**
     * Shows the redeem popup and returns null, so the content stays put and selectItem re-checks
     * the previous section's row.
     */
    public class DefaultRedeemFragmentType extends DrawerItemFragmentType {
        public DefaultRedeemFragmentType(String typeName) {
            super(typeName);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String title) {
            ModuleKiosk.getInstance().getKioskControllerFactory().getRedeemController().showRedeemPopup(getSupportFragmentManager());
            return null;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }

        @Override
        public boolean saveDrawerPosition() {
            return false;
        }
    }

    /**
     * Opens SettingsActivity with the entry's title and returns null, leaving the content and
     * saved position unchanged.
     */
    public class DefaultSettingsFragmentType extends DrawerItemFragmentType {
        public DefaultSettingsFragmentType(String typeName) {
            super(typeName);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String title) {
            launchSettingsActivity(title);
            return null;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }

        @Override
        public boolean saveDrawerPosition() {
            return false;
        }
    }

    /**
     * Opens the app_webview_url string resource in WebViewActivity and returns null, so the
     * current content stays.
     */
    public class DefaultWebViewFragmentType extends DrawerItemFragmentType {
        Fragment webViewFragment;

        public DefaultWebViewFragmentType(String typeName) {
            super(typeName);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String title) {
            String webViewUrl = getResources().getString(R.string.app_webview_url);
            Intent intent = new Intent(HomeKioskActivity.this, WebViewActivity.class);
            intent.putExtra("ARG_URL", webViewUrl);
            startActivity(intent);
            return null;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }

        @Override
        public boolean saveDrawerPosition() {
            return false;
        }
    }

    /**
     * Behaves the same as DefaultWebViewFragmentType, opening app_webview_url in WebViewActivity
     * and returning null.
     */
    public class DefaultExternalWebViewFragmentType extends DrawerItemFragmentType {
        public DefaultExternalWebViewFragmentType(String typeName) {
            super(typeName);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String title) {
            String webViewUrl = getResources().getString(R.string.app_webview_url);
            Intent intent = new Intent(HomeKioskActivity.this, WebViewActivity.class);
            intent.putExtra("ARG_URL", webViewUrl);
            startActivity(intent);
            return null;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }

        @Override
        public boolean saveDrawerPosition() {
            return false;
        }
    }

    /**
     * Yields no fragment and saves no position; it is the only type here whose isVisibleOnDrawer
     * returns false.
     */
    public class DefaultNoneFragmentType extends DrawerItemFragmentType {

        public DefaultNoneFragmentType(String typeName) {
            super(typeName);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String title) {
            return null;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return false;
        }

        @Override
        public boolean saveDrawerPosition() {
            return false;
        }
    }
}
