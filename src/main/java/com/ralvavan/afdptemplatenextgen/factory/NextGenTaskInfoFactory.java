/*
 * Builds the TaskInfo that describes notifications for an issue task: its icons plus the texts and
 * intents for the progressing, success, cancel and failure states. Default icons from resources
 * are set at once, then a Fresco request for the issue cover, sized to a 50 dp square, may replace
 * the large icon later from its callback. getTaskInfo returns before that fetch ends, so the same
 * TaskInfo object can still have its images changed after it is handed back. Every state opens the
 * splash screen, with push extras naming the issue.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.util.factory.TaskInfoFactory;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Factory for push notifications, sets notifications' title icon to the kiosk cover
 * and destination activity to {@link NextGenKioskSplashscreenActivity}.
 */
public class NextGenTaskInfoFactory extends TaskInfoFactory {

    /**
     * Looked up from the ServiceLocator on the first call to getImageService and then reused;
     * while the lookup yields null it is repeated on each call.
     */
    private ImageServiceInterface _imageService;

    public ImageServiceInterface getImageService() {
        if (_imageService == null) {
            _imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return _imageService;
    }

    @Override
    public TaskInfo getTaskInfo(@NonNull final IssueKiosk kiosk, @NonNull final Context context) {
        final TaskInfo taskInfo = new TaskInfo();

        // Same value is used for width and height, giving a square cover request.
        final int notificationLargeSide = Pixels.convertDipsToPixels(50);

        // The URL combines the kiosk's cover ids, the square size and the kiosk version.
        String imageUrl = getImageService().getUrlProvider().setIds(kiosk.getCoverIdList()).
                setSize(new Point(notificationLargeSide, notificationLargeSide)).setVersion(kiosk.getVersion()).getImageUrl();

        final int defImage = R.drawable.ic_notification;
        final int defImageSmall = R.drawable.ic_notification_small;

        // Defaults are set before the fetch, so the returned TaskInfo has images even if the cover
        // never arrives.
        setDefaultBitmap(context, defImage, taskInfo, defImageSmall);

        // FULL_FETCH as the lowest level lets the request go to the network when the image is not
        // cached; HIGH priority moves it ahead of normal requests.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        final DataSource dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);

        // With CallerThreadExecutor the callbacks run on whichever thread delivers the result, not
        // on a thread chosen here.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // Only a final, non-null result is used; intermediate results fall to the else
                // branch and put the defaults back.
                if (dataSource.isFinished() && bitmap != null) {
                    // A Bitmap is derived from the delivered one before close, because closing the
                    // data source releases the image the pipeline holds for this request.
                    bitmap = Bitmap.createBitmap(bitmap);
                    taskInfo.setImages(defImage, bitmap, null, defImageSmall);
                    dataSource.close();
                } else {
                    setDefaultBitmap(context, defImage, taskInfo, defImageSmall);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // This parameter shadows the outer data source and is closed only when present.
                if (dataSource != null) {
                    dataSource.close();
                }
                // Set default PUSH images
                setDefaultBitmap(context, defImage, taskInfo, defImageSmall);
            }
        }, CallerThreadExecutor.getInstance());

        // Progressing and success intents both carry the push flag and the issue id as extras for
        // the splash screen.
        Intent progressingIntent = getIntentProgressing(kiosk, context);
        progressingIntent.putExtra("PUSH_INTENT_KEY", true);
        progressingIntent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", kiosk.getId());

        taskInfo.setProgressing(context.getString(R.string.notif_persistent_title),
                kiosk.getName(),
                progressingIntent);

        Intent destIntent = getIntentSuccess(kiosk, context);
        destIntent.putExtra("PUSH_INTENT_KEY", true);
        destIntent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", kiosk.getId());

        taskInfo.setSuccess(kiosk.getName(),
                context.getString(R.string.notif_success_txt),
                destIntent,
                null,
                kiosk.getName(),
                context.getString(R.string.afsmt_app_name));

        // Cancel and failure reuse the success intent object, extras included.
        taskInfo.setCancel(kiosk.getName(),
                context.getString(R.string.notif_cancelled_txt),
                destIntent);
        taskInfo.setException(kiosk.getName(),
                context.getString(R.string.notif_failed_txt),
                destIntent);

        return taskInfo;
    }

    /**
     * The large icon is decoded from the resource on every call; the small one stays a resource
     * id.
     */
    private void setDefaultBitmap(@NonNull final Context context, int defImage, TaskInfo taskInfo, int defImageSmall) {
        taskInfo.setImages(defImage, BitmapFactory.decodeResource(context.getResources(), defImage), null, defImageSmall);
    }

    @Override
    public Intent getIntentSuccess(@NonNull IssueKiosk kiosk, @NonNull Context context) {
        return new Intent(context, NextGenKioskSplashscreenActivity.class);
    }

    @Override
    public Intent getIntentProgressing(@NonNull IssueKiosk kiosk, @NonNull Context context) {
        // Both intent getters ignore the kiosk; getTaskInfo adds the issue-specific extras
        // afterwards.
        return new Intent(context, NextGenKioskSplashscreenActivity.class);
    }

}
