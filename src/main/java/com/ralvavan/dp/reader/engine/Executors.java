/*
 * Keeps the reader's executors as static singletons that are made on first request. Every method
 * locks the class, so all callers of a getter share the same instance. Short, medium and long
 * tasks each get one worker. The multiple executor spreads tasks in turn over three workers. After
 * release() every field is null, so the next getter call builds a fresh executor.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

/**
 * The executors the reader runs its {@link Task}s on: one worker each for short, medium and long
 * tasks, and a few workers sharing the tasks that may run side by side. {@link #release()} stops
 * them; they are made again when next asked for.
 */
public final class Executors {

    /**
     * Number of workers in the round-robin executor.
     */
    private static final int MULTIPLE_WORKERS = 3;

    private static SingleThreadExecutor sShortTaskExecutor;
    private static SingleThreadExecutor sMediumTaskExecutor;
    private static SingleThreadExecutor sLongTaskExecutor;
    private static MultipleExecutor sMultipleExecutor;

    private Executors() {
    }

    /**
     * Made on first request; synchronized so that two threads racing here never make two
     * executors.
     */
    public static synchronized IExecutor getShortTaskExecutor() {
        if (sShortTaskExecutor == null) {
            sShortTaskExecutor = new SingleThreadExecutor();
        }
        return sShortTaskExecutor;
    }

    public static synchronized IExecutor getMediumTaskExecutor() {
        if (sMediumTaskExecutor == null) {
            sMediumTaskExecutor = new SingleThreadExecutor();
        }
        return sMediumTaskExecutor;
    }

    public static synchronized IExecutor getLongTaskExecutor() {
        if (sLongTaskExecutor == null) {
            sLongTaskExecutor = new SingleThreadExecutor();
        }
        return sLongTaskExecutor;
    }

    public static synchronized IExecutor getMultipleExecutor() {
        if (sMultipleExecutor == null) {
            sMultipleExecutor = new MultipleExecutor(MULTIPLE_WORKERS);
        }
        return sMultipleExecutor;
    }

    /**
     * Cancels what the executors hold and stops their workers.
     */
    public static synchronized void release() {
        // The helper skips a null field, so release works even when some getter was never called.
        release(sShortTaskExecutor);
        release(sMediumTaskExecutor);
        release(sLongTaskExecutor);
        sShortTaskExecutor = null;
        sMediumTaskExecutor = null;
        sLongTaskExecutor = null;
        if (sMultipleExecutor != null) {
            sMultipleExecutor.release();
            sMultipleExecutor = null;
        }
    }

    private static void release(SingleThreadExecutor executor) {
        if (executor != null) {
            executor.cancelAll();
            executor.clear();
            executor.terminate();
            executor.interrupt();
        }
    }

    /**
     * Hands the tasks in turn to several single workers.
     */
    private static final class MultipleExecutor implements IExecutor {

        private final SingleThreadExecutor[] _workers;
        /**
         * Index of the worker that gets the next task; it only changes inside the synchronized
         * execute.
         */
        private int _next;

        MultipleExecutor(int count) {
            _workers = new SingleThreadExecutor[count];
            for (int i = 0; i < count; i++) {
                _workers[i] = new SingleThreadExecutor();
            }
        }

        @Override
        public synchronized void execute(Task<?, ?> task) {
            _workers[_next].execute(task);
            // With three workers, tasks go to workers 0, 1, 2, 0, 1, ... in turn, whatever each
            // worker still has queued.
            _next = (_next + 1) % _workers.length;
        }

        @Override
        public void cancelAll() {
            for (SingleThreadExecutor worker : _workers) {
                worker.cancelAll();
            }
        }

        /**
         * Stops every worker through the same helper as the single executors. The array is kept,
         * so Executors drops the whole object afterwards.
         */
        void release() {
            for (SingleThreadExecutor worker : _workers) {
                Executors.release(worker);
            }
        }
    }
}
