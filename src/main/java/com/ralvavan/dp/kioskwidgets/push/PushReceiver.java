/*
 * Turns incoming push payloads into notifications and, for content-available pushes, into
 * background issue downloads. Extras are parsed into PushData. A stacked notification is posted
 * unless the push is silent. When background download is allowed, the issue and its source are
 * fetched through KioskKitController, and a zave download is queued with ZaveDownloadManager.
 * Host-set static fields supply the icons, launcher class, listeners, source preferences and
 * TaskInfo factory. If KioskKit is not connected yet, pushes wait in _pendingDownloads until
 * onLoginCompleted, and downloadZave removes them by issue id.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.issues.IssuesController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.greendroid.RightBottomShadowImageProcessor;
import com.ralvavan.utils.notifications.NotificationStackWrapper;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.ralvavan.utils.support.IntentSupport;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.ralvavan.utils.zave.DownloadRequest;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Receiver component when Push notifications are received
 */
public class PushReceiver implements PushNotificationListener, KioskKitControllerListener {

    // //////////////////////////////////////////////////////////////////////
    // /////////////// NOTIFICATION SECTION /////////////////////////////////
    // //////////////////////////////////////////////////////////////////////
    public static int NOTIFICATION_ICON;

    /**
     * Small icon shown in the status bar; it is also handed to NotificationStackWrapper for both
     * notification stacks.
     */
    public static int NOTIFICATION_ICON_SMALL;

    /**
     * Activity opened from notifications and download tasks; when null, both intent builders fall
     * back to a bare Intent with no component and no deep-link extras.
     */
    public static Class<?> NOTIFICATION_ACTIVITY_LAUNCHER_CLASS;

    /**
     * Used as the first notification's content title and passed to the stack wrapper as the app
     * name.
     */
    public static String NOTIFICATION_APP_NAME;

	/**
	 * Build the zave id with IssueController (USE_LEGACY_ZAVE_ID = true) or
	 * with IssuesController (USE_LEGACY_ZAVE_ID = false)
	 */
    public static boolean USE_LEGACY_ZAVE_ID = true;
    
    /**
     * Whether or not to enable the request for all issues for a title (instead of single one)
     */
    public static boolean MULTITLESUBSCRIPTION = false;

    private static final String LOG_TAG = "PushReceiver";
    private static final String PUSH_PREF = "PushNotificationPreferences";
    /**
     * Preference key read with a default of true, so background download stays enabled until
     * allowDownloadInBackground(context, false) is called.
     */
    private static final String KEY_ALLOW_DOWNLOAD_IN_BACKGROUND = "AllowDownloadInBackground";

    /**
     * Pushes received while KioskKit was not connected; they are drained by onLoginCompleted and
     * removed by issue id in removePendingDownload.
     */
    private List<PushData> _pendingDownloads;

    /**
     * Reassigned from KioskKitController.getInstance by both download entry points;
     * removePendingDownload relies on it having been set by downloadIssueData first.
     */
    private KioskKitController _kioskKitController;

    /**
     * When non-null, downloadZave asks IssueController.getBestSource for this source type and
     * format before falling back to the push's own SourceInfo.
     */
    public static PushReceiverDownloadParams sDownloadParams;
    /**
     * Registered as the zave download listener in preference to sIssuesController; at most one of
     * the two is added per download.
     */
    public static IssueController sIssueController;
    public static IssuesController sIssuesController;
    private Context _context;

    /**
     * Extra keys on launch intents; the title and issue extras let the launched activity deep-link
     * to the pushed issue.
     */
    public static final String EXTRA_PUSH_RECEIVED = "extra_push_received";
    public static final String EXTRA_PUSH_ID = "extra_push_id";
    public static final String EXTRA_PUSH_ISSUE = "extra_push_issue";
    public static final String EXTRA_PUSH_TITLE = "extra_push_title";

    /**
     * When set, it replaces the default TaskInfo built in getTaskInfoDownloader.
     */
    public static TaskInfoPushFactory sTaskInfoFactory;

    /**
     * Creates a new PushReceiver Constructor
     */
    public PushReceiver(Context context) {
        _context = context;
        _pendingDownloads = new ArrayList<>();
        // The channel must exist before startNotification builds on CHANNEL_PUSH_ID; on API 26+ a
        // notification posted to an unregistered channel is not shown.
        PushReceiver.createNotificationChannel(_context);
    }

    /**
     * Set whether or not to allow the downloading issue in background Used if
     * you dont want to autostart when issues are published. You have to call
     * allowDownloadInBackground(Context ctx, false) to disable autoload You
     * dont have to call This function allows by default
     *
     * @param context context
     * @param allow   allow
     */
    public static void allowDownloadInBackground(Context context, boolean allow) {
        SharedPreferences preferences = context.getSharedPreferences(PUSH_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_ALLOW_DOWNLOAD_IN_BACKGROUND, allow);
        // apply() writes asynchronously, but the in-memory preferences already reflect the new
        // value for the next isDownloadInBackgroundAllowed call.
        editor.apply();
    }

    public static boolean isDownloadInBackgroundAllowed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PUSH_PREF, Context.MODE_PRIVATE);
        // By default TRUE
        return preferences.getBoolean(KEY_ALLOW_DOWNLOAD_IN_BACKGROUND, true);
    }

    private static String getCoverThumbnailUrl(Context context, Issue issue) {
        // One value is used for both width and height, so the requested cover is a 50-dip square
        // in pixels.
        final int px50Dip = Pixels.convertDipsToPixels(50);

        // The image service's URL provider combines the issue's cover ids, the square size and the
        // issue version; a new version therefore yields a different URL.
        return ServiceLocator.getInstance().getService(ImageServiceInterface.class).getUrlProvider().setIds(issue.getCoverIdList())
                .setSize(new Point(px50Dip, px50Dip)).setVersion(issue.getVersion()).getImageUrl();
    }

    @NonNull
    protected static TaskInfo getTaskInfoDownloader(Context context, @NonNull Issue issue, boolean isPreview) {
    	// A host-provided factory takes over entirely, and the preview flag is not passed to it.
    	if (sTaskInfoFactory != null)
    		return sTaskInfoFactory.getTaskInfo(new IssueKiosk(issue), context);
    	else {
	        // The default TaskInfo uses the large notification icon and keys the task by the issue
	        // id.
	        final int iconCover = NOTIFICATION_ICON;
	
	        // Cover identifier for notifications
	        String idNotificationCover = issue.getId();
	        // Image url of the cover
	        final String imageUrl = getCoverThumbnailUrl(context, issue);
	        // Sets up a shadow of 6 dips on the right and bottom edges, in black at alpha 120 of
	        // 255, for the cover bitmap lookup.
	        RightBottomShadowImageProcessor imageProcessor = new RightBottomShadowImageProcessor();
	        imageProcessor.setShadowSize(Pixels.convertDipsToPixels(6));
	        imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
	        AsyncImageView.getBitmapIdentifier(imageUrl, null, imageProcessor);
	
	        // The same intent is passed twice to the TaskInfo, so both of those intent slots open
	        // the same screen.
	        final Intent intent = NOTIFICATION_ACTIVITY_LAUNCHER_CLASS != null ? new Intent(context, NOTIFICATION_ACTIVITY_LAUNCHER_CLASS) : new Intent();
	        // Add additional parameters for deeplinking
	        intent.putExtra(EXTRA_PUSH_RECEIVED, true);
	        // A random UUID gives each launch a distinct push id, so the activity can tell
	        // separate pushes apart.
	        intent.putExtra(EXTRA_PUSH_ID, UUID.randomUUID().toString());
	        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        // Clean activity stack so the requested activity is the root of the
	        // new task
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        // Requires issue.getTitle() to be non-null. The title and issue ids are always set
	        // here, unlike in startNotification, where they are set only if both are non-empty.
	        intent.putExtra(EXTRA_PUSH_TITLE, issue.getTitle().getId());
	        intent.putExtra(EXTRA_PUSH_ISSUE, issue.getId());
	        final String successText;
	        String persistentTitle = context.getString(R.string.afdpkw_notif_persistent_title);
	
	        String issueName = issue.getName();
	        String failedTextToTriggerIssueName = issue.getName();
	        // A preview source gets its own success message; for example, a push for a PREVIEW
	        // source reads afdpkw_notif_preview_success_txt.
	        if(isPreview) {
	            successText = context.getString(R.string.afdpkw_notif_preview_success_txt);
	        } else {
	            successText = context.getString(R.string.afdpkw_notif_success_txt);
	        }
	        String successTextToTriggerDownloadTask = issue.getName();
	        String failedText = context.getString(R.string.afdpkw_notif_failed_txt);
	        String failedTextToTriggerIssueNameCopy = issue.getName();
	        String failedTextToTriggerDownloadTask = context.getString(R.string.afdpkw_notif_failed_txt);
	
	        // The issue name fills several text slots, and the failure text resource fills two,
	        // alongside the persistent title and the chosen success text.
	        return new TaskInfo(idNotificationCover, iconCover, -1,
					            null, null, intent, intent, null, persistentTitle, issueName, failedTextToTriggerIssueName,
	                            successText, successTextToTriggerDownloadTask, failedText, failedTextToTriggerIssueNameCopy,
	                            failedTextToTriggerDownloadTask);
    	}
    }

    public Context getContext() {
        return _context;
    }

    @Override
    public boolean onPushNotificationReceived(Map<String, String> extras) {
        // A null result means the payload could not be read, and the method reports it as
        // unhandled by returning false.
        PushData pushData = PushData.from(extras);

        if (pushData == null) {
            return false;
        }

        // Decision table: content-available and allowed leads to a notification unless silent,
        // plus a download. Testers and non-subscribers download right away. Subscribers go through
        // startDownloadInBackground, which may queue until login. For example, a non-tester
        // subscriber with an empty message and issue name gets no notification but is still
        // queued.
        if (pushData.isContentAvailable() && isDownloadInBackgroundAllowed(_context)) {
            Log.i(LOG_TAG, "PushController is Content available (is subscribed : " + pushData.isSubscriber() + ", isTester : "
                    + ConnectionHelper.getInstance(_context).isTester() + ")");
            // A silent push still downloads; only the visible notification is skipped.
            if (!isSilentPush(pushData)) {
                startNotification(pushData);
            }
            if (ConnectionHelper.getInstance(_context).isTester()) {
                downloadIssueData(pushData);
            } else {
                if (pushData.isSubscriber()) {
                    startDownloadInBackground(pushData);
                } else {
                    downloadIssueData(pushData);
                }
            }
        } else if (pushData.isContentAvailable()) { // Adaptive case : auto-download
            // is not allowed by user
            Log.i(LOG_TAG, "PushController is Adaptative");
            // Background download was disabled by the user, so only the notification is shown. It
            // still lands in the new-content stack, because isContentAvailable is true.
            startNotification(pushData);
        } else {
            Log.i(LOG_TAG, "PushController is Notification");
            startNotification(pushData);
        }

        // Every parsed payload is reported as handled, whichever branch ran.
        return true;
    }

    private boolean isSilentPush(@NonNull PushData data) {
        // TextUtils.isEmpty treats null and "" alike, so a push is silent only when both the
        // message and the issue name are null or empty.
        return TextUtils.isEmpty(data.getMessage()) && TextUtils.isEmpty(data.getIssueName());
    }

    public void startNotification(@NonNull PushData pushData) {
        // CHANNEL_PUSH_ID is the channel registered in createNotificationChannel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, CHANNEL_PUSH_ID);

        // The bitmap for large icon : we need to decode the bitmap from the
        // resource id.
        Bitmap bitmap = BitmapFactory.decodeResource(_context.getResources(), NOTIFICATION_ICON);

        // decodeResource returns null when the resource cannot be decoded as a bitmap; in that
        // case the notification goes out without a large icon.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        // Set the resource for the small icon : in the top bar when we have a
        // new notification
        builder.setSmallIcon(NOTIFICATION_ICON_SMALL);

        // Big-text style lets a long message expand instead of being cut off at one line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushData.getMessage()));

        // Set the system title
        builder.setAutoCancel(true);
        builder.setContentTitle(NOTIFICATION_APP_NAME);

        // Set the text content
        builder.setContentText(pushData.getMessage());

        // Set the ticker which appears in the top bar when a new notification is
        // displayed
        builder.setTicker(pushData.getMessage());

        // Add vibration effect
        if (_context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            // Pattern in milliseconds: wait 0, vibrate 500, pause 250, vibrate 500. It is set only
            // when the VIBRATE permission is granted.
            builder.setVibrate(new long[]{0, 500, 250, 500});
        }

        final Intent intent;
        // The push's launch URL wins only if some installed activity can handle ACTION_VIEW for
        // it; otherwise the app's own launcher intent is used.
        if (pushData.getLaunchUrl() != null && IntentSupport.isIntentAvailable(_context, new Intent(Intent.ACTION_VIEW, Uri.parse(pushData.getLaunchUrl())))) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushData.getLaunchUrl()));
        } else {
            intent = NOTIFICATION_ACTIVITY_LAUNCHER_CLASS != null ? new Intent(_context, NOTIFICATION_ACTIVITY_LAUNCHER_CLASS) : new Intent();
            // An unset launcher class still yields an empty intent, just without the deep-link
            // extras.
            if (NOTIFICATION_ACTIVITY_LAUNCHER_CLASS != null) {
                // Add additional parameters for deeplinking
                intent.putExtra(EXTRA_PUSH_RECEIVED, true);
                // A fresh UUID per notification, as in getTaskInfoDownloader.
                intent.putExtra(EXTRA_PUSH_ID, UUID.randomUUID().toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Clean activity stack so the requested activity is the root of
                // the
                // new task
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // title of the pushed issue
                String titleId = pushData.getTitleId();
                // pushed issue
                String issueId = pushData.getIssueId();
                // Both ids must be non-empty; with only one present, the intent opens the launcher
                // activity without deep-link targets.
                if (!TextUtils.isEmpty(titleId) && !TextUtils.isEmpty(issueId)) {
                    intent.putExtra(EXTRA_PUSH_TITLE, titleId);
                    intent.putExtra(EXTRA_PUSH_ISSUE, issueId);
                }
            } else {
                // Log if activity is not set
                Log.w(LOG_TAG, "Launcher Class not set properly");
            }
        }

        // Short date in the device locale followed by " - ", passed to the stack wrapper as a
        // prefix text.
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String dateText = dateFormat.format(new Date()) + " - ";

        // The issue name is preferred; when it is missing, the message is shown in its place.
        String issueName = StringUtils.firstNonNullOrEmpty(pushData.getIssueName(), pushData.getMessage());

        // Content pushes and plain alerts are kept in two separate stacks, each with its own id
        // and counter.
        if (pushData.isContentAvailable()) {
            // The count is the notifications already displayed in the stack plus one. For example,
            // two shown already gives 3, and push_new_issues is formatted with 3.
            int newContentNumber = NotificationStackWrapper.loadDisplayedNotifications(_context, 11721612).size() + 1;
            String mPushNotificationDefaultTitle = String.format(Locale.getDefault(), _context.getResources().getString(R.string.push_new_issues), newContentNumber);
            // The first notification in a stack keeps NOTIFICATION_APP_NAME as its title; only
            // later ones switch to the counted title.
            if (newContentNumber > 1) { //if we already have somehting in the stack, use the new title
                builder.setContentTitle(mPushNotificationDefaultTitle);
            }
            Log.i(LOG_TAG, "send notifications on new content channel");
            // The counted title is always passed to the wrapper, even when the builder kept the
            // app name.
            NotificationStackWrapper.postStackedNotification(_context,
		                    11721612,
		                    builder,
		                    NOTIFICATION_ICON,
		                    NOTIFICATION_ICON_SMALL,
		                    -1,
		                    mPushNotificationDefaultTitle,
		                    dateText,
		                    issueName,
		                    NOTIFICATION_APP_NAME,
		                    intent,
		                    null);

        } else {
            // Same counting as the content branch, but on the alert stack with the push_new_alerts
            // string.
            int newContentNumber = NotificationStackWrapper.loadDisplayedNotifications(_context, 11721611).size() + 1;
            String mPushNotificationDefaultTitle = String.format(Locale.getDefault(), _context.getResources().getString(R.string.push_new_alerts), newContentNumber);
            if (newContentNumber > 1) { //if we already have somehting in the stack, use the new title
                builder.setContentTitle(mPushNotificationDefaultTitle);
            }
            Log.i(LOG_TAG, "send notifications on alert channel");
            NotificationStackWrapper.postStackedNotification(_context,
		                    11721611,
		                    builder,
		                    NOTIFICATION_ICON,
		                    NOTIFICATION_ICON_SMALL,
		                    -1,
		                    mPushNotificationDefaultTitle,
		                    dateText,
		                    issueName,
		                    NOTIFICATION_APP_NAME,
		                    intent,
		                    null);
        }
    }

    public void startDownloadInBackground(final PushData pushData) {
        _kioskKitController = KioskKitController.getInstance(_context);

        // The callback may run later, so the push is captured in the anonymous listener.
        _kioskKitController.isInitialized(new OnKioskKitInitializedListener() {
            @Override
            public void onKioskKitInitialized(boolean isInitialized) {
                if (isInitialized) {
                    // When connected, the download starts at once. Otherwise the push is queued,
                    // the receiver registers itself and connects, and onLoginCompleted drains the
                    // queue.
                    if (_kioskKitController.isConnected()) {
                        downloadIssueData(pushData);
                    } else {
                        _pendingDownloads.add(pushData);

                        // Handler, multipart access and cover cache path are set before connect(),
                        // so that the login and the downloads after it use them.
                        initControllers();
                        _kioskKitController.addKioskKitControllerListener((KioskKitControllerListener) PushReceiver.this);
                        _kioskKitController.connect();
                    }
                } else {
                    // On initialization failure the push is neither downloaded nor queued.
                    Log.e("PushReceiver", "KioskKit initialization error : ");
                }
            }
        });
    }

    @Override
    public void onLoginCompleted(KioskKitController kioskKitController) {
        // Entries are not removed here; each one leaves the list only when downloadZave runs for
        // its issue id.
        for (PushData pushData : _pendingDownloads) {
            downloadIssueData(pushData);
        }
    }

    private void initControllers() {
        KioskKitController.initHandler();
        KioskKitController.MULTI_PART_ACCESS = true;
        // Covers are cached under the kiosk cover directory; the empty file name yields the
        // directory path itself.
        ImageLoader.CACHE_SDCARD_DIR_PATH = KioskConstants.buildCoverFilePath(_context, "");
    }

    private void downloadIssueData(@NonNull final PushData pushData) {
        _kioskKitController = KioskKitController.getInstance(_context);
        _kioskKitController.isInitialized(new OnKioskKitInitializedListener() {
            @Override
            public void onKioskKitInitialized(boolean isInitialized) {
            	// With MULTITLESUBSCRIPTION, the request is made by title id alone; otherwise it
            	// uses the pushed issue id together with the title id.
            	if(MULTITLESUBSCRIPTION){
                	_kioskKitController.requestIssueAndSourceForTitle(pushData.getTitleId(),
											                			new KioskKitIssueAndSourceListener() {
								                                       @Override
								                                       public void onIssueAndSourceRetrieved(Issue issue, SourceInfo sourceInfo, ConnectionError error) {
								                                           // The download goes ahead only on success with both
								                                           // an issue and a source; a null result ends quietly
								                                           // and leaves any pending entry in place.
								                                           if (ConnectionError.isSuccess(error)) {
								                                               Log.i(LOG_TAG, "issueAndSource done");
								                                               if (issue != null && sourceInfo != null) {
								                                                   downloadZave(pushData, issue, sourceInfo);
								                                               }
								                                           } else {
								                                               // Failures are only logged, and the push stays in
								                                               // _pendingDownloads.
								                                               Log.e(LOG_TAG, "requestIssueAndSource error : " + error.getMessage());
								                                           }
								                                       }
								                                   });
                }else{
                
	                _kioskKitController.requestIssueAndSource(pushData.getIssueId(),
							pushData.getTitleId(),
	                        new KioskKitIssueAndSourceListener() {
	                            @Override
	                            public void onIssueAndSourceRetrieved(Issue issue, SourceInfo sourceInfo, ConnectionError error) {
	                                if (ConnectionError.isSuccess(error)) {
	                                    Log.i(LOG_TAG, "issueAndSource done");
	                                    if (issue != null && sourceInfo != null) {
	                                        downloadZave(pushData, issue, sourceInfo);
	                                    }
	                                } else {
	                                    Log.e(LOG_TAG, "requestIssueAndSource error : " + error.getMessage());
	                                }
	                            }
	                        });
                }
            }
        });
    }

    private void downloadIssueCoverThumbnail(Issue issue) {
        // The view is never attached to a layout; reload() starts loading the 50-dip cover URL.
        AsyncImageView asyncImageView = new AsyncImageView(_context);
        asyncImageView.setUrl(getCoverThumbnailUrl(_context, issue));
        asyncImageView.reload();
    }

    private void downloadZave(@NonNull PushData pushData, @NonNull Issue issue, @NonNull SourceInfo sourceInfo) {
        ZaveDownloadManager zaveDownloadManager = ZaveDownloadManager.getInstance(_context);

        // If issue has never been downloaded
        if (!zaveDownloadManager.isDownloaded(issue.getId(), sourceInfo.getDRM())) {
            ZaveDownloadManager.ZaveType zaveType;

            Source source = null;
            
        	if (sDownloadParams != null) {
        		// The best-source lookup can return null, which triggers the fallback below.
        		source = IssueController.getBestSource(_context, new IssueKiosk(issue), sDownloadParams._sourceType, sDownloadParams._sourceFormat);
            }
        	if (source == null) {
        		// Fallback builds the source from the issue and the SourceInfo returned with it.
        		source = new Source(issue, sourceInfo);
        	}

            // Source hashes are stored per issue and source for later comparison; an empty or null
            // hash is not stored.
            if (!TextUtils.isEmpty(source.getHash())) {
                SettingsManager.addIssueHash(_context, issue.getId(), source.getId(), source.getHash());
            }

            if (sIssueController != null) {
                zaveDownloadManager.addListener(sIssueController);
            } else if (sIssuesController != null) {
                zaveDownloadManager.addListener(sIssuesController);
            }

			String zaveId = null;
            // Path to download zave
            if (USE_LEGACY_ZAVE_ID) {
	            zaveId = IssueController.getZaveId(issue, source.getId());
            } else {
	            zaveId = IssuesController.getZaveId(new IssueKiosk(issue), source.getId());
            }

            // The version is recorded before the download request is made, even if the zave turns
            // out to be present already.
            IssueController.saveLastVersionNumber(_context, issue, source);

            // Skips the request when this exact zave id is already downloaded.
            if (!zaveDownloadManager.isDownloaded(zaveId, sourceInfo.getDRM())) {

                // A PREVIEW-type source switches the task to the preview success text.
                TaskInfo taskInfo = getTaskInfoDownloader(_context, issue, (source.getType() == SourceInfo.SourceType.PREVIEW));

				// For visible pushes, which already posted a notification, the success texts are
				// replaced by empty strings and a null. Silent pushes keep them.
				if (!isSilentPush(pushData))
					taskInfo.setSuccess("", "", null, "", "", "");

                // Tags for multipart
                HashMap<String, Object> tags = new HashMap<>();
                // The tags identify the issue and source for multipart handling and for listeners.
                tags.put("IssueId", issue.getId());
                tags.put("SourceId", source.getId());
                // Only a MULTI_PART source kind downloads as MULTIPART; any other kind is
                // SINGLEPART.
                if (source.getKind() == SourceInfo.SourceKind.MULTI_PART) {
                    zaveType = ZaveDownloadManager.ZaveType.MULTIPART;
                } else {
                    zaveType = ZaveDownloadManager.ZaveType.SINGLEPART;
                }

                DownloadRequest request = new DownloadRequest.Builder(zaveId, source.getUrl(), zaveType).setDrm(sourceInfo.getDRM()).setTaskInfo(taskInfo).setParts(source.getParts()).setTags(tags).build();

                // Tracking fires before the download is requested, whether or not the download
                // later succeeds.
                trackEvent(issue, source);

                zaveDownloadManager.getZave(request);
            }
        } else {
            Log.w(LOG_TAG, "Issue already downloaded");
        }

        // Runs on both branches, so an issue that is already downloaded still clears its pending
        // entries.
        removePendingDownload(issue.getId());
    }


	public void trackEvent(Issue issueRef, Source sourceRef) {
		// Tracking happens only when the service locator holds a KioskElementEvent. That single
		// event object is updated in place on every call.
		final ITracking tracking = StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController();
		final KioskElementEvent pushElementEvent = ServiceLocator.getInstance().getService(KioskElementEvent.class);
		if(pushElementEvent != null) {
			pushElementEvent.setIssueRef(issueRef)
					.setSourceRef(sourceRef)
					.setIsPush(true)
					.setType(GlobalStitchEvent.TYPE_ISSUE_DOWNLOAD);
			tracking.onTrackEvent(pushElementEvent);
		}
	}

	/**
	 * Removes every pending entry whose issue id equals id, skipping null entries and null ids.
	 * For example, [A, B, A] with id A leaves [B].
	 */
	private void removePendingDownload(String id) {
        for (Iterator<PushData> iterator = _pendingDownloads.iterator(); iterator.hasNext(); ) {
            PushData pendingPushData = iterator.next();
            if (pendingPushData != null && pendingPushData.getIssueId() != null) {
                if (id.contentEquals(pendingPushData.getIssueId())) {
                    iterator.remove();
                }
            }
        }
        // The listener is unregistered only when nothing is left to download; with [B] remaining,
        // it stays registered for the next login.
        if (_pendingDownloads.isEmpty()) {
            Log.i(LOG_TAG, "Pending downloads done !");
            _kioskKitController.removeKioskKitControllerListener((KioskKitControllerListener) this);
        }
    }

    /**
     * Errors and login failures change nothing: queued pushes and the listener registration stay
     * as they are.
     */
    @Override
    public void onError(KioskKitController kioskKitController, ConnectionError error) {
        // Do nothing
    }

    @Override
    public void onLoginFailed(KioskKitController kioskKitController, ConnectionError error) {
        // Do nothing
    }

    @Override
    public void onIssueListUpdated(KioskKitController kioskKitController) {
        // Do nothing
    }

    @Override
    public void onIssueContentUpdated(KioskKitController kioskKitController, Issue issue) {
        // Do nothing
    }

    @Override
    public void canRemoveDataForIssue(List<Issue> issues) {
        // Do nothing
    }
    
    
    /**
     * Channel id shared by createNotificationChannel and the builder in startNotification.
     */
    private static final String CHANNEL_PUSH_ID = "CHANNEL_PUSH_ID";

    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_push_name);
            String description = context.getString(R.string.channel_push_description);
            // Default importance makes a sound but does not pop up as a heads-up notification.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_PUSH_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Creating a channel that already exists with this id does not change its importance,
            // so calling this once per receiver is harmless.
            notificationManager.createNotificationChannel(channel);
        }
    }
    
        
    /**
     * Source type and format preference for getBestSource. The field defaults, CONTENT and UNKNOW,
     * are overwritten by the constructor.
     */
    public static class  PushReceiverDownloadParams {
    	SourceInfo.SourceType _sourceType = SourceInfo.SourceType.CONTENT;
    	SourceInfo.SourceFormatType _sourceFormat = SourceInfo.SourceFormatType.UNKNOW;

    	public PushReceiverDownloadParams(SourceInfo.SourceType _sourceType, SourceInfo.SourceFormatType _sourceFormat) {
			this._sourceType = _sourceType;
			this._sourceFormat = _sourceFormat;
		}
    	public SourceInfo.SourceType getSourceType() {
    		return _sourceType;
    	}
    	public void setSourceType(SourceInfo.SourceType _sourceType) {
    		this._sourceType = _sourceType;
    	}
    	public SourceInfo.SourceFormatType getSourceFormat() {
    		return _sourceFormat;
    	}
    	public void setSourceFormat(SourceInfo.SourceFormatType _sourceFormat) {
    		this._sourceFormat = _sourceFormat;
    	}
    	}
}
