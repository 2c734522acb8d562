/*
 * Ties a DownloadUrlTask to a progress view through TaskPresenter; both constructors that take a
 * task also register this presenter on the view, which the no-argument constructor does not.
 */
package com.ralvavan.utils.web;

import com.ralvavan.tasks.ITaskView;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.TaskPresenter;

public class DownloadUrlTaskPresenter<V extends ITaskView<SimpleProgress>> extends TaskPresenter<SimpleProgress, V> {
    public DownloadUrlTaskPresenter() {
    }

    public DownloadUrlTaskPresenter(final DownloadUrlTask task, final V view) {
        super(task, view);
        view.setPresenter(this);
    }

    public DownloadUrlTaskPresenter(final DownloadUrlTask task, final V view, final boolean attachToTaskParent) {
        super(task, view, attachToTaskParent);
        view.setPresenter(this);
    }
}
