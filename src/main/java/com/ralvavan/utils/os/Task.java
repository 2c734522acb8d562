/*
 * Carries one unit of work from its executor to its end callback. executeOnExecutor records the
 * executor and hands the task over. The executor then calls runInBackground, which runs
 * doInBackground with the running thread recorded for cancel(true), or runNow for an executor that
 * ends everything on the caller. deliver picks onCancelled or postExecute by reading the cancelled
 * flag at the moment the end runs. It runs that end directly when asked to, or when already on the
 * main looper; otherwise it posts the end to a shared main-thread Handler. Every task started with
 * execute shares one lazily created SingleThreadExecutor.
 */
package com.ralvavan.utils.os;

import android.os.Handler;
import android.os.Looper;

/**
 * Light background task run by an {@link IExecutor}: {@link #doInBackground()} runs on the
 * executor's thread, then {@link #postExecute(Object)} (or {@link #onCancelled()} when the task
 * was cancelled) runs on the main thread, or right away on the calling thread for an executor
 * running tasks on the current thread.
 *
 * @param <Data>   data the task works on
 * @param <Result> result of the work
 */
public abstract class Task<Data, Result> {

    private static Handler sMainHandler;
    private static IExecutor sDefaultExecutor;

    /**
     * Set at construction; it is protected, so subclasses read and replace it directly.
     */
    protected Data _data;

    private volatile boolean _cancelled = false;
    /**
     * Thread running doInBackground, set only while the work runs, so cancel(true) interrupts
     * nothing before the work starts or after it returns.
     */
    private volatile Thread _thread;
    /**
     * Set by executeOnExecutor; it stays null when the task is only started through run(), and
     * cancelAll then cancels just this task.
     */
    private IExecutor _executor;

    public Task(Data data) {
        _data = data;
    }

    public abstract Result doInBackground();

    public Data getData() {
        return _data;
    }

    /**
     * Called with the result once the work is done, unless the task was cancelled.
     */
    public void postExecute(Result result) {
    }

    /**
     * Called in place of postExecute when the task was cancelled.
     */
    public void onCancelled() {
    }

    public boolean isCancelled() {
        return _cancelled;
    }

    public void cancel() {
        cancel(false);
    }

    /**
     * Marks the task cancelled; with mayInterruptIfRunning, also interrupts its running work.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        _cancelled = true;
        Thread thread = _thread;
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Cancels this task and every task waiting in the executor that runs it.
     */
    public void cancelAll() {
        cancel(true);
        if (_executor != null) {
            _executor.cancelAll();
        }
    }

    /**
     * Runs the task on a shared background thread.
     */
    public void execute() {
        executeOnExecutor(defaultExecutor());
    }

    /**
     * Runs the work on the calling thread and hands the outcome to the main thread.
     */
    public void run() {
        runInBackground();
    }

    public void executeOnExecutor(IExecutor executor) {
        _executor = executor;
        executor.execute(this);
    }

    /**
     * Runs the work on the calling thread and hands the outcome to the main thread.
     */
    void runInBackground() {
        // A task cancelled before it was taken skips its work but still gets onCancelled.
        if (isCancelled()) {
            deliver(null, false);
            return;
        }
        Result result = null;
        _thread = Thread.currentThread();
        try {
            // If doInBackground throws, the thread is still cleared, but no end callback runs and
            // the exception reaches the executor.
            result = doInBackground();
        } finally {
            _thread = null;
        }
        deliver(result, false);
    }

    /**
     * Runs the work and its end on the calling thread.
     */
    void runNow() {
        // Unlike runInBackground, this does not record the thread, so cancel(true) has nothing to
        // interrupt here.
        Result result = isCancelled() ? null : doInBackground();
        deliver(result, true);
    }

    private void deliver(final Result result, boolean now) {
        Runnable end = new Runnable() {
            @Override
            public void run() {
                // The flag is read when the end runs, so a cancel that arrives after the work
                // finished but before the posted end runs still leads to onCancelled.
                if (isCancelled()) {
                    onCancelled();
                } else {
                    postExecute(result);
                }
            }
        };
        // When already on the main looper, or when the executor ends tasks at once, the end runs
        // before deliver returns; otherwise it runs later on the main thread.
        if (now || Looper.myLooper() == Looper.getMainLooper()) {
            end.run();
        } else {
            mainHandler().post(end);
        }
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share a single executor.
     */
    private static synchronized IExecutor defaultExecutor() {
        if (sDefaultExecutor == null) {
            sDefaultExecutor = new SingleThreadExecutor();
        }
        return sDefaultExecutor;
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
