/*
 * Renders a tab bar from a PagerDTO and passes tab events on to the listener the DTO carries. The
 * last selected position of each pager is stored under the DTO id in a static map shared by all
 * instances, so a view rebuilt for the same id reselects that tab. Tab text and indicator colors
 * come from the hosting context's palette when the DTO enables it, otherwise from the kiosk
 * theme's primary dark color. While attached to a window the view listens for palette generation
 * and recolors the tabs when it happens.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.PagerDTO;
import com.ralvavan.storekit.util.palette.OnPaletteGeneratedListener;
import com.ralvavan.storekit.util.palette.StoreKitPalette;

import java.util.HashMap;
import java.util.Map;

/**
 * Tab bar view that remembers the selected tab of each pager.
 */
public class StoreKitPagerView extends FrameLayout implements GenericItemObserverInterface<PagerDTO>, TabLayout.OnTabSelectedListener, OnPaletteGeneratedListener {

    /**
     * A static Handler posts to the looper of the thread that first loads this class.
     */
    private static final Handler handler = new Handler();

    private TabLayout _tabLayout;
    private PagerDTO _dto;
    private TabLayout.OnTabSelectedListener _listener;

    private int _backgroundTabColor;

    private StoreKitPalette.StoreKitPaletteInterface _storeKitPaletteInterface;

    /**
     * Static, so stored positions outlive every view instance until resetPagerPositionMap clears
     * them.
     */
    private static Map<String, Integer> SELECTED_TAB_INDEX_MAP = new HashMap<>();

    /**
     * Constructor
     *
     * @see android.widget.FrameLayout#FrameLayout(Context)
     */
    public StoreKitPagerView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @see android.widget.FrameLayout#FrameLayout(Context,
     * AttributeSet)
     */
    public StoreKitPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Constructor
     *
     * @see android.widget.FrameLayout#FrameLayout(Context,
     * AttributeSet, int)
     */
    public StoreKitPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildUI();
    }

    /**
     * Reset the map of selected tab indexes
     */
    public static void resetPagerPositionMap() {
        // Afterwards every pager starts again at tab 0.
        SELECTED_TAB_INDEX_MAP.clear();
    }

    /**
     * Build the user interface.
     */
    private void buildUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.sk_tablayout, this, true);
        _tabLayout = (TabLayout) findViewById(R.id.storekit_tablayout_view);
    }

    /**
     * Update the model
     */
    @Override
    public void updateModel(PagerDTO model) {
        _dto = model;
        _listener = model.getListener();
        // This view always stays the TabLayout's listener and forwards events, so it can record
        // selections before the external listener sees them.
        _tabLayout.setOnTabSelectedListener(this);

        // A null or empty tab array leaves the existing tabs, colors and selection unchanged.
        if (_dto.getTabs() != null && _dto.getTabs().length > 0) {
            _tabLayout.removeAllTabs();
            for (String tabName : model.getTabs()) {
                // Tabs are added unselected so building them fires no selection events; the stored
                // tab is selected afterwards.
                _tabLayout.addTab(_tabLayout.newTab().setText(tabName), false);
            }

            if (model.isPaletteEnabled()) {
                // With the palette enabled, the context must implement the palette interface, or
                // this cast throws.
                _storeKitPaletteInterface = (StoreKitPalette.StoreKitPaletteInterface) getContext();
            }

            getBackgroundColor();
            setTabColors();

            // Select the stored tab later on the main thread
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Runs after the posted frame so the tabs exist; for a stored index of 2 the
                    // third tab is selected, which calls onTabSelected and stores 2 again, and an
                    // index beyond the tab count yields null and selects nothing.
                    TabLayout.Tab tab = _tabLayout.getTabAt(getSelectedTabIndex());
                    if (tab != null) {
                        tab.select();
                    }
                }
            };
            handler.post(runnable);
        }
    }

    private void getBackgroundColor() {
        if (_storeKitPaletteInterface != null) {
            getPaletteColors();
        } else {
            // Without a palette the theme's primary dark color is used.
            _backgroundTabColor = StoreKit.getInstance().getKioskTheme().getPrimaryDarkColor();
        }
    }

    private void getPaletteColors() {
        // If the palette is not available yet the previous color is kept until onPaletteGenerated
        // runs.
        if (!isPaletteInterfaceEmpty()) {
            if (Build.VERSION.SDK_INT >= 23) {
                // The palette's dark color is requested with the app primary color as default; API
                // 23 and above read it through the context, older versions through resources.
                _backgroundTabColor = _storeKitPaletteInterface.getStoreKitPalette().getDarkColor(getContext().getColor(R.color.app_solid_primary_color));
            } else {
                _backgroundTabColor = _storeKitPaletteInterface.getStoreKitPalette().getDarkColor(getContext().getResources().getColor(R.color.app_solid_primary_color));
            }
        }

    }

    @Override
    public void onPaletteGenerated(@Nullable Palette palette) {
        // The passed palette is not read; colors are fetched again from the hosting palette
        // interface.
        getPaletteColors();
        setTabColors();
    }

    private void setTabColors() {
        if (Build.VERSION.SDK_INT > 23) {
            _tabLayout.setTabTextColors(
                    getResources().getColor(R.color.app_solid_primary_text_color, getContext().getTheme()),
                    _backgroundTabColor
            );
        } else {
            _tabLayout.setTabTextColors(
                    getResources().getColor(R.color.app_solid_primary_text_color),
                    _backgroundTabColor
            );
        }
        // The selected tab's text and the indicator share the background color; unselected text
        // uses the primary text color.
        _tabLayout.setSelectedTabIndicatorColor(_backgroundTabColor);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The position is stored before the external listener runs.
        setSelectedTabIndex(tab);
        if (_listener != null) {
            _listener.onTabSelected(tab);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (_listener != null) {
            _listener.onTabUnselected(tab);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (_listener != null) {
            _listener.onTabReselected(tab);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment so a detached view no longer receives palette
        // callbacks.
        if (!isPaletteInterfaceEmpty()) {
            _storeKitPaletteInterface.getStoreKitPalette().addPaletteListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isPaletteInterfaceEmpty()) {
            _storeKitPaletteInterface.getStoreKitPalette().removePaletteListener(this);
        }
    }

    public boolean isPaletteInterfaceEmpty() {
        // Empty means either no palette interface or an interface that has no palette yet.
        return _storeKitPaletteInterface == null || _storeKitPaletteInterface.getStoreKitPalette() == null;
    }

    @Override
    public void removeAllViews() {
        // Drop the external tab listener before removing the views
        _listener = null;
        super.removeAllViews();
    }

    protected void setSelectedTabIndex(@NonNull TabLayout.Tab tab) {
        // Needs a DTO from updateModel; a second pager with the same id overwrites the stored
        // position.
        SELECTED_TAB_INDEX_MAP.put(_dto.getId(), tab.getPosition());
    }

    protected int getSelectedTabIndex() {
        if (_dto != null && SELECTED_TAB_INDEX_MAP.containsKey(_dto.getId())) {
            return SELECTED_TAB_INDEX_MAP.get(_dto.getId());
        }
        // A pager with no stored selection starts at the first tab.
        return 0;
    }

}
