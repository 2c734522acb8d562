/*
 * A single method that gets an icon resource, the message and the close-button text, and reports
 * back through a DialogUtils.SimpleQuestionListener.
 */
package com.ralvavan.dp.kioskwidgets.kiosk;

import com.ralvavan.utils.DialogUtils;

/**
 * Shows the information dialogs the kiosk controllers ask for.
 */
public interface KioskDialogListener {

    void showInfoDialog(int iconResourceId, String message, String closeButtonText, DialogUtils.SimpleQuestionListener listener);
}
