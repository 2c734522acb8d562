package com.ralvavan.utils.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts notifications that stack under one id: each new one adds a line to those still displayed
 * under the id, shown as an inbox style list.
 */
public final class NotificationStackWrapper {

    private static final String PREFERENCES = "NotificationStackWrapper";

    private NotificationStackWrapper() {
    }

    /**
     * The lines of the notification displayed under the id; empty when none is displayed any more.
     */
    public static List<String> loadDisplayedNotifications(Context context, int stackId) {
        List<String> lines = new ArrayList<String>();
        if (!isDisplayed(context, stackId)) {
            save(context, stackId, lines);
            return lines;
        }
        String stored = prefs(context).getString(key(stackId), null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    lines.add(array.getString(i));
                }
            } catch (JSONException e) {
                lines.clear();
            }
        }
        return lines;
    }

    /**
     * Adds a line made of header, title and text to the stack and posts the builder's notification
     * under the id, listing all the lines once there are several.
     *
     * @param smallIcon             icon used when smallIconColorCompat is -1
     * @param color                 accent color; -1 for none
     * @param title                 title of the list; empty keeps the builder's
     * @param intent                activity opened on a tap; may be null
     * @param deleteIntent          sent when the notification is dismissed; may be null
     */
    public static void postStackedNotification(Context context, int stackId, NotificationCompat.Builder builder, int smallIcon,
            int smallIconColorCompat, int color, String title, String stackedContentHeader, String stackedContentTitle,
            String stackedContentText, Intent intent, PendingIntent deleteIntent) {
        List<String> lines = loadDisplayedNotifications(context, stackId);
        StringBuilder line = new StringBuilder();
        for (String part : new String[] { stackedContentHeader, stackedContentTitle, stackedContentText }) {
            if (!TextUtils.isEmpty(part)) {
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(part);
            }
        }
        lines.add(0, line.toString());
        save(context, stackId, lines);

        int icon = smallIconColorCompat != -1 ? smallIconColorCompat : smallIcon;
        if (icon != -1) {
            builder.setSmallIcon(icon);
        }
        if (color != -1) {
            builder.setColor(color);
        }
        if (lines.size() > 1) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            if (!TextUtils.isEmpty(title)) {
                style.setBigContentTitle(title);
            }
            for (String l : lines) {
                style.addLine(l);
            }
            builder.setStyle(style);
            builder.setNumber(lines.size());
        }
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, stackId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(stackId, builder.build());
        }
    }

    private static boolean isDisplayed(Context context, int stackId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        StatusBarNotification[] active = manager.getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification notification : active) {
                if (notification.getId() == stackId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void save(Context context, int stackId, List<String> lines) {
        prefs(context).edit().putString(key(stackId), new JSONArray(lines).toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String key(int stackId) {
        return "stack_" + stackId;
    }
}
