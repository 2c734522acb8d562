package com.ralvavan.utils;

import android.os.AsyncTask;

/**
 * Extends the AsyncTask class in order to execute the tasks on the AsyncTask.THREAD_POOL_EXECUTOR
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Executes the task with a single null parameter.
     */
    public final void execute() {
        // Unchecked cast; the task receives one null parameter whatever Params is.
        submit((Params[]) new Object[]{null});
    }

    /**
     * Executes the task on the AsyncTask.THREAD_POOL_EXECUTOR.
     *
     * @param params
     */
    public final void submit(Params... params) {
        // Runs on the shared thread pool, so tasks may run in parallel instead of one at a time.
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
