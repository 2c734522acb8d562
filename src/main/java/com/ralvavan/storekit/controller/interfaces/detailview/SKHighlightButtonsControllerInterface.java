package com.ralvavan.storekit.controller.interfaces.detailview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

/**
 * Interface for the controller of the highlight buttons, containing all the methods needed for their actions
 */
public interface SKHighlightButtonsControllerInterface {

    public interface PurchaseListener {

        /**
         * The argument carries the skus of the bought issue.
         */
        public void onIssueBoughtSucceed(@NonNull final String skus);

        /**
         * The error may be null, so handlers must check it before reading its type.
         */
        public void onIssueBoughtFailed(@Nullable final ConnectionError error);
    }

    public interface DownloadListener {

        /**
         * Each download callback is keyed by the issue sku, so one listener can follow several
         * downloads.
         */
        public void onIssueDownloadCanceled(String aSku);

        public void onIssueDownloadSuccess(String aSku);

        public void onIssueDownloadFailed(String aSku, Exception e);

        //First part of Issue downloaded callback.
        public void onIssueFirstPartCompleted(String aSku);
    }

    interface TitleListener {
        /**
         * indexPartCurrentDownloading gives the part of the issue that is downloading while the
         * title is fetched.
         */
        void onTitleGot(final Title title,
                        final int indexPartCurrentDownloading,
                        final ConnectionError error);
    }

    /**
     * Listener used to get informations about the state of the Subscription
     */
    public interface SubscriptionListener {
        /**
         * Called when the subscription state of the user is received by the controller
         *
         * @param isSubscribed  {@code true} if the user is subscribed, {@code false} otherwise
         * @param accountLinked {@code true} if some account are linked, {@code false} otherwise
         */
        void onSubscriptionStatusGot(boolean isSubscribed, boolean accountLinked);
    }

    /**
     * Listener in charge of the tracking
     */
    public interface TrackListener {

        /**
         * Called when an event needs to be tracked
         *
         * @param title     The issue's title
         * @param issue     The issue
         * @param source    The currently edited source
         * @param error     The error if there is one; null otherwise
         * @param eventType The event type
         */
        public void onTrackEvent(Title title, Issue issue, Source source, Exception error, int eventType);
    }


    /**
     * The title arrives asynchronously through TitleListener.
     */
    public void getTitle(String titleId, TitleListener titleListener);

    /**
     * An Activity is required because the purchase flow is started from it.
     */
    public void buy(@NonNull final Activity activity, final IssueKiosk issueKiosk, final SourceKiosk sourceKiosk, PurchaseListener listener, TrackListener trackListener);

    /**
     * dataConfig is passed on to the reader, and the dialog listener receives any dialog shown
     * while opening.
     */
    public void read(final IssueKiosk issueKiosk, final Activity readActivity, final SourceKiosk sourceKiosk, final Map<String, Object> dataConfig, KioskDialogListener kioskDialogListener, TrackListener trackListener);

    /**
     * Progress and the result are reported on DownloadListener, and events go to the
     * TrackListener.
     */
    public void download(final IssueKiosk issueKiosk, final SourceKiosk sourceKiosk, DownloadListener downloadListener, TrackListener trackListener);

    /**
     * The issue and source identify which download to stop.
     */
    public void cancelDownload(final IssueKiosk issueKiosk, final SourceKiosk sourceKiosk, TrackListener trackListener);

    /**
     * Only the local content of the issue is removed by this call.
     */
    public void delete(final IssueKiosk issueKiosk);

    /**
     * Instruct the controller to determine if the user is subscribed to the given titleId
     *
     * @param titleId       The titleId which will be used for the demand (must not be null)
     * @param displayDialog {@code true} if you want to display the created dialog
     * @param listener      listener which will get the determined status
     */
    public void isSubscribed(String titleId, boolean displayDialog, SubscriptionListener listener);

    /**
     * Get if Account is linked.
     *
     * @return {@code true} if an account is linked
     */
    public boolean isAccountLinked();

    /**
     * Open the given url on a webView
     *
     * @param context    The context
     * @param goToPrefix The url to open
     */
    void openUrlOnWebView(@Nullable final Context context, @Nullable final String goToPrefix);
}
