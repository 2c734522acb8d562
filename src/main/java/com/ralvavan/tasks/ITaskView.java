/*
 * View contract a presenter drives for one task: its own progress or the chain-wide progress,
 * status, error, id and cancel hook.
 */
package com.ralvavan.tasks;

import com.ralvavan.events.SimpleEvent;

/**
 * View showing the state of one task (see {@link TaskPresenter}).
 *
 * @param <Progress> progress type of the task
 */
public interface ITaskView<Progress> {

    enum TaskStatus {
        PENDING, RUNNING, COMPLETED, ALLCOMPLETED, FAILED, CANCELLED
    }

    void setProgress(Progress progress);

    /**
     * Overload for the chain-wide progress, as opposed to the task's own progress type.
     */
    void setProgress(GlobalProgress progress);

    void setStatus(TaskStatus status);

    void setErrorMessage(String message);

    void setTaskId(Long id);

    /**
     * The listener to call when the user asks to cancel the task; null removes it.
     */
    void setCancelListener(SimpleEvent listener);

    void setPresenter(Object presenter);
}
