/*
 * Queues tasks and runs them in order on one daemon thread, which is started on the first execute
 * call. execute adds the task to the queue, and loop takes tasks one at a time. For each one, loop
 * records it in _current and calls runInBackground, which hands the outcome to the main thread.
 * cancelAll marks the queued tasks cancelled, so each one skips its work when reached, and it
 * interrupts only the task that is running. terminate turns later execute calls into no-ops. The
 * loop checks that flag between tasks, and interrupt wakes a worker that is blocked on the empty
 * queue so it can see the flag.
 */
package com.ralvavan.utils.os;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs tasks one after the other, in the order given, on one worker thread of its own.
 */
public class SingleThreadExecutor implements IExecutor {

    private final LinkedBlockingQueue<Task<?, ?>> _queue = new LinkedBlockingQueue<Task<?, ?>>();
    /**
     * Task now inside runInBackground, or null between tasks; it is volatile so that cancelAll,
     * called from another thread, sees the current value.
     */
    private volatile Task<?, ?> _current;
    private volatile boolean _terminated = false;
    /**
     * Created on the first execute call and never replaced; it is read and written only under this
     * object's lock.
     */
    private Thread _worker;

    @Override
    public synchronized void execute(Task<?, ?> task) {
        if (_terminated) {
            return;
        }
        _queue.add(task);
        if (_worker == null) {
            _worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, "SingleThreadExecutor");
            // A daemon thread, so a worker waiting on an empty queue does not keep the process
            // alive.
            _worker.setDaemon(true);
            _worker.start();
        }
    }

    private void loop() {
        while (!_terminated) {
            Task<?, ?> task;
            try {
                task = _queue.take();
            } catch (InterruptedException e) {
                // An interrupt during the wait stops the loop if terminate was called; otherwise
                // it is ignored and the wait starts again.
                if (_terminated) {
                    break;
                }
                continue;
            }
            _current = task;
            try {
                task.runInBackground();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                _current = null;
                // a task interrupted while running must not leave the flag for the next one
                Thread.interrupted();
            }
        }
    }

    @Override
    public void cancelAll() {
        for (Task<?, ?> task : _queue) {
            // Cancelled tasks stay in the queue; when taken, they skip their work and run only
            // onCancelled.
            task.cancel(false);
        }
        Task<?, ?> current = _current;
        // _current is read once into a local because the worker may clear it at any moment; the
        // isCancelled check avoids interrupting a task that was already cancelled, for example by
        // Task.cancelAll.
        if (current != null && !current.isCancelled()) {
            current.cancel(true);
        }
    }

    /**
     * Drops the tasks not started yet.
     */
    public void clear() {
        _queue.clear();
    }

    /**
     * Stops the worker once its running task has ended; tasks given afterwards are ignored.
     */
    public synchronized void terminate() {
        _terminated = true;
    }

    /**
     * Interrupts the worker thread, and so the task it runs.
     */
    public synchronized void interrupt() {
        if (_worker != null) {
            _worker.interrupt();
        }
    }
}
