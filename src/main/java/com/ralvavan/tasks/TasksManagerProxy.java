package com.ralvavan.tasks;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ralvavan.utils.Debug;

import java.util.Collections;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Entry point that works whether or not the service is running. It queues posts until the service
 * starts and reads service state through its static instance.
 */
public class TasksManagerProxy implements TasksManagerService.OnStartServiceListener, TasksManagerService.OnStopServiceListener{

	private static final String TAG = "TaskManagerProxy";
    /**
     * This is the unique instance of the {@link TasksManagerProxy}. (Singleton Pattern)
     */
    private static TasksManagerProxy _instance;

    Context _context;

    Queue<AsyncRequest> _pendingRequest = new ConcurrentLinkedQueue<AsyncRequest>();

	/**
	 * Private constructor in order to create the unique instance of the {@link TasksManagerProxy} in memory.
	 * Allow other classes to find the {@link TasksManagerProxy} when using the method {@link TasksManagerProxy#getInstance(Context)}
	 * @param context The {@link Context} in which you want to start and use the service
	 */
    private TasksManagerProxy (Context context) {
        // Keeps the application context because the singleton outlives any activity.
        _context = context.getApplicationContext();
		TasksManagerService.setOnStartServiceListener(this);
		TasksManagerService.setOnStopServiceListener(this);
    }

	/**
	 * Static method to get the {@link TasksManagerProxy} instance, or create a new {@link TasksManagerProxy} if there is no
	 * instance in memory.
	 * @param context The {@link Context} in which you want to start and use the service
	 * @return unique instance of {@link TasksManagerProxy} (new instance if not created before)
	 */
	public static TasksManagerProxy getInstance(Context context) {
        // Not synchronized; the first context given wins and later ones are ignored.
        if(_instance==null)
            _instance = new TasksManagerProxy(context);

        return _instance;
    }

	/**
	 * Put a task as a priority (as a first element in the queue).
	 * @param task {@link Task} to prioritise
	 */
	public void putFirst(final Task<?, ?, ?> task) {

        if (TasksManagerService.getInstance() != null) {
            TasksManagerService.getInstance().putFirst(task);
        }
	}

	/**
	 * Method called to Start the Service.
	 */
    public void startService() {
		if (TasksManagerService.getInstance() == null) {
			// From Android O a background start must be a foreground service start. The service
			// then has to call startForeground soon, which post() does.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				_context.startForegroundService(new Intent(_context, TasksManagerService.class));
			} else {
				_context.startService(new Intent(_context, TasksManagerService.class));
			}
		}
    }

	/**
	 * Post a {@link Task} to the Queue so it can be executed.
	 * If there is no service running this {@link Task} will be saved, and will be executed once the service is started.
	 * @param task {@link Task} to execute.
	 */
	public void postSerial(final Task<?, ?, ?> task) {
		final String message = "TaskManagerProxy post";
		if (Debug.LOGENABLED)
			Log.i(TAG, message);

		if (TasksManagerService.getInstance() != null) {
            TasksManagerService.getInstance().post(task);
        } else {
			// Queued requests are replayed from onStart once the service is created. getInstance
			// is checked first, so a running service receives the post directly.
			_pendingRequest.add(new AsyncRequest() {

                @SuppressWarnings ("unchecked")
                @Override
                void process(TasksManagerService service) {
                    service.post(task);
                }

                @Override
                boolean isRemoveAble() {
                    return false;
                }
            });
            startService();
        }
	}

	/**
	 * Get the running tasks queue as a {@link Iterator} so it can be iterate.
	 */
	public Iterator<Task<?, ?, ?>> getTasks() {
		final String messageRunningService = "TaskManagerProxy getTasks isRunning";
		if (Debug.LOGENABLED)
			Log.i(TAG, messageRunningService);

		Iterator<Task<?, ?, ?>> returnValue = Collections.<Task<?, ?, ?>> emptyList().iterator();

        if (TasksManagerService.getInstance() != null) {
            returnValue = TasksManagerService.getInstance().iterator();
        }

        return returnValue;
	}

	/**
	 * Define the interface {@link SearchTaskRequestListener} to be implemented
	 * by classes that want to receive the result of {@link #find(Long, SearchTaskRequestListener)}.
	 */
	public interface SearchTaskRequestListener {
		public void onTaskRequestReturned(Task<?, ?, ?> task);
	}

	public interface AllTasksRequestListener {
		public void onAllTasksRequestReturned(Iterator<Task<?, ?, ?>> tasksIterator);
	}

	public void find(final Long statusId, final SearchTaskRequestListener listener) {

        if (TasksManagerService.getInstance() != null) {
            Task<?, ?, ?> returnValue = TasksManagerService.getInstance().find(statusId);
            // The listener is called synchronously, with null when the service is not running or
            // no task matches.
            listener.onTaskRequestReturned(returnValue);
        } else {
            listener.onTaskRequestReturned(null);
        }
	}

	/**
	 * Remove a {@link Task} from the running service list.
	 * @param task {@link Task} to stop
	 */
	public void remove(final Task<?, ?, ?> task) {
		final String message = "TaskManagerProxy remove isRunning";
		if (Debug.LOGENABLED)
			Log.i(TAG, message);

        if (TasksManagerService.getInstance() != null)
            TasksManagerService.getInstance().remove(task);
	}

	/**
	 * Stop the service and therefore the service will not be running anymore.
	 */
	public void stop() {
        // Dropping queued posts first keeps onStart from replaying them into a service that is
        // being stopped.
        _pendingRequest.clear();

        if (TasksManagerService.getInstance() != null)
            TasksManagerService.getInstance().stop();
	}

    /**
     * Stop the service and therefore the service will not be running anymore.
     * @param disableNotif : boolean - disable all notification created if true
     */
    public void stop(boolean disableNotif) {
        _pendingRequest.clear();

        if (TasksManagerService.getInstance() != null)
            TasksManagerService.getInstance().stop(disableNotif);
    }

	/**
	 * 
	 * @param view {@link ITasksManagerView} to use for the progress notification.
	 */
	public void setNotifView(ITasksManagerView view) {
		TasksManagerService.setView(view);
	}

	public void setNotifView(int notifId, Notification notification) {
		TasksManagerService.setView(notifId, notification);
	}


    /**
     *
     * @param factory : factory used to display the status of all task posted on TaskManager
     */
	public void setTaskViewFactory(TaskViewFactory factory) {
        TasksManagerService.setTaskViewFactory(factory);
    }


    public void cancel(final long taskID) {
		// Cancels the head of the chain, so every task linked to it stops with the found task.
		getInstance(_context).find(taskID, new SearchTaskRequestListener() {

            @Override
            public void onTaskRequestReturned(Task<?, ?, ?> task) {
				if (task != null) {
                    task.head().cancel(false);
                }
            }
        });
    }

    abstract class AsyncRequest {
        public AsyncRequest() {
            super();
        }

        abstract void process(TasksManagerService service);

        abstract boolean isRemoveAble();


    }

	public interface OnServiceBoundListener {
		void onServiceBound(Service service);

	}

	@Override
	public void onStart() {
        if (TasksManagerService.getInstance() != null) {
			if (Debug.LOGENABLED)
			Log.i(TAG, "TasksManagerProxy connected to TasksManagerService.");

            // A start with nothing queued stops the service at once. This happens when the service
            // is started without going through postSerial.
            if (_pendingRequest.size() == 0) {
                TasksManagerService.getInstance().stop();
            } else {
                // Drains in FIFO order. poll after peek is only safe while nothing else polls the
                // queue concurrently.
                while (_pendingRequest.peek() != null) {
                    _pendingRequest.poll().process(TasksManagerService.getInstance());
                }
            }
        }
	}

	@Override
	public void onStop() {
		//unused
	}
}
