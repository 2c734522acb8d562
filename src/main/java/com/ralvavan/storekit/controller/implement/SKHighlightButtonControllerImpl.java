/*
 * Drives an issue's highlight buttons. It looks up a title and works out whether the user holds a
 * subscription for it, or could buy one. It also starts reading, downloading, buying, cancelling
 * or deleting an issue through the issue manager. Results come back asynchronously through the
 * caller's listeners. Most actions also send a tracking event through track, which first fetches
 * the issue's title with getTitle and calls the TrackListener only when a title arrives. Download
 * outcomes are followed by a temporary listener on the shared ZaveDownloadManager that matches
 * events to the source by its id.
 */
package com.ralvavan.storekit.controller.implement;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SKHighlightButtonControllerImpl implements SKHighlightButtonsControllerInterface {

    private Context _context;
    private SubscriptionManagerInterface _subscriptionManager;
    /**
     * These fields are protected so subclasses can reach them, like the tracking methods below.
     * All managers are taken from the StoreKit singleton's factories in the constructor.
     */
    protected IssueManagerInterface _issueManager;
    protected TitleServiceInterface _titleService;

    public SKHighlightButtonControllerImpl(Context context) {
        _context = context;
        _subscriptionManager = StoreKit.getInstance().getKioskKitManagerFactory().getSubscriptionManager();
        _issueManager = StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleService = StoreKit.getInstance().getKioskKitServiceFactory().getTitleService();
    }

    @Override
    public void getTitle(String titleId, final TitleListener listener) {
        _titleService.retrieveTitleByBundleID(titleId, 259, new Callback<Title>() {
            @Override
            public void callback(@Nullable Title title, int cacheStrategyFlag, @NonNull ConnectionError connectionError) {
                // Returns without notifying when there is no listener, or when the title is null
                // and either bit 0x10000 is set in the flag or the error type is not NoError. A
                // null title with NoError and the bit clear is still forwarded, and a non-null
                // title is forwarded even with an error.
                if ((title == null && ((cacheStrategyFlag & 0x10000) != 0 || ConnectionError.ConnectionErrorType.NoError != connectionError.getType())) || listener == null) {
                    return;
                }

                listener.onTitleGot(title, cacheStrategyFlag, connectionError);
            }
        });
    }

    @Override
    public void isSubscribed(final String titleId, final boolean isAccountLinked, final SubscriptionListener listener) {
        _subscriptionManager.retrieveUserSubscriptionsByTitleID(titleId, 259, new Callback<List<Product>>() {

            // Held on the callback object, not per invocation: if the manager calls this callback
            // more than once, a true from an earlier call stays true. The nested callback below
            // also writes it.
            boolean _isSubscribed = false;

            @Override
            public void callback(@Nullable List<Product> subscriptions, final int subscriptionsCacheStrategyFlag, @NonNull ConnectionError connectionError) {
                if (listener == null) {
                    return;
                }
                if ((subscriptions != null && !subscriptions.isEmpty()) && connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    _isSubscribed = true;
                }
                // A call with bit 0x10000 set can record a subscription but never notifies; only a
                // call with the bit clear reaches the listener.
                if ((subscriptionsCacheStrategyFlag & 0x10000) != 0) {
                    return;
                }
                // A held subscription answers (true, true) at once, without the second request.
                if (_isSubscribed) {
                    listener.onSubscriptionStatusGot(true, true);
                    return;
                } else {
                    // Otherwise asks for the title's subscriptions in general. This tells whether
                    // any can be bought and, for linked accounts, whether any is marked as
                    // subscribed.
                    _subscriptionManager.retrieveSubscriptionsByTitleID(titleId, false, 259, new Callback<List<Product>>() {

                        boolean _hasSubscription = false;

                        @Override
                        public void callback(@Nullable List<Product> subs, int subsCacheStrategyFlag, @NonNull ConnectionError connectionError) {
                            List<Product> purchasableSubscriptions = new ArrayList<>();
                            if (subs != null) {
                                for (Product subscription : subs) {
                                    // only keep subscriptions that have a price
                                    if (subscription.getSku() != null && !TextUtils.isEmpty(subscription.getSku().getPrice())) {
                                        purchasableSubscriptions.add(subscription);
                                    }
                                }
                            }
                            // At least one priced product together with NoError makes
                            // hasSubscription true; unpriced products alone leave it false.
                            if (!purchasableSubscriptions.isEmpty() && connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                _hasSubscription = true;
                            }
                            // Runs only when the caller reported a linked account. It reads the
                            // unfiltered list and ignores the error type, so any product with
                            // isSubscribed() true counts, priced or not.
                            if (isAccountLinked) {
                                if (subs != null) {
                                    for(Product subscription : subs) {
                                        if (subscription.isSubscribed()) {
                                            _isSubscribed = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // As in the outer callback, bit 0x10000 suppresses the notification
                            // but keeps the state recorded above. For example, with no held
                            // subscription, one priced product and a linked account with none
                            // subscribed, the listener gets (true, false).
                            if ((subsCacheStrategyFlag & 0x10000) != 0) {
                                return;
                            }
                            listener.onSubscriptionStatusGot(_hasSubscription, _isSubscribed);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean isAccountLinked() {
        // Read from the KioskKitController singleton's user data on every call, not cached here.
        return KioskKitController.getInstance(_context).getUserData().isLinked();
    }

    @Override
    public void read(IssueKiosk issue, Activity activity, SourceKiosk source, Map<String, Object> data, KioskDialogListener listener, TrackListener trackListener) {
        // Tracks the read event first, then gives the dialog listener to the issue manager and
        // opens the issue under this source's id.
        trackOnMoreInformationEventWithTitle(issue, source, GlobalStitchEvent.TYPE_ISSUE_READ, trackListener);
        _issueManager.setReadDialogListener(listener);
        _issueManager.read(activity, issue, source.getId(), data);
    }

    @Override
    public void download(final IssueKiosk issue, final SourceKiosk source, final DownloadListener listener, final TrackListener trackListener) {
        trackOnMoreInformationEventWithTitle(issue, source, GlobalStitchEvent.TYPE_ISSUE_DOWNLOAD, trackListener);
        // The listener hears every download, so each event is filtered on whether the uid contains
        // this source's id. It removes itself on the first completion, cancel or exception of this
        // source's download.
        ZaveDownloadManager.getInstance(_context).addListener(new ZaveDownloadManager.ZaveDownloadManagerListener() {
            @Override
            public void onProgressChanged(String uid, HashMap<String, Object> hashtable, int globalProgress, int firstPartProgress) {

            }

            @Override
            public void onFirstPartCompleted(String uid, HashMap<String, Object> hashtable, boolean hasMultiplePart) {
                // First-part completion only notifies; the listener stays registered until a final
                // event for this source.
                if (uid.contains(source.getId()) && listener != null) {
                    listener.onIssueFirstPartCompleted(source.getId());
                }

            }

            @Override
            public void onCompleted(String uid, HashMap<String, Object> hashtable) {
                if (uid.contains(source.getId()) && listener != null) {
                    trackOnMoreInformationEventWithTitle(issue, source, GlobalStitchEvent.TYPE_ISSUE_DOWNLOAD_SUCCESS, trackListener);
                    listener.onIssueDownloadSuccess(source.getId());
                }
                // Removal is kept apart from notification, so the listener is removed for this
                // source even when no DownloadListener was given. The success event is tracked
                // only when one was given.
                if (uid.contains(source.getId())) {
                    ZaveDownloadManager.getInstance(_context).removeListener(this);
                }
            }

            @Override
            public void onCanceled(String uid, HashMap<String, Object> hashtable) {
                if (uid.contains(source.getId()) && listener != null) {
                    trackOnMoreInformationEventWithTitle(issue, source, GlobalStitchEvent.TYPE_ISSUE_DOWNLOAD_CANCEL, trackListener);
                    listener.onIssueDownloadCanceled(source.getId());
                }
                if (uid.contains(source.getId())) {
                    ZaveDownloadManager.getInstance(_context).removeListener(this);
                }
            }

            @Override
            public void onExceptionOccurred(String uid, HashMap<String, Object> hashtable, Exception e) {
                if (uid.contains(source.getId()) && listener != null) {
                    trackOnMoreInformationEventWithTitle(issue, source, e, GlobalStitchEvent.TYPE_ISSUE_DOWNLOAD_FAIL, trackListener);
                    listener.onIssueDownloadFailed(source.getId(), e);
                }
                if (uid.contains(source.getId())) {
                    ZaveDownloadManager.getInstance(_context).removeListener(this);
                }

            }
        });
        // Only failures of the source lookup are reported here; the outcome of the download itself
        // arrives through the ZaveDownloadManager listener above. The source in this callback is
        // the manager's own, so its id, or null when it is absent, is reported with no exception.
        _issueManager.download(_context, issue, source.getId(), new KioskKitSourceListener() {
            @Override
            public void onSourceRetrieved(Issue issue, Source source, ConnectionError error) {
                if (!ConnectionError.isSuccess(error) && listener != null) {
                    listener.onIssueDownloadFailed(source != null ? source.getId() : null, null);
                }
            }
        });
    }

    @Override
    public void buy(@NonNull Activity activity, final IssueKiosk issue, final SourceKiosk source, final PurchaseListener listener, final TrackListener trackListener) {
        _issueManager.buy(activity, issue, source.getType(), source.getFormatType(), new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String purchaseType, String identifier) {
                // Title caches are invalidated on every completed purchase, before the listener
                // check, so this happens even with no listener.
                _titleService.invalidateCaches();
                if (listener != null) {
                    // Purchase success and failure are tracked only when a PurchaseListener is
                    // present.
                    trackOnMoreInformationEventWithTitle(issue, source, GlobalStitchEvent.TYPE_ISSUE_PURCHASE_SUCCESS, trackListener);
                    listener.onIssueBoughtSucceed(identifier);
                }
            }

            @Override
            public void onPurchaseFailed(String purchaseType, ConnectionError connectionError, boolean newSubscription) {
                if (listener != null) {
                    trackOnMoreInformationEventWithTitle(issue, source, GlobalStitchEvent.TYPE_ISSUE_PURCHASE_FAIL, trackListener);
                    listener.onIssueBoughtFailed(connectionError);
                }
            }
        });
    }

    @Override
    public void cancelDownload(IssueKiosk issue, SourceKiosk source, TrackListener trackListener) {
        // The cancel event is tracked before the cancel is requested.
        trackOnMoreInformationEventWithTitle(issue, source, GlobalStitchEvent.TYPE_ISSUE_DOWNLOAD_CANCEL, trackListener);
        _issueManager.cancelDownload(_context, issue, source.getId());
    }

    @Override
    public void delete(IssueKiosk issue) {
        _issueManager.deleteZaves(issue);
    }

    /**
     * Track element clicked
     *
     * @param issue         Issue issue
     * @param source        Source source
     * @param eventType     int eventType
     * @param trackListener TrackListener listener notified of the event
     */
    protected void trackOnMoreInformationEventWithTitle(Issue issue, Source source, int eventType, final TrackListener trackListener) {
        // Passes a null exception; the overload below carries the download exception for failure
        // events.
        trackOnMoreInformationEvent(issue, source, null, eventType, trackListener);
    }

    protected void trackOnMoreInformationEventWithTitle(Issue issue, Source source, Exception exception, int eventType, final TrackListener trackListener) {
        trackOnMoreInformationEvent(issue, source, exception, eventType, trackListener);
    }

    /**
     * Protected, so a subclass can replace it; this version goes straight to track.
     */
    protected void trackOnMoreInformationEvent(Issue issue, final Source source, final Exception exception, int eventType, final TrackListener trackListener) {
        track(issue, source, exception, eventType, trackListener);
    }

    private void track(final Issue issueRef, final Source source, final Exception exception, final int eventType, final TrackListener listener) {
        // Goes through getTitle, so the event is dropped whenever that lookup is suppressed or
        // gives a null title.
        getTitle(issueRef.getTitleBundleId(), new TitleListener() {
            @Override
            public void onTitleGot(Title title, int cacheStrategyFlag, ConnectionError connectionError) {
                if (title != null) {
                    listener.onTrackEvent(title, issueRef, source, exception, eventType);
                }
            }
        });
    }

    @Override
    public void openUrlOnWebView(Context context, String url) {
    }
}
