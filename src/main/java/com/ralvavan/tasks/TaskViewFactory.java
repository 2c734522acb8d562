/*
 * Declares the one factory method that builds the status view for a finished task.
 */
package com.ralvavan.tasks;

import android.content.Context;

/**
 * Creates the view showing the final state of a task of the tasks manager.
 */
public interface TaskViewFactory {

    ITaskStatus create(Context context, Task<?, ?, ?> task);
}
