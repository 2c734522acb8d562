/*
 * Drives one issue through up to three chained steps, acquire, download and read, chosen by flag
 * bits and reported to an ActionListener. start must be called first: it stores the activity,
 * context, extras and flags, then fetches the issue, and the final fetch result goes to actionBuy.
 * actionBuy leads to actionDownload, which leads to actionRead, and a step whose flag is missing
 * ends the run with onComplete. Download progress arrives through a ZaveDownloadManager listener
 * that starts reading when the matching source completes or, if readable, after its first part.
 * cancel only sets a flag that each step checks before acting, and purchase, download and read
 * outcomes are tracked once the issue's title is fetched.
 */
package com.ralvavan.storekit.util.issueAction;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * L lets subclasses keep a more specific listener type; start hands the constructor's listener to
 * actionBuy, so that listener receives every callback of the run.
 */
public class IssueActionHandlerImpl<L extends IssueActionHandler.ActionListener> implements IssueActionHandler {

    /**
     * Set by start; source selection, download-manager access and the download request all use it,
     * so no step may run before start.
     */
    protected Context _appContext;
    private Activity _activity;
    private Map<String, Object> _readerExtras;

    protected L _listener;

    /**
     * Bit set given to start; hasFlag reads it to decide which steps run, and it is passed back in
     * each progress callback.
     */
    protected int _flags;

    /**
     * Once true it stays true, since no method clears it, so a cancelled handler ignores later
     * calls to start.
     */
    private boolean _isCanceled = false;

    private IssueManagerInterface _issueManager;
    private TitleServiceInterface _titleService;

    /**
     * Both services are looked up once from the StoreKit factories and reused by every step and
     * every tracking call.
     */
    public IssueActionHandlerImpl(final L listener) {
        _listener = listener;
        _issueManager = StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleService = StoreKit.getInstance().getKioskKitServiceFactory().getTitleService();
    }

    @Override
    public void start(@NonNull Activity activity,
                      @NonNull final String issueId,
                      final Map<String, Object> readerExtras,
                      final int flags,
                      final KioskDialogListener listener) {
        // A cancelled handler reports onCancel and does nothing further.
        if (checkIsCanceled()) {
            return;
        }

        _activity = activity;
        _appContext = _activity.getApplicationContext();
        _readerExtras = readerExtras;
        _flags = flags;

        // The dialog listener is handed to the issue manager before fetching; this class never
        // calls it itself.
        _issueManager.setReadDialogListener(listener);

        // The callback can run several times for one request; issueTmp keeps the last non-null
        // issue so a final result that carries no object still acts on an earlier one.
        _issueManager.retrieveIssueKiosk(issueId, 259, new Callback<IssueKiosk>() {
            IssueKiosk issueTmp;

            @Override
            public void callback(@Nullable IssueKiosk object, int resultFlags, @NonNull ConnectionError e) {
                if (checkIsCanceled()) {
                    return;
                }
                if (object != null) {
                    issueTmp = object;
                }

                // results flagged 0x10000 are intermediate; only the final one triggers the action
                if ((resultFlags & 0x10000) == 0) {
                    // Example: an intermediate call brings the issue and the final call brings
                    // null; issueTmp still holds the issue, so the buy step runs. If no call ever
                    // brought an issue, the final error is reported instead.
                    if (issueTmp != null) {
                        // This content source drives every later step: its type and format for the
                        // purchase, its id for the download and the read.
                        SourceKiosk source = IssueKioskUtils.getBestSource(_appContext, issueTmp, SourceInfo.SourceType.CONTENT);
                        actionBuy(issueTmp, source, _listener);
                    } else if (_listener != null) {
                        _listener.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Tracking is asynchronous: the event is sent only after the title for the issue's bundle id
     * arrives, and is dropped when that title is null.
     */
    private void track(final Issue issueRef, final Source source, final int type, Exception e) {
        getTitle(issueRef.getTitleBundleId(), new SKHighlightButtonsControllerInterface.TitleListener() {
            @Override
            public void onTitleGot(Title title, int resultFlags, ConnectionError connectionError) {
                if (title == null) {
                    return;
                }
                onTrackEvent(title, issueRef, source, type, e);
            }
        });
    }

    private void track(final Issue issueRef, final Source source, final int type) {
        track(issueRef, source, type, null);
    }

    /**
     * Retrieves the Title and passes it to the onTitleGot method of the given listener.
     */
    public void getTitle(final String bundleId, final SKHighlightButtonsControllerInterface.TitleListener listener) {
        // Forwards any non-null title, and a null one only on a final result with NoError.
        // Example: null with 0x10000 set is dropped; null, final and NoError is passed on, and
        // track then ignores it.
        _titleService.retrieveTitleByBundleID(
                bundleId,
                259,
                new Callback<Title>() {
                    @Override
                    public void callback(@Nullable Title object, int resultFlags, @NonNull ConnectionError e) {
                        if ((object == null) &&
                                !((resultFlags & 0x10000) == 0 && ConnectionError.ConnectionErrorType.NoError == e.getType())) {
                            return;
                        }
                        if (listener != null) {
                            listener.onTitleGot(object, resultFlags, e);
                        }
                    }
                });
    }

    //////////////////////////
    ///    SK Tracking     ///
    //////////////////////////

    public void onTrackEvent(Title title, Issue issue, Source source, int type, Exception e) {
        ITracking skTrackingController = StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController();

        // The event object comes from the ServiceLocator and is filled in place through chained
        // setters; when no such service is registered nothing is tracked.
        KioskElementEvent kioskElementEvent = ServiceLocator.getInstance().getService(KioskElementEvent.class);
        if (kioskElementEvent != null) {

            kioskElementEvent
                    .setIssueRef(issue)
                    .setTitleRef(title)
                    .setSourceRef(source)
                    .setException(e)
                    .setCurrentViewName(SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.detailview.name())
                    .setType(type);

            skTrackingController.onTrackEvent(kioskElementEvent);
        }
    }

    ////////////////////
    ///    Actions   ///
    ////////////////////

    protected void actionBuy(final IssueKiosk issueKiosk, final SourceKiosk sourceKiosk, final L listener) {
        // Each step checks cancellation first, so cancel takes effect at the next step boundary,
        // not in the middle of a purchase.
        if (checkIsCanceled()) {
            return;
        }

        // Issues already owned skip the purchase, including the restricted-access check below.
        if (issueKiosk.isAcquired()) {
            actionDownload(issueKiosk, sourceKiosk, listener);
        } else {
            if (hasFlag(FLAG_ACQUIRE)) {
                if (listener != null) {
                    listener.onAcquiring(_flags);
                }

                // Restricted access ends the run as complete without buying, downloading or
                // reading.
                if (issueKiosk.isRestrictedAccess()) {
                    if (listener != null) {
                        listener.onRestrictedAccess();
                        listener.onComplete(_flags);
                    }
                    return;
                }

                // From here the run continues only through these callbacks: failure tracks and
                // reports onError with no error object, success tracks and moves on to download.
                _issueManager.buy(_activity, issueKiosk, sourceKiosk.getType(), sourceKiosk.getFormatType(), new KioskKitPurchaseListener() {
                    @Override
                    public void onPurchaseFailed(String productId, ConnectionError error, boolean restoring) {
                        track(issueKiosk, sourceKiosk, GlobalStitchEvent.TYPE_ISSUE_PURCHASE_FAIL);
                        if (listener != null) {
                            listener.onError(null);
                        }
                    }

                    @Override
                    public void onPurchaseCompleted(String productId, String transactionId) {
                        track(issueKiosk, sourceKiosk, GlobalStitchEvent.TYPE_ISSUE_PURCHASE_SUCCESS);

                        // on vide le cache des titres afin de recharger les titres, lors de la prochaine petition.
                        _titleService.invalidateCaches();

                        actionDownload(issueKiosk, sourceKiosk, listener);
                    }
                });
            } else {
                // Without FLAG_ACQUIRE an issue not yet owned ends the run as complete.
                if (listener != null) {
                    listener.onComplete(_flags);
                }
            }
        }
    }

    /**
     * Reads at once if the source is already readable, downloads it when FLAG_DOWNLOAD is set, and
     * otherwise completes.
     */
    protected void actionDownload(final IssueKiosk issueKiosk, final SourceKiosk sourceKiosk, final L listener) {
        if (checkIsCanceled()) {
            return;
        }

        // Registered before any download starts, so early events are not missed. The listener
        // removes itself on this source's completion, cancel or exception, but not after a first
        // part completes; it is also removed when no download is started.
        final ZaveDownloadManager.ZaveDownloadManagerListener downloadListener = new ZaveDownloadManager.ZaveDownloadManagerListener() {

            // Ensures reading starts once even when both onFirstPartCompleted and onCompleted fire
            // for the same source.
            boolean isReadLaunched = false;
            // Makes onDownloading fire only on the first progress event.
            Boolean isDownloadLaunched = false;

            @Override
            public void onCompleted(String KioskContextId, HashMap<String, Object> extras) {
                // Events for other downloads are matched by sourceKiosk's id being contained in
                // the context id; the listener is removed only on a matching completion.
                if (KioskContextId.contains(sourceKiosk.getId())) {
                    track(issueKiosk, sourceKiosk, GlobalStitchEvent.TYPE_ISSUE_DOWNLOAD_SUCCESS);

                    if (listener != null && !isReadLaunched) {
                        isReadLaunched = true;
                        actionRead(issueKiosk, sourceKiosk, listener);
                    }
                    ZaveDownloadManager.getInstance(_appContext).removeListener(this);
                }
            }

            @Override
            public void onExceptionOccurred(String KioskContextId, HashMap<String, Object> extras, Exception exception) {
                track(issueKiosk, sourceKiosk, GlobalStitchEvent.TYPE_ISSUE_DOWNLOAD_FAIL, exception);

                if (KioskContextId.contains(sourceKiosk.getId())) {
                    if (listener != null) {
                        listener.onError(null);
                    }
                    ZaveDownloadManager.getInstance(_appContext).removeListener(this);
                }
            }

            @Override
            public void onFirstPartCompleted(String KioskContextId, HashMap<String, Object> extras, boolean hasMultiplePart) {
                if (KioskContextId.contains(sourceKiosk.getId())) {
                    // Reading starts early only if the source reports itself readable after its
                    // first part; the listener stays registered so onCompleted can still track
                    // success and remove it.
                    if (sourceKiosk.isReadable() && listener != null && !isReadLaunched) {
                        isReadLaunched = true;
                        actionRead(issueKiosk, sourceKiosk, listener);
                    }
                }
            }

            @Override
            public void onProgressChanged(String KioskContextId, HashMap<String, Object> extras, int globalProgress, int firstPartProgress) {
                if (listener != null && !isDownloadLaunched) {
                    isDownloadLaunched = true;
                    listener.onDownloading(_flags);
                }
            }

            @Override
            public void onCanceled(String KioskContextId, HashMap<String, Object> extras) {
                if (KioskContextId.contains(sourceKiosk.getId())) {
                    track(issueKiosk, sourceKiosk, GlobalStitchEvent.TYPE_ISSUE_DOWNLOAD_CANCEL);
                    ZaveDownloadManager.getInstance(_appContext).removeListener(this);
                }
            }
        };
        ZaveDownloadManager.getInstance(_appContext).addListener(downloadListener);

        if (sourceKiosk.isReadable()) {
            ZaveDownloadManager.getInstance(_appContext).removeListener(downloadListener);
            actionRead(issueKiosk, sourceKiosk, listener);
        } else if (hasFlag(FLAG_DOWNLOAD)) {
            // A successful reply does not end the run; reading, errors and completion then come
            // from the download listener registered above.
            _issueManager.download(_appContext, issueKiosk, sourceKiosk.getId(), new KioskKitSourceListener() {
                @Override
                public void onSourceRetrieved(Issue issue, Source source, ConnectionError connectionError) {
                    // On failure the download listener is removed, since no download events
                    // follow, and the error is reported.
                    if (!ConnectionError.isSuccess(connectionError)) {
                        ZaveDownloadManager.getInstance(_appContext).removeListener(downloadListener);
                    }
                    if (!ConnectionError.isSuccess(connectionError) && listener != null) {
                        listener.onError(connectionError);
                    }
                }
            });
        } else {
            // Without FLAG_DOWNLOAD a source that is not yet readable ends the run as complete.
            ZaveDownloadManager.getInstance(_appContext).removeListener(downloadListener);
            if (listener != null) {
                listener.onComplete(_flags);
            }
        }
    }

    protected void actionRead(final IssueKiosk issueKiosk, final SourceKiosk sourceKiosk, final L listener) {
        if (checkIsCanceled()) {
            return;
        }

        // onComplete follows right after the read request to the issue manager, so it marks the
        // launch of reading, not its end.
        if (hasFlag(FLAG_READ)) {
            if (listener != null) {
                listener.onReading(_flags);
            }
            track(issueKiosk, sourceKiosk, GlobalStitchEvent.TYPE_ISSUE_READ);
            _issueManager.read(_activity, issueKiosk, sourceKiosk.getId(), _readerExtras);


            if (listener != null) {
                listener.onComplete(_flags);
            }
        } else {
            if (listener != null) {
                listener.onComplete(_flags);
            }
        }
    }


    ////////////////////
    ///   Helpers    ///
    ////////////////////

    protected boolean hasFlag(int flags) {
        // Every requested bit must be set. Example: _flags 7 with hasFlag(2) gives 7 & 2 = 2,
        // true; _flags 4 with hasFlag(1) gives 4 & 1 = 0, false.
        return (_flags & flags) == flags;
    }

    /**
     * Notifies the constructor's listener with onCancel each time a cancelled handler is checked,
     * then returns the state so the caller can stop.
     */
    protected boolean checkIsCanceled() {
        if (isCanceled() && _listener != null) {
            _listener.onCancel();
        }

        return isCanceled();
    }


    ////////////////////
    /// Cancellation ///
    ////////////////////

    public boolean isCanceled() {
        return _isCanceled;
    }

    @Override
    public void cancel() {
        // Only sets the flag; a purchase or download already requested keeps running, and the
        // chain stops at its next check.
        _isCanceled = true;
    }
}
