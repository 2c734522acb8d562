/*
 * Builds a dialog in which the user types a voucher code and redeems it through
 * KioskKitController, with the fragment itself as the request callback. getInstance stores an
 * optional code in the arguments, and onCreateDialog reads it back before building an AlertDialog
 * around the inflated redeem layout. Tapping the validate view or pressing the keyboard's Done key
 * shows the progress layout and sends the request. Either callback hides the progress layout and
 * forwards the result to an optional outer listener. Success then dismisses the dialog with a
 * snackbar, while failure shows a mapped error message and animates the code field. Background
 * drawables only take effect if set before the dialog is created, because initInflatedView is the
 * only place that applies them.
 */
package com.ralvavan.dp.kioskwidgets.redeem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.view.SKSnackbar;

/**
 *
 * <code>DialogFragment</code> to do the redeem of voucher.
 *
 */
public class RedeemDialogFragment extends DialogFragment
        implements TextView.OnEditorActionListener, TextWatcher, KioskKitVoucherListener {

    /**
     * Argument key under which getInstance stores the code and onCreateDialog reads it back.
     */
    public static final String EXTRA_REDEEM_CODE = "EXTRA_VOUNCHER_CODE";

    protected Drawable _popupBackground;
    protected Drawable _validationButtonBackground;
    protected Drawable _spinnerBackground;

    protected EditText _codeEditTextView;
    protected TextView _validationTextView;
    protected FrameLayout _progressLayout;
    protected TextView _errorTextView;

    protected KioskKitVoucherListener _voucherListener;

    /**
     * Holds a code to prefill while the views do not exist yet; initInflatedView copies it into
     * the edit text.
     */
    private String _code;

    /**
     * Creates a new dialog fragment with the given voucher code as argument.
     *
     * @param code the voucher code to prefill, may be null
     * @return a dialog fragment
     */
    public static RedeemDialogFragment getInstance(@Nullable String code) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_REDEEM_CODE, code);
        RedeemDialogFragment redeemDialogFragment = new RedeemDialogFragment();
        redeemDialogFragment.setArguments(bundle);
        return redeemDialogFragment;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any arguments present replace a code stored earlier by setRedeemCode, so a fragment from
        // getInstance(null) starts with a null code.
        if (getArguments() != null) {
            _code = getArguments().getString(EXTRA_REDEEM_CODE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.Theme_Light_redeem));
        builder.setView(initInflatedView());
        Dialog dialog = builder.create();
        // A tap outside closes the dialog even while a request is running, which is why both
        // callbacks check isAdded before touching the dialog.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    private View initInflatedView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.redeem_layout, null);

        TextView redeemEmailTextView = (TextView) view.findViewById(R.id.redeemEmailTextView);

        // The linked login is fetched twice; the email text keeps its layout value when the login
        // is null or empty.
        if (!TextUtils.isEmpty(KioskKitController.getInstance(getActivity()).getLinkedLogin())) {
            redeemEmailTextView.setText(KioskKitController.getInstance(getActivity()).getLinkedLogin());
        }

        _codeEditTextView = (EditText) view.findViewById(R.id.redeemCodeEditText);
        _codeEditTextView.setOnEditorActionListener(this);
        // The text watcher is registered before the prefill below, so setText on a non-null code
        // runs afterTextChanged and enables the validate view; with no code, the view keeps the
        // enabled state from the layout.
        _codeEditTextView.addTextChangedListener(this);

        _validationTextView = (TextView) view.findViewById(R.id.redeemValidateTextView);

        _validationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateVoucher();
            }
        });

        _progressLayout = (FrameLayout) view.findViewById(R.id.redeemProgressLayout);

        _errorTextView = (TextView) view.findViewById(R.id.redeemErrorTextView);

        // Null drawables leave the backgrounds defined by the layout untouched.
        setLayoutBackground(view, _validationTextView, _progressLayout);

        if (_code != null) {
            _codeEditTextView.setText(_code);
        }

        return view;
    }

    /**
     * Method to set the correct background.
     *
     * @param view              main view
     * @param validationView    the validation things
     * @param progressView      the "waitting" view
     */
    public void setLayoutBackground(View view, View validationView, View progressView) {

        if (_popupBackground != null) {
            AQViewUtils.setBackgroundDrawable(view, _popupBackground);
        }
        if (_validationButtonBackground != null) {
            AQViewUtils.setBackgroundDrawable(validationView, _validationButtonBackground);
        }
        if (_spinnerBackground != null) {
            AQViewUtils.setBackgroundDrawable(progressView, _spinnerBackground);
        }

    }

    private void validateVoucher() {
        // An empty field sends no request and leaves the progress layout hidden, so a Done press
        // on an empty field only closes the keyboard.
        if (!TextUtils.isEmpty(_codeEditTextView.getText())) {
            _progressLayout.setVisibility(View.VISIBLE);
            // Passing this fragment as the listener routes the outcome to onUseVoucherCompleted or
            // onUseVoucherFailed, and each of them hides the progress layout again.
            KioskKitController.getInstance(getActivity()).requestUseVoucher(_codeEditTextView.getText().toString(), this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is consumed: the keyboard is hidden before validation, and
        // returning false for other actions lets the editor handle them by default.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            validateVoucher();

            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The validate view is enabled only while the field holds at least one character, for
        // example disabled again after the user deletes the last digit.
        _validationTextView.setEnabled(!TextUtils.isEmpty(_codeEditTextView.getText().toString()));
        _validationTextView.requestLayout();
    }

    private void showError() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.redeem_edittext_translate);
        _codeEditTextView.startAnimation(animation);

    }

    @Override
    public void onUseVoucherCompleted(String result) {
        // The outer listener hears about the success before the dialog is dismissed and the
        // snackbar is shown.
        _progressLayout.setVisibility(View.GONE);

        if (_voucherListener != null) {
            _voucherListener.onUseVoucherCompleted(result);
        }

        // A dialog already closed, by a tap outside, has no screen left to show the result on.
        if (isAdded()) {
            dismiss();

            // The snackbar is attached to the activity's content view and coloured with the kiosk
            // theme's primary colour, so it stays visible after this dialog has closed.
            SKSnackbar.make(getActivity().findViewById(android.R.id.content), "Voucher Activated: " + result, 0, StoreKit.getInstance().getKioskTheme().getPrimaryColor()).show();
        }
    }

    @Override
    public void onUseVoucherFailed(String code, ConnectionError error) {
        _progressLayout.setVisibility(View.GONE);

        if (isAdded()) {
            // Bad and malformed codes share the invalid-code text, and any error type without its
            // own case falls back to that same text.
            switch (error.getType()) {
                case NoConnectionError: {
                    _errorTextView.setText(getString(R.string.no_internet_view_text));
                    break;
                }
                case VoucherAlreadyUsedError: {
                    _errorTextView.setText(getString(R.string.code_already_used_for_this_device));
                    break;
                }
                case BadVoucherCodeError: {
                    _errorTextView.setText(getString(R.string.invalid_code));
                    break;
                }
                case MalformedVoucherError: {
                    _errorTextView.setText(getString(R.string.invalid_code));
                    break;
                }
                case LimitReached: {
                    _errorTextView.setText(getString(R.string.code_already_used));
                    break;
                }

                default:
                    _errorTextView.setText(getString(R.string.invalid_code));
                    break;
            }
            _errorTextView.setVisibility(View.VISIBLE);
            showError();
        }

        // Unlike the success path, the outer listener is notified after the error has been shown,
        // and it is notified even when the fragment is no longer added.
        if (_voucherListener != null) {
            _voucherListener.onUseVoucherFailed(code, error);
        }
    }

    public void setKioskKitVoucherListener(KioskKitVoucherListener voucherLister) {
        _voucherListener = voucherLister;
    }

    public void setValidateButtonBackground(Drawable drawable) {
        _validationButtonBackground = drawable;
    }

    public void setPopupBackground(Drawable drawable) {
        _popupBackground = drawable;
    }

    public void setSpinnerBackground(Drawable drawable) {
        _spinnerBackground = drawable;
    }

    /**
     * Once the views exist, the code goes straight into the field and triggers afterTextChanged;
     * before that it is kept in _code until the layout is inflated.
     */
    public void setRedeemCode(String code) {
        if (_codeEditTextView != null) {
            _codeEditTextView.setText(code);
        } else {
            _code = code;
        }
    }
}
