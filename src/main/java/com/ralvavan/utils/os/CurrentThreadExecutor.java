/*
 * Executor that runs each task's work and its end on the calling thread, so no task is ever left
 * pending.
 */
package com.ralvavan.utils.os;

/**
 * Runs each task at once, work and end, on the calling thread.
 */
public class CurrentThreadExecutor implements IExecutor {

    @Override
    public void execute(Task<?, ?> task) {
        task.runNow();
    }

    @Override
    public void cancelAll() {
        // tasks end before execute returns: none is left to cancel
    }
}
