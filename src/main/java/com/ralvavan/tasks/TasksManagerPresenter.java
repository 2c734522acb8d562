package com.ralvavan.tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.BaseAdapter;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.mvc.IPresenter;

/**
 * Listens to TasksManager changes and forwards progress, completion, cancel and failure to the
 * manager view and to per-task status views.
 */
public class TasksManagerPresenter implements IPresenter<TasksManager, ITasksManagerView>{

    private TasksManager _taskManager;
    private Context _context;

	int _nbTasksRunning = 0;
	int _progressing = 0;

    private ITasksManagerView _view = null;

    private int _nbTasks = 0;

    private boolean _notifEnabled = true;

    public TasksManagerPresenter() {
        super();
    }
    /**
     * Default constructor of the class.
     * Allow to : <ul>
     *     <li>connect the different part of the pattern MVC </li>
     *     <li>set the context </li>
     *     <li>instantiate the view factory</li>
     * </ul>
     * </p>
     * @param context activity context in which you want to use and display automatic task notification
     * @param taskeManager instance of your task manager
     * @param view default view of the notification
     */
    public TasksManagerPresenter (Context context, TasksManager taskeManager, ITasksManagerView view) {
        this.setModel(taskeManager);
        this.setView(view);
        _context = context.getApplicationContext();
    }

    /**
     * Redefine the default TaskViewFactory
     *
     * @param taskViewFactory task view factory : describe the view you want for a notification
     * */
	public void setTaskViewFactory(TaskViewFactory taskViewFactory) {
        if (taskViewFactory != null) {
		    _taskViewFactory = taskViewFactory;
        }
	}

	/**
	 * Every added task gets the presenter's listeners and counts toward _nbTasks. The listeners
	 * are weak, so these fields must stay referenced by the presenter.
	 */
	GenericEvent2<ChangeType, Task<?, ?, ?>> _changeEventListener = new GenericEvent2<ChangeType, Task<?, ?, ?>>() {

		@Override
		public void performed(Object issuer, EventArgs2<ChangeType, Task<?, ?, ?>> args) {

            Task<?, ?, ?> task = args.getValue2();
            if (args.getValue1() == ChangeType.ADDED) {
				task.addWeakGlobalProgressListener(_progressListener);
				task.addWeakCancelListener(_cancelListener);
				task.addWeakExceptionListener(_exceptionListener);
				task.addWeakAllTasksCompleteListener(_allTasksCompletedListener);
				_nbTasks++;
			}
		}
	};

	/**
	 * Listener on the Global Progress.
	 */
	GenericEvent<GlobalProgress> _progressListener = new GenericEvent<GlobalProgress>() {

		@Override
		public void performed(Object issuer, EventArgs<GlobalProgress> args) {
			Task<?, ?, ?> task = (Task<?, ?, ?>) issuer;
			final GlobalProgress globalProgress = args.getValue1();

			Task<?, ?, ?> head = task.head();

			if (globalProgress.getProgress() instanceof SimpleProgress) {
				// Scales the sub-task percent by its weight over the number of parts, then adds
				// completed parts times 100/size. For example, 3 parts with 1 done and the current
				// one at 50 percent with weight 1 gives 50/3 + 1*33.33 = 50.
				// The 100/size step is floating-point division.
				double updatedProgress = (new Double(((SimpleProgress)globalProgress.getProgress()).getProgress().intValue()) * task.getProgressWeight()) / (new Double(globalProgress.size()))
                        + ((new Double(globalProgress.getGlobalProgress())) * (100.0 / globalProgress.size()));
				int percent = (int) (updatedProgress + 0.5);

				//Calculate and publish current progression
				if (_view != null && _nbTasks > 0)
					_view.setProgress(head, percent, _nbTasksCompleted, _nbTasks, globalProgress);
			}
		}
	};
	private int _nbTasksCompleted = 0;

    private TaskViewFactory _taskViewFactory = new TaskViewFactory() {

        @Override
        public ITaskStatus create(Context context, Task<?, ?, ?> task) {
            return new TaskNotifView(context, task);
        }
    };

	SimpleEvent _allTasksCompletedListener = new SimpleEvent() {

		@Override
		public void performed(Object object) {
			if (object == null)
				return;

            Task<?, ?, ?> task = (Task<?, ?, ?>) object;
            // When the manager has no tasks left, both counters reset so the next batch counts
            // from zero.
            int waiting = _taskManager.getTasks().size();

            _nbTasksCompleted++;

			if (waiting == 0) {
				_nbTasks = 0;
				_nbTasksCompleted = 0;
			}

			if (_taskViewFactory != null && _notifEnabled) {
                ITaskStatus view = _taskViewFactory.create(_context, task.head());
                if (view != null) view.setStatus(ITaskView.TaskStatus.COMPLETED);
            }
		}
	};

	SimpleEvent _cancelListener = new SimpleEvent() {

		@Override
		public void performed(Object object) {
			Task<?,?,?> task = (Task<?,?,?>) object;

            // Cancel and failure lower _nbTasks but never _nbTasksCompleted, so the waiting count
            // shown in the notification depends on that balance.
            _nbTasks--;

			if (_taskViewFactory != null && _notifEnabled) {
                ITaskStatus view = _taskViewFactory.create(_context, task);
                if (view != null) view.setStatus(ITaskView.TaskStatus.CANCELLED);
            }
		}
	};

	GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {

		@Override
		public void performed(Object issuer, EventArgs<Exception> args) {
			Task<?,?,?> task = (Task<?,?,?>) issuer;

			_nbTasks--;

			// The per-task FAILED status is only created when a manager view is set, unlike the
			// cancel and complete paths.
			if (_view != null) {
				_view.setErrorMessage(args.getValue1().getMessage());

				if (_taskViewFactory != null && _notifEnabled) {
                    ITaskStatus view = _taskViewFactory.create(_context, task);
                    if (view != null) {
                        view.setStatus(ITaskView.TaskStatus.FAILED);
                        view.setErrorMessage(args.getValue1().getMessage());
                    }
                }
			}
		}
	};

    @Override
    public TasksManager getModel() {
        return _taskManager;
    }

    @Override
    public void setModel(TasksManager taskmanager) {
        _taskManager = taskmanager;
        _taskManager.addWeakChangeEventListener(_changeEventListener);
    }

    @Override
    public ITasksManagerView getView() {
        return _view;
    }

    @Override
    public void setView(ITasksManagerView view) {
        _view = view;
    }

	@Override
	public void setAdapter(BaseAdapter adapter) {
		//Not used
	}

	public void enableNotif() {
		_notifEnabled = true;
	}

	public void disableNotif() {
		_notifEnabled = false;
	}


    public void removeNotif(String id) {
        NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by tag with id 0, so only notifications posted under this tag and id 0 are
        // removed.
        notificationManager.cancel(id, 0);
    }
}
