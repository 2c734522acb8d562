/*
 * Custom LinearLayout whose three SimpleButtonView children are looked up after inflation and
 * relabelled on every redraw. Callers call initialize to supply the controller and listener, then
 * updateUIState with an IssueKiosk; that method picks a branch from the content source's state,
 * binds each button to an action method and reports the content source to the listener. Each
 * action calls the controller, notifies the listener and schedules refresh(), which posts a redraw
 * of the last stored issue. The subscribe button appears only after the controller answers, and
 * that answer is dropped if another issue has been shown since.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * The action buttons of an issue (one primary, two secondary {@link SimpleButtonView}s with the
 * ids sk_issue_button_prim, sk_issue_button_sec_1 and sk_issue_button_sec_2). The buttons follow the
 * state of the issue: cancel while its content downloads, read and delete once it is on the
 * device, download when the user has it, else buy (or log in for restricted issues) with the
 * preview and the subscription beside. Each action goes to the
 * {@link SKHighlightButtonsControllerInterface} and is then told to the {@link HighlightButtonsListener}.
 */
public class HighlightButtonView extends LinearLayout {

    /**
     * Null when the layout lacks the matching id; show and hide then skip that button.
     */
    protected SimpleButtonView _buttonPrim;
    protected SimpleButtonView _buttonSec1;
    protected SimpleButtonView _buttonSec2;

    protected ViewGroup _rootView;
    protected HighlightButtonsListener _listener;
    protected SKHighlightButtonsControllerInterface _controller;
    /**
     * Last issue passed to updateUIState, null included; refresh redraws it and the subscription
     * callback compares against it.
     */
    protected IssueKiosk _issueKiosk;

    /**
     * Download state last drawn, so progress updates only redraw the buttons when it changes.
     */
    protected boolean _wasDownloading;

    public HighlightButtonView(Context context) {
        super(context);
    }

    public HighlightButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the XML children are attached, which findViewById needs; until then the button
        // fields are null.
        _buttonPrim = (SimpleButtonView) findViewById(R.id.sk_issue_button_prim);
        _buttonSec1 = (SimpleButtonView) findViewById(R.id.sk_issue_button_sec_1);
        _buttonSec2 = (SimpleButtonView) findViewById(R.id.sk_issue_button_sec_2);
    }

    /**
     * @param rootView   the view that holds the issue (cover, texts, progress)
     * @param listener   told of each action and of each download state change
     * @param controller runs the actions
     */
    public void initialize(ViewGroup rootView, HighlightButtonsListener listener, SKHighlightButtonsControllerInterface controller) {
        // With a null controller the login branch is skipped and buy, download and read return
        // early.
        _rootView = rootView;
        _listener = listener;
        _controller = controller;
    }

    /**
     * Redraws every button for the state of the issue.
     */
    public void updateUIState(IssueKiosk issueKiosk) {
        // Stored before the null check, so a null issue also clears what refresh will redraw,
        // while the buttons keep their previous state.
        _issueKiosk = issueKiosk;
        if (issueKiosk == null) {
            return;
        }
        final SourceKiosk content = issueKiosk.getSourceKiosk(SourceInfo.SourceType.CONTENT);
        final SourceKiosk preview = issueKiosk.getSourceKiosk(SourceInfo.SourceType.PREVIEW);

        // Recorded so updateIntermediateUIState can compare the next update with what was drawn.
        _wasDownloading = content != null && content.isDownloading();
        // The secondary buttons are hidden first and only the chosen branch shows them again; the
        // primary one is relabelled in every branch.
        hide(_buttonSec1);
        hide(_buttonSec2);

        // A running download takes priority over every other state, so a partly downloaded issue
        // shows only Cancel.
        if (_wasDownloading) {
            show(_buttonPrim, getResources().getString(R.string.kiosk_storekit_button_cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel(content);
                }
            });
        } else if (hasAccess(issueKiosk) && content != null && (content.isDownloaded() || content.isReadable())) {
            // Reached with access and content that is downloaded or readable; Delete goes beside
            // Read.
            show(_buttonPrim, getResources().getString(R.string.kiosk_storekit_button_read), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    read(content, false);
                }
            });
            show(_buttonSec1, getResources().getString(R.string.kiosk_storekit_button_delete), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteContent();
                }
            });
        } else if (hasAccess(issueKiosk)) {
            // Access but content not on the device; content may be null here, and download then
            // returns early.
            show(_buttonPrim, getResources().getString(R.string.kiosk_storekit_button_download), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(content, false);
                }
            });
        } else {
            // Login replaces Buy only for a restricted issue whose controller reports no linked
            // account; without a controller Buy is shown.
            if (issueKiosk.isRestrictedAccess() && _controller != null && !_controller.isAccountLinked()) {
                show(_buttonPrim, getResources().getString(R.string.kiosk_storekit_button_login), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_listener != null) {
                            _listener.onLogin();
                        }
                    }
                });
            } else {
                // The price label is read now, so a price that becomes known later appears only at
                // the next redraw.
                show(_buttonPrim, getBuyLabel(issueKiosk), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buy(content);
                    }
                });
                // A requested buy starts right after Buy is shown; isBuyAsked clears the flag, so
                // later redraws do not buy again.
                if (isBuyAsked()) {
                    buy(content);
                }
            }
            if (preview != null) {
                // The label is chosen now, but the click checks the preview's state again, since
                // it may have changed in the meantime.
                boolean previewOnDevice = preview.isDownloaded() || preview.isReadable();
                show(_buttonSec1, getResources().getString(previewOnDevice ? R.string.kiosk_storekit_button_read_preview
                        : R.string.kiosk_storekit_button_preview), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (preview.isDownloaded() || preview.isReadable()) {
                            read(preview, true);
                        } else {
                            download(preview, true);
                        }
                    }
                });
            }
            // Runs only in the no-access branch; the button itself appears later, inside the
            // controller's callback.
            showSubscribeIfOffered(issueKiosk);
        }

        if (_listener != null) {
            // Called on every redraw of a non-null issue, with content possibly null.
            _listener.onUpdateDownloadState(content);
        }
    }

    /**
     * Follows the updates of the issue; while it downloads, the buttons are redrawn only when the
     * download starts or ends, else at each update (e.g. once its content is deleted).
     */
    public void updateIntermediateUIState(IssueKiosk issueKiosk) {
        if (issueKiosk == null) {
            return;
        }
        SourceKiosk content = issueKiosk.getSourceKiosk(SourceInfo.SourceType.CONTENT);
        boolean downloading = content != null && content.isDownloading();
        // Redraws when the issue object differs, when it is not downloading now, or when it was
        // not downloading at the last redraw; two progress updates for the same downloading issue
        // only reach the listener.
        if (issueKiosk != _issueKiosk || !downloading || !_wasDownloading) {
            updateUIState(issueKiosk);
        } else if (_listener != null) {
            // Only the listener hears about progress; the buttons stay as drawn.
            _listener.onUpdateDownloadState(content);
        }
    }

    /**
     * Runs the action of the primary button for the issue, as a tap on its cover does.
     */
    public void updateUIStateWithAction(IssueKiosk issueKiosk) {
        // Redraws first so the primary button's listener matches the current state before it is
        // fired.
        updateUIState(issueKiosk);
        // Calls the stored listener directly; nothing happens when the button is hidden or has no
        // listener.
        if (_buttonPrim != null && _buttonPrim.getVisibility() == View.VISIBLE && _buttonPrim.getOnClickListener() != null) {
            _buttonPrim.getOnClickListener().onClick(_buttonPrim);
        }
    }

    protected boolean hasAccess(IssueKiosk issueKiosk) {
        // Acquired or free issues count as accessible; any other issue goes to the buy, login and
        // preview branch.
        return issueKiosk.isAcquired() || issueKiosk.isFree();
    }

    /**
     * A detail screen opened by a buy link (kiosk://issue/<id>/buy) carries INTENT_BUY_ISSUE_KEY: its Buy
     * starts once, as a tap on it does.
     */
    protected boolean isBuyAsked() {
        Activity activity = getActivity();
        // No host activity, or no flag on its intent, means no automatic buy.
        if (activity == null || !activity.getIntent().getBooleanExtra(DeepLinkHandlerInterface.INTENT_BUY_ISSUE_KEY, false)) {
            return false;
        }
        // Removing the extra limits the automatic buy to once per intent, although updateUIState
        // runs many times.
        activity.getIntent().removeExtra(DeepLinkHandlerInterface.INTENT_BUY_ISSUE_KEY);
        return true;
    }

    protected String getBuyLabel(IssueKiosk issueKiosk) {
        // Falls back to the plain Buy label when there is no SKU or its price is empty.
        if (issueKiosk.getSku() != null && !TextUtils.isEmpty(issueKiosk.getSku().getPrice())) {
            return getResources().getString(R.string.kiosk_storekit_button_buy_price, issueKiosk.getSku().getPrice());
        }
        return getResources().getString(R.string.kiosk_storekit_button_buy);
    }

    protected void showSubscribeIfOffered(final IssueKiosk issueKiosk) {
        // Without a controller or a title bundle id the subscribe button stays hidden, as
        // updateUIState left it.
        if (_controller == null || TextUtils.isEmpty(issueKiosk.getTitleBundleId())) {
            return;
        }
        _controller.isSubscribed(issueKiosk.getTitleBundleId(), false, new SKHighlightButtonsControllerInterface.SubscriptionListener() {
            @Override
            public void onSubscriptionStatusGot(boolean hasSubscription, boolean isSubscribed) {
                // The answer may come for an issue that is no longer shown.
                if (issueKiosk != _issueKiosk || hasAccess(issueKiosk)) {
                    return;
                }
                // It also stops once the issue has become accessible; otherwise Subscribe is shown
                // only when a subscription exists that the user does not hold, and any other
                // answer hides it.
                if (hasSubscription && !isSubscribed) {
                    show(_buttonSec2, getResources().getString(R.string.kiosk_storekit_button_subscribe), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (_listener != null) {
                                _listener.onSubscribe();
                            }
                        }
                    });
                } else {
                    hide(_buttonSec2);
                }
            }
        });
    }

    protected void buy(final SourceKiosk content) {
        Activity activity = getActivity();
        // Needs a controller, a host activity and a content source; otherwise the tap does nothing
        // and the listener is not told.
        if (_controller == null || activity == null || content == null) {
            return;
        }
        // Success and failure both trigger a redraw, so the buttons follow the purchase either
        // way.
        _controller.buy(activity, _issueKiosk, content, new SKHighlightButtonsControllerInterface.PurchaseListener() {
            @Override
            public void onIssueBoughtSucceed(@NonNull String skus) {
                refresh();
            }

            @Override
            public void onIssueBoughtFailed(@Nullable ConnectionError error) {
                refresh();
            }
        }, _listener);
        if (_listener != null) {
            // Told as soon as the purchase starts, before either callback; content is passed as
            // both arguments.
            _listener.onBuy(content, content);
        }
    }

    protected void download(final SourceKiosk source, boolean isPreview) {
        // A null source makes the tap do nothing and the listener is not told.
        if (_controller == null || source == null) {
            return;
        }
        // Every download outcome, and completion of the first part, redraws the buttons.
        _controller.download(_issueKiosk, source, new SKHighlightButtonsControllerInterface.DownloadListener() {
            @Override
            public void onIssueDownloadCanceled(String aSku) {
                refresh();
            }

            @Override
            public void onIssueDownloadSuccess(String aSku) {
                refresh();
            }

            @Override
            public void onIssueDownloadFailed(String aSku, Exception e) {
                refresh();
            }

            @Override
            public void onIssueFirstPartCompleted(String aSku) {
                refresh();
            }
        }, _listener);
        if (_listener != null) {
            if (isPreview) {
                _listener.onGetPreview(source);
            } else {
                _listener.onDownload(source);
            }
        }
        // Queues a redraw right after starting, so Cancel can replace Download once the source
        // reports downloading.
        refresh();
    }

    protected void read(SourceKiosk source, boolean isPreview) {
        Activity activity = getActivity();
        if (_controller == null || activity == null) {
            return;
        }
        // Unlike the other actions, read schedules no refresh; the buttons stay as drawn until the
        // next update.
        _controller.read(_issueKiosk, activity, source, null, new DialogListener(activity), _listener);
        if (_listener != null) {
            if (isPreview) {
                _listener.onReadPreview(source);
            } else {
                // The same source is passed as both arguments.
                _listener.onRead(source, source);
            }
        }
    }

    protected void cancel(SourceKiosk content) {
        if (_controller != null) {
            // From the Cancel button content is never null, since that branch requires it.
            _controller.cancelDownload(_issueKiosk, content, _listener);
        }
        // The listener is told even without a controller, unlike in buy, download and read.
        if (_listener != null) {
            _listener.onCancel();
        }
        refresh();
    }

    protected void deleteContent() {
        if (_controller != null) {
            // The posted refresh then redraws from whatever state the issue reports after the
            // delete.
            _controller.delete(_issueKiosk);
        }
        if (_listener != null) {
            _listener.onDeleteContent();
        }
        refresh();
    }

    /**
     * Redraws the buttons on the UI thread, as the controllers may answer from another thread.
     */
    protected void refresh() {
        // Each call queues its own redraw, and each reads _issueKiosk when it runs, not when it
        // was posted.
        post(new Runnable() {
            @Override
            public void run() {
                updateUIState(_issueKiosk);
            }
        });
    }

    protected void show(SimpleButtonView button, String text, OnClickListener clickListener) {
        // Null buttons are skipped, so a layout may omit any of the three.
        if (button == null) {
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.getTextView().setText(text);
        // Replaces any earlier listener, so each redraw leaves one action per button.
        button.setOnClickListener(clickListener);
    }

    protected void hide(SimpleButtonView button) {
        if (button != null) {
            button.setVisibility(View.GONE);
            // Clearing the listener leaves a hidden button with no action from an earlier state.
            button.setOnClickListener(null);
        }
    }

    @Nullable
    protected Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers, such as a theme wrapper, until an Activity is found; a
        // chain without one gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Shows the information dialogs of the reader launch (e.g. a missing file) over the activity.
     */
    protected static class DialogListener implements KioskDialogListener {

        /**
         * Held for as long as the controller keeps this listener after read.
         */
        private final Activity _activity;

        DialogListener(Activity activity) {
            _activity = activity;
        }

        @Override
        public void showInfoDialog(int iconResourceId, String message, String closeButtonText, final DialogUtils.SimpleQuestionListener listener) {
            // When the dialog's runnable runs, the caller's listener is answered with true; a null
            // listener is skipped.
            DialogUtils.showSimpleDialog(_activity, iconResourceId, null, message, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.dialogResponse(true, null);
                    }
                }
            });
        }
    }
}
