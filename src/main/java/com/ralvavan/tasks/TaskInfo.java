package com.ralvavan.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

/**
 * Texts, icons and intents for each state of a task notification. Cloned by the Builder.
 */
public class TaskInfo implements Cloneable
{
    private Intent _intentProgressing;
    private Intent _intentCompleted;
    private Intent _intentCancelled;
    private Intent _intentException;
    private int _iconResource;
    private int _smallIconResource;
    private Bitmap _iconBitmap;
    private Uri _iconBitmapUri;

    private String _titleForTask;
    private String _txtForTask;
    private String _titleForSuccess;
    private String _txtForSuccess;
    private String _titleForCancel;
    private String _txtForCancel;
    private String _titleForException;
    private String _txtForException;
    private String _txtForEllipse;

    private String _stackedTitleSuccess;
    private String _stackedTextSuccess;
    private String _stackedSummarySuccess;
    private String _stackedSeparator;

    private int _color;

    private String _notifTag;

    /**
     * Empty taskInfo constructor, please fill properly
     * all fields, see setImages and set{Step} methods
     */
    public TaskInfo()
    {
        // Resource ids of -1 mean "no resource"; the texts default to empty strings, and the
        // intents and bitmaps default to null.
        this(-1,
                -1,
                null,
                null,
                null,
                null,
                null,
                null,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "");
    }

    /**
     * Canonical constructor that all the others delegate to.
     */
    public TaskInfo(int iconResource,
                    int smallIconResource,
                    Bitmap iconBitmap,
                    Uri iconBitmapUri,
                    Intent intentProgressing,
                    Intent intentCompleted,
                    Intent intentCancelled,
                    Intent intentException,
                    String titleForTask,
                    String txtForTask,
                    String titleForSuccess,
                    String txtForSuccess,
                    String titleForCancel,
                    String txtForCancel,
                    String titleForException,
                    String txtForException)
    {
        _intentProgressing = intentProgressing;
        _intentCompleted = intentCompleted;
        _intentCancelled = intentCancelled;
        _intentException = intentException;

        _iconResource = iconResource;
        // The smallIconResource argument can later be replaced through setImages or
        // Builder.setSmallIcon.
        _smallIconResource = smallIconResource;
        _iconBitmap = iconBitmap;
        _iconBitmapUri = iconBitmapUri;

        _titleForTask = titleForTask;
        _txtForTask = txtForTask;
        _titleForSuccess = titleForSuccess;
        _txtForSuccess = txtForSuccess;
        _titleForCancel = titleForCancel;
        _txtForCancel = txtForCancel;
        _titleForException = titleForException;
        _txtForException = txtForException;

        // Default ellipsis; only the constructor with the txtForEllipse parameter, or
        // setTextForEllipse, changes it.
        _txtForEllipse = "...";

        _stackedSeparator = " - ";

        // A colour of -1 is also the int value of opaque white, so it cannot be told apart from
        // that colour.
        _color = -1;
    }

    /**
     * @param iconResource         notification iconResource
     * @param iconBitmap           notification iconBitmap
     * @param intentProgressing    intent launched when user clicks on notification in progress state
     * @param intentCompleted      intent launched when user clicks on notification in completed state
     * @param intentCancelled      intent launched when user clicks on notification in cancelled state
     * @param titleForTask         title of the notification for the task in progress, empty by default
     * @param txtForTask           text of the notification for the task in progress, empty by default
     * @param titleForSuccess      title of the notification for the task completed, empty by default
     * @param txtForSuccess        text of the notification for the task completed, empty by default
     * @param titleForCancel       title of the notification for the task cancelled, empty by default
     * @param txtForCancel         text of the notification for the task cancelled, empty by default
     * @param titleForException    title of the notification for the task exception, empty by default
     * @param txtForException      text of the notification for the task exception, empty by default
     */
    public TaskInfo(int iconResource,
                    int smallIconResource,
                    Bitmap iconBitmap,
                    Uri iconBitmapUri,
                    Intent intentProgressing,
                    Intent intentCompleted,
                    Intent intentCancelled,
                    String titleForTask,
                    String txtForTask,
                    String titleForSuccess,
                    String txtForSuccess,
                    String titleForCancel,
                    String txtForCancel,
                    String titleForException,
                    String txtForException)
    {
        // The exception intent is always null through this constructor.
        this(iconResource,
                smallIconResource,
                iconBitmap,
                iconBitmapUri,
                intentProgressing,
                intentCompleted,
                intentCancelled,
                null,
                titleForTask,
                txtForTask,
                titleForSuccess,
                txtForSuccess,
                titleForCancel,
                txtForCancel,
                titleForException,
                txtForException);
    }

    public TaskInfo(String notifTag,
                    int iconResource,
                    int smallIconResource,
                    Bitmap iconBitmap,
                    Uri iconBitmapUri,
                    Intent intentProgressing,
                    Intent intentCompleted,
                    Intent intentCancelled,
                    String titleForTask,
                    String txtForTask,
                    String titleForSuccess,
                    String txtForSuccess,
                    String titleForCancel,
                    String txtForCancel,
                    String titleForException,
                    String txtForException)
    {
        // Same as the previous constructor, but it also sets the notification tag, which stays
        // null in all the other constructors.
        this(iconResource,
                smallIconResource,
                iconBitmap,
                iconBitmapUri,
                intentProgressing,
                intentCompleted,
                intentCancelled,
                null,
                titleForTask,
                txtForTask,
                titleForSuccess,
                txtForSuccess,
                titleForCancel,
                txtForCancel,
                titleForException,
                txtForException);
        // Assigned after delegation, because the delegated constructor does not know the tag.
        _notifTag = notifTag;
    }

    public TaskInfo(String notifTag,
                    int iconResource,
                    int smallIconResource,
                    Bitmap iconBitmap,
                    Uri iconBitmapUri,
                    Intent intentProgressing,
                    Intent intentCompleted,
                    Intent intentCancelled,
                    String titleForTask,
                    String txtForTask,
                    String titleForSuccess,
                    String txtForSuccess,
                    String titleForCancel,
                    String txtForCancel,
                    String titleForException,
                    String txtForException,
                    String txtForEllipse)
    {
        // The txtForEllipse parameter overrides the "..." default, and it is assigned after
        // delegation so that the default does not overwrite it.
        this(iconResource,
                smallIconResource,
                iconBitmap,
                iconBitmapUri,
                intentProgressing,
                intentCompleted,
                intentCancelled,
                null,
                titleForTask,
                txtForTask,
                titleForSuccess,
                txtForSuccess,
                titleForCancel,
                txtForCancel,
                titleForException,
                txtForException);
        _notifTag = notifTag;

        _txtForEllipse = txtForEllipse;
    }

    /**
     * Accesses to notification intent when clicked, in its progressing state.
     *
     * @return notification intent
     */
    public Intent getIntentProgressing()
    {
        return _intentProgressing;
    }
    
    /**
     * Accesses to notification intent when clicked, in its completed state.
     *
     * @return notification intent
     */
    public Intent getIntentCompleted()
    {
        return _intentCompleted;
    }

    /**
     * Sets/Replaces the intent for a Task notification
     *
     * @param intent notification intent replacement
     */
    public void setIntentCompleted(Intent intent)
    {
        _intentCompleted = intent;
    }
    
    /**
     * Accesses to notification intent when clicked, in its cancelled state.
     *
     * @return notification intent
     */
    public Intent getIntentCancelled()
    {
        return _intentCancelled;
    }
    
    /**
     * Sets/Replaces the intent for a Task notification
     *
     * @param intent notification intent replacement
     */
    public void setIntentCancelled(Intent intent)
    {
        _intentCancelled = intent;
    }
    
    /**
     * Accesses to notification intent when clicked, in its exception state.
     *
     * @return notification intent
     */
    public Intent getIntentException()
    {
        return _intentException;
    }
    
    /**
     * Sets/Replaces the intent for a Task notification
     *
     * @param intent notification intent replacement
     */
    public void setIntentException(Intent intent)
    {
        _intentException = intent;
    }
    
    /**
     * Accesses to notification title when task is over.
     *
     * @return notification title
     */
    public String getTitleForSuccess()
    {
        return _titleForSuccess;
    }
    
    /**
     * Accesses to notification text when task is over.
     *
     * @return notification text
     */
    public String getTextForSuccess()
    {
        return _txtForSuccess;
    }
    
    /**
     * Access to notification icon resource.
     * Which is the icon shared for each state of a notification.
     *
     * @return notification icon
     */
    public int getIconResource()
    {
        return _iconResource;
    }
    
    /**
     * Access to notification title when task has been cancelled.
     *
     * @return notification title
     */
    public String getTitleForCancel()
    {
        return _titleForCancel;
    }
    
    /**
     * Access to notification text when task has been cancelled.
     *
     * @return notification text
     */
    public String getTextForCancel()
    {
        return _txtForCancel;
    }
    
    /**
     * Access to notification text when task has not been correctly finished, an exception has been thrown.
     *
     * @return notification text
     */
    public String getTextForException()
    {
        return _txtForException;
    }
    
    /**
     * Access to notification title when task has not been correctly finished, an exception has been thrown.
     *
     * @return notification title
     */
    public String getTitleForException()
    {
        return _titleForException;
    }

    /**
     * Access to notification title when a new task is running.
     * By task, we mean here any task referred by the notification id
     * in the notification manager. If a notification is already triggered, for a new task,
     * it will overwrite the previous one.
     *
     * @return notification title
     */
    public String getTitleForTask()
    {
        return _titleForTask;
    }

    /**
     * Access to notification text when a new task is running.
     * By task, we mean here any task referred by the notification id
     * in the notification manager. If a notification is already triggered, for a new task,
     * it will overwrite the previous one.
     *
     * @return notification text
     */
    public String getTextForTask()
    {
        return _txtForTask;
    }

    /**
     * Access to notification icon bitmap when a new task is running.
     * By task, we mean here any task referred by the notification id
     * in the notification manager. If a notification is already triggered, for a new task,
     * it will overwrite the previous one.
     * Note that, this bitmap is displayed only if available, if here its value is null,
     * it will not be considered.
     *
     * @return notification bitmap icon
     */
    public Bitmap getIconBitmap()
    {
        return _iconBitmap;
    }

    /**
     * Access to notification icon bitmap uri when a new task is running.
     * By task, we mean here any task referred by the notification id
     * in the notification manager. If a notification is already triggered, for a new task,
     * it will overwrite the previous one.
     * Note that, this uri is displayed only if available, if here its value is null,
     * it will not be considered.
     *
     * @return notification bitmap icon
     */
    public Uri getIconBitmapUri()
    {
        return _iconBitmapUri;
    }

    /**
     * Access to notification tag, in order to avoid
     * any notification managed by the application but already used elsewhere.
     * That allows not to interfere with other notification.
     *
     * @return notification tag
     */
    public String getNotifTag()
    {
        return _notifTag;
    }

    /**
     * Access to the ellipse displayed when text is too large to fit in
     * the layout of the notification.
     * The default value is "..."
     *
     * @return the ellipse
     */
    public String getTextForEllipse()
    {
        return _txtForEllipse;
    }

    /**
     * Set the ellipse.
     *
     * @param textForEllipse the new ellipse
     */
    public void setTextForEllipse(String textForEllipse)
    {
        _txtForEllipse = textForEllipse;
    }
    
    /**
     * Access to title unsummed.
     * Typically, it can be "8 elements downloaded"
     *
     * @return notification summed title
     */
    public String getStackedTitleSuccess()
    {
        return _stackedTitleSuccess;
    }
    
    /**
     * Access to text unsummed.
     * Typically, it can be "3 journal, 1 video and 4 extra"
     *
     * @return notification summed text
     */
    public String getStackedTextSuccess()
    {
        return _stackedTextSuccess;
    }
    
    /**
     * Access to title summed.
     * Typically, it can be "ParisMatch, Football, Aminent Undercover..."
     *
     * @return notification summed summary
     */
    public String getStackedSummarySuccess()
    {
        return _stackedSummarySuccess;
    }

    /**
     * Access to the separator between stacked notifications.
     * By default its value is " - "
     *
     * @return notification text separtor (can be null)
     */
    public String getStackedSeparator()
    {
        return _stackedSeparator;
    }


    /**
     * A null value is allowed, as the getter's doc states.
     */
    public void setStackedSeparator(String stackedSeparator)
    {
        _stackedSeparator = stackedSeparator;
    }

    /**
     * Access to notification small icon resource.
     *
     * @return notification small icon
     */
    public int getSmallIconResource()
    {
        return _smallIconResource;
    }

    public int getColor()
    {
        return _color;
    }

    public void setColor(int color)
    {
        _color = color;
    }

    /**
     * Set/Replace icons for a notification
     *
     * @param iconResource notification icon resource replacement
     * @param iconBitmap   notification icon replacement
     * @param iconBitmapUri notification icon Uri replacement
     * @param smallIconResource notification icon replacement
     */
    public void setImages(int iconResource, Bitmap iconBitmap, Uri iconBitmapUri, int smallIconResource)
    {
        // Replaces all four icon fields at once; pass the current values to keep any of them.
        _iconResource = iconResource;
        _iconBitmap = iconBitmap;
        _iconBitmapUri = iconBitmapUri;
        _smallIconResource = smallIconResource;
    }

    /**
     * Set/Replace data regarding the "progressing" state of a Task notification
     *
     * @param title  notification title
     * @param text   notification text
     * @param intent notification intent
     */
    public void setProgressing(String title, String text, Intent intent)
    {
        _titleForTask = title;
        _txtForTask = text;
        _intentProgressing = intent;
    }

    /**
     * Set/Replace data regarding the "task done" state of a Task notification
     *
     * @param title           notification title
     * @param text            notification text
     * @param intent          notification intent
     * @param stackedTitle    notification summed title
     * @param stackedText     notification summed text
     * @param stackedSummary  notification summed summary
     */
    public void setSuccess(String title, String text, Intent intent, String stackedTitle, String stackedText, String stackedSummary)
    {
        // Also replaces the three stacked texts, so passing null clears them.
        _titleForSuccess = title;
        _txtForSuccess = text;
        _intentCompleted = intent;
        _stackedTitleSuccess = stackedTitle;
        _stackedTextSuccess = stackedText;
        _stackedSummarySuccess = stackedSummary;
    }

    /**
     * Set/Replace data regarding the "task cancelled" state of a Task notification
     *
     * @param title  notification title
     * @param text   notification text
     * @param intent notification intent
     */
    public void setCancel(String title, String text, Intent intent)
    {
        _titleForCancel = title;
        _txtForCancel = text;
        _intentCancelled = intent;
    }

    /**
     * Set/Replace data regarding the "task exception" state of a Task notification
     *
     * @param title notification title
     * @param text  notification text
     */
    public void setException(String title, String text)
    {
        // Clears any exception intent set earlier.
        setException(title, text, null);
    }

    /**
     * Set/Replace data regarding the "task exception" state of a Task notification
     *
     * @param title  notification title
     * @param text   notification text
     * @param intent notification intent
     */
    public void setException(String title, String text, Intent intent)
    {
        _titleForException = title;
        _txtForException = text;
        _intentException = intent;
    }

    /**
     * Fluent builder; each setter writes directly into one shared TaskInfo instance.
     */
    public static class Builder
    {
        private TaskInfo _taskInfo;

        public Builder()
        {
            // Starts from the empty defaults: -1 ids, empty texts and null intents.
            _taskInfo = new TaskInfo();
        }

        public Builder setSmallIcon(int icon)
        {
            _taskInfo._smallIconResource = icon;
            return this;
        }

        public Builder setColor(int color)
        {
            _taskInfo._color = color;
            return this;
        }

        public Builder setLargeIcon(Bitmap bitmap)
        {
            _taskInfo._iconBitmap = bitmap;
            return this;
        }

        public Builder setLargeIcon(Uri uri)
        {
            _taskInfo._iconBitmapUri = uri;
            return this;
        }

        public Builder setStackedIcon(int stackedIcon)
        {
            _taskInfo._iconResource = stackedIcon;
            return this;
        }

        public Builder setSuccessTitle(String title)
        {
            _taskInfo._titleForSuccess = title;
            return this;
        }

        public Builder setSuccessText(String text)
        {
            _taskInfo._txtForSuccess = text;
            return this;
        }

        public Builder setSuccessIntent(Intent intent)
        {
            _taskInfo._intentCompleted = intent;
            return this;
        }

        public Builder setSuccessStackedTitle(String title)
        {
            _taskInfo._stackedTitleSuccess = title;
            return this;
        }
        public Builder setSuccessStackedText(String text)
        {
            _taskInfo._stackedTextSuccess = text;
            return this;
        }
        public Builder setSuccessStackedSummary(String text)
        {
            _taskInfo._stackedSummarySuccess = text;
            return this;
        }

        public Builder setProgressTitle(String title)
        {
            _taskInfo._titleForTask = title;
            return this;
        }

        public Builder setProgressText(String text)
        {
            _taskInfo._txtForTask = text;
            return this;
        }

        public Builder setProgressIntent(Intent intent)
        {
            _taskInfo._intentProgressing = intent;
            return this;
        }

        public Builder setCancelTitle(String title)
        {
            _taskInfo._titleForCancel = title;
            return this;
        }

        public Builder setCancelText(String text)
        {
            _taskInfo._txtForCancel = text;
            return this;
        }

        public Builder setCancelIntent(Intent intent)
        {
            _taskInfo._intentCancelled = intent;
            return this;
        }

        public Builder setExceptionTitle(String title)
        {
            _taskInfo._titleForException = title;
            return this;
        }

        public Builder setExceptionText(String text)
        {
            _taskInfo._txtForException = text;
            return this;
        }

        public Builder setExceptionIntent(Intent intent)
        {
            _taskInfo._intentException = intent;
            return this;
        }

        /**
         * Returns a shallow copy, so later setter calls do not change TaskInfos that were already
         * built. Bitmaps and intents are still shared between copies.
         */
        public TaskInfo build()
        {
            TaskInfo dummyTaskInfo = null;
            try
            {
                // TaskInfo implements Cloneable, so clone succeeds here and the null return in the
                // catch block is not reached.
                dummyTaskInfo = (TaskInfo) _taskInfo.clone();
            }
            catch (CloneNotSupportedException e)
            {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "TaskInfo.Builder", "Error : ", e);
            }
            return dummyTaskInfo;
        }
    }
}
