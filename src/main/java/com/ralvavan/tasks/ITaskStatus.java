/*
 * Receiver of only the end state and error message of a task, without progress updates.
 */
package com.ralvavan.tasks;

/**
 * Shows the final state of a task, as a notification for example.
 */
public interface ITaskStatus {

    void setStatus(ITaskView.TaskStatus status);

    void setErrorMessage(String errorMessage);
}
