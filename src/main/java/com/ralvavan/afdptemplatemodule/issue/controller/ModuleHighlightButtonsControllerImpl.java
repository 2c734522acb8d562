package com.ralvavan.afdptemplatemodule.issue.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.crashlytics.CrashlyticsWrapper;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.storekit.controller.implement.SKHighlightButtonControllerImpl;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

/**
 * Controller which is linked to the selecteur card all buttons.
 */
public class ModuleHighlightButtonsControllerImpl extends SKHighlightButtonControllerImpl
{
    private ReadingHistoryService _readingHistoryService;

    /**
     * The reading history service is fetched once here from the ModuleKiosk singleton, so
     * ModuleKiosk must already be set up before this controller is built.
     */
    public ModuleHighlightButtonsControllerImpl(Context context)
    {
        super(context);
        _readingHistoryService = ModuleKiosk.getInstance().getKioskKitServiceFactory().getReadingHistoryService();
    }

    /**
     * Launch reading process for an issue
     * @param issueKiosk : issue to start
     * @param source : context activity
     * @param sourceKiosk : source of the issue
     * @param optionParams : Map of string which is can be color for example
     * @param listener : dissmiss listener
     * @param trackListener : tracking information
     */
    @Override
    public void read(final IssueKiosk issueKiosk, final Activity source, final SourceKiosk sourceKiosk, final Map<String, Object> optionParams, final KioskDialogListener listener, final TrackListener trackListener)
    {
        super.read(issueKiosk, source, sourceKiosk, optionParams, listener, trackListener);
        // History is saved only for acquired issues, and only after the parent read call has
        // returned; a non-acquired issue is passed on to the parent but leaves no history entry.
        if (issueKiosk.isAcquired())
        {
            _readingHistoryService.saveReadingHistory(issueKiosk.getId());
        }
    }

    /**
     * Download an issue
     *
     * @param issueKiosk       : Issue to download
     * @param sourceKiosk       : source of the issue
     * @param listener          : listener for the download
     * @param issueTrackListener : mix tracking information
     */
    @Override
    public void download(final IssueKiosk issueKiosk, SourceKiosk sourceKiosk, DownloadListener listener, final TrackListener issueTrackListener)
    {
        super.download(issueKiosk, sourceKiosk, listener, issueTrackListener);
    }

    /**
     * Buy an issue
     * @param activity as the parent activity
     * @param issueKiosk : issue to buy
     * @param sourceKiosk : context source
     * @param listener : purchase listener
     * @param trackListener : mix tracking information
     */
    @Override
    public void buy(@NonNull final Activity activity, final IssueKiosk issueKiosk, final SourceKiosk sourceKiosk, final PurchaseListener listener, final TrackListener trackListener)
    {
        // The caller's listener is wrapped so that failures are logged before being passed on, and
        // a null listener is allowed.
        super.buy(activity, issueKiosk, sourceKiosk, new PurchaseListener()
        {
            @Override
            public void onIssueBoughtSucceed(@NonNull final String issueId)
            {
                if (listener != null)
                {
                    listener.onIssueBoughtSucceed(issueId);
                }
            }

            @Override
            public void onIssueBoughtFailed(@Nullable final ConnectionError error)
            {
                // A failure with a null error is dropped completely: it is neither logged nor
                // passed to the caller's listener.
                if (error != null)
                {
                    // The error is wrapped in a RuntimeException only so its message can be logged
                    // as an exception.
                    CrashlyticsWrapper.logException(new RuntimeException(error.getMessage()));
                    if (listener != null)
                    {
                        listener.onIssueBoughtFailed(error);
                    }
                }
            }
        }, trackListener);
    }

    /**
     * Cancel a download
     *
     * @param issueKiosk        : issue to stop.
     * @param sourceKiosk        : source of the issue
     * @param issueTrackListener : mix tracking information
     */
    @Override
    public void cancelDownload(final IssueKiosk issueKiosk, SourceKiosk sourceKiosk, final TrackListener issueTrackListener)
    {
        super.cancelDownload(issueKiosk, sourceKiosk, issueTrackListener);
    }

    /**
     * Delete a issue
     *
     * @param issueKiosk : Issue to delete
     */
    @Override
    public void delete(final IssueKiosk issueKiosk)
    {
        super.delete(issueKiosk);
    }

    @Override
    public void openUrlOnWebView(@Nullable Context context, @Nullable String url)
    {
        // A null context or url does nothing at all, with no error raised.
        if (context == null || url == null)
        {
            return;
        }

        Intent intentWebView = new Intent(context, WebViewActivity.class);
        // WebViewActivity reads the address from the "ARG_URL" extra, so this key must match on
        // both sides.
        intentWebView.putExtra("ARG_URL", url);
        context.startActivity(intentWebView);
    }
}
