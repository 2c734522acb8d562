/*
 * Builds and refreshes one ongoing progress notification for a queue of tasks. The constructor
 * builds an initial notification with an empty progress bar. setProgress lets at most one refresh
 * through every 500 ms of uptime and passes it to updateNotification. updateNotification reads
 * optional TaskInfo details from the task's tag map, builds the title and a pending-count line,
 * rebuilds the notification with a builder it creates once and reuses, and posts it under getId.
 * getNotification returns whichever notification was built last, so callers that start the
 * foreground with it see the latest state.
 */
package com.ralvavan.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralvavan.framework.R;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.HashMap;

public class TasksManagerNotifView implements ITasksManagerView{

    private static final String LOG_TAG = "TasksManagerNotifView";

	private int _iconResource;
	private Notification _notification;

	private PendingIntent _contentIntent = null;
	private Context _context;

	private long _lastTimeNotifUpdated;

	private NotificationCompat.Builder _notificationUpdateBuilder;

	/**
	 * Constructor of the {@link ITasksManagerView}.
	 * @param context {@link Context}
	 * @param iconResource resource id of the notification icon
	 * @param initialMessage initial message of the notification
	 * @param initialContent initial text of the notification
	 * @param intent intent to start one of the activity of the application
	 * when using the notification
	 */
	public TasksManagerNotifView(Context context, int iconResource, String initialMessage, String initialContent, Intent intent) {
		// The application context is kept so this view is not tied to the lifetime of the caller's
		// activity or service.
		_context = context.getApplicationContext();
		_iconResource = iconResource;
		if (intent != null) {
			// The request code is the same constant that getId returns.
			_contentIntent = PendingIntent.getActivity(context,
				11721614, intent, 0);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, TasksManagerService.CHANNEL_ID);
		builder.setContentIntent(_contentIntent);
		builder.setSmallIcon(_iconResource);
		builder.setTicker(initialMessage);
		builder.setContentTitle(initialContent);
		builder.setContentText("");
		// The bar is determinate, with a maximum of 100, so later percent values map directly onto
		// it.
		builder.setProgress(100, 0, false);
		builder.setOngoing(true);
		builder.setOnlyAlertOnce(true);
		_notification = builder.build();

		// This assignment replaces whatever flags the builder set with exactly these three.
		_notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;

		_lastTimeNotifUpdated = SystemClock.uptimeMillis();
	}

	@Override
	public void setErrorMessage(String message) {
	}

	@Override
	public Notification getNotification() {
		return _notification;
	}

	/**
	 * Update the notification to display the current task that is processing.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setProgress(final Task<?, ?, ?> task, int percent, int nbTasksCompleted, int nbTasks, GlobalProgress globalProgress) {
		// Do not update the notification too hurriedly. Display new notification
		// every half a second maximum
		final long currentTime = SystemClock.uptimeMillis();
		// The clock starts in the constructor, so early calls are dropped: built at uptime 1000, a
		// call at 1400 gives 400 and is skipped, while a call at 1501 gives 501 and refreshes.
		if (currentTime - _lastTimeNotifUpdated > 500) {
			_lastTimeNotifUpdated = currentTime;
			updateNotification(task, percent, nbTasksCompleted, nbTasks, globalProgress);
			if (Debug.LOGENABLED) {
				Log.i("TaskNotification", "Update notification at " + currentTime);
			}
		}
	}

	/**
	 * Fills in defaults, overrides them from a TaskInfo stored in the task's tag map, and then
	 * posts the rebuilt notification.
	 */
	private void updateNotification(Task<?, ?, ?> task, int percent, int nbTasksCompleted, int nbTasks, GlobalProgress globalProgress) {

        String notificationTitleForTask = "";
        String notificationTextForTask = "";
        String notificationTextForEllipse = "";
        Bitmap largeIconBitmap = null;
        int smallIconResource = _iconResource;
        Intent intentProgressing = null;
        // -1 means no colour, and the small icon uses the same sentinel below, so neither is
        // applied when TaskInfo leaves it at -1.
        int color = -1;
        try {
            if (task != null) {
                // The task's own tag wins, otherwise the head task's tag is used. A tag that is
                // not a HashMap throws, the exception is logged below, and the defaults stay.
                final HashMap<?,?> taskTags = task.getTag() != null ? (HashMap<?, ?>)task.getTag() : (HashMap<?, ?>)task.head().getTag();

                if (taskTags != null && taskTags.containsKey(TaskInfo.class.getName())) {
                    final TaskInfo taskInfo = (TaskInfo) taskTags.get(TaskInfo.class.getName());
                    if (taskInfo != null) {
                        notificationTitleForTask = taskInfo.getTitleForTask();
                        notificationTextForTask = taskInfo.getTextForTask();
                        notificationTextForEllipse = taskInfo.getTextForEllipse();
                        largeIconBitmap = taskInfo.getIconBitmap();
                        taskInfo.getIconResource();
                        smallIconResource = taskInfo.getSmallIconResource();
                        color = taskInfo.getColor();
                        intentProgressing = taskInfo.getIntentProgressing();
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }

        // The task in progress is not counted as waiting. For example, 5 tasks with 2 completed
        // gives 2 waiting and the plural string. The zeros that post sends give -1, which leaves
        // the text empty.
        final int nbWaitingTask = nbTasks - nbTasksCompleted - 1;
        // With no TaskInfo this title is a single space.
        String titleForTask = notificationTitleForTask + " " + notificationTextForTask + notificationTextForEllipse;

        // Because the builder is reused, a colour or small icon set by one update stays on later
        // updates whose TaskInfo leaves them at -1.
        if (_notificationUpdateBuilder == null) {
            _notificationUpdateBuilder = new NotificationCompat.Builder(_context, TasksManagerService.CHANNEL_ID);
            _notificationUpdateBuilder.setOngoing(true);
            _notificationUpdateBuilder.setOnlyAlertOnce(true);
        }

        _notificationUpdateBuilder.setContentIntent(_contentIntent);

        // A null bitmap clears any large icon set by an earlier update.
        _notificationUpdateBuilder.setLargeIcon(largeIconBitmap);
        if (smallIconResource != -1) {
            _notificationUpdateBuilder.setSmallIcon(smallIconResource);
        }

        _notificationUpdateBuilder.setContentTitle(titleForTask);
        _notificationUpdateBuilder.setProgress(100, percent, false);
        if (color != -1) {
            _notificationUpdateBuilder.setColor(color);
        }

        if (nbWaitingTask > 0) {
            _notificationUpdateBuilder.setContentText(nbWaitingTask + " " + _context.getString(nbWaitingTask > 1 ? R.string.task_notif_pending_downloads : R.string.task_notif_pending_download));
        } else {
            _notificationUpdateBuilder.setContentText("");
        }
        if (intentProgressing != null) {
            // This intent, with its hashCode as request code, replaces the content intent set
            // above for this update.
            _notificationUpdateBuilder.setContentIntent(PendingIntent.getActivity(_context, intentProgressing.hashCode(), intentProgressing, 0));
        }

        _notification = _notificationUpdateBuilder.build();
		_notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;

		final NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under the same id replaces the notification in place instead of adding another.
		notificationManager.notify(getId(), _notification);
	}

	@Override
	public void setPresenter(Object presenter) {

	}

	@Override
	public int getId() {
		// This is the same constant used as the content intent's request code in the constructor.
		return 11721614;
	}
}
