/*
 * One abstract step for subclasses to fill in: an issue and a Context go in, and the TaskInfo of
 * its download comes out.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TaskInfo;

/**
 * Builds the task information (notification texts) of an issue download.
 */
public abstract class TaskInfoPushFactory {

    public abstract TaskInfo getTaskInfo(IssueKiosk issue, Context context);
}
