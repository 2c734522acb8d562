package com.ralvavan.utils.os;

/**
 * Runs {@link Task}s.
 */
public interface IExecutor {

    /**
     * Runs the task, now or later depending on the executor.
     */
    void execute(Task<?, ?> task);

    /**
     * Cancels every task given to this executor that has not ended yet.
     */
    void cancelAll();
}
