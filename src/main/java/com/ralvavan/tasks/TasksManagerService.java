/*
 * Hosts a TasksManager in an Android service and keeps it in the foreground while tasks run.
 * Static fields hold the running instance, the notification setup, the start and stop listeners
 * and the view factory, and the setup values only matter if they are set before onCreate. onCreate
 * publishes the instance, builds the default view and presenter unless a custom notification was
 * set, and then fires the start listener. post raises the service to the foreground before
 * queueing. When every task is complete, or stop is called, the service leaves the foreground and
 * stops itself, and onDestroy clears the instance and fires the stop listener.
 */
package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.framework.R;
import com.ralvavan.services.LocalBinder;
import com.ralvavan.utils.Debug;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Iterator;

@SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
public class TasksManagerService extends Service {
    /**
     * The notification builders use this id. On API 26 and later, createNotificationChannel must
     * register it before notifications can be shown on it.
     */
    public static final String CHANNEL_ID = "TasksManagerService_Channel_ID";

    /**
     * Set in onCreate and cleared in onDestroy, so a null value means no created service is
     * available to callers.
     */
    private static TasksManagerService _instance;

	private TasksManager _tasksManager;
	private TasksManagerPresenter _presenter;

	/**
	 * setView(view) clears any custom notification so this view is used, but setView(id,
	 * notification) leaves this field as it is.
	 */
	private static ITasksManagerView _view;
	private static Notification _notification;
	private static int _notifId;

    private static boolean _isRunning = false;

    private static OnStartServiceListener _onStartListener = null;
    private static OnStopServiceListener _onStopListener = null;
    private static TaskViewFactory _taskViewFactory;

    public abstract class NotificationFactory {
        public abstract ITaskView<Integer> getNotification(Task<?, ?, ?> task);
    }

    public interface OnStartServiceListener {
        void onStart();

    }

    public interface OnStopServiceListener {
        void onStop();

    }

    public static void setOnStopServiceListener(OnStopServiceListener onStopListener) {
        _onStopListener = onStopListener;
    }

    public static void setOnStartServiceListener(final OnStartServiceListener onStartListener) {
        _onStartListener = onStartListener;
    }

	public static TasksManagerService getInstance() {
		return _instance;
	}

	public static boolean isRunning() {
        return _isRunning;
    }

	public static void setView (final ITasksManagerView view) {
		_view = view;
		_notification = null;
	}

    public static void setView(final int notifId, Notification notification) {
		_notification = notification;
		_notifId = notifId;
    }

    public static void setTaskViewFactory(TaskViewFactory factory) {
        _taskViewFactory = factory;
    }


	public TasksManagerService() {
		super();

		// Listening for completion lets the service stop itself once the queue drains.
		_tasksManager = new TasksManager();
		_tasksManager.addWeakAllTasksCompletedListener(_allTaskCompleteListener);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();

        _instance = this;

        // With a custom notification, no presenter is made, so stop(true) and removeNotif do
        // nothing.
        if (_notification == null) {
            if (_view == null)
                _view = new TasksManagerNotifView(this, android.R.drawable.stat_sys_download, "Processing Task", "Download...", null);

		    _presenter = new TasksManagerPresenter(this,
					_tasksManager, _view);
            // The presenter ignores a null factory and keeps its default.
            _presenter.setTaskViewFactory(_taskViewFactory);
        }

        _isRunning = true;
		final String message = "TasksManagerService onCreate";
		if (Debug.LOGENABLED)
			Log.i("information", message);

        // The proxy's onStart either drains its pending requests into this instance or stops the
        // service if there are none.
        if (_onStartListener != null) {
            _onStartListener.onStart();
        }
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String message = "TasksManagerService Received start id " + startId
				+ ": " + intent;
		if (Debug.LOGENABLED)
			Log.i("information", message);
		// Do not restart the service if it gets killed by the system.
		return START_NOT_STICKY;
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		super.onDestroy();

        _isRunning = false;
        // Clearing this makes getInstance report that no service is available, so the proxy queues
        // posts again.
        _instance = null;

        if (_onStopListener != null) {
            _onStopListener.onStop();
        }

		final String message = "TasksManagerService OnDestroy.";
		if (Debug.LOGENABLED)
			Log.i("information", message);
	}

	@SuppressLint("NewApi")
	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder<TasksManagerService>(this);
	}

	public <Result> void post(Task<?, ?, Result> task) {

		// This lets the view build a progress notification before startForeground uses it.
		// TasksManagerNotifView may drop this call through its 500 ms throttle and keep its
		// initial notification.
		if (_notification == null && _view != null) {
			_view.setProgress(task, 0, 0, 0, null);
		}
		// A custom notification takes precedence over the view's.
		if (_notification != null)
			startForeground(_notifId, _notification);
		else if (_view != null) {
			startForeground(_view.getId(), _view.getNotification());
		}

		// The task is queued only after the service is in the foreground.
		_tasksManager.post(task);
	}

	public void addWeakChangeEventListener(GenericEvent2<ChangeType, Task<?, ?, ?>> listener) {
		_tasksManager.addWeakChangeEventListener(listener);
	}

	public void addWeakAllTasksCompletedListener(SimpleEvent listener) {
		_tasksManager.addWeakAllTasksCompletedListener(listener);
	}

	/**
	 * Remove the task from the tasks manager.
	 * 
	 * @param task
	 */
	public void remove(Task<?, ?, ?> task) {
		_tasksManager.remove(task);
	}

	public Iterator<Task<?, ?, ?>> iterator() {
		return _tasksManager.iterator();
	}

	public Task<?, ?, ?> find(Long id) {
		return _tasksManager.find(id);
	}

	public void putFirst(Task<?, ?, ?> task) {
		_tasksManager.putFirst(task);
	}

	/**
	 * Cancel all task and stop the service.
	 */
	public void stop() {

		_tasksManager.cancelAllTask();
		// Passing true also removes the foreground notification.
		stopForeground(true);
		stopSelf();
	}

    /**
     * Cancel all task and stop the service.
     * @param disableNotif : boolean - disable all notification created if true
     */
    public void stop(boolean disableNotif) {
        // Notifications are disabled before cancelling, so the presenter's cancel listener skips
        // showing cancelled status views for these tasks.
        if (_presenter != null && disableNotif) {
            _presenter.disableNotif();
        }

        _tasksManager.cancelAllTask();
        stopForeground(true);
        stopSelf();
    }

	SimpleEvent _allTaskCompleteListener = new SimpleEvent() {

		@Override
		public void performed(Object issuer) {

			// Runs when the manager reports that all tasks are complete.
			stopForeground(true);
			stopSelf();
			final String message = "Stop foreground. All taskComplete";
			if (Debug.LOGENABLED)
				Log.i("information", message);
		}
	};

    public void removeNotif(String id) {
        if (_presenter != null)
            _presenter.removeNotif(id);
    }

    // Creates Notification Channel
    public static void createNotificationChannel(Context context) {
        // Channels exist only from API 26, and earlier versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Register the channel created with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
