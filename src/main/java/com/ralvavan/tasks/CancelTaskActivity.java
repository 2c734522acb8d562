/*
 * Activity that shows a yes/no dialog to confirm cancelling a task over an empty LinearLayout. On
 * yes, it reads the TASK_ID extra, looks up the task through TasksManagerProxy and calls
 * cancel(false) on its head. Every answer, and dismissing the dialog, finishes the activity.
 */
package com.ralvavan.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ralvavan.framework.R;
import com.ralvavan.utils.DialogUtils;

public class CancelTaskActivity extends Activity
{

    LinearLayout _root;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        _root = new LinearLayout(this);
        setContentView(_root);

        DialogUtils.showSimpleQuestionDial(this,
                android.R.drawable.ic_dialog_alert,
                getResources().getString(android.R.string.dialog_alert_title),
                getResources().getString(R.string.confirm_cancel),
                getResources().getString(R.string.yes),
                getResources().getString(R.string.no),
                new DialogUtils.SimpleQuestionListener()
                {
                    @Override
                    public void dialogResponse(boolean value, Object extraInfo)
                    {
                        if (value)
                        {
                            Bundle bundle = CancelTaskActivity.this.getIntent().getExtras();
                            Long taskId = null;
                            // If the extra is missing, taskId stays null and is still passed to
                            // find.
                            if (bundle.containsKey("TASK_ID"))
                            {
                                taskId = bundle.getLong("TASK_ID");
                            }

                            TasksManagerProxy.getInstance(CancelTaskActivity.this).find(taskId, new TasksManagerProxy.SearchTaskRequestListener()
                            {
                                @Override
                                public void onTaskRequestReturned(Task<?, ?, ?> task)
                                {
                                    // No task was found for the ID, so there is nothing to cancel.
                                    if (task != null)
                                    {
                                        task.head().cancel(false);
                                    }
                                }
                            });
                            // finish runs right after find returns; it does not wait for the
                            // lookup callback.
                            finish();
                        }
                        else
                        {
                            finish();
                        }
                    }

                    @Override
                    public void dialogCancelled(Object extraInfo)
                    {
                        finish();
                    }
                },
                "CANCEL_TASK");

        super.onCreate(savedInstanceState);
    }
}
