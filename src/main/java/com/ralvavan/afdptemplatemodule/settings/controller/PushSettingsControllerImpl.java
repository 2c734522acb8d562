/*
 * Bridges the settings screen to push notifications. It reads and changes the notification
 * subscription and the background-download flag through the PushController obtained for the stored
 * context on each call. Turning textual push on is asynchronous: the title list must first be
 * fetched through the title manager, which the constructor takes once from StoreKit.
 */
package com.ralvavan.afdptemplatemodule.settings.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

public class PushSettingsControllerImpl implements PushSettingsControllerInterface {

    private Context _context;
    private TitleManagerInterface _titleManager;

    public PushSettingsControllerImpl(Context context) {

        _context = context;
        // The title manager is looked up once here, so every later activateTextualPush call reuses
        // the instance that was current at construction.
        _titleManager = StoreKit.getInstance().getKioskKitManagerFactory().getTitleManager();
    }

    @Override
    public boolean isPushNotificationEnabled() {
        return PushController.getInstance(_context).isSubscribedToNotifications(_context);
    }

    @Override
    public void activateTextualPush(boolean checked) {

        // Unchecked unsubscribes at once, while checked subscribes only later, once the titles
        // arrive, so the two paths do not complete at the same moment.
        if (!checked) {
            // Unsubscribe to all notifications
            PushController.getInstance(_context).unsubscribeToNotification();
        }
        else {

            // Subscribe to all notifications
            _titleManager.retrieveTitles(2, new Callback<List<Title>>() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void callback(@Nullable List<Title> titles, int i, @NonNull ConnectionError connectionError) {
                    // On a null list or a failed request nothing is subscribed and no error is
                    // reported. An empty list still calls subscribeToNotifications, with no ids.
                    if (titles != null && ConnectionError.isSuccess(connectionError)) {

                        List<String> titlesIds = new ArrayList<>();
                        // Each title contributes its id in list order, so titles with ids a and b
                        // give the list [a, b].
                        for (Title title : titles) {
                            titlesIds.add(title.getId());
                        }
                        PushController.getInstance(_context).subscribeToNotifications(titlesIds);
                    }
                }
            });
        }
    }

    @Override
    public boolean isAutomaticDownloadEnabled() {
        return PushController.getInstance(_context).isSubscribedToDownloadInBackground(_context);
    }

    @Override
    public void setAutomaticDownloadEnabled(boolean value) {

        PushController.getInstance(_context).allowDownloadInBackground(value);
    }
}
