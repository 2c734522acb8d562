/*
 * Keeps in memory the set of title bundle IDs subscribed to push notifications. The set is loaded
 * from shared preferences on creation and written back after the push service accepts a change.
 * Subscribing or unsubscribing a title edits the set and then sends the whole set to
 * PushController as one list, while a null bundle ID switches the global notification subscription
 * instead. Background download is enabled through PushReceiver only while at least one title
 * remains subscribed.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushSettingsTitleItemController implements PushSettingsTitleControllerInterface {

    private Context _context;
    private ModuleSharedPrefManager _sharedPrefManager;

    /**
     * Bundle IDs of subscribed titles. The field is replaced by the set read from preferences and
     * edited by the subscribe and unsubscribe calls.
     */
    private Set<String> _subscribedTitles;


    public PushSettingsTitleItemController(Context context) {

        this._context = context;
        this._sharedPrefManager = new ModuleSharedPrefManager(this._context);
        this._subscribedTitles = new HashSet<>();
        // Loads the stored titles with no listener, so nothing is reported back and only the field
        // is updated.
        this.getSubscribedTitles(null);

    }

    @Override
    public void isSubscribeToNotif(final PushSettingsTitleItemListener listener) {
        // The subscription check runs on a background thread, and its result reaches the listener
        // in onPostExecute on the main thread. The listener is called without a null check, so one
        // must be passed.
        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return PushController.getInstance(_context).isSubscribedToNotifications(PushSettingsTitleItemController.this._context);

            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                listener.onIsSubscribedGot(success);
            }
        }.execute();
    }

    @Override
    public void subscribeToNotificationByTitle(String titleBundleId) {
        // A null bundle ID subscribes to notifications in general and leaves the title set
        // unchanged.
        if (titleBundleId == null) {
            PushController.getInstance(this._context).subscribeToNotification();
        } else {

            this._subscribedTitles.add(titleBundleId);
            this.updatePushSubscription(titleBundleId);

        }
    }

    private void updatePushSubscription(final String titleBundleId) {
        // Takes a snapshot of the full set as a list, so PushController receives every subscribed
        // title each time, not only the one that changed.
        final List<String> titles = new ArrayList<>(this._subscribedTitles);

        PushController.getInstance(this._context).subscribeToNotifications(titles, new PushController.PushControllerNotificationListener() {

            @Override
            public void onPushUnsubscribed() {
                // After either a subscribe or an unsubscribe succeeds, background download stays
                // allowed only while the set is non-empty, and the set is then persisted.
                PushReceiver.allowDownloadInBackground(PushSettingsTitleItemController.this._context, !(PushSettingsTitleItemController.this._subscribedTitles.isEmpty()));
                PushSettingsTitleItemController.this._sharedPrefManager.setSubscribedTitlesToNotifications(PushSettingsTitleItemController.this._subscribedTitles);
            }

            @Override
            public void onPushSubscribed() {
                PushReceiver.allowDownloadInBackground(PushSettingsTitleItemController.this._context, !(PushSettingsTitleItemController.this._subscribedTitles.isEmpty()));
                PushSettingsTitleItemController.this._sharedPrefManager.setSubscribedTitlesToNotifications(PushSettingsTitleItemController.this._subscribedTitles);
            }

            @Override
            public void onPushError(ConnectionError connectionError) {
                // On error the bundle ID is removed from the set, which undoes the add made by
                // subscribeToNotificationByTitle, and nothing is persisted.
                PushSettingsTitleItemController.this._subscribedTitles.remove(titleBundleId);
            }
        }

        );
    }

    @Override
    public void unsubscribeToNotificationByTitle(String titleBundleId) {
        if (titleBundleId == null) {
            // A null bundle ID clears every title, unsubscribes globally and persists the empty
            // set at once, without waiting for a push callback.
            this._subscribedTitles.clear();
            PushController.getInstance(this._context).unsubscribeToNotification();
            this._sharedPrefManager.setSubscribedTitlesToNotifications(this._subscribedTitles);
        } else {

            this._subscribedTitles.remove(titleBundleId);
            this.updatePushSubscription(titleBundleId);

        }
    }

    @Override
    public void getSubscribedTitles(@Nullable final PushSettingsTitleItemListener listener) {
        this._sharedPrefManager.getSubscribedTitlesToNotifications(new ModuleSharedPrefManager.SharedPrefPushListener() {
            @Override
            public void onSubscribedTitlesGot(Set<String> titles) {

                // A null result keeps the current set. Otherwise the returned set replaces the
                // field. The listener receives the raw value in both cases, null included.
                if (titles != null) {
                    PushSettingsTitleItemController.this._subscribedTitles = titles;
                }

                if (listener != null) {
                    listener.onSubscribedTitleGot(titles);
                }

            }
        });
    }

    public interface PushSettingsTitleItemListener {
        void onSubscribedTitleGot(@Nullable Set<String> title);

        void onIsSubscribedGot(boolean isSub);
    }
}
