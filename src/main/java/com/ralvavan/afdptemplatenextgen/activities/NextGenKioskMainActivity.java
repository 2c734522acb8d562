/*
 * Builds the kiosk's main drawer screen on top of HomeKioskActivity. onCreate reads the social
 * sharing settings, locks smartphones to portrait, then themes the toolbar and sets up the exit
 * transition. initDrawerItemExecutor registers the drawer entries. The store and library entries
 * each create their fragment once and keep it in a field, so selecting the entry again reuses that
 * instance, while the settings entry starts a separate activity. The share menu item uses id 10 in
 * both onCreateOptionsMenu and onOptionsItemSelected, so the two must stay in step.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatemodule.drawer.DrawerItemFragmentType;
import com.ralvavan.afdptemplatemodule.settings.SettingsActivity;
import com.ralvavan.afdptemplatemodule.settings.SettingsFragment;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryFragment;
import com.ralvavan.afdptemplatenextgen.settings.NextGenSettingsFragment;
import com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragment;
import com.ralvavan.afdptemplatenextgen.store.StitchFragment;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition.OverlaySharedElementCallback;
import com.ralvavan.framework.utils.graphics.drawable.DrawableUtils;
import com.ralvavan.stitch.domain.utils.view.StitchUtils;
import com.ralvavan.storekit.util.StoreKitParams;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.utils.graphics.AQColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NextGenKioskMainActivity extends HomeKioskActivity {
    /**
     * Bundle key used by both onSaveInstanceState and onRestoreInstanceState to carry the
     * inherited title across recreation.
     */
    private static final String TITLE_KEY = "titleKey";
    /**
     * Kept so selectItem can re-expand the app bar; stays null if the layout has no
     * storekit_detail_appBarLayout, and every use checks for that.
     */
    private AppBarLayout _appBarLayout;

    /**
     * Cached by NextGenLibraryFragmentType; null until the Library entry is first selected.
     */
    private Fragment _libraryFragment;

    /**
     * Cached by NextGenStitchFragmentType; null until the Store entry is first selected.
     */
    private Fragment _storeFragment;

    /**
     * Read once in onCreate; onCreateOptionsMenu and onOptionsItemSelected dereference it without
     * a null check.
     */
    private SocialSharingData _socialSharingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _socialSharingData = ConnectionHelper.getInstance(this).getSocialSharingData();

        // Only smartphones are forced to portrait; other devices are left unchanged here.
        if (StitchUtils.isSmartphone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Runs before initToolbar installs the detail toolbar, so it applies to whichever action
        // bar is in place at this point.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        initToolbar();
        setupTransitions();
    }

    /**
     * Installs storekit_detail_toolbar as the support action bar with an up arrow, and tints its
     * title, navigation icon and overflow icon with the theme's primary opposite colour.
     */
    public void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (toolbar != null) {
            toolbar.setTitleTextColor(getKioskTheme().getPrimaryOppositeColor());
            // The subtitle uses the same colour with its luminosity scaled by 0.6F, so it differs
            // from the title colour.
            toolbar.setSubtitleTextColor(AQColorUtils.scaleLuminosity(getKioskTheme().getPrimaryOppositeColor(), 0.6F));
            toolbar.setNavigationIcon(DrawableUtils.changeTint(toolbar.getNavigationIcon(),
                    getKioskTheme().getPrimaryOppositeColor()));
            toolbar.setOverflowIcon(DrawableUtils.changeTint(toolbar.getOverflowIcon(),
                    getKioskTheme().getPrimaryOppositeColor()));
        }

        // Opens the app bar fully, with animation, whenever the toolbar is initialised.
        _appBarLayout = (AppBarLayout) findViewById(R.id.storekit_detail_appBarLayout);
        if (_appBarLayout != null) {
            _appBarLayout.setExpanded(true, true);
        }
    }

    protected void setupTransitions() {
        // Activity shared-element callbacks exist only from API 21, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setExitSharedElementCallback(new OverlaySharedElementCallback());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // _title is inherited; it is cast because Bundle.putString takes a String.
        outState.putString(TITLE_KEY, (String) _title);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Without this guard, a bundle lacking the key would overwrite the title restored by the
        // base class with null.
        if (savedInstanceState.containsKey(TITLE_KEY)) {
            setTitle(savedInstanceState.getString(TITLE_KEY));
        }
    }

    @Override
    public void initDrawerItemExecutor() {
        // Entries are registered in this order; when the library filter is "deactivated" the
        // Library entry is skipped and the list has one entry fewer.
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultNoneFragmentType("None"));
        _defaultDrawerItemExecutor.addDrawerItemType(new NextGenStitchFragmentType("Store"));
        if (!KioskParams.getLibraryFilter(this).equals("deactivated")) {
            _defaultDrawerItemExecutor.addDrawerItemType(new NextGenLibraryFragmentType("Library"));
        }

        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultSettingsFragmentType("Settings"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultExternalWebViewFragmentType("Website"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultRedeemFragmentType("Redeem"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (_socialSharingData.isApplicationSharingEnabled()){
            // Order becomes 1 when search is enabled and the search menu is shown, so the share
            // item sorts after items with order 0.
            int orderInCategory = 0;
            if (StoreKitParams.isSearchEnable(this) && hasSearchMenu()){
                orderInCategory = 1;
            }

            Drawable drawable = null;
            // The theme-aware getDrawable overload exists from API 21; older versions fall back to
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = getResources().getDrawable(R.drawable.ic_share_white_24dp, getTheme());
            } else {
                drawable = getResources().getDrawable(R.drawable.ic_share_white_24dp);
            }
            menu.add(0, 10, orderInCategory, getResources().getString(R.string.action_share))
                    .setIcon(DrawableUtils.changeTint(drawable,
                            getKioskTheme().getPrimaryOppositeColor()))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        // Super still adds its own items after the share item, so both appear in the same menu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back while the library is showing, and the library is not the first drawer fragment,
        // returns to position 0 instead of leaving; every other case uses the default behaviour.
        Fragment firstFragment = getFragment(0);
        if (_currentFragment != firstFragment && _currentFragment instanceof LibraryFragment){
            selectItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean hasSearchMenu() {
        // Search is hidden while the library is showing, and also whenever StoreKitParams disables
        // it.
        return !(_currentFragment instanceof LibraryFragment) && StoreKitParams.isSearchEnable(this);
    }

    @Override
    protected void selectItem(int position) {
        // Expanded after super switches screens, so the newly selected screen starts with the full
        // app bar.
        super.selectItem(position);
        if (_appBarLayout != null) {
            _appBarLayout.setExpanded(true, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 10) {
            // Shares the application URL for the GOOGLE type; super is still called afterwards for
            // every item, including id 10.
            StoreKitViewUtil.shareByViewType(this, null, 0, _socialSharingData.getApplicationUrl(SocialSharingData.ApplicationType.GOOGLE));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Library drawer entry: visible on the drawer, keeps its drawer position, and returns the same
     * LibraryFragment after creating it once.
     */
    public class NextGenLibraryFragmentType extends DrawerItemFragmentType {

        public NextGenLibraryFragmentType(String title) {
            super(title);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String title) {
            if (_libraryFragment == null) {
                _libraryFragment = LibraryFragment.newInstance();
            }
            return _libraryFragment;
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

    public class NextGenStitchFragmentType extends DrawerItemFragmentType {

        public NextGenStitchFragmentType(String title) {
            super(title);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String title) {
            // On the first call, StitchFragment is chosen when category view is enabled. Otherwise
            // NextGenStitchKioskFragment is built for the first id in afsmt_store_model_id_array,
            // or for "" when that array is empty. The result is cached, so later calls skip this
            // choice even if the category setting changes.
            if (_storeFragment == null && StitchFragment.isCategoryViewEnable(NextGenKioskMainActivity.this)){
                _storeFragment = new StitchFragment();
            } else if(_storeFragment == null){
                List<String> listOfExtraModels = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.afsmt_store_model_id_array)));

                _storeFragment = NextGenStitchKioskFragment.newInstance(listOfExtraModels.isEmpty() ? "" : listOfExtraModels.get(0), false);
            }
            return _storeFragment;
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

    public class DefaultSettingsFragmentType extends DrawerItemFragmentType {

        public DefaultSettingsFragmentType(String title) {
            super(title);
        }

        /**
         * Starts NextGenSettingsActivity with the drawer title as EXTRA_ACTIVITY_TITLE and returns
         * no fragment; saveDrawerPosition is false for this entry.
         */
        @Override
        public Fragment createFragmentOrExecuteAction(String title) {
            Intent intentSettings = new Intent(NextGenKioskMainActivity.this, NextGenSettingsActivity.class);
            intentSettings.putExtra("EXTRA_ACTIVITY_TITLE", title);
            startActivity(intentSettings);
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
     * Settings screen whose fragment is a NextGenSettingsFragment built from the base class's
     * ordered view list; onCreate and getOrderedViewList only delegate to super.
     */
    public static final class NextGenSettingsActivity extends SettingsActivity{

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        protected SettingsFragment createSettingFragment() {
            return NextGenSettingsFragment.newInstance(getOrderedViewList());
        }

        @Override
        public ArrayList<String> getOrderedViewList() {
            return super.getOrderedViewList();
        }
    }
}
