package com.ralvavan.tasks;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.FireListener;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.events.WeakEvent;
import com.ralvavan.events.WeakEventUtils;
import com.ralvavan.utils.EventListenerList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Manager for a task queue
 */
public class TasksManager {

    private static FireListener<SimpleEvent, Object> fireSimpleListener = new FireListener<SimpleEvent, Object>() {

        @Override
        public void process(Object sender, SimpleEvent listener, Object context) {
            listener.performed(sender);
        }
    };

    private FireListener<GenericEvent2<ChangeType, Task<?, ?, ?>>, EventArgs2<ChangeType, Task<?, ?, ?>>> _fireListChangedListener = new FireListener<GenericEvent2<ChangeType, Task<?, ?, ?>>, EventArgs2<ChangeType, Task<?, ?, ?>>>() {

        @Override
        public void process(Object sender, GenericEvent2<ChangeType, Task<?, ?, ?>> listener,
            EventArgs2<ChangeType, Task<?, ?, ?>> context) {
            listener.performed(sender, context);
        }
    };

    private class TaskManagement {

        boolean _parallel = false;

    }

    /**
     * All managed tasks, running or pending
     */
    private ConcurrentLinkedQueue<Task<?, ?, ?>> _tasks = new ConcurrentLinkedQueue<Task<?, ?, ?>>();

    /**
     * Pending task queue
     */
    private List<Task<?, ?, ?>> _pendingTasks = new ArrayList<Task<?, ?, ?>>();

    /**
     * Running task queue
     */
    private ConcurrentLinkedQueue<Task<?, ?, ?>> _runningTasks = new ConcurrentLinkedQueue<Task<?, ?, ?>>();

    /**
     * List changed listener collection
     */
    private EventListenerList _tasksListChangedEventListeners = new EventListenerList();

    /**
     * All tasks completed listener collection
     */
    private EventListenerList _allTasksCompletedEventListeners = new EventListenerList();

    /**
     * Listener on linked task paused
     */
    private SimpleEvent _linkedTaskPausedListener = new SimpleEvent() {

        // A paused linked task gives up its turn and goes back into the queue, but stays managed,
        // so no REMOVED event is fired for it.
        @Override
        public void performed(Object sender) {
            Task<?, ?, ?> task = ((Task<?, ?, ?>) sender).head();
            executeNextTask(task, true);
        }
    };

    /**
     * Exception listener
     */
    GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {

        @Override
        public void performed(Object sender, EventArgs<Exception> e) {
            Task<?, ?, ?> task = ((Task<?, ?, ?>) sender).head();
            executeNextTask(task);
            removeListeners(task);
        }
    };

    /**
     * Cancel listener
     */
    SimpleEvent _cancelledListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            // A cancelled task that is running starts the next one. A cancelled task that is only
            // pending is just dropped from the queues.
            Task<?, ?, ?> task = ((Task<?, ?, ?>) sender).head();
            if (_runningTasks.contains(task)) {
                executeNextTask(task);
            } else {
                remove(task);
            }
            removeListeners(task);
        }
    };

    /**
     * Completed listener
     */
    SimpleEvent _completeListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            Task<?, ?, ?> task = ((Task<?, ?, ?>) sender).head();
            executeNextTask(task);
            removeListeners(task);
        }
    };

    private void removeListeners(Task<?, ?, ?> task) {
        task.removeWeakAllTasksCompleteListener(_completeListener);
        task.removeWeakCancelListener(_cancelledListener);
        task.removeWeakExceptionListener(_exceptionListener);
        task.removeWeakLinkedTasksPausedListener(_linkedTaskPausedListener);
    }

    private void bindListeners(Task<?, ?, ?> task) {
        task.addWeakAllTasksCompleteListener(_completeListener);
        task.addWeakCancelListener(_cancelledListener);
        task.addWeakExceptionListener(_exceptionListener);
        task.addWeakLinkedTasksPausedListener(_linkedTaskPausedListener);
    }

    /**
     * Add a task to the manager
     * 
     * @param <Result>
     *            return type
     * @param task
     *            Task to add
     * @throws IllegalArgumentException
     *             if task already present in the manager
     */
    public <Result> void post(Task<?, ?, Result> task) {
        // Rejects only exact duplicates of tasks already managed. A task that is linked inside
        // another chain is not detected here.
        if (_tasks.contains(task)) {
            throw new IllegalArgumentException("Task already present in tasks queue");
        }

        bindListeners(task);

        // ADDED is fired before the task is queued, so listeners may see it before iteration
        // includes it.
        fireListChanged(ChangeType.ADDED, task);

        synchronized (this) {
            Task<?, ?, ?> currentTask = _runningTasks.peek();
            _tasks.add(task);
            // Starts the task immediately only when nothing is running. Otherwise it waits in FIFO
            // order.
            if (currentTask == null) {
                _runningTasks.add(task);
                task.execute();
            } else {
                _pendingTasks.add(task);
            }
        }
    }

    /**
     * Fire list changed event
     * 
     * @param changeType
     *            Type of change to notify
     * @param task
     *            Concerned task
     */
    private void fireListChanged(ChangeType changeType, Task<?, ?, ?> task) {
        EventArgs2<ChangeType, Task<?, ?, ?>> e = new EventArgs2<ChangeType, Task<?, ?, ?>>(changeType, task);
        WeakEventUtils.fireWeakEvent(this, _tasksListChangedEventListeners, _fireListChangedListener, e);
    }

    /**
     * Fire all task completed event
     */
    protected void fireAllTasksCompleted() {
        // Fires only once no managed task is left.
        if (_tasks.size() == 0) {
            WeakEventUtils.fireWeakEvent(this, _allTasksCompletedEventListeners, fireSimpleListener);
        }
    }

    /**
     * Add a new queue change listener
     * 
     * @param listener
     *            Listener to add
     */
    public void addWeakChangeEventListener(GenericEvent2<ChangeType, Task<?, ?, ?>> listener) {
        _tasksListChangedEventListeners.add(WeakEvent.class, WeakEventUtils.create(listener));
    }

    /**
     * Add a new all task completed listener
     * 
     * @param listener
     *            Listener to add
     */
    public void addWeakAllTasksCompletedListener(SimpleEvent listener) {
        _allTasksCompletedEventListeners.add(WeakEvent.class, WeakEventUtils.create(listener));
    }

    /**
     * Remove task from the manager
     * 
     * @param task
     *            Task to remove;
     */
    public void remove(Task<?, ?, ?> task) {
        synchronized (this) {
            // Removes by chain head, so any task in a chain removes the whole chain entry.
            _tasks.remove(task.head());
            _pendingTasks.remove(task.head());
            _runningTasks.remove(task.head());
        }

        fireListChanged(ChangeType.REMOVED, task.head());
        fireAllTasksCompleted();
    }

    /**
     * Task queue iterator
     * 
     * @return iterator
     */
    public Iterator<Task<?, ?, ?>> iterator() {
        return _tasks.iterator();
    }

    /**
     * Task queue
     * 
     * @return Task queue
     */
    public ConcurrentLinkedQueue<Task<?, ?, ?>> getTasks() {
        return _tasks;
    }

    /**
     * Return task with specified id
     * 
     * @param id
     *            id we search
     * @return Task if exists
     */
    public Task<?, ?, ?> find(Long id) {
        Task<?, ?, ?> task = null;
        for (Task<?, ?, ?> t : _tasks) {
            task = find(t, id);
            if (task != null) {
                break;
            }
        }
        return task;
    }

    /**
     * Find task with specified id in the linked task chain with specified id
     * 
     * @param task
     *            Task to search
     * @param id
     *            Id we serach
     * @return task if exists
     */
    private Task<?, ?, ?> find(Task<?, ?, ?> task, Long id) {
        Task<?, ?, ?> foundTask = null;
        // Searches depth-first along the linked chain. It returns null when no task in the chain
        // has the id.
        if (task.getId().equals(id)) {
            foundTask = task;
        } else {
            Task<?, ?, ?> linkedTask = task.getLinkedTask();
            if (linkedTask != null) {
                foundTask = find(linkedTask, id);
            }
        }
        return foundTask;
    }

    /**
     * Place the task at the right position in the queue
     * 
     * @param task
     *            Task to place
     */
    public void putFirst(Task<?, ?, ?> task) {
        // Pausing the running task makes it re-enter the queue at index 1 through the paused
        // listener. The task moved to index 0 here then runs next, followed by the paused one.
        if (_pendingTasks.contains(task.head())) {
            Task<?, ?, ?> runningTask = _runningTasks.peek();
            runningTask.pauseProcessing();

            _pendingTasks.remove(task.head());
            _pendingTasks.add(0, task.head());
        }
    }

    /**
     * Execute the next task
     * 
     * @param task
     *            Task to remove;
     * @param linkedPaused
     *            true if task is paused linked
     */
    private void executeNextTask(Task<?, ?, ?> task, boolean linkedPaused) {

        synchronized (this) {
            _runningTasks.remove(task);

            if (linkedPaused) {
                // Re-inserts the paused task at index 1, or at 0 when the queue is empty. For
                // example, with pending [A, B] it becomes [A, P, B], so a task promoted by
                // putFirst runs first.
                int index = Math.min(_pendingTasks.size(), 1);
                _pendingTasks.add(index, task);
            }

            Task<?, ?, ?> nextTask = null;
            if (_pendingTasks.size() > 0) {
                nextTask = _pendingTasks.remove(0);
            }

            if (nextTask != null) {
                _runningTasks.add(nextTask);
                // A next task that was already cancelled is recorded as running and then skipped
                // at once by recursion, so cancelled tasks never execute.
                if (!nextTask.isCancelled()) {
                    nextTask.execute();
                } else {
                    executeNextTask(nextTask);
                }
            }

            if (!linkedPaused) {
                _tasks.remove(task);
                fireAllTasksCompleted();
            }
        }

        // REMOVED is fired outside the lock so listener code does not run while holding the
        // manager's monitor.
        if (!linkedPaused) {
            fireListChanged(ChangeType.REMOVED, task);
        }
    }

    private void executeNextTask(Task<?, ?, ?> task) {
        executeNextTask(task, false);
    }

    /***
     * Performs cancelling all running or pending task
     */
    public void cancelAllTask() {
        // Cancels each task but clears only _tasks. The pending and running queues are left as
        // they are.
        ConcurrentLinkedQueue<Task<?, ?, ?>> tasks = getTasks();
        for (Task<?, ?, ?> task : tasks) {
            task.cancel(true);
        }

        tasks.clear();
    }
}
