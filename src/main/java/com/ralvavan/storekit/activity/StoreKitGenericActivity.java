package com.ralvavan.storekit.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.dp.kiosksearch.activity.SearchRecentActivity;
import com.ralvavan.framework.utils.graphics.drawable.DrawableUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.storekit.util.StoreKitParams;
import com.ralvavan.utils.theme.KioskThemeInterface;

/**
 * Base of the StoreKit screens: keeps a network broadcast receiver registered while the screen is
 * resumed (the subclass builds it), gives the kiosk theme, and offers the search menu that opens
 * {@link SearchRecentActivity}.
 */
public abstract class StoreKitGenericActivity extends AppCompatActivity {

    protected SKNetworkBroadcastReceiver _broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _broadcastReceiver = createBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_broadcastReceiver != null) {
            _broadcastReceiver.register();
        }
    }

    @Override
    protected void onPause() {
        if (_broadcastReceiver != null) {
            _broadcastReceiver.unregister();
        }
        super.onPause();
    }

    /**
     * Builds the receiver told of network changes and request errors while this screen is
     * resumed.
     */
    protected abstract SKNetworkBroadcastReceiver createBroadcastReceiver();

    public KioskThemeInterface getKioskTheme() {
        return StoreKit.getInstance().getKioskTheme();
    }

    /**
     * Tells whether the toolbar shows the search action.
     */
    protected boolean hasSearchMenu() {
        return StoreKitParams.isSearchEnable(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (hasSearchMenu()) {
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.kiosk_storekit_ic_search);
            if (icon != null && getKioskTheme() != null) {
                icon = DrawableUtils.changeTint(icon, getKioskTheme().getPrimaryOppositeColor());
            }
            menu.add(Menu.NONE, R.id.kiosk_storekit_menu_search, 0, R.string.kiosk_storekit_search)
                    .setIcon(icon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.kiosk_storekit_menu_search) {
            startActivity(new Intent(this, SearchRecentActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
