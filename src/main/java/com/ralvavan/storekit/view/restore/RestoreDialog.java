/*
 * Shows a confirmation dialog for restoring store purchases, runs the restore through a
 * controller, and reports its progress and result. The constructor picks the market name and the
 * default prompt. onCreate builds the views and buttons, and onAttachedToWindow resets them each
 * time the dialog is attached. onShow wires the buttons. The first positive click calls onRestore,
 * whose listener drives initProgression, updateProgression and stopProgression in that order.
 * After stopProgression, _enablePositiveDismiss makes the same button dismiss the dialog. Text
 * from setMessage or displayGenericMessageAlreadyPurchase is shown only if set before the dialog
 * is attached, because initProperties reads _messageToDisplay at that point.
 */
package com.ralvavan.storekit.view.restore;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.controller.implement.restore.RestoreControllerImpl;
import com.ralvavan.storekit.controller.implement.restore.RestoreErrorType;
import com.ralvavan.storekit.controller.interfaces.restore.RestoreControllerInterface;
import com.ralvavan.storekit.controller.listener.restore.RestoreListener;

public class RestoreDialog extends AlertDialog implements DialogInterface.OnShowListener {


    /**
     * Both views animate between texts; setText slides the new text in, while setCurrentText
     * replaces it without animation.
     */
    private TextSwitcher _messageSwitcher;
    private TextView _messageError;
    private String _marketName;
    private String _messageToDisplay;
    private boolean _enablePositiveDismiss;
    /**
     * Counts progress callbacks that asked to increment; it is the number shown in the progress
     * message.
     */
    private int _nbTransactionSucceed;
    /**
     * True until the first progress callback; it decides whether updateProgression sets up the bar
     * or only updates it.
     */
    private boolean _hasToInitProgressBar;
    private ProgressBar _progressBar;
    private RestoreControllerInterface _controller;
    private View _rootView;

    public RestoreDialog(@NonNull Context context) {
        super(context);
        initDefaultProperties();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        _rootView = getLayoutInflater().inflate(R.layout.restore_layout, null);
        _messageSwitcher = (TextSwitcher) _rootView.findViewById(R.id.restore_message);
        _messageError = (TextView) _rootView.findViewById(R.id.restore_message_error);
        _progressBar = (ProgressBar) _rootView.findViewById(R.id.restore_progressbar);
        // Doubles the bar's height without changing its layout size.
        _progressBar.setScaleY(2f);
        setView(_rootView);

        _messageSwitcher.setInAnimation(getContext(), R.anim.afdpreader_slide_bottom_to_top);
        _messageSwitcher.setOutAnimation(getContext(), R.anim.afdpreader_slide_top_to_bottom);
        // The switcher needs this factory to create its two TextViews before any setText or
        // setCurrentText call.
        _messageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                // create new textView and set its text size
                TextView myText = new TextView(getContext());
                myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                return myText;
            }
        });
        _hasToInitProgressBar = true;
        // The buttons get null listeners so that onShow can attach Button click listeners; those
        // listeners take the place of the dialog's own dismiss-on-click handling, so the positive
        // button can stay open while a restore runs.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.yes), (OnClickListener) null);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.no), (OnClickListener) null);

        setOnShowListener(this);
        // AlertDialog creates its buttons in onCreate, so getButton below needs this call to come
        // first.
        super.onCreate(savedInstanceState);

        final int colorText = getContext().getResources().getColor(R.color.app_solid_primary_text_color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getContext().getResources().getColor(R.color.app_solid_primary_text_color, null);
        }
        getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorText);
        getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorText);
    }

    @Override
    public void onAttachedToWindow() {
        // Runs on every attach, so a dialog shown again starts from the confirmation prompt with
        // the Yes/No buttons.
        initProperties();
        resetProperties();

        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initDefaultProperties() {
        _controller = new RestoreControllerImpl();
        // A market type ID of "4" selects the Amazon market name; any other value selects Google
        // Play.
        final int ResIdMarketType = (ConnectionGlobals.MARKET_TYPE_ID.equals("4")) ? R.string.afdpkw_market_amazon : R.string.afdpkw_market_googleplay;
        _marketName = getContext().getString(ResIdMarketType);
        _messageToDisplay = getContext().getString(R.string.afdpkw_restore_are_u_sure, _marketName);
        _nbTransactionSucceed = 0;
    }

    private void initProperties() {
        _messageSwitcher.setCurrentText(_messageToDisplay);
    }

    private void resetProperties() {
        _enablePositiveDismiss = false;
        _nbTransactionSucceed = 0;
        _progressBar.setProgress(0);
        _hasToInitProgressBar = true;

        _progressBar.setVisibility(View.GONE);
        _messageError.setVisibility(View.GONE);
        getButton(BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        getButton(BUTTON_POSITIVE).setText(getContext().getString(R.string.yes));
    }

    private void onRestore() {
        // The listener callbacks run the progression steps; touch input stays locked from the
        // start of the restore until it finishes.
        _controller.onRestore(new RestoreListener() {
            @Override
            public void onRestoreStarted(int size) {
                TouchLocker.getInstance().lock();
                initProgression(size);
            }

            @Override
            public void onProgress(boolean hasToIncrement, int currentValue, int maxValue) {
                updateProgression(hasToIncrement, currentValue, maxValue);
            }

            @Override
            public void onRestoreFinished(RestoreErrorType errorMessage) {
                stopProgression(errorMessage);
                TouchLocker.getInstance().unlock();
            }
        });
    }

    private void initProgression(int size) {
        final String message = getContext().getString(R.string.afdpkw_restore_market_communication_inprogress, _marketName);
        _messageSwitcher.setText(message);
        // The negative button is hidden and the positive one is disabled, so the dialog can't be
        // closed until stopProgression enables it again.
        TouchLocker.getInstance().lock();
        getButton(BUTTON_NEGATIVE).setVisibility(View.GONE);
        getButton(BUTTON_POSITIVE).setText(getContext().getString(R.string.ok));
        getButton(BUTTON_POSITIVE).setEnabled(false);
    }

    private void updateProgression(final boolean hasToIncrement, int currentValue, int maxValue) {
        _nbTransactionSucceed = _nbTransactionSucceed + (hasToIncrement ? 1 : 0);
        // The singular text is used only when the count is exactly 1; 0 and 2 or more use the
        // plural text.
        final int RestoreMessageRes = (_nbTransactionSucceed == 1) ? R.string.afdpkw_restore_purchases_inprogress_singular : R.string.afdpkw_restore_purchases_inprogress_plurial;

        // On the first callback the bar takes maxValue as its max and appears as indeterminate,
        // and the text animates in. On later callbacks the bar becomes determinate and the text
        // changes without animation. For example, a first callback (true, 0, 5) shows "1 of 5"
        // style text and a busy bar, and a next callback (true, 1, 5) shows 2 with the bar at 1 of
        // 5.
        if (_hasToInitProgressBar) {
            _hasToInitProgressBar = false;
            _progressBar.setMax(maxValue);
            _progressBar.setVisibility(View.VISIBLE);
            _progressBar.setIndeterminate(true);
            _messageSwitcher.setText(String.format(getContext().getString(RestoreMessageRes), _nbTransactionSucceed, maxValue));
        } else {
            _progressBar.setIndeterminate(false);
            final String restoreText = getContext().getString(RestoreMessageRes);
            _messageSwitcher.setCurrentText(String.format(restoreText, _nbTransactionSucceed, maxValue));
        }
        _progressBar.setProgress(currentValue);
    }

    /**
     * Failed SKUs take priority over errorType. With 2 failed SKUs and NOTHING_TO_RESTORE, only
     * the failure text with 2 appears. Errors go to the separate error view, so the switcher keeps
     * the last progress text; other outcomes replace the switcher text.
     */
    private void stopProgression(RestoreErrorType errorType) {
        String error = "", message = "";
        int nbSkuFailed = _controller.getSkuListFailed().size();
        if (nbSkuFailed > 0) {
            error = String.format(getContext().getString(R.string.afdpkw_restore_purchases_failed), nbSkuFailed);
        } else if (errorType == RestoreErrorType.GENERIC_ERROR) {
            error = getContext().getString(R.string.afdpkw_restore_error);
        } else if (errorType == RestoreErrorType.NOTHING_TO_RESTORE) {
            message = getContext().getString(R.string.afdpkw_restore_any_purchases_to_restore);
        } else {
            message = getContext().getString(R.string.afdpkw_restore_succeed);
        }

        if(!TextUtils.isEmpty(error)){
            _messageError.setText(error);
            _messageError.setVisibility(View.VISIBLE);
        }else if(!TextUtils.isEmpty(message)){
            _messageSwitcher.setText(message);
        }

        // From now on, the positive button (now labelled OK) dismisses the dialog instead of
        // starting another restore.
        _enablePositiveDismiss = true;
        getButton(BUTTON_POSITIVE).setEnabled(true);
        TouchLocker.getInstance().unlock();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button posBt = getButton(BUTTON_POSITIVE);
        Button negBt = getButton(BUTTON_NEGATIVE);

        posBt.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The same button starts the restore before completion and closes the dialog after
                // it.
                if (_enablePositiveDismiss) {
                    dismiss();
                } else {
                    onRestore();
                }
            }
        });

        negBt.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Replaces the prompt with the already-bought text; it is shown only if called before the
     * dialog is attached.
     */
    public void displayGenericMessageAlreadyPurchase() {
        _messageToDisplay = String.format(getContext().getString(R.string.afdpkw_restore_issue_already_bought), _marketName);
    }

    public void setMessage(String message) {
        _messageToDisplay = message;
    }

    public String getMarketName() {
        return _marketName;
    }
}
