/*
 * Builds the TaskInfo that describes notifications for an issue's background task: the app color,
 * icons, and the title, text and intent for the progressing, success, cancel and failed states.
 * Subclasses decide where the notifications lead by supplying the progressing and success intents.
 * getTaskInfo tags those intents with the issue id and reuses the success intent for the cancel
 * and failed states.
 */
package com.ralvavan.storekit.util.factory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.image.ImageServiceInterface;

public abstract class TaskInfoFactory extends TaskInfoPushFactory {

    /**
     * Looked up through ServiceLocator on first use by getImageService, then cached.
     */
    private ImageServiceInterface _imageService;

    @Override
    public TaskInfo getTaskInfo(@NonNull IssueKiosk issue, @NonNull Context context) {
        TaskInfo taskInfo = new TaskInfo();

        // Notification icons
        int notificationIcon = R.drawable.ic_notification;
        int smallNotificationIcon = R.drawable.ic_notification_small;
        // Set primary color
        int color = ContextCompat.getColor(context, R.color.app_solid_primary_color);
        taskInfo.setColor(color);

        // The cover image URL is requested but not used
        getImageService().getUrlProvider().setIds(issue.getCoverIdList()).setSize(new Point(512, 512)).getImageUrl();

        // Only the large and small icons are set; the two middle image slots stay null.
        taskInfo.setImages(notificationIcon, null, null, smallNotificationIcon);

        // Progressing
        Intent progressIntent = getIntentProgressing(issue, context);
        // A subclass may return null, and the null intent is then passed to the TaskInfo untagged.
        if (null != progressIntent) {
            progressIntent.putExtra("PUSH_INTENT_KEY", true);
            progressIntent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        }
        taskInfo.setProgressing(context.getString(R.string.notif_persistent_title), issue.getName(), progressIntent);

        // Success
        Intent successIntent = getIntentSuccess(issue, context);
        if (null != successIntent) {
            successIntent.putExtra("PUSH_INTENT_KEY", true);
            successIntent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        }
        taskInfo.setSuccess(issue.getName(), context.getString(R.string.notif_success_txt), successIntent, null, issue.getName(), context.getString(R.string.afsmt_app_name));

        // Cancel and failure reuse successIntent, so they carry the same target and push extras as
        // the success notification.
        taskInfo.setCancel(issue.getName(), context.getString(R.string.notif_cancelled_txt), successIntent);

        taskInfo.setException(issue.getName(), context.getString(R.string.notif_failed_txt), successIntent);

        return taskInfo;
    }

    private ImageServiceInterface getImageService() {
        if (_imageService == null) {
            _imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }

        return _imageService;
    }

    private static Bitmap getThumbBitmap(@NonNull Context context, @Nullable Bitmap albumArtBitmap) {

        if (albumArtBitmap == null) {
            return null;
        }

        int dimens = Pixels.convertDipsToPixels(64);
        // The width becomes 64 dips converted to pixels, and the height keeps the aspect ratio:
        // with 128 pixels for the width, a 200x300 bitmap scales to 128x192.
        return Bitmap.createScaledBitmap(albumArtBitmap, dimens, dimens * albumArtBitmap.getHeight() / albumArtBitmap.getWidth(), true);
    }

    /**
     * Subclasses return the intent for the progressing notification, or null.
     */
    public abstract Intent getIntentProgressing(@NonNull IssueKiosk issue, @NonNull Context context);

    /**
     * Subclasses return the intent for the success notification; getTaskInfo also uses it for the
     * cancel and failed states.
     */
    public abstract Intent getIntentSuccess(@NonNull IssueKiosk issue, @NonNull Context context);
}
