/*
 * Builds Android notifications for a task's outcome from the TaskInfo stored in the task's tag.
 * The constructor looks up that TaskInfo under the TaskInfo class name, falling back to a default
 * instance. setStatus posts only for COMPLETED and CANCELLED, and setErrorMessage posts for an
 * exception. Each outcome posts only when both its title and text are non-empty. It then fills a
 * NotificationCompat builder and passes it, with a time-stamped header and stacked texts, to
 * NotificationStackWrapper.postStackedNotification under an id of its own.
 */
package com.ralvavan.tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralvavan.framework.R;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.notifications.NotificationStackWrapper;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Class displaying a task in a Notification
 */
public class TaskNotifView implements ITaskStatus {

  private static final String LOG_TAG = "TaskNotifView";

  private Task<?, ?, ?> _task;
  private Context _context;
  /**
   * Never null once construction ends: either the TaskInfo found in the task's tag or a fresh
   * default one.
   */
  private TaskInfo _taskInfo;

  public TaskNotifView(Context context, Task<?, ?, ?> task) {
    _task = task;
    _context = context;

    // Get TaskInfo
    try {
      // The raw cast to HashMap is checked at runtime, so a tag of any other type throws
      // ClassCastException; the catch below logs it and the default TaskInfo is used.
      @SuppressWarnings("unchecked")
      HashMap<String, Object> tag = (HashMap<String, Object>) _task.getTag();
      if (tag != null && tag.containsKey(TaskInfo.class.getName())) {
        _taskInfo = (TaskInfo) tag.get(TaskInfo.class.getName());
      }
    } catch (Exception e) {
      Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
    }
    if (_taskInfo == null) {
      _taskInfo = new TaskInfo();
    }
  }

  @Override
  public void setStatus(ITaskView.TaskStatus taskStatus) {
    // A small icon resource of -1 means none was set, so the main icon resource stands in for it.
    // For example, a small icon of -1 and an icon of 7 give 7 for both.
    int smallIcon = _taskInfo.getIconResource();
    int smallIconColorCompat = _taskInfo.getSmallIconResource();
    int color = _taskInfo.getColor();
    if (smallIconColorCompat == -1) {
      smallIconColorCompat = smallIcon;
    }
    // Any other status, such as RUNNING or ALLCOMPLETED, posts nothing.
    if (taskStatus == ITaskView.TaskStatus.COMPLETED) {
      if (!TextUtils.isEmpty(_taskInfo.getTextForSuccess()) && !TextUtils.isEmpty(_taskInfo.getTitleForSuccess())) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "TasksManagerService_Channel_ID");
        // The resolved small icon can still be -1 when neither resource was set, and then no small
        // icon is given to the builder.
        if (smallIconColorCompat != -1) {
          builder.setSmallIcon(smallIconColorCompat);
        }
        if (_taskInfo.getIconBitmap() != null) {
          builder.setLargeIcon(_taskInfo.getIconBitmap());
        }
        
        builder.setAutoCancel(true);
        builder.setContentTitle(this._taskInfo.getTitleForSuccess());
        builder.setContentText(this._taskInfo.getTextForSuccess());
        builder.setTicker(this._taskInfo.getTextForSuccess());

        Intent intent = _taskInfo.getIntentCompleted();

        // The header is the short local time followed by the TaskInfo separator, for example
        // "14:05" plus the separator.
        String stackedContentHeader = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()) + _taskInfo.getStackedSeparator();
        String stackedContentTitle = _taskInfo.getStackedTextSuccess();
        String stackedContentText = _taskInfo.getStackedSummarySuccess();

        String title = "";
        // Counts the notifications currently displayed under this same id and adds one for the new
        // one; two already shown gives 3.
        int number = NotificationStackWrapper.loadDisplayedNotifications(_context, 11721613).size() + 1;
        if (number > 1) {
          // The "-number-" placeholder in the string resource is replaced by the count, using the
          // plural resource when more than one completion is shown.
          title = _context.getString(R.string.downloads_complete).replace("-number-", "" + (number));
        } else {
          title = _context.getString(R.string.download_complete).replace("-number-", "" + (number));
        }

        // A single completion keeps the TaskInfo success title, but the counted title is still
        // passed to the stack call below either way.
        if (number > 1) {
          builder.setContentTitle(title);
        }

        NotificationStackWrapper.postStackedNotification(_context, 11721613,
          builder, smallIcon, smallIconColorCompat, color, title, stackedContentHeader, stackedContentTitle, stackedContentText, intent, null);
      }
    } else if (taskStatus == ITaskView.TaskStatus.CANCELLED) {
      // Unlike the completed branch, this one always sets a small icon, falling back to a built-in
      // cancel icon when none is set, and sets the large icon even when it is null.
      if (!TextUtils.isEmpty(_taskInfo.getTextForCancel()) && !TextUtils.isEmpty(_taskInfo.getTitleForCancel())) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "TasksManagerService_Channel_ID");
        
        if (smallIconColorCompat != -1) {
          builder.setSmallIcon(smallIconColorCompat);
        } else {
          builder.setSmallIcon(R.drawable.ic_cancel_white_36dp);
        }
        builder.setLargeIcon(_taskInfo.getIconBitmap());
        
        builder.setAutoCancel(true);
        builder.setContentTitle(this._taskInfo.getTitleForCancel());
        builder.setContentText(this._taskInfo.getTextForCancel());
        builder.setTicker(this._taskInfo.getTextForCancel());

        Intent intent = _taskInfo.getIntentCancelled();

        String stackedContentHeader = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()) + _taskInfo.getStackedSeparator();
        String stackedContentTitle = _taskInfo.getStackedTextSuccess();
        String stackedContentText = _taskInfo.getStackedSummarySuccess();

        // No counted title is built for cancellations, so an empty title goes to the stack call.
        String title = "";

        // Uses an id distinct from the completed branch, so the two outcomes are posted under
        // separate ids.
        NotificationStackWrapper.postStackedNotification(_context, 11721615,
          builder, smallIcon, smallIconColorCompat, color, title, stackedContentHeader, stackedContentTitle, stackedContentText, intent, null);
      }
    }
  }

  @Override
  public void setErrorMessage(String errorMessage) {
    // The notification content comes only from the TaskInfo exception title and text.
    int smallIcon = _taskInfo.getIconResource();
    int smallIconColorCompat = _taskInfo.getSmallIconResource();
    int color = _taskInfo.getColor();
    
    String title = "";
    String contentTitle = ""; 
    String contentText = "";
    if (!TextUtils.isEmpty(_taskInfo.getTitleForException()) && !TextUtils.isEmpty(_taskInfo.getTextForException())) {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "TasksManagerService_Channel_ID");
      // Unlike setStatus, a missing small icon falls back to the cancel drawable rather than to
      // the main icon resource.
      if (_taskInfo.getSmallIconResource() != -1) {
        builder.setSmallIcon(_taskInfo.getSmallIconResource());
      }else{
        builder.setSmallIcon(R.drawable.ic_cancel_white_36dp);
      }
      
      if (_taskInfo.getIconBitmap() != null) {
        builder.setLargeIcon(_taskInfo.getIconBitmap());
      }
     
      builder.setAutoCancel(true);
      builder.setContentTitle(this._taskInfo.getTitleForException());
      builder.setContentText(this._taskInfo.getTextForException());
      builder.setTicker(this._taskInfo.getTextForException());

      Intent intent = _taskInfo.getIntentException();

      
      // These three values fill the same argument positions that setStatus fills with its stacked
      // header, title and text.
      contentTitle = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()) + _taskInfo.getStackedSeparator();
      contentText = _taskInfo.getStackedTextSuccess();
      String contentInfo = _taskInfo.getStackedSummarySuccess();

      NotificationStackWrapper.postStackedNotification(_context, 11721616, builder,
                                                       smallIcon, smallIconColorCompat, color, title, contentTitle, contentText, contentInfo, intent, null);
    }
  }
}
