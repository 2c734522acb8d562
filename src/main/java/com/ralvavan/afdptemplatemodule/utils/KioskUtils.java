/*
 * Opens an issue's source in the right reader and holds small Android helpers for toasts,
 * drawables, mail and web links. startReader sends open-book sources straight to OpenBookActivity.
 * Every other source is handled on a new background thread. There, each get*Data helper turns one
 * optional entry of the caller's extras map into a reader model, and the results are fed into a
 * ReaderIntent.Builder along with KioskParams settings, the GUI asset path and the DRM key. Touch
 * input is locked while the intent is built and launched. One lazily created AnnotationsController
 * is shared across calls and is re-initialised and synchronized before each launch.
 */
package com.ralvavan.afdptemplatemodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.annotation.AnnotationsController;
import com.ralvavan.afdptemplatemodule.clipping.KioskClippingActivity;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleDeepLinkHandler;
import com.ralvavan.afdptemplatemodule.utils.share.ModuleReaderShareImpl;
import com.ralvavan.crashlytics.CrashlyticsWrapper;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.education.model.TincanData;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.dp.openbook.reader.OpenBookActivity;
import com.ralvavan.dp.reader.engine.ReaderIntent;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.fanga.ComicsSettings;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.ralvavan.library.tincan.WebServerRequestController;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class KioskUtils {

    /**
     * Log tag used by getGuiFile when the GUI asset cannot be opened.
     */
    private static final String TAG = "KioskUtils";

    /**
     * Extras key checked by startReader only for its presence; when present the reader intent gets
     * FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK. Its value is never read.
     */
    public static final String FROM_EXTERNAL_LINK_EXTRA = "FROM_EXTERNAL_LINK_EXTRA";
    /**
     * Extras key checked by startReader only for its presence; when present the reader intent's
     * flags are set to FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static final String FINISH_AND_RELAUNCH_EXISTING_EXTRA = "FINISH_AND_RELAUNCH_EXISTING_EXTRA";
    public static final int REQUEST_CODE_READER = 4816;

    /**
     * Static, so one controller is shared by all startReader calls in the process. It is created
     * on the first non-open-book launch and registered with KioskKitController once. Later
     * launches reuse it and only call init and synchronize again.
     */
    private static AnnotationsController _annotationsController;

    /**
     * Open the reader with the right source type from the IssueKiosk source
     * having the given sourceId. To operate reader features, a map of optional
     * extras can be passed. If the extras contain "readerLocation" with a
     * {@link ReaderLocation}, the reader is opened at that location.
     * 
     * @param activity Calling activity
     * @param issue Issue containing the source you want to open
     * @param sourceId Id of the source which must be open (it must be
     *            contained into the given issue
     * @param uniqueId Unique id of the zave
     * @param zavePath Path of the zave. It will not open the good source in the
     *            zave but it needs to be pass for the open book and to identify
     *            zave for all other sources
     * @param readerExtras Optional reader extras, may be null
     * @see ReaderLocation , @see UserData
     */
    public static void startReader(@NonNull final Activity activity, @NonNull final IssueKiosk issue, @NonNull final String sourceId, @NonNull final String uniqueId,
                                   @NonNull final String zavePath, @Nullable final Map<String, Object> readerExtras) {
        // The source is looked up by id here, and again at each later use inside the thread.
        SourceKiosk source = issue.getSourceKiosk(sourceId);
        // Open-book sources launch at once on the calling thread with only the zave root path and
        // the source URL. In this branch readerExtras, the DRM key and the touch lock are not
        // used.
        if (source.getOrigin() == SourceInfo.SourceOrigin.OPENBOOK) {
            Intent intent = new Intent(activity, OpenBookActivity.class);
            intent.putExtra("root", zavePath);
            intent.putExtra("url", source.getUrl());
            activity.startActivity(intent);
        } else {
            // Everything below runs off the calling thread. Failures of the caught types are
            // reported from this thread. Exceptions of any other type are not caught here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        KioskKitController kitController = KioskKitController.getInstance(activity);

                        // Each helper returns null when its key is absent or the map is null or
                        // empty, and each null result is skipped by the matching if below.
                        ReaderLocation location = getReaderLocation(readerExtras);
                        QuizzConnectionData quizzConnection = getEducationData(readerExtras);
                        AnnotationsSettings annotationsSettings = getAnnotationsData(readerExtras);
                        final UserData userData = getUserData(readerExtras);
                        IssueData issueData = getIssueData(readerExtras);
                        ComicsSettings comicsSettings = getComicsData(readerExtras);
                        ReadingHistoryData readingHistoryData = getReadingHistoryData(readerExtras);

                        ReaderIntent.Builder builder = new ReaderIntent.Builder(activity, zavePath);

                        // The zoom, best-layout fit, GUI path, share listener and deep-link
                        // handler are set on every non-open-book launch. The GUI path may be null
                        // when the asset is missing or empty.
                        builder.setUniqueZaveId(uniqueId).enableUserScalable(KioskParams.isReaderZoomEnabled(activity))
                                .setFitInBestLayout(KioskParams.isReaderFitInBestLayoutEnable(activity))
                                .setGui(getGuiFile(activity))
                                .setShareListenerClass(ModuleReaderShareImpl.class)
                                .setDeeplinkHandler(ModuleDeepLinkHandler.class);

                        // Clipping is offered only for sources whose type is not PREVIEW and only
                        // when the clipping tab is enabled. Because the gesture uses the same
                        // flag, it is always true inside this branch.
                        if (issue.getSourceKiosk(sourceId).getType() != SourceInfo.SourceType.PREVIEW && KioskParams.isNavigationClippingTabEnabled(activity)) {
                            builder.setClippingActivity(KioskClippingActivity.class);
                            builder.enableClippingGesture(KioskParams.isNavigationClippingTabEnabled(activity));
                        }

                        if (location != null) {
                            builder.setLocation(location);
                        }

                        if (quizzConnection != null) {
                            // Quiz data is always paired with WebServerRequestController as the
                            // request controller class.
                            builder.setQuizzConnectionModel(quizzConnection).setQuizzRequestController(WebServerRequestController.class);
                        }

                        if (userData != null) {
                            builder.setUserData(userData);
                        }

                        if (issueData != null) {
                            // The extras name the issue, not the source; the URL is the opened source's.
                            issueData.setSourceUrl(issue.getSourceKiosk(sourceId).getUrl());
                            builder.setIssueData(issueData);
                        }

                        if (readingHistoryData != null) {
                            builder.setReadingHistoryData(readingHistoryData);
                        }

                        if (comicsSettings != null) {
                            builder.setComicsSettings(comicsSettings);
                        }

                        // Glasspane support is switched by a boolean resource, so it can differ
                        // per build flavour without code changes.
                        if (activity.getResources().getBoolean(R.bool.afsmt_activate_glasspane)) {
                            builder.enableDefaultGlasspane();
                        }

                        // Writes the kit controller's annotation data into the caller's own map,
                        // under the key that getAnnotationsData reads.
                        if(readerExtras != null && kitController.getAnnotationData() != null){
                            readerExtras.put("READER_EXTRA_ANNOTATION_DATA", kitController.getAnnotationData());
                        }

                        // Lazy one-time setup: the application context is used so the shared
                        // controller does not hold the calling activity. It is added as both a
                        // connection and a controller listener, and is told about the login right
                        // away.
                        if (_annotationsController == null) {
                            _annotationsController = new AnnotationsController(activity.getApplicationContext());
                            kitController.addKioskKitConnectionListener(_annotationsController);
                            kitController.addKioskKitControllerListener(_annotationsController);
                            _annotationsController.onLoginCompleted(kitController);
                        }

                        // Runs on every launch, whether the controller was just created or reused.
                        _annotationsController.init(kitController);

                        _annotationsController.synchronize();

                        if(annotationsSettings != null){
                            builder.setAnnotationConnectionModel(annotationsSettings);
                        }


                        // Only whether a DRM key exists is sent to Crashlytics, as "true" or
                        // "false", never the key itself. An empty or null key leaves decryption
                        // unset.
                        String drmKey = issue.getSourceKiosk(sourceId).getDRM();

                        CrashlyticsWrapper.setString("drm_key_present", Boolean.toString(!TextUtils.isEmpty(drmKey)));

                        if (!TextUtils.isEmpty(drmKey)) {
                            builder.setDecryptKey(drmKey);
                        }

                        // The lock is released in two places: by the delayed runnable posted
                        // below, or at once in the catch block when building or launching fails
                        // with a caught type.
                        TouchLocker.getInstance().lock();

                        ReaderIntent readerIntent;
                        // When FORCE_STREAMING is on, the builder is given the source URL and kind
                        // through enableStream before build.
                        if (KioskKitController.FORCE_STREAMING) {
                            readerIntent = builder.enableStream(issue.getSourceKiosk(sourceId).getUrl(), issue.getSourceKiosk(sourceId).getKind()).build();
                        } else {
                            readerIntent = builder.build();
                        }

                        // The "reader" view is reported before the activity is started, so it is
                        // also sent when the flag handling below changes nothing.
                        ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("reader");

                        // setFlags replaces the intent's flags, so each branch sets the whole flag
                        // value.
                        if (readerExtras != null) {
                            if (readerExtras.containsKey(FROM_EXTERNAL_LINK_EXTRA)) {
                                readerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }

                            if (readerExtras.containsKey(FINISH_AND_RELAUNCH_EXISTING_EXTRA)) {
                                readerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }

                        }

                        // Unlock is scheduled 2000 ms after this point and posted before
                        // startActivity, so touches stay blocked while the reader comes up.
                        SafeHandler.getInstance().createHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TouchLocker.getInstance().unlock();
                            }
                        }, 2000);
                        
                        activity.startActivity(readerIntent);


                    } catch (FileNotFoundException | IllegalArgumentException e) {
                        // Unlocks at once instead of waiting for the delayed unlock, which was
                        // never posted on this path.
                        TouchLocker.getInstance().unlock();

                        CrashlyticsWrapper.setString("issue_id", issue.getId());

                        CrashlyticsWrapper.logException(e);

                        // The localized "can't find reader" text is formatted with the exception
                        // message. For example, a FileNotFoundException with message "a.zave" is
                        // inserted into the string's format placeholder.
                        String message = String.format(activity.getString(R.string.afdpreader_fatal_error_cant_find_reader), e.getMessage());

                        DialogUtils.showSimpleDialog(activity, R.style.ThemeLightAlertDialog, -1, activity.getString(R.string.afdpreaderengine_dialog_title_error),
                                message, null);
                        e.printStackTrace();
                    }

                }
            }).start();

        }
    }

    /**
     * Get the ReaderLocation from the extras given
     * 
     * @param readerExtras Reader extras, may be null
     * @return The location, or null
     */
    public static ReaderLocation getReaderLocation(@Nullable final Map<String, Object> readerExtras) {
        // The clipping indices win over "readerLocation". For example, with
        // clippingArticleIndex=2, clippingPageInex=5, clippingSpreadIndex=3 and readerLocation=X,
        // the result is PagePositionLocation(2, 5, 3) and X is ignored. All three clipping keys
        // must be present. Each value is cast to int, so it must be a non-null Integer.
        ReaderLocation location = null;
        if (readerExtras != null && !readerExtras.isEmpty()) {
            if (readerExtras.containsKey("clippingArticleIndex") && readerExtras.containsKey("clippingPageInex") && readerExtras.containsKey("clippingSpreadIndex")) {
                location = new PagePositionLocation((int) readerExtras.get("clippingArticleIndex"), (int) readerExtras.get("clippingPageInex"), (int) readerExtras.get("clippingSpreadIndex"));
            } else if (readerExtras.containsKey("readerLocation")) {
                location = (ReaderLocation) readerExtras.get("readerLocation");
            }
        }
        return location;
    }

    public static ReadingHistoryData getReadingHistoryData(@Nullable final Map<String, Object> readerExtras) {
        // Returns the stored ReadingHistoryData unchanged, or null when the key
        // "ExtraOptionReadingHistoryData" is absent.
        ReadingHistoryData readingHistoryData = null;
        if (readerExtras != null && !readerExtras.isEmpty()) {
            if (readerExtras.containsKey("ExtraOptionReadingHistoryData")) {
                readingHistoryData = (ReadingHistoryData) readerExtras.get("ExtraOptionReadingHistoryData");
            }
        }
        return readingHistoryData;
    }

    /**
     * Get the EducationConnectionData from the extras given
     * 
     * @param readerExtras Reader extras, may be null
     * @return The quizz connection data, or null
     */
    public static QuizzConnectionData getEducationData(@Nullable final Map<String, Object> readerExtras) {
        // "READER_EXTRA_EDUCATION_DATA" takes precedence over "ExtraQuizzConnectionModel". When
        // education data is present but is not TincanData, a new QuizzConnectionData is still
        // returned, with no fields set.
        QuizzConnectionData quizzConnection = null;
        if (readerExtras != null && !readerExtras.isEmpty()) {
            if (readerExtras.containsKey("READER_EXTRA_EDUCATION_DATA")) {
                EducationData dataConnectionData = (EducationData) readerExtras.get("READER_EXTRA_EDUCATION_DATA");
                quizzConnection = new QuizzConnectionData();

                if (dataConnectionData instanceof TincanData) {
                    TincanData tincanData = (TincanData) dataConnectionData;
                    quizzConnection.setEndPoint(tincanData.getEndpoint());
                    quizzConnection.setUserName(tincanData.getUserName());
                    quizzConnection.setPassword(tincanData.getPassword());

                    // The Tincan path requires "READER_EXTRA_USER_DATA" with an account in the
                    // same map, because its mail is read here without a null check. The one mail
                    // value is used as both the actor's mail and the actor's name.
                    String mail = ((com.ralvavan.dp.connection.UserData) readerExtras.get("READER_EXTRA_USER_DATA")).getAccount().getMail();

                    quizzConnection.setActorMail(mail);
                    quizzConnection.setActorName(mail);
                }


            } else if (readerExtras.containsKey("ExtraQuizzConnectionModel")) {
                quizzConnection = (QuizzConnectionData) readerExtras.get("ExtraQuizzConnectionModel");
            }
        }
        return quizzConnection;
    }

    /**
     * Get the AnnotationConnectionModel from the extras given
     * 
     * @param readerExtras Reader extras, may be null
     * @return The annotation settings, or null
     */
    public static AnnotationsSettings getAnnotationsData(@Nullable final Map<String, Object> readerExtras) {
        // "READER_EXTRA_ANNOTATION_DATA" is preferred over "ExtraAnnotationConnectionModel". It is
        // converted rather than passed through.
        AnnotationsSettings model = null;
        if (readerExtras != null && !readerExtras.isEmpty()) {
            if (readerExtras.containsKey("READER_EXTRA_ANNOTATION_DATA")) {
                AnnotationData annotationData = (AnnotationData) readerExtras.get("READER_EXTRA_ANNOTATION_DATA");
                model = new AnnotationsSettings();
                // The synchronization service is chosen from the runtime class of the annotation
                // data. Only the factory's class name is stored in the settings, together with the
                // data's metadata as distant settings.
                model.setSynchServiceClassName(AnnotationsController.getSynchronizationServiceFactory(annotationData.getClass()).getName());
                model.setDistantSettings(annotationData.getMetaData());
            }
            else if (readerExtras.containsKey("ExtraAnnotationConnectionModel")) {
                model = (AnnotationsSettings) readerExtras.get("ExtraAnnotationConnectionModel");
            }
        }
        return model;
    }

    /**
     * Get the UserData from the extras given
     * 
     * @param readerExtras Reader extras, may be null
     * @return The user data, or null
     */
    public static UserData getUserData(@Nullable final Map<String, Object> readerExtras) {
        // Converts the connection-layer user into the reader's UserData. The login is the account
        // mail and the crypted login is the account's crypted mail. Any other key is ignored, and
        // null is returned.
        UserData userData = null;
        if (readerExtras != null && !readerExtras.isEmpty()) {
            if (readerExtras.containsKey("READER_EXTRA_USER_DATA")) {
                com.ralvavan.dp.connection.UserData kioskUserData = (com.ralvavan.dp.connection.UserData) readerExtras.get("READER_EXTRA_USER_DATA");
                userData = new UserData();
                userData.setLogin(kioskUserData.getAccount().getMail());
                userData.setCryptedLogin(kioskUserData.getAccount().getCryptedMail());
            }
        }
        return userData;
    }

    /**
     * Get the IssueData from the extras given
     * 
     * @param readerExtras Reader extras, may be null
     * @return The issue data, or null
     */
    public static IssueData getIssueData(@Nullable final Map<String, Object> readerExtras) {
        // Copies the issue id, title bundle id and issue name from the IssueKiosk stored under
        // "READER_EXTRA_ISSUE_DATA". The source URL is not set here; startReader fills it in.
        IssueData issueData = null;
        if (readerExtras != null && !readerExtras.isEmpty()) {
            if (readerExtras.containsKey("READER_EXTRA_ISSUE_DATA")) {
                IssueKiosk kioskIssue = (IssueKiosk) readerExtras.get("READER_EXTRA_ISSUE_DATA");
                issueData = new IssueData();
                issueData.setIssueId(kioskIssue.getId());
                issueData.setTitleID(kioskIssue.getTitleBundleId());
                issueData.setIssueName(kioskIssue.getName());

                // The title name comes from the title object when there is one, otherwise from a
                // non-empty title-name string. If neither is available it is left unset.
                if (kioskIssue.getTitle() != null) {
                    issueData.setTitleName(kioskIssue.getTitle().getName());
                }
                else if (!android.text.TextUtils.isEmpty(kioskIssue.getTitleName()))
                {
                    issueData.setTitleName(kioskIssue.getTitleName());
                }

            }
        }
        return issueData;
    }

    /**
     * Get the ComicsSettings from the extras given
     * 
     * @param readerExtras Reader extras, may be null
     * @return The comics settings, or null
     */
    public static ComicsSettings getComicsData(@Nullable final Map<String, Object> readerExtras) {
        // Returns the stored ComicsSettings unchanged, or null when "ExtraComicsSettings" is
        // absent.
        ComicsSettings comicsSettings = null;
        if (readerExtras != null && !readerExtras.isEmpty()) {
            if (readerExtras.containsKey("ExtraComicsSettings")) {
                comicsSettings = (ComicsSettings) readerExtras.get("ExtraComicsSettings");
            }
        }
        return comicsSettings;
    }

    /**
     * Return the path fo the reader's GUI. Check first if the file exist else
     * return null.
     * 
     * @param activity The calling context
     * @return Path of the file to activate the GUI or null
     */
    public static String getGuiFile(Context activity) {
        String result = null;

        InputStream guiFile = null;
        try {
            // The path comes from KioskParams and is resolved inside the app's assets. A missing
            // asset throws an IOException, which is logged, and null is returned.
            guiFile = activity.getResources().getAssets().open(KioskParams.getReaderGuiPath(activity));

            // Reading one byte checks that the asset is not empty. An asset that exists but has
            // zero bytes also gives null.
            if (guiFile.read() != -1) {
                result = KioskParams.getReaderGuiPath(activity);
            }

        } catch (IOException e) {
            Log.e(TAG, "Asset GUI file:" + e.getMessage());
        } finally {
            if (guiFile != null) {
                // Runs on success and on failure, so the asset stream is closed on every path once
                // it has been opened.
                IOUtils.closeQuietly(guiFile);
            }
        }
        return result;

    }

    /**
     * Show a toast indicated the feature as not implemented
     * 
     * @param context Context used to show the toast
     */
    public static void toastUnimplementedFeatured(Context context) {
        // Uses the short toast duration with the not-implemented string resource.
        Toast.makeText(context, R.string.feature_not_implemented, Toast.LENGTH_SHORT).show();
    }

    public static void toastInternetUnavailable(Context context) {
        Toast.makeText(context, R.string.check_your_internet_connectivity, Toast.LENGTH_SHORT).show();
    }

    public static Drawable createDrawableIcon(Context context, int rscId) {
        // Returns null instead of throwing when no context or resources are available. An unknown
        // rscId still makes getDrawable throw Resources.NotFoundException.
        if (context == null || context.getResources() == null) {
            return null;
        }

        Drawable answer = context.getResources().getDrawable(rscId);

        return answer;
    }

    public static void sendMail( Context context, String to, CharSequence subject, CharSequence body) {
        // The recipient becomes the scheme-specific part of a mailto URI, so ACTION_SENDTO reaches
        // only mail apps. The subject and body go in as the standard extras.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", to, null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        // The chooser lets the user pick the mail app each time. Its title is the fixed text shown
        // in the call.
        context.startActivity(Intent.createChooser(sendIntent, "Send email..."));
    }

    public static void 	goToWeb(Context context, Uri uri){
        // Any app that can view the URI may handle it. startActivity throws
        // ActivityNotFoundException when none can.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(myIntent);
    }
}
