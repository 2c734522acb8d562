package com.ralvavan.utils;

import android.os.AsyncTask;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Extends the AsyncTask class in order to execute the tasks on the AsyncTask.THREAD_POOL_EXECUTOR
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Executes the task with a single null parameter.
     */
    public final void execute() {
        // The array matches the concrete Params type; the task receives one null parameter.
        submit(singleNullParam());
    }

    @SuppressWarnings("unchecked")
    private Params[] singleNullParam() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] types = m.getParameterTypes();
                if (m.getName().equals("doInBackground") && !m.isBridge()
                        && types.length == 1 && types[0].isArray()) {
                    return (Params[]) Array.newInstance(types[0].getComponentType(), 1);
                }
            }
        }
        return (Params[]) new Object[]{null};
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
