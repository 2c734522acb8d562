package com.ralvavan.storekit.activity.detailview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.MenuItem;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition.OverlaySharedElementCallback;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.fragment.UpdateCallback;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.storekit.util.StoreKitParams;
import com.ralvavan.storekit.util.palette.OnPaletteGeneratedListener;
import com.ralvavan.storekit.util.palette.StoreKitPalette;

public class StoreKitDetailActivity  extends StoreKitCollapsableActivity
        implements StoreKitPalette.StoreKitPaletteInterface,
        OnPaletteGeneratedListener
{
    public static final String EXTRA_ITEM = "EXTRA_ITEM";
    public static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";
    public static final String EXTRA_ITEM_CLASS = "EXTRA_ITEM_CLASS";
    public static final String EXTRA_ITEM_LOCALE = "EXTRA_ITEM_LOCALE";
    public static final String EXTRA_STOREKIT_PALETTE = "EXTRA_STOREKIT_PALETTE";

    protected static final String BACKSTACK_ANCHOR = "BACKSTACK_ANCHOR";

    private StoreKitPalette _storeKitPalette;

    protected Transition _transition;
    protected Fragment _fragment;

    private boolean _isPaletteEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragments and back stack, so only the
        // current fragment reference and the palette are restored here.
        if(savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                ExtraItem extraItem = new ExtraItem(extras);
                buildFragment(extraItem);
                buildPalette();
                setupTransitions(extraItem);
            }
        }
        else
        {
            _fragment = getSupportFragmentManager().findFragmentById(R.id.storekit_activity_content_view);
            buildPalette();
        }
    }

    /**
     * If find a fragment already in the BackStack: display it. Else create a new one.
     */
    protected void buildFragment(ExtraItem extraItem)
    {
        // Needs both a non-empty id and a class; otherwise the current content is left unchanged.
        if(extraItem.isEmpty())
        {
            return;
        }

        String stackId = getBackStackId(extraItem.getId(), extraItem.getExtraClass());
        _fragment = findOrCreateFragment(stackId, extraItem);
        replaceFragment(_fragment, stackId);
    }

    private Fragment findOrCreateFragment(String stackId, ExtraItem extraItem) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = null;
        // A tagged fragment is only reused when its id is the top back-stack entry; an older entry
        // with the same id is not reused and a new fragment is built.
        if (isLastFragmentInBackStack(stackId)) {
            fragment = fm.findFragmentByTag(stackId);
        }
        if (fragment == null) {
            fragment = createFragment(extraItem);
        }
        return fragment;
    }

    private void replaceFragment(Fragment fragment, String stackId) {
        if(fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.af_fade_in, R.anim.af_fade_out);
            // The same id already on top is not pushed again, so re-opening the current item does
            // not grow the back stack.
            if (!isLastFragmentInBackStack(stackId)) {
                transaction.addToBackStack(stackId);
            }
            transaction.replace(R.id.storekit_activity_content_view, fragment, stackId).commit();
        }
    }

    /**
     * Search if the last Fragment in the BackStack
     * has the name "backStackId".
     *
     * @param backStackId Name to search for
     * @return True if finds the name at the top of the BackStack
     */
    private boolean isLastFragmentInBackStack(String backStackId) {
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        // Assumes the top entry has a name; every entry added in this class is named with its
        // stack id.
        return backStackCount > 0 && fm.getBackStackEntryAt(backStackCount - 1).getName().equals(backStackId);
    }

    /**
     * Build the palette and read the parameter "is palette enable" to know if the app use the palette.
     * If the palette is enabled: build a new instance of StoreKitPalette.
     */
    private void buildPalette()
    {
        // Has to set "palette enable" to true to enable the palette
        _isPaletteEnabled = getResources().getBoolean(R.bool.app_is_palette_enable);

        // Set the palette if it's enable
        if(_isPaletteEnabled && _storeKitPalette == null)
        {
            _storeKitPalette = new StoreKitPalette(getApplicationContext());
        }
        // Sets the actionBar color
        setActionBarColor();
    }

    /**
     * Prepare the transitions needed, then postpone the enter transition.
     *
     * @param extraItem contains The id, class, etc the fragment to be replaced
     */
    private void setupTransitions(ExtraItem extraItem) {
        if (Build.VERSION.SDK_INT >= 21)
        {
            _transition =
                    TransitionInflater.from(this).inflateTransition(R.transition.arc_cover_transition);
            // Category items use their own shared-element transition and an overlay callback;
            // every other item uses the arc cover transition.
            if(extraItem.isCategory())
            {
                Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.category_item_transition);
                getWindow().setSharedElementEnterTransition(transition);
                setEnterSharedElementCallback(new OverlaySharedElementCallback());
            }
            else {
                getWindow().setSharedElementEnterTransition(_transition);
            }
            // Postpones the enter transition until the shared element is ready; it is keyed by the
            // item id.
            TransitionUtils.safePostponeEnterTransition(this, extraItem.getId());
            TransitionUtils.setDecorTransitionNames(this);
        }
    }

    /**
     * Create the fragment using the factory
     *
     * @param extraItem contains The id and class of the item to be created
     */
    protected Fragment createFragment(ExtraItem extraItem)
    {
        Fragment result = StoreKit.getInstance().getFragmentFactory()
                .create()
                .setId(extraItem.getId())
                .setClass(extraItem.getExtraClass())
                .setLocale(extraItem.getLocale())
                .build();
        if(result == null){
            // The factory returns null when it cannot build a fragment from the given id, class
            // and locale, and the activity cannot show anything without one.
            throw new RuntimeException("Cannot start a new StoreKitDetailActivity: item is null and (itemId + itemClass) are null. ");
        }
        return result;
    }

    /**
     * Check if this class is an anchor (Stitch, Category or Title)
     *
     * @param extraClass The class of the item
     * @return True if the class is an anchor. False else
     */
    public boolean isItemAnAnchor(Class extraClass)
    {
        if(extraClass == null)
        {
            return false;
        }

        // Only exact classes match here; subclasses of Stitch, Category or Title are not anchors.
        return  extraClass.equals(Stitch.class)
                || extraClass.equals(Category.class)
                || extraClass.equals(Title.class);
    }

    /**
     * If receive a new SKDetail: if it has a new itemId, create a new fragment.
     * Else display the old fragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            ExtraItem extraItem = new ExtraItem(extras);
            buildFragment(extraItem);
            // Rebuilding the palette re-reads the flag and reapplies the bar color; an existing
            // palette instance is kept.
            buildPalette();
            expandToolbar();
        }
    }

    /**
     * Give the fragment the enter transition and add the shared element to the transaction
     *
     * @param fragment The fragment to which are added the enter transition
     * @param transaction The transaction to which the shared element is added
     * @param fragmentTag The transition name. If null no shared element will be added
     */
    private void setFragmentTransition(Fragment fragment, FragmentTransaction transaction, String fragmentTag) {
        if (Build.VERSION.SDK_INT >= 21) {
            fragment.setSharedElementEnterTransition(_transition);

            View view = findViewById(R.id.storekit_activity_content_view);
            if (view != null && fragmentTag != null) {
                View v = view.findViewWithTag(fragmentTag);
                if (v != null) {
                    // The tag is cleared before the view is added as a shared element so a later
                    // lookup by the same tag does not match this view again.
                    v.setTag(null);
                    transaction.addSharedElement(v, fragmentTag);
                }
            }
        }
    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver()
    {
        return new SKNetworkBroadcastReceiver(this)
        {
            @Override
            public void onUpdate(Context context, Intent intent)
            {
                // Only fragments that implement UpdateCallback are refreshed on a network update.
                if(_fragment instanceof UpdateCallback)
                {
                    ((UpdateCallback)_fragment).update();
                }
            }

            @Override
            public View getContainer()
            {
                return _coordinatorLayout;
            }
        };
    }

    public void setActionBarColor()
    {
        if(_isPaletteEnabled)
        {
            // Set the right color
            int defaultColor = getResources().getColor(R.color.app_solid_primary_color);
            // Only reached when the palette is enabled, and buildPalette has then created
            // _storeKitPalette. Example: the dark palette color falls back to the primary color.
            int gradiantColor = _storeKitPalette.getDarkColor(defaultColor);
            setActionAndStatusBarColors(gradiantColor);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(_storeKitPalette != null)
        {
            // The listener is added in onResume and removed in onPause, so palette updates only
            // reach a resumed activity.
            _storeKitPalette.addPaletteListener(this);
        }
    }

    @Override protected void onPause()
    {
        if(_storeKitPalette != null)
        {
            _storeKitPalette.removePaletteListener(this);
        }
        super.onPause();
    }

    @Override
    public StoreKitPalette getStoreKitPalette()
    {
        return _storeKitPalette;
    }

    @Override
    public void onPaletteGenerated(Palette palette) {
        // Set the right color
        int defaultColor = getResources().getColor(R.color.app_solid_primary_color);
        // Listeners are registered only while _storeKitPalette exists, so it is non-null here.
        int gradiantColor = _storeKitPalette.getDarkColor(defaultColor);
        setActionAndStatusBarColors(gradiantColor);
    }

    public void setActionAndStatusBarColors(int color)
    {
        // -1 is treated as "no color" and leaves the bars unchanged.
        if (color != -1)
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.invalidateOptionsMenu();
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
            }

            // Status bar color. -> API >= 21
            if (Build.VERSION.SDK_INT >= 21)
            {
                if(_isPaletteEnabled)
                {
                    setStatusBarFromPaletteColor(color);
                }
                else
                {
                    setStatusBarColorFromPrimaryColor(color);
                }
            }
        }
    }

    /**
     * Compute the navigation when click on the back button in the toolbar.
     *
     * @param item Contains home button
     * @return True if success. False if fail.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                if(computeUpNavigation())
                {
                    return true;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }

    /**
     * Compute the Logic of the Back button of the toolbbar
     * If we have an anchor in the backstack, go back to this anchor.
     * Else behave as a normal activity.
     */
    protected boolean computeUpNavigation()
    {
        String backStackAnchor = null;
        // Search backstack anchor in the back stack
        if(getCurrentStackEntry() != null)
        {
            // Starts one below the top entry, so the entry being shown is never picked as its own
            // anchor; the nearest anchor below it wins.
            for (int itBack = getSupportFragmentManager().getBackStackEntryCount() - 2; itBack >= 0; itBack--)
            {
                FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(itBack);
                if(backStackEntry.getName() != null
                        && backStackEntry .getName().startsWith(BACKSTACK_ANCHOR))
                {
                    backStackAnchor = backStackEntry.getName();
                    break;
                }
            }
        }
        // If we have a backstack anchor
        if(!TextUtils.isEmpty(backStackAnchor))
        {
            // Pop to the first instance of our anchor
            boolean couldPopToAnchor;
            // Flag 0 (not inclusive) pops everything above the anchor and leaves the anchor entry
            // itself on screen.
            couldPopToAnchor = getSupportFragmentManager().popBackStackImmediate(backStackAnchor, 0);
            // Else pop the top fragment
            if (!couldPopToAnchor)
            {
                getSupportFragmentManager().popBackStackImmediate();
            }
            return true;
        }
        else
        {
            Intent supportParentActivityIntent = NavUtils.getParentActivityIntent(this);
            // Returning false here lets the default up handling run when this is not the task root
            // and the parent is already in the task.
            if (!isTaskRoot() && !NavUtils.shouldUpRecreateTask(this, supportParentActivityIntent))
            {
                return false;
            }
            // Rebuilds the parent stack before navigating up, so up leads somewhere when this
            // activity started a new task.
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            taskStackBuilder.addNextIntentWithParentStack(supportParentActivityIntent);
            taskStackBuilder.startActivities();
            NavUtils.navigateUpTo(this, supportParentActivityIntent);
            return true;
        }
    }

    @Override public void onBackPressed()
    {
        // With a single entry, popping it would leave an empty container, so the activity is
        // finished instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1)
        {
            finishCompat();
        } else if (firstFragmentsAreDuplicates())
        {
            finishCompat();
        } else
        {
            super.onBackPressed();
        }
    }

    protected boolean firstFragmentsAreDuplicates()
    {
        boolean firstFragmentsAreDuplicates = false;
        FragmentManager.BackStackEntry stackEntry = getCurrentStackEntry();
        if(stackEntry != null)
        {
            // Scans from the bottom; the result is true only if every entry up to the first
            // mismatch carries the top entry's name. Example: stack [A, A, B] with top B gives
            // false at index 0, while [B, B] gives true.
            for (int itBackStack = 0; itBackStack < getSupportFragmentManager().getBackStackEntryCount(); itBackStack++)
            {
                FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(itBackStack);
                if (backStackEntry.getName() != null && backStackEntry.getName().equals(stackEntry.getName()))
                {
                    firstFragmentsAreDuplicates = true;
                } else
                {
                    firstFragmentsAreDuplicates = false;
                    break;
                }
            }
        }
        return firstFragmentsAreDuplicates;
    }

    @Nullable
    private FragmentManager.BackStackEntry getCurrentStackEntry()
    {
        return getSupportFragmentManager().getBackStackEntryCount() > 0 ?
                getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1)
                : null;
    }

    protected void finishCompat()
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
            finishAfterTransition();
        } else
        {
            finish();
        }
    }

    @Nullable
    @Override
    public Intent getSupportParentActivityIntent()
    {
        return getParentActivityIntentImpl();
    }

    @Nullable
    @Override
    public Intent getParentActivityIntent()
    {
        return getParentActivityIntentImpl();
    }

    /**
     * The parent intent brings back an existing StoreKitDetailActivity instance
     */
    protected Intent getParentActivityIntentImpl()
    {
        // CLEAR_TOP with SINGLE_TOP brings an existing instance forward and delivers the intent to
        // onNewIntent instead of creating a new one.
        Intent i = new Intent(this, StoreKitDetailActivity.class); i.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        return i;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setToolbarTheme(Toolbar toolbar)
    {
        // When the palette is on, the toolbar colors come from the palette, so the default theme
        // is skipped.
        if (!getResources().getBoolean(R.bool.app_is_palette_enable))
        {
            super.setToolbarTheme(toolbar);
        }
    }

    @Override
    protected boolean hasSearchMenu()
    {
        return StoreKitParams.isSearchEnable(this);
    }

    /**
     * Get the backstack id. Mandatory for the fragment manager
     *
     * @param itemId Id of the item that clicked
     * @return the backstack id
     */
    @Nullable
    private String getBackStackId(String itemId, Class extraClass)
    {
        if(isItemAnAnchor(extraClass))
        {
            // Anchor ids get the BACKSTACK_ANCHOR prefix so up navigation can find them with
            // startsWith. Example: a Title with id "42" gets "BACKSTACK_ANCHOR_42".
            return BACKSTACK_ANCHOR + "_" + itemId;
        }
        else
        {
            return itemId;
        }
    }

    /**
     * Allow to store and read the extras onCreate or onNewIntent easily.
     */
    private class ExtraItem
    {
        private Object _extraItem;
        private String _extraItemId;
        private Class _extraClass;
        private String _extraLocale;

        public ExtraItem(Bundle bundle)
        {
            _extraItem = bundle.get(EXTRA_ITEM);
            _extraItemId = (String) bundle.getSerializable(EXTRA_ITEM_ID);
            _extraClass = (Class) bundle.getSerializable(EXTRA_ITEM_CLASS);
            _extraLocale = (String) bundle.getSerializable(EXTRA_ITEM_LOCALE);
        }

        public Object getItem()
        {
            return _extraItem;
        }

        public String getId()
        {
            return _extraItemId;
        }

        public Class getExtraClass()
        {
            return _extraClass;
        }

        public String getLocale()
        {
            return _extraLocale;
        }

        private boolean isEmpty()
        {
            // Empty means a missing or empty id, or a missing class.
            return TextUtils.isEmpty(getId()) || getExtraClass() == null;
        }

        private boolean isCategory()
        {
            // A passed item wins over the class extra; the class is only checked when there is no
            // item, and subclasses of Category count.
            if(getItem() != null)
            {
                return getItem() instanceof Category;
            }
            else if(getExtraClass() != null)
            {
                return Category.class.isAssignableFrom(getExtraClass()); // Check if Category is assignable from our class
            }
            return false;
        }
    }
}
