package com.ralvavan.storekit.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.NavUtils;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.ralvavan.framework.utils.graphics.drawable.DrawableUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.theme.KioskThemeInterface;

/**
 * StoreKit screen with a toolbar that collapses while its content scrolls. The subclass puts its
 * content in {@link #getContainer()} and anchors its snackbars to {@link #_coordinatorLayout}.
 */
public abstract class StoreKitCollapsableActivity extends StoreKitGenericActivity {

    protected CoordinatorLayout _coordinatorLayout;
    protected AppBarLayout _appBarLayout;
    protected Toolbar _toolbar;
    protected ViewGroup _container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk_storekit_collapsable_activity);

        _coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        _appBarLayout = (AppBarLayout) findViewById(R.id.kiosk_storekit_appbar);
        _container = (ViewGroup) findViewById(R.id.storekit_activity_content_view);
        _toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);

        setSupportActionBar(_toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setToolbarTheme(_toolbar);
    }

    /**
     * The view group that holds the content of the screen.
     */
    protected ViewGroup getContainer() {
        return _container;
    }

    /**
     * Colours the toolbar with the kiosk theme: primary colour behind, opposite colour for the
     * title and the navigation icon.
     */
    protected void setToolbarTheme(Toolbar toolbar) {
        KioskThemeInterface theme = getKioskTheme();
        if (toolbar == null || theme == null) {
            return;
        }
        toolbar.setBackgroundColor(theme.getPrimaryColor());
        toolbar.setTitleTextColor(theme.getPrimaryOppositeColor());
        if (toolbar.getNavigationIcon() != null) {
            toolbar.setNavigationIcon(DrawableUtils.changeTint(toolbar.getNavigationIcon(), theme.getPrimaryOppositeColor()));
        }
        if (Build.VERSION.SDK_INT >= 21) {
            setStatusBarColorFromPrimaryColor(theme.getPrimaryColor());
        }
    }

    /**
     * Shows the collapsed toolbar again.
     */
    public void expandToolbar() {
        if (_appBarLayout != null) {
            _appBarLayout.setExpanded(true, true);
        }
    }

    /**
     * Status bar colour for a section colour, as the kiosk theme gives it.
     */
    protected void setStatusBarColorFromPrimaryColor(int color) {
        if (Build.VERSION.SDK_INT >= 21 && getKioskTheme() != null) {
            getWindow().setStatusBarColor(getKioskTheme().getStatusBarColor(color));
        }
    }

    /**
     * Status bar colour for a palette colour: the colour darkened by a fifth.
     */
    protected void setStatusBarFromPaletteColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ColorUtils.blendARGB(color, Color.BLACK, 0.2f));
        }
    }

    /**
     * Up goes to the declared parent activity, or acts like back when none is declared.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (NavUtils.getParentActivityIntent(this) == null) {
            onBackPressed();
            return true;
        }
        return super.onSupportNavigateUp();
    }
}
