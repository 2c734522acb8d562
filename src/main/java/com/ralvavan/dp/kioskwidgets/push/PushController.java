package com.ralvavan.dp.kioskwidgets.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralvavan.crashlytics.CrashlyticsWrapper;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUnsubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUpdateListener;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Controller which manages user push notifications and device create a notification channel.<br/>
 * Can also control the push to know if the background download is enabled or not.<br/>
 */
public class PushController {

    public static final String SHARED_PREFS_NAME = "KioskWidgetPushControllerSharedPrefs";
    public static final String SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY = "isSubscribedToPush";

    private static final String SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY = "isSubscribedToLocalizedPush";
    private static final String SHARED_PREFS_IS_STARTUP_POPUP_QUESTION_ALREADY_ASKED = "isStartupPopupQuestionAlreadyAsked";

    /**
     * Single process-wide instance, created lazily without synchronisation; the first caller's
     * context decides which application context is kept.
     */
    private static PushController _instance;

    private List<PushControllerListener> _pushControllerListeners;
    protected Context _context;

    public static final String TAG = "PushController";
    private BroadcastReceiver _receiver;

    protected PushController(Context context){
        // The application context is kept so the singleton does not hold on to an activity.
        _context = context.getApplicationContext();

        _pushControllerListeners = new ArrayList<>();

        // A subscription saved on an earlier run re-registers the local push receiver as soon as
        // the controller is built.
        if(isSubscribedToNotifications(context)){
            register();
        }
    }

    public static PushController getInstance(Context context){
        if(_instance == null){
            _instance = new PushController(context);
        }
        return _instance;
    }

    /**
     * Checks if the user is subscribed to the push notification service on the current device.
     *
     * @param context Context used to access the {@link SharedPreferences}
     * @return {@code true} if the user is subscribed to the push notification service else {@code false}.
     */
    public boolean isSubscribedToNotifications(Context context){
        return loadFromSharedPrefs(context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY);
    }

    /**
     * Checks if the user is subscribed to the background download service on the current device.
     *
     * @param context {@code Context} used to access the {@link SharedPreferences}
     * @return {@code true} if the user is subscribed to the background download service else {@code false}.
     */
    public boolean isSubscribedToDownloadInBackground(Context context){
        return PushReceiver.isDownloadInBackgroundAllowed(context);
    }

    /**
     * Checks if the user is subscribed to the localized push notification service on the current device.
     *
     * @param context {@code Context} used to access the {@link SharedPreferences}
     *
     * @return {@code true} if the user is subscribed to the localized push else {@code false}.
     */
    public boolean isSubscribedToLocalizedNotifications(Context context){
        return loadFromSharedPrefs(context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY);
    }

    /**
     * Subscribe the user to push notifications for all available publications on the device.
     */
    public void subscribeToNotification(){
        this.subscribeToNotification(null);
    }

    /**
     * Subscribe the user to push notifications for all available publications on the device.
     *
     * @param listener {@link PushControllerNotificationListener} to be notified when the user has been subscribed to
     *                 push notifications.
     */
    public void subscribeToNotification(@Nullable final PushControllerNotificationListener listener){
        KioskKitController.getInstance(_context).requestPushSubscribe(new KioskKitPushNotificationsSubscriptionListener() {
            @Override
            public void onPushNotificationsSubscriptionFailed(ConnectionError connectionError) {
                // Any failure marks the device as not subscribed, even if an earlier subscription
                // had succeeded.
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, false);
                if(listener != null){
                    listener.onPushError(connectionError);
                }
                performPushError(connectionError);
            }

            @Override
            public void onPushNotificationsSubscriptionCompleted() {
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, true);
                // register is idempotent, so repeated successful subscriptions create only one
                // receiver.
                register();
                if(listener != null){
                    listener.onPushSubscribed();
                }
                performPushSubscribed();
            }
        });
    }

    /**
     * Subscribe the user to push notifications for a list of titles.
     *
     * @param titleIds List of titles IDs to subscribe.
     */
    public void subscribeToNotifications(List<String> titleIds){
        subscribeToNotifications(titleIds, null);
    }

    /**
     * Subscribe the user to push notifications for a list of titles.
     *
     *
     * @param titleIds List of titles IDs to subscribe.
     * @param listener {@link PushControllerNotificationListener} to be notified when the user has been subscribed to
     *                 push notifications.
     */
    public void subscribeToNotifications(List<String> titleIds, @Nullable final PushControllerNotificationListener listener){
        subscribeToNotifications(titleIds, listener, false);
    }

    /**
     * Subscribe the user to push notifications for a list of titles.
     *
     *
     * @param titleIds List of titles IDs to subscribe.
     * @param listener {@link PushControllerNotificationListener} to be notified when the user has been subscribed to
     *                 push notifications.
     * @param fromPush not used.
     */
    public void subscribeToNotifications(final List<String> titleIds, @Nullable final PushControllerNotificationListener listener, boolean fromPush){
        KioskKitController.getInstance(_context).requestPushSubscribe(titleIds, new KioskKitPushNotificationsSubscriptionListener() {
            @Override
            public void onPushNotificationsSubscriptionFailed(ConnectionError connectionError) {
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, false);
                if(listener != null){
                    listener.onPushError(connectionError);
                }
                performPushTitlesError(titleIds, connectionError);
                // Only this overload reports the failure to the crash reporter.
                CrashlyticsWrapper.logException(new RuntimeException(connectionError.getMessage()));
            }

            @Override
            public void onPushNotificationsSubscriptionCompleted() {
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, true);
                register();
                if(listener != null){
                    listener.onPushSubscribed();
                }
                performPushSubscribedToTitle(titleIds);
            }
        });
    }

    /**
     * Subscribe the user to push notifications for a list of channels.
     *
     * @param channelsIds List of channels IDs to subscribe.
     */
    public void updateNotificationsChannels(List<String> channelsIds){
        updateNotificationsChannels(channelsIds, null);
    }

    /**
     * Subscribe the user to push notifications for a list of channels.
     *
     * @param channelsIds List of channels IDs to subscribe.
     * @param listener {@link PushControllerChannelListener} to be notified when the user has been subscribed to
     *                 push channels.
     */
    public void updateNotificationsChannels(final List<String> channelsIds, @Nullable final PushControllerChannelListener listener){
        KioskKitController.getInstance(_context).requestPushChannelUpdate(channelsIds, new KioskKitPushNotificationsSubscriptionListener() {
            @Override
            public void onPushNotificationsSubscriptionFailed(ConnectionError connectionError) {
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, false);
                if(listener != null){
                    listener.onPushChannelError(channelsIds, connectionError);
                }
                performPushChannelsError(channelsIds, connectionError);
            }

            @Override
            public void onPushNotificationsSubscriptionCompleted() {
                // Unlike the subscribe methods, the caller's listener is told before the flag is
                // saved.
                if(listener != null){
                    listener.onPushSubscribedToChannel(channelsIds);
                }
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, true);
                register();
                performPushSubscribedToChannels(channelsIds);
            }
        });
    }

    /**
     * Update localized push notifications subscription for the user, based on the current device's position.
     */
    public void updateNotificationsLocation(){
        KioskKitController.getInstance(_context).requestPushLocationUpdate(new KioskKitPushNotificationsUpdateListener() {
            @Override
            public void onPushNotificationsUpdateFailed(ConnectionError connectionError) {
                // A failed location update clears both the general and the localized flags, not
                // only the localized one.
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, false);
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY, false);
                performPushError(connectionError);
            }

            @Override
            public void onPushNotificationsUpdateCompleted() {
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, true);
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY, true);
                performPushSubscribed();
            }
        });
    }

    /**
     * Cancels localized push notifications.
     */
    public void cancelNotificationsLocation(){
        KioskKitController.getInstance(_context).requestPushLocationCancel(new KioskKitPushNotificationsUpdateListener() {
            @Override
            public void onPushNotificationsUpdateFailed(ConnectionError connectionError) {
                // The localized flag is cleared whether the cancel succeeds or fails; listeners
                // hear only of failure.
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY, false);
                performPushError(connectionError);
            }

            @Override
            public void onPushNotificationsUpdateCompleted() {
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY, false);
            }
        });
    }

    /**
     * Unsubscribe the user to push notifications for all available publications on the device.
     */
    public void unsubscribeToNotification(){
        KioskKitController.getInstance(_context).requestPushUnsubscribe(new KioskKitPushNotificationsUnsubscriptionListener() {
            @Override
            public void onPushNotificationsUnsubscriptionFailed(ConnectionError connectionError) {
                // A failed unsubscribe still clears both flags locally but keeps the receiver
                // registered.
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, false);
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY, false);
                performPushError(connectionError);
            }

            @Override
            public void onPushNotificationsUnsubscriptionCompleted() {
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, false);
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY, false);
                // Unsubscribing also turns off background download, so a later subscribe needs
                // allowDownloadInBackground to restore it.
                PushReceiver.allowDownloadInBackground(_context, false);
                unregister();
                performPushUnsubscribed();
            }
        });
    }

    private void register(){
        // Guard keeps one receiver and one notification channel setup per registration.
        if(_receiver == null){
            PushReceiver.createNotificationChannel(_context);

            _receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    RemoteMessage message = intent.getParcelableExtra("PUSH_INTENT_DATA");
                    Map<String, String> pushData = message.getData();
                    FirebaseUtils.PushType pushType = FirebaseUtils.PushType.fromPushData(pushData);
                    // Only pushes identified as this platform's type are handled; other push types
                    // arriving on the same local broadcast are ignored.
                    if(pushType.equals(FirebaseUtils.PushType.RALVAVAN)) {
                        Log.d(TAG, "CloudConnect PUSH received !");
                        // A new PushReceiver is built for each message, bound to the application
                        // context.
                        final PushReceiver pushReceiver = new PushReceiver(_context);
                        pushReceiver.onPushNotificationReceived(pushData);
                    }
                }
            };

            LocalBroadcastManager.getInstance(_context).registerReceiver(_receiver, new IntentFilter("PUSH_INTENT_RECEIVED"));
        }
    }

    private void unregister(){
        // Called only after register, since unregistering a null receiver is not guarded here.
        LocalBroadcastManager.getInstance(_context).unregisterReceiver(_receiver);
        _receiver = null;
    }

    /**
     * Enable, or disable depending on given parameters, the automatic background download of not already
     * downloaded publications when a push notification is received.
     *
     * @param allow allow or not the background download of publications
     */
    public void allowDownloadInBackground(boolean allow){
        PushReceiver.allowDownloadInBackground(_context, allow);
    }

    /**
     * Display a simple question popup in first use in order to ask the user if he wants to
     * allow push notifications and automatic background downloads.
     *
     * If the user allows push notifications, an automatic subscription will be launched for all
     * available publications on the device.
     *
     * @param question {@link DialogUtils.SimpleQuestionListener} to be notified when the user has answered.
     */
    public void displayEnableNotificationsPopup(Activity activity, final DialogUtils.SimpleQuestionListener question){

        // The popup is shown at most once per install; the flag is saved right after the dialog is
        // shown, not after an answer, so dismissing it also counts as asked.
        if(!loadFromSharedPrefs(_context, SHARED_PREFS_IS_STARTUP_POPUP_QUESTION_ALREADY_ASKED)){
            String title = null;

            String message = _context.getString(R.string.Do_you_want_to_enable_push_notifications_and_download_in_background_);

            String positiveButtonText = _context.getString(R.string.yes);
            String negativeButtonText = _context.getString(R.string.no);

            DialogUtils.showSimpleQuestionDial(activity, R.style.ThemeLightAlertDialog, 0, title, message, positiveButtonText, negativeButtonText, new DialogUtils.SimpleQuestionListener() {
                @Override
                public void dialogResponse(boolean answer, Object data) {
                    if (answer) {
                        ArrayList<String> titleRefs = new ArrayList<>();
                        // Subscribes to every title the controller knows at answer time; with no
                        // titles the list sent is empty.
                        for (Title title : KioskKitController.getInstance(_context).getTitles()) {
                            titleRefs.add(title.getId());
                        }
                        subscribeToNotifications(titleRefs);
                        allowDownloadInBackground(true);
                    }
                    if (question != null) {
                        question.dialogResponse(answer, data);
                    }
                }

                @Override
                public void dialogCancelled(Object data) {
                    if (question != null) {
                        question.dialogCancelled(data);
                    }
                }
            }, null);
            // Saved even if the dialog never reaches the user.
            saveToSharedPrefs(_context, SHARED_PREFS_IS_STARTUP_POPUP_QUESTION_ALREADY_ASKED, true);
        }
    }

    /**
     * Subscribe user to push notifications and enable automatic background download for the given titles.
     */
    public void subscribeToDownloadInBackground(List<String> titleIds){
        subscribeToDownloadInBackground(titleIds, null);
    }

    /**
     * Subscribe user to push notifications and enable automatic background download for the given titles.
     *
     * @param listener {@link PushControllerTitleListener} to be notified when the user has been subscribed to
     *                 push notifications.
     * @deprecated use {{@link #subscribeToNotifications(List, PushControllerNotificationListener)}} and
     * {{@link #allowDownloadInBackground(boolean)}} instead
     */
    @Deprecated
    public void subscribeToDownloadInBackground(final List<String> titleIds, @Nullable final PushControllerTitleListener listener){
        KioskKitController.getInstance(_context).requestPushSubscribe(titleIds, new KioskKitPushNotificationsSubscriptionListener() {
            @Override
            public void onPushNotificationsSubscriptionFailed(ConnectionError connectionError) {
                // Unlike the other subscribe methods, a failure here leaves the saved subscription
                // flag unchanged.
                if(listener != null){
                    listener.onPushTitleError(titleIds, connectionError);
                }
                performPushTitlesError(titleIds, connectionError);
            }

            @Override
            public void onPushNotificationsSubscriptionCompleted() {
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, true);

                // Background download is enabled only for a non-empty title list, so a null or
                // empty list turns it off.
                boolean downloadInBackground = titleIds != null && !titleIds.isEmpty();
                PushReceiver.allowDownloadInBackground(_context, downloadInBackground);
                register();

                if(listener != null){
                    listener.onPushSubscribedToTitle(titleIds);
                }
                performPushSubscribedToTitle(titleIds);
            }
        });

    }

    /**
     * Disable automatic background download for all the publications on the device.
     *
     * @deprecated use {{@link #unsubscribeToNotification()}} and
     * {{@link #allowDownloadInBackground(boolean)}} instead
     */
    @Deprecated
    public void unsubscribeToDownloadInBackground(){
        // Passing null requests a subscription with no titles and, on success, disables background
        // download while the subscribed flag is still set to true.
        subscribeToDownloadInBackground(null);
    }

    private boolean loadFromSharedPrefs(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // A key never written reads as false.
        Boolean retrievedObject = prefs.getBoolean(key, false);
        return retrievedObject.booleanValue();
    }

    public boolean containsValue(Context context, String key){
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).contains(key);
    }

    private void saveToSharedPrefs(Context context, String key, boolean object){
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, object);
        // commit writes synchronously, so the flag is stored before the following callbacks run.
        editor.commit();
    }

    private void performPushSubscribed(){
        for (PushControllerListener listener : _pushControllerListeners){
            // Null entries are skipped, since addPushControllerListener does not reject null.
            if(listener != null){
                listener.onPushSubscribed();
            }
        }
    }

    private void performPushSubscribedToChannels(List<String> channelsRefs){
        for (PushControllerListener listener : _pushControllerListeners){
            if(listener != null){
                listener.onPushSubscribedToChannel(channelsRefs);
            }
        }
    }

    private void performPushSubscribedToTitle(List<String> titleRefs){
        for (PushControllerListener listener : _pushControllerListeners){
            if(listener != null){
                listener.onPushSubscribedToTitle(titleRefs);
            }
        }
    }

    private void performPushTitlesError(@Nullable List<String> titleRefs, ConnectionError connectionError){
        for (PushControllerListener listener : _pushControllerListeners){
            if(listener != null){
                listener.onPushTitleError(titleRefs, connectionError);
            }
        }
    }

    private void performPushChannelsError(@Nullable List<String> channelRefs, ConnectionError connectionError){
        for (PushControllerListener listener : _pushControllerListeners){
            if(listener != null){
                listener.onPushChannelError(channelRefs, connectionError);
            }
        }
    }

    private void performPushError(ConnectionError connectionError){
        for (PushControllerListener listener : _pushControllerListeners){
            if(listener != null){
                listener.onPushError(connectionError);
            }
        }
    }

    private void performPushUnsubscribed(){
        for (PushControllerListener listener : _pushControllerListeners){
            if(listener != null){
                listener.onPushUnsubscribed();
            }
        }
    }

    /**
     * Add a {@link PushControllerListener} to receive notifications from the controller.
     *
     * @param listener the listener to add
     */
    public void addPushControllerListener(PushControllerListener listener){
        // Duplicates are ignored; the plain list is not thread-safe, so listeners should be added
        // and removed on the thread that runs the callbacks.
        if(!_pushControllerListeners.contains(listener)){
            _pushControllerListeners.add(listener);
        }
    }

    /**
     * Remove a {@link PushControllerListener} to use to receive notifications from the controller.
     *
     * @param listener the listener to remove
     */
    public void removePushControllerListener(PushControllerListener listener){
        _pushControllerListeners.remove(listener);
    }
    /**
     * Listener to be notified when a push notification is processed.
     *
     */
    public static interface PushControllerNotificationListener {
        /**
         * Called when user is subscribed to push notifications.
         */
        void onPushSubscribed();

        /**
         * Called when push notifications are stopped.
         */
        void onPushUnsubscribed();

        /**
         * Called when push notifications subscription encountered an error

         * @param connectionError the {@link ConnectionError}
         */
        void onPushError(ConnectionError connectionError);
    }

    /**
     * Listener to be notified when push notifications are processed for specific titles.
     */
    public interface PushControllerTitleListener {
        /**
         * Called when user is subscribed to push notifications for specific titles.
         *
         * @param titleRefs {@link List} of titles IDs
         */
        void onPushSubscribedToTitle(List<String> titleRefs);

        /**
         * Called when push notifications subscription for specific titles encountered an error.
         *
         * @param titleRefs {@link List} of titles IDs, may be null
         * @param connectionError the {@link ConnectionError}
         */
        void onPushTitleError(@Nullable List<String> titleRefs, ConnectionError connectionError);
    }

    /**
     * Listener to be notified when push notifications are processed for specific channels.
     */
    public interface PushControllerChannelListener {
        /**
         * Called when user is subscribed to push notifications for specific channels.
         *
         * @param channelRefs {@link List} of channel refs
         */
        void onPushSubscribedToChannel(List<String> channelRefs);

        /**
         * Called when push notifications subscription for specific channels encountered an error.
         *
         * @param channelRefs {@link List} of channel refs, may be null
         * @param connectionError the {@link ConnectionError}
         */
        void onPushChannelError(@Nullable List<String> channelRefs, ConnectionError connectionError);
    }

    /**
     * Receives every outcome the controller broadcasts, in addition to any per-call listener.
     */
    public static interface PushControllerListener {

        /**
         * Called when user is subscribed to push notifications.
         */
        void onPushSubscribed();

        /**
         * Called when user is subscribed to push notifications for specific channels.
         *
         * @param channelRefs {@link List} of channel refs
         */
        void onPushSubscribedToChannel(List<String> channelRefs);

        /**
         * Called when user is subscribed to push notifications for specific titles.
         *
         * @param titleRefs {@link List} of titles IDs
         */
        void onPushSubscribedToTitle(List<String> titleRefs);

        /**
         * Called when push notifications subscription encountered an error

         * @param connectionError the {@link ConnectionError}
         */
        void onPushError(ConnectionError connectionError);

        /**
         * Called when push notifications subscription for specific titles encountered an error.
         *
         * @param titleRefs {@link List} of titles IDs, may be null
         * @param connectionError the {@link ConnectionError}
         */
        void onPushTitleError(@Nullable List<String> titleRefs, ConnectionError connectionError);

        /**
         * Called when push notifications subscription for specific channels encountered an error.
         *
         * @param channelRefs {@link List} of channel refs, may be null
         * @param connectionError the {@link ConnectionError}
         */
        void onPushChannelError(@Nullable List<String> channelRefs, ConnectionError connectionError);

        /**
         * Called when push notifications are stopped.
         */
        void onPushUnsubscribed();
    }
}
