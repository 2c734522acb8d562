/*
 * Connects a Task to an ITaskView by turning task events into view calls. setModel subscribes weak
 * listeners to the task, and each listener updates _status and then pushes status, progress or an
 * error message to the view when one is set. setView installs a one-shot cancel handler and syncs
 * the view with the task's current AsyncTask state and id. The full constructor sets
 * _globalProgress first, then calls setModel, then setView, because setModel reads the flag to
 * pick the progress listener and setView reads the task's state. An optional adapter is refreshed
 * on progress and cancel.
 */
package com.ralvavan.tasks;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.mvc.IPresenter;

/**
 * Default implementation of {@link IPresenter} for a Task
 * 
 * @param <Progress>
 *            Progress type the task will return
 */
public class TaskPresenter<Progress, V extends ITaskView<Progress>> implements IPresenter<Task<?, Progress, ?>, V> {

    protected V _view = null;
    protected Task<?, Progress, ?> _task = null;

    protected Task<?, ?, ?> _currentTask = null;
    protected BaseAdapter _adapter = null;
    protected boolean _failed = false;
    protected boolean _cancelled = false;
    /**
     * Read only when setModel subscribes, so changing it afterwards has no effect until the next
     * setModel call.
     */
    protected boolean _globalProgress = false;
    /**
     * The last status pushed to the view; the all-completed listener moves it to ALLCOMPLETED only
     * from RUNNING.
     */
    protected ITaskView.TaskStatus _status = ITaskView.TaskStatus.PENDING;

    /**
     * Subscribed only when _globalProgress is true, in place of the per-task progress listener.
     */
    protected GenericEvent<GlobalProgress> _globalProgressListener = new GenericEvent<GlobalProgress>() {

        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> e) {
            if (_view != null) {
                _view.setProgress(e.getValue1());
            }
        }
    };

    /**
     * Moving to RUNNING here is what later allows the all-completed listener to report
     * ALLCOMPLETED.
     */
    protected SimpleEvent _startListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            _status = ITaskView.TaskStatus.RUNNING;
            if (_view != null) {
                _view.setStatus(_status);
            }
        }
    };

    /**
     * The adapter is refreshed only when a view is attached.
     */
    protected GenericEvent<Progress> _progressListener = new GenericEvent<Progress>() {

        @Override
        public void performed(Object sender, EventArgs<Progress> e) {
            _failed = false;
            _cancelled = false;
            if (_view != null) {
                _view.setProgress(e.getValue1());

                if (_adapter != null) {
                    _adapter.notifyDataSetChanged();
                }
            }
        }
    };

    protected SimpleEvent _allTasksCompletedListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            // Without global progress, only the presenter whose task is its own chain tail reports
            // ALLCOMPLETED. This gate dereferences _task, so it is skipped when no model is set.
            if (_view != null && (_globalProgress || (_task != null && _task == _task.tail()))) {
                // display complete message.
                if (_status == ITaskView.TaskStatus.RUNNING) {
                    // The RUNNING check means a FAILED or CANCELLED status is not overwritten, and
                    // a repeated event after ALLCOMPLETED does nothing.
                    _status = ITaskView.TaskStatus.ALLCOMPLETED;
                    _view.setStatus(_status);
                }
            }
        }
    };

    protected GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {

        @Override
        public void performed(Object sender, EventArgs<Exception> e) {
            _status = ITaskView.TaskStatus.FAILED;
            if (_view != null) {
                // The view gets the exception message, which may be null, before it gets the
                // FAILED status.
                _view.setErrorMessage(e.getValue1().getMessage());
                _view.setStatus(_status);
            }
        }
    };

    protected SimpleEvent _cancelledListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            _status = ITaskView.TaskStatus.CANCELLED;
            if (_view != null) {
                _view.setStatus(_status);
                if (_adapter != null) {
                    _adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Leaves model and view null and _globalProgress false until the setters are called.
     */
    public TaskPresenter() {
    }

    /**
     * Constructor
     * 
     * @param task
     *            Task to bind on view
     * @param taskProgressView
     *            View to display progress
     */
    public <Model extends Task<?, Progress, ?>> TaskPresenter(Model task, V taskProgressView) {
        this(task, taskProgressView, false);
    }

    /**
     * Constructor
     * 
     * @param task
     *            Task to bind on view
     * @param taskProgressView
     *            View to display progress
     * @param globalProgress
     *            true if you want to track global progress
     */
    public <Model extends Task<?, Progress, ?>> TaskPresenter(Model task, V taskProgressView, boolean globalProgress) {
        // Has to be set before setModel, which reads it to choose between the global and per-task
        // progress listener.
        _globalProgress = globalProgress;

        setModel(task);
        setView(taskProgressView);
    }

    @Override
    public Task<?, Progress, ?> getModel() {
        return _task;
    }

    @Override
    public void setModel(Task<?, Progress, ?> task) {
        // The listeners leave the previous task, so its events no longer reach the view.
        if (_task != null) {
            // Both progress listeners are removed whatever the mode, since only one of them was
            // added.
            _task.removeWeakGlobalProgressListener(_globalProgressListener);
            _task.removeWeakProgressListener(_progressListener);
            _task.removeWeakAllTasksCompleteListener(_allTasksCompletedListener);
            _task.removeWeakStartListener(_startListener);
            _task.removeWeakExceptionListener(_exceptionListener);
            _task.removeWeakCancelListener(_cancelledListener);
        }
        _task = task;
        if (_task != null) {
            if (_globalProgress) {
                _task.addWeakGlobalProgressListener(_globalProgressListener);
            } else {
                _task.addWeakProgressListener(_progressListener);
            }
            _task.addWeakAllTasksCompleteListener(_allTasksCompletedListener);
            _task.addWeakStartListener(_startListener);
            _task.addWeakExceptionListener(_exceptionListener);
            _task.addWeakCancelListener(_cancelledListener);
            // When no view is attached yet, setView passes the id later instead.
            if (_view != null) {
                _view.setTaskId(_task.getId());
            }
        }
    }

    @Override
    public V getView() {
        return _view;
    }

    @Override
    public void setView(V taskProgressView) {
        _view = taskProgressView;
        if (_view != null) {
            // Cancels the task with interruption and then clears itself, so a second cancel
            // request from the view does nothing.
            _view.setCancelListener(new SimpleEvent() {

                @Override
                public void performed(Object sender) {
                    if (_task != null) {
                        _task.cancel(true);
                    }
                    _view.setCancelListener(null);
                }
            });

            if (_task != null) {
                // Maps PENDING and RUNNING to themselves and FINISHED to COMPLETED. The mapped
                // value replaces whatever status the listeners had recorded, including
                // ALLCOMPLETED.
                AsyncTask.Status status = _task.getStatus();
                if (status == AsyncTask.Status.PENDING) {
                    _status = ITaskView.TaskStatus.PENDING;
                } else if (status == AsyncTask.Status.RUNNING) {
                    _status = ITaskView.TaskStatus.RUNNING;
                } else if (status == AsyncTask.Status.FINISHED) {
                    _status = ITaskView.TaskStatus.COMPLETED;
                }
                _view.setStatus(_status);
                Long id = _task.getId();
                _view.setTaskId(id);
            }
        }
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        // Used by the progress and cancel listeners to call notifyDataSetChanged; null disables
        // the refresh.
        _adapter = adapter;
    }
}
