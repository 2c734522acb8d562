/*
 * A started Android service that, while running, listens for this app's reader notification
 * broadcasts and turns them into calls on three abstract callbacks that subclasses implement. The
 * first onStartCommand registers one inner receiver, and onDestroy unregisters it. The receiver
 * reads type, name, parameter and id extras from each broadcast. Action-type notifications are
 * forwarded while the service keeps running. Reader-type notifications report success or an error
 * code, and then the service stops itself.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

public abstract class ReaderNotificationReceiverService extends Service {

    /**
     * Bundle keys the receiver reads from each broadcast. Senders must use the same keys, or the
     * values arrive as null, or as 0 for the id.
     */
    public final static String EXTRA_NOTIFICATION_TYPE = "notificationType";
    public final static String EXTRA_NOTIFICATION_PARAMETER = "notificationParameter";
    public final static String EXTRA_NOTIFICATION_ID = "notificationId";
    public final static String EXTRA_NOTIFICATION_NAME = "notificationName";

    /**
     * Values of the type extra. Only these two strings lead to a callback; any other type is
     * ignored.
     */
    public final static String NOTIFICATION_TYPE_ACTION = "readerActionNotification";
    public final static String NOTIFICATION_TYPE_READER = "readerNotification";

    /**
     * Suffix appended to the package name to build the action. For a package "a.b", the action is
     * "a.b.intent.action.notification".
     */
    public final static String ACTION_READER_NOTIFICATION = ".intent.action.notification";

    public abstract void onReaderNotificationReceived(String name, String parameter);

    public abstract void onReaderErrorOccured(int code, String message);

    public abstract void onReaderReturnedSuccessfully();

    private ReaderNotificationReceiver _notificationReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only driven through
        // startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent in, int flags, int startId) {
        // The null check stops repeated start commands from registering a second receiver.
        if (_notificationReceiver == null) {
            createNotificationReceiver();
        }
        // START_STICKY lets the system recreate the service after it is killed. The new instance
        // registers its receiver again on its next onStartCommand.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means no broadcast reaches a service that is being
        // torn down.
        resetNotificationReceiver();
        super.onDestroy();
    }

    /**
     * Creates the notification receiver.
     */
    private void createNotificationReceiver() {
        // Any earlier receiver is unregistered first, so at most one receiver stays registered.
        if (_notificationReceiver != null) {
            resetNotificationReceiver();
        }
        _notificationReceiver = new ReaderNotificationReceiver();
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ACTION_READER_NOTIFICATION);
        // This receiver accepts only broadcasts from the same app: not exported from Android 13,
        // and below it guarded by the signature permission that the app declares and holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(_notificationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(_notificationReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Resets the notification receiver.
     */
    private void resetNotificationReceiver() {
        if (_notificationReceiver != null) {
            unregisterReceiver(_notificationReceiver);
            // Clearing the field lets a later onStartCommand register a new receiver.
            _notificationReceiver = null;
        }
    }

    public class ReaderNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again against the receiving context's package name before any
            // extras are read.
            if (intent.getAction().equals(context.getPackageName() + ACTION_READER_NOTIFICATION)) {
                Bundle bundle = intent.getExtras();
                String type = null;
                String parameter = null;
                String name = null;
                // The sentinel value survives only when the broadcast carries no extras, and then
                // type stays null and nothing is dispatched. Bundle.getInt returns 0 for a missing
                // key, so a reader notification without an id is reported as error code 0. Only an
                // explicit id of -1 counts as success.
                int id = -1;
                if (bundle != null) {
                    type = bundle.getString(EXTRA_NOTIFICATION_TYPE);
                    id = bundle.getInt(EXTRA_NOTIFICATION_ID);
                    name = bundle.getString(EXTRA_NOTIFICATION_NAME);
                    parameter = bundle.getString(EXTRA_NOTIFICATION_PARAMETER);
                }
                if (type != null && type.equals(NOTIFICATION_TYPE_ACTION)) {
                    onReaderNotificationReceived(name, parameter);
                } else if (type != null && type.equals(NOTIFICATION_TYPE_READER)) {
                    // Both reader outcomes call stopSelf, which leads to onDestroy and unregisters
                    // the receiver.
                    if (id == -1) {
                        onReaderReturnedSuccessfully();
                        stopSelf();
                    } else {
                        onReaderErrorOccured(id, parameter);
                        stopSelf();
                    }
                }
            }
        }
    }
}
