/*
 * Pairs an UnzipTask with a view that receives SimpleProgress updates through the base presenter;
 * the task-taking constructors also register themselves as the view's presenter.
 */
package com.ralvavan.zip;

import com.ralvavan.tasks.ITaskView;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.TaskPresenter;

public class UnzipTaskPresenter<V extends ITaskView<SimpleProgress>> extends TaskPresenter<SimpleProgress, V>
{

	public UnzipTaskPresenter()
	{
		super();
	}

	public UnzipTaskPresenter(UnzipTask task, V view)
	{
		super(task, view);
		// Runs after super, so the view gets a fully built presenter.
		view.setPresenter(this);
	}

	public UnzipTaskPresenter(UnzipTask task, V view, boolean cancelAfterDetach)
	{
		super(task, view, cancelAfterDetach);
		view.setPresenter(this);
	}

}
