package com.ralvavan.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.FireListener;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.events.WeakEvent;
import com.ralvavan.events.WeakEventUtils;
import com.ralvavan.utils.EventListenerList;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Unit of background work, like an AsyncTask, that can be chained to other tasks with
 * {@link #linkedTo(Task)}. Executing a chain runs its tasks one after the other, each one getting
 * the result of the previous one as its parameter. {@link #process(Object)} runs on a worker
 * thread; all listeners are called on the main thread.
 * <p>
 * Listeners are held weakly: the owner must keep a reference to them.
 * <ul>
 * <li>start, progress and complete concern the task they are added to;</li>
 * <li>global progress, global complete (any task of the chain completed), all tasks complete,
 * cancel, exception and linked tasks paused concern the whole chain: they are fired to the
 * listeners of every task of the chain, with the concerned task as sender.</li>
 * </ul>
 * Each task of a chain adds its progress weight to the chain's {@link GlobalProgress} when it
 * completes; a failure or a cancel stops the chain.
 */
public abstract class Task<Params, Progress, Result> {

    private static final AtomicLong sNextId = new AtomicLong(1);

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicLong _count = new AtomicLong(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Task #" + _count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Handler sMainHandler;

    private static final FireListener<SimpleEvent, Object> FIRE_SIMPLE = new FireListener<SimpleEvent, Object>() {
        @Override
        public void process(Object source, SimpleEvent listener, Object args) {
            listener.performed(source);
        }
    };

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static final FireListener<GenericEvent, EventArgs> FIRE_GENERIC = new FireListener<GenericEvent, EventArgs>() {
        @Override
        public void process(Object source, GenericEvent listener, EventArgs args) {
            listener.performed(source, args);
        }
    };

    private final Long _id = sNextId.getAndIncrement();
    private Object _tag;
    private double _progressWeight = 1;
    private GlobalProgress _globalProgress;

    /**
     * Subclasses set it while the size of their work is unknown.
     */
    protected boolean _isIndeterminateProgress = false;

    private Task<?, ?, ?> _linkedTask;
    private Task<?, ?, ?> _previousTask;

    private volatile AsyncTask.Status _status = AsyncTask.Status.PENDING;
    private volatile boolean _cancelled = false;
    private boolean _done = false;
    private Future<?> _future;
    // Taken by the job when it starts, or by cancel when the job never started.
    private final AtomicBoolean _jobClaimed = new AtomicBoolean();

    // Chain state, used on the head of the chain only.
    private Params _params;
    private Object _resumeParams;
    private boolean _hasResumeParams = false;
    private Object _runParams;
    private Task<?, ?, ?> _playBackHead;
    private Task<?, ?, ?> _runningTask;
    private volatile boolean _chainRunning = false;
    private volatile boolean _pauseRequested = false;
    private boolean _cancelFired = false;

    private final EventListenerList _startListeners = new EventListenerList();
    private final EventListenerList _progressListeners = new EventListenerList();
    private final EventListenerList _completeListeners = new EventListenerList();
    private final EventListenerList _globalProgressListeners = new EventListenerList();
    private final EventListenerList _globalCompleteListeners = new EventListenerList();
    private final EventListenerList _allTasksCompleteListeners = new EventListenerList();
    private final EventListenerList _cancelListeners = new EventListenerList();
    private final EventListenerList _exceptionListeners = new EventListenerList();
    private final EventListenerList _linkedTasksPausedListeners = new EventListenerList();

    public Task() {
    }

    /**
     * The work of the task, run on a worker thread.
     *
     * @param params the parameter given to execute for the first task of a chain, the result of
     *               the previous task for the others
     */
    protected abstract Result process(Params params) throws Exception;

    // ---------------------------------------------------------------- running

    /**
     * Runs the chain this task belongs to, from its first task not done yet.
     */
    public void execute() {
        head().startChain();
    }

    /**
     * Runs the chain, giving params to its first task.
     */
    @SuppressWarnings("unchecked")
    public void execute(Params params) {
        Task<?, ?, ?> head = head();
        ((Task<Params, ?, ?>) head)._params = params;
        head.startChain();
    }

    private synchronized boolean markChainRunning() {
        if (_chainRunning) {
            return false;
        }
        _chainRunning = true;
        _pauseRequested = false;
        return true;
    }

    private void startChain() {
        if (!markChainRunning()) {
            return;
        }
        final Task<?, ?, ?> first = nextToRun(null);
        if (first == null) {
            _chainRunning = false;
            return;
        }
        final Object params = _hasResumeParams ? _resumeParams : _params;
        _hasResumeParams = false;
        _resumeParams = null;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                runTask(first, params);
            }
        });
    }

    /**
     * Called on the main thread: starts one task of the chain (this is the head).
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void runTask(final Task task, final Object params) {
        if (task.isCancelled()) {
            stopChainCancelled(task);
            return;
        }
        _runningTask = task;
        task._runParams = params;
        task._status = AsyncTask.Status.RUNNING;
        fireTo(task._startListeners, FIRE_SIMPLE, task, null);
        task._jobClaimed.set(false);
        task._future = sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (!task._jobClaimed.compareAndSet(false, true)) {
                    return;
                }
                Object result = null;
                Exception error = null;
                try {
                    result = task.process(params);
                } catch (Exception e) {
                    error = e;
                } catch (Throwable t) {
                    error = new Exception(t);
                }
                final Object finalResult = result;
                final Exception finalError = error;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onTaskEnded(task, finalResult, finalError);
                    }
                });
            }
        });
    }

    /**
     * Called on the main thread when the process of a task returned or threw (this is the head).
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void onTaskEnded(Task task, Object result, Exception error) {
        _runningTask = null;
        task._future = null;

        if (task.isCancelled()) {
            task._status = AsyncTask.Status.FINISHED;
            stopChainCancelled(task);
            return;
        }

        if (_pauseRequested && task.canBePaused()) {
            // The work of a pausable task was stopped: it runs again when the chain resumes.
            task._status = AsyncTask.Status.PENDING;
            _playBackHead = task;
            _resumeParams = task._runParams;
            _hasResumeParams = true;
            pauseChain(task);
            return;
        }

        task._status = AsyncTask.Status.FINISHED;

        if (error != null) {
            _chainRunning = false;
            fireToChain(task, new ChainFire() {
                @Override
                public void fire(Task<?, ?, ?> listenersOwner, Object sender) {
                    fireTo(listenersOwner._exceptionListeners, FIRE_GENERIC, sender, new EventArgs<Exception>(error));
                }
            });
            return;
        }

        task._done = true;
        GlobalProgress globalProgress = task.getGlobalProgress();
        globalProgress._nbFinishedTasks++;
        globalProgress.addGlobalProgress(task._progressWeight);

        fireTo(task._completeListeners, FIRE_GENERIC, task, new EventArgs<Object>(result));
        fireToChain(task, new ChainFire() {
            @Override
            public void fire(Task<?, ?, ?> listenersOwner, Object sender) {
                fireTo(listenersOwner._globalCompleteListeners, FIRE_SIMPLE, sender, null);
            }
        });

        Task<?, ?, ?> next = nextToRun(task);
        if (next == null) {
            _chainRunning = false;
            fireToChain(task, new ChainFire() {
                @Override
                public void fire(Task<?, ?, ?> listenersOwner, Object sender) {
                    fireTo(listenersOwner._allTasksCompleteListeners, FIRE_SIMPLE, sender, null);
                }
            });
        } else if (_pauseRequested) {
            _playBackHead = next;
            _resumeParams = result;
            _hasResumeParams = true;
            pauseChain(task);
        } else {
            runTask(next, result);
        }
    }

    private void pauseChain(Task<?, ?, ?> task) {
        _chainRunning = false;
        _pauseRequested = false;
        fireToChain(task, new ChainFire() {
            @Override
            public void fire(Task<?, ?, ?> listenersOwner, Object sender) {
                fireTo(listenersOwner._linkedTasksPausedListeners, FIRE_SIMPLE, sender, null);
            }
        });
    }

    private void stopChainCancelled(Task<?, ?, ?> task) {
        _chainRunning = false;
        fireCancelOnce(task);
    }

    private void fireCancelOnce(Task<?, ?, ?> sender) {
        synchronized (this) {
            if (_cancelFired) {
                return;
            }
            _cancelFired = true;
        }
        fireToChain(sender, new ChainFire() {
            @Override
            public void fire(Task<?, ?, ?> listenersOwner, Object s) {
                fireTo(listenersOwner._cancelListeners, FIRE_SIMPLE, s, null);
            }
        });
    }

    /**
     * Next task to run after the given one (null: from the start): the play back head if one was
     * set and is not done, else the first task not done after the given one, else the first task
     * not done from the head.
     */
    private Task<?, ?, ?> nextToRun(Task<?, ?, ?> after) {
        Task<?, ?, ?> playBackHead = _playBackHead;
        _playBackHead = null;
        if (playBackHead != null && !playBackHead._done && playBackHead.head() == this) {
            return playBackHead;
        }
        Task<?, ?, ?> t = after == null ? this : after._linkedTask;
        for (; t != null; t = t._linkedTask) {
            if (!t._done) {
                return t;
            }
        }
        for (t = this; t != null && t != after; t = t._linkedTask) {
            if (!t._done) {
                return t;
            }
        }
        return null;
    }

    /**
     * Gives the task to run after this one when this one is done, in place of the next linked task.
     * The tasks skipped run afterwards.
     */
    public void setPlayBackHead(Task<?, ?, ?> task) {
        head()._playBackHead = task;
    }

    /**
     * Whether the work of this task can be stopped while it runs and done again later.
     */
    public boolean canBePaused() {
        return false;
    }

    /**
     * Pauses the chain: a pausable running task is stopped at once and will run again; otherwise
     * the chain stops after its running task. Linked tasks paused listeners are then called, and
     * a later execute resumes the chain.
     */
    public void pauseProcessing() {
        Task<?, ?, ?> head = head();
        if (!head._chainRunning) {
            return;
        }
        head._pauseRequested = true;
        Task<?, ?, ?> running = head._runningTask;
        if (running != null && running != this && running.canBePaused()) {
            running.pauseProcessing();
        }
    }

    /**
     * Cancels this task and the tasks linked after it. Cancel listeners are called once for the
     * chain: at once when the chain is not running, else when its running task has stopped.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        _cancelled = true;
        final Future<?> future = _future;
        final boolean stoppedBeforeStart = future != null && future.cancel(mayInterruptIfRunning)
                && _jobClaimed.compareAndSet(false, true);
        if (_linkedTask != null && !_linkedTask._cancelled) {
            _linkedTask.cancel(mayInterruptIfRunning);
        }
        final Task<?, ?, ?> head = head();
        if (stoppedBeforeStart) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (_future == future) {
                        head.onTaskEnded(Task.this, null, null);
                    }
                }
            });
        }
        if (!head._chainRunning && !head.isChainDone()) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (!head._chainRunning) {
                        head.fireCancelOnce(Task.this);
                    }
                }
            });
        }
    }

    private boolean isChainDone() {
        for (Task<?, ?, ?> t = this; t != null; t = t._linkedTask) {
            if (!t._done) {
                return false;
            }
        }
        return true;
    }

    public boolean isCancelled() {
        return _cancelled;
    }

    public AsyncTask.Status getStatus() {
        return _status;
    }

    /**
     * Called from process: sends the progress to the progress listeners of this task and, through
     * the chain's global progress, to the global progress listeners.
     */
    protected void publishProgress(final Progress progress) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    return;
                }
                fireTo(_progressListeners, FIRE_GENERIC, Task.this, new EventArgs<Progress>(progress));
                final GlobalProgress globalProgress = getGlobalProgress();
                globalProgress._taskProgress = progress;
                fireToChain(Task.this, new ChainFire() {
                    @Override
                    public void fire(Task<?, ?, ?> listenersOwner, Object sender) {
                        fireTo(listenersOwner._globalProgressListeners, FIRE_GENERIC, sender, new EventArgs<GlobalProgress>(globalProgress));
                    }
                });
            }
        });
    }

    // ---------------------------------------------------------------- chaining

    public Task<?, ?, ?> head() {
        Task<?, ?, ?> t = this;
        while (t._previousTask != null) {
            t = t._previousTask;
        }
        return t;
    }

    public Task<?, ?, ?> tail() {
        Task<?, ?, ?> t = this;
        while (t._linkedTask != null) {
            t = t._linkedTask;
        }
        return t;
    }

    public Task<?, ?, ?> getLinkedTask() {
        return _linkedTask;
    }

    /**
     * Position of the task in its chain, from 1 for the head.
     */
    public int getPosition() {
        int position = 1;
        for (Task<?, ?, ?> t = this; t._previousTask != null; t = t._previousTask) {
            position++;
        }
        return position;
    }

    /**
     * Links the chain of the given task right after this task; the tasks that followed this one
     * follow the linked chain.
     *
     * @return the linked task
     */
    public Task<?, ?, ?> linkedTo(Task<?, ?, ?> task) {
        return linkedTo(task, false);
    }

    /**
     * @param shareGlobalProgress true: the linked tasks drop a global progress of their own and
     *                            report into this chain's one
     */
    public Task<?, ?, ?> linkedTo(Task<?, ?, ?> task, boolean shareGlobalProgress) {
        Task<?, ?, ?> linkedHead = task.head();
        Task<?, ?, ?> linkedTail = task.tail();
        Task<?, ?, ?> oldNext = _linkedTask;

        _linkedTask = linkedHead;
        linkedHead._previousTask = this;
        if (oldNext != null) {
            linkedTail._linkedTask = oldNext;
            oldNext._previousTask = linkedTail;
        }
        if (shareGlobalProgress) {
            for (Task<?, ?, ?> t = linkedHead; t != null && t != oldNext; t = t._linkedTask) {
                t._globalProgress = null;
            }
        }

        GlobalProgress globalProgress = getGlobalProgress();
        int count = 0;
        for (Task<?, ?, ?> t = head(); t != null; t = t._linkedTask) {
            if (t.getGlobalProgress() == globalProgress) {
                count++;
            }
        }
        globalProgress._nbTotalTasks = count;
        return task;
    }

    // ---------------------------------------------------------------- data

    public Long getId() {
        return _id;
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    public double getProgressWeight() {
        return _progressWeight;
    }

    /**
     * Share of the chain's global progress this task adds when it completes.
     */
    public void setProgressWeight(double progressWeight) {
        _progressWeight = progressWeight;
    }

    /**
     * The global progress this task reports into: its own one, else its chain head's one.
     */
    public GlobalProgress getGlobalProgress() {
        if (_globalProgress != null) {
            return _globalProgress;
        }
        Task<?, ?, ?> head = head();
        synchronized (head) {
            if (head._globalProgress == null) {
                head._globalProgress = new GlobalProgress();
                head._globalProgress._nbTotalTasks = 1;
            }
            return head._globalProgress;
        }
    }

    // ---------------------------------------------------------------- listeners

    public void addWeakStartListener(SimpleEvent listener) {
        addWeak(_startListeners, listener);
    }

    public void removeWeakStartListener(SimpleEvent listener) {
        WeakEventUtils.removeWeakEvent(_startListeners, listener);
    }

    public void addWeakProgressListener(GenericEvent<Progress> listener) {
        addWeak(_progressListeners, listener);
    }

    public void removeWeakProgressListener(GenericEvent<Progress> listener) {
        WeakEventUtils.removeWeakEvent(_progressListeners, listener);
    }

    public void addWeakGlobalProgressListener(GenericEvent<GlobalProgress> listener) {
        addWeak(_globalProgressListeners, listener);
    }

    public void removeWeakGlobalProgressListener(GenericEvent<GlobalProgress> listener) {
        WeakEventUtils.removeWeakEvent(_globalProgressListeners, listener);
    }

    public void addWeakCompleteListener(GenericEvent<Result> listener) {
        addWeak(_completeListeners, listener);
    }

    public void addWeakGlobalCompleteListener(SimpleEvent listener) {
        addWeak(_globalCompleteListeners, listener);
    }

    public void removeWeakGlobalCompleteListener(SimpleEvent listener) {
        WeakEventUtils.removeWeakEvent(_globalCompleteListeners, listener);
    }

    public void addWeakAllTasksCompleteListener(SimpleEvent listener) {
        addWeak(_allTasksCompleteListeners, listener);
    }

    public void removeWeakAllTasksCompleteListener(SimpleEvent listener) {
        WeakEventUtils.removeWeakEvent(_allTasksCompleteListeners, listener);
    }

    public void addWeakCancelListener(SimpleEvent listener) {
        addWeak(_cancelListeners, listener);
    }

    public void removeWeakCancelListener(SimpleEvent listener) {
        WeakEventUtils.removeWeakEvent(_cancelListeners, listener);
    }

    public void addWeakExceptionListener(GenericEvent<Exception> listener) {
        addWeak(_exceptionListeners, listener);
    }

    public void removeWeakExceptionListener(GenericEvent<Exception> listener) {
        WeakEventUtils.removeWeakEvent(_exceptionListeners, listener);
    }

    public void addWeakLinkedTasksPausedListener(SimpleEvent listener) {
        addWeak(_linkedTasksPausedListeners, listener);
    }

    public void removeWeakLinkedTasksPausedListener(SimpleEvent listener) {
        WeakEventUtils.removeWeakEvent(_linkedTasksPausedListeners, listener);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static void addWeak(EventListenerList list, Object listener) {
        if (listener != null) {
            list.add(WeakEvent.class, new WeakEvent(listener));
        }
    }

    // ---------------------------------------------------------------- dispatch helpers

    private interface ChainFire {
        void fire(Task<?, ?, ?> listenersOwner, Object sender);
    }

    /**
     * Fires to the listeners of every task of the sender's chain.
     */
    private static void fireToChain(Task<?, ?, ?> sender, ChainFire fire) {
        for (Task<?, ?, ?> t = sender.head(); t != null; t = t._linkedTask) {
            fire.fire(t, sender);
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static void fireTo(EventListenerList list, FireListener fire, Object sender, Object args) {
        WeakEventUtils.fireWeakEvent(sender, list, fire, args);
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }
}
