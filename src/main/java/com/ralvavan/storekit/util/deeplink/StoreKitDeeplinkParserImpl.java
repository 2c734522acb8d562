/*
 * Turns a deep link URI into either a started issue action or a resolved activity intent, and
 * reports the outcome to a DeeplinkParserListener. parseDeeplink asks the DeeplinkUrlStrategy for
 * the link's target. A "reader" target with an issue id goes to an IssueActionHandler, whose
 * callbacks arrive on SKActionListener. Other targets are mapped by getIntent to a detail intent
 * from the StoreKit intent factory. The URI and handler live in fields between calls, so each
 * parse first cancels the previous handler and stores _uri before any intent builder reads it.
 */
package com.ralvavan.storekit.util.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.util.issueAction.IssueActionHandler;
import com.ralvavan.storekit.util.issueAction.IssueActionHandlerImpl;
import com.ralvavan.utils.service.error.ConnectionError;

public class StoreKitDeeplinkParserImpl implements DeeplinkParserInterface {

    protected Context _appContext;
    protected DeeplinkUrlStrategy _deeplinkUrlStrategy;
    protected KioskDialogListener _dialogListener;
    protected IssueManagerInterface _issueManager;
    /**
     * Last URI given to parseDeeplink; getIntent and every detail intent builder read it, and
     * getIntent returns null while it is null.
     */
    protected Uri _uri;

    /**
     * Handler for the current reader link; null after a non-reader link or a missing issue id, in
     * which case cancel does nothing.
     */
    protected IssueActionHandler _issueActionHandler;

    /**
     * Bridges IssueActionHandler callbacks to the DeeplinkParserListener: progress callbacks
     * resolve the issue detail intent, and terminal callbacks end parsing.
     */
    public class SKActionListener implements IssueActionHandler.ActionListener {

        protected DeeplinkParserListener _listener;

        // Ensures the detail view intent is resolved only once, even if several
        // action callbacks request it
        protected boolean _intentResolvedHasBeenCalled = false;

        public SKActionListener(DeeplinkParserListener listener) {
            _listener = listener;
        }

        /**
         * Forwards the intent only on the first call with a listener present, so a download that
         * follows an acquire does not resolve the intent a second time.
         */
        private void performIntentResolved(Intent intent) {
            if (!_intentResolvedHasBeenCalled && _listener != null) {
                _listener.onIntentResolved(intent);
                _intentResolvedHasBeenCalled = true;
            }
        }

        @Override
        public void onAcquiring(int i) {
            performIntentResolved(getDetailViewIntent());
        }

        @Override
        public void onDownloading(int i) {
            performIntentResolved(getDetailViewIntent());

            // Picks the toast by whether bit value 4 is set in i: for example i = 5 shows the
            // starting-reading text, while i = 3 shows the downloading text.
            if ((i & 4) == 4) {
                Toast.makeText(_appContext, _appContext.getString(R.string.starting_reading), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(_appContext, _appContext.getString(R.string.downloading___), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onReading(int i) {

        }

        @Override
        public void onComplete(int i) {
            if (_listener != null) {
                _listener.onParsingFinished();
            }
        }

        @Override
        public void onCancel() {
            if (_listener != null) {
                _listener.onParsingFinished();
            }
        }

        @Override
        public void onRestrictedAccess() {
            if (_listener != null) {
                _listener.onParsingFinished();
            }
            // This toast is shown even without a listener, unlike onError, which does nothing when
            // the listener is null.
            Toast.makeText(_appContext, _appContext.getString(R.string.deep_link_reader_issue_not_found_label), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(@Nullable ConnectionError e) {
            if (_listener != null) {
                // The not-found title and label are reported whatever the ConnectionError holds,
                // and e may be null.
                _listener.parsingError(_appContext.getString(R.string.deep_link_reader_issue_not_found_title), _appContext.getString(R.string.deep_link_reader_issue_not_found_label));
                _listener.onParsingFinished();
            }
        }
    }

    public StoreKitDeeplinkParserImpl(Context context, KioskDialogListener kioskDialogListener, DeeplinkUrlStrategy deeplinkUrlStrategy) {
        _appContext = context.getApplicationContext();
        _dialogListener = kioskDialogListener;
        _deeplinkUrlStrategy = deeplinkUrlStrategy;
        // The issue manager comes from the StoreKit singleton, so StoreKit must be set up before
        // this parser is built.
        _issueManager = StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    public void parseDeeplink(Activity activity, Uri uri, DeepLinkHandlerInterface.DeepLinkOrigin origin, DeeplinkParserListener deeplinkParserListener) {
        // Cancels any action from an earlier link, then clears its handler.
        cancel();
        // With the handler cleared, a later non-reader link leaves nothing for cancel to stop.
        _issueActionHandler = null;
        _uri = uri;

        // The "reader" match is case-sensitive, while getIntent lowercases the target, so "Reader"
        // falls through to getIntent, matches no case there, and ends in malformedUri.
        if ("reader".equals(_deeplinkUrlStrategy.getTarget(uri))) {
            String issueId = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getIssueIdKey(), uri);
            if (TextUtils.isEmpty(issueId)) {
                if (deeplinkParserListener != null) {
                    deeplinkParserListener.malformedUri();
                }
            } else {
                _issueActionHandler = createIssueActionHandler(deeplinkParserListener);
                // Results arrive later through the SKActionListener made in
                // createIssueActionHandler, not from this call.
                _issueActionHandler.start(activity, issueId, DeepLinkUrlParser.getLocationReaderExtras(_deeplinkUrlStrategy, _uri), 7, _dialogListener);
            }
        } else {
            Intent intent = getIntent();
            if (intent != null && origin != null) {
                addFlagsToIntent(intent, origin);
            }
            if (deeplinkParserListener != null) {
                if (intent != null) {
                    deeplinkParserListener.onIntentResolved(intent);
                } else {
                    deeplinkParserListener.malformedUri();
                }
            }
        }
    }

    @Override
    public void cancel() {
        if (_issueActionHandler != null) {
            _issueActionHandler.cancel();
        }
    }

    /**
     * Sets any flag on the intent that needs to be set
     * Defaults to {@link Intent#FLAG_ACTIVITY_NEW_TASK} and {@link Intent#FLAG_ACTIVITY_CLEAR_TASK} when origin is {@link DeepLinkHandlerInterface.DeepLinkOrigin#deepLinkFromExternal}
     * @param intent intent to update
     * @param origin origin of deeplink
     */
    protected void addFlagsToIntent(Intent intent, DeepLinkHandlerInterface.DeepLinkOrigin origin) {
        switch (origin) {
            case deepLinkFromExternal:
                // setFlags replaces any flags already on the intent instead of adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            default:
                //Do nothing
        }
    }

    /**
     * Issue detail intent from the current URI, marked for reading; null when the URI lacks the
     * issue id parameter.
     */
    protected Intent getDetailViewIntent() {
        Intent intent = getDetailIntentForModel(getIntentFactoryInterface(), _deeplinkUrlStrategy.getIssueIdKey(), Issue.class);
        if (intent != null) {
            intent.putExtra("INTENT_READ_ISSUE_KEY", true);
        }
        return intent;
    }

    protected Intent getIntent() {
        Intent result = null;
        String target;
        // Null is returned when there is no URI, the target is empty or not one of the four cases,
        // or the chosen builder finds no id in the URI.
        if (_uri != null && (!TextUtils.isEmpty(target = _deeplinkUrlStrategy.getTarget(_uri)))) {
            // For example "BUY" becomes "buy" and yields an issue detail intent with
            // INTENT_BUY_ISSUE_KEY set.
            target = target.toLowerCase();
            StoreKitIntentFactoryInterface intentFactoryInterface = getIntentFactoryInterface();
            switch (target) {
                case "issue":
                    result = getDetailIntentForModel(intentFactoryInterface, _deeplinkUrlStrategy.getIssueIdKey(), Issue.class);
                    break;
                case "buy": {
                    Intent intent = getDetailIntentForModel(intentFactoryInterface, _deeplinkUrlStrategy.getIssueIdKey(), Issue.class);
                    if (intent != null) {
                        intent.putExtra("INTENT_BUY_ISSUE_KEY", true);
                    }
                    result = intent;
                    break;
                }
                case "title":
                    result = getTitleIntent(intentFactoryInterface);
                    break;
                case "category":
                    result = getCategoryIntent(intentFactoryInterface);
                    break;

                default:
                    break;
            }
        }
        return result;

    }

    @Nullable
    protected Intent getTitleIntent(StoreKitIntentFactoryInterface intentFactoryInterface) {
        Intent result = intentFactoryInterface.getDetailActivityIntent(_appContext);
        boolean success = _deeplinkUrlStrategy.setDetailIntentParamFromLink(result, _uri, _deeplinkUrlStrategy.getTitleIdKey());
        if (success) {
            result.putExtra("EXTRA_ITEM_CLASS", Title.class);
        } else {
            result = null;
        }
        return result;
    }

    @Nullable
    protected Intent getCategoryIntent(StoreKitIntentFactoryInterface intentFactoryInterface) {
        Intent result = intentFactoryInterface.getDetailActivityIntent(_appContext);
        boolean success = _deeplinkUrlStrategy.setDetailIntentParamFromLink(result, _uri, _deeplinkUrlStrategy.getCategoryIdKey());
        if (success) {
            result.putExtra("EXTRA_ITEM_CLASS", Category.class);
        } else {
            result = null;
        }
        return result;
    }

    @Nullable
    protected Intent getDetailIntentForModel(StoreKitIntentFactoryInterface intentFactoryInterface, String key, Class clazz) {
        Intent result = intentFactoryInterface.getDetailActivityIntent(_appContext);
        boolean success = _deeplinkUrlStrategy.setDetailIntentParamFromLink(result, _uri, key);
        if (success) {
            result.putExtra("EXTRA_ITEM_CLASS", clazz);
        } else {
            result = null;
        }
        return result;
    }

    protected StoreKitIntentFactoryInterface getIntentFactoryInterface() {
        return StoreKit.getInstance().getIntentFactory();
    }

    protected IssueActionHandler createIssueActionHandler(DeeplinkParserListener deeplinkParserListener) {
        // Each call wraps a fresh SKActionListener, so the once-only intent flag starts false for
        // every reader link.
        return new IssueActionHandlerImpl<>(new SKActionListener(deeplinkParserListener));
    }
}
