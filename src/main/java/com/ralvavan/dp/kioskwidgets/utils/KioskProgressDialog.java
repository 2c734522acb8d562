/*
 * A ProgressDialog fixed to the horizontal style when it is built, with one extra call that
 * reaches into the dialog's own views to show or hide the bar.
 */
package com.ralvavan.dp.kioskwidgets.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/**
 * A horizontal progress dialog whose progress bar can be hidden while only a message is shown.
 */
public class KioskProgressDialog extends ProgressDialog {

    public KioskProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * Shows or hides the progress bar; the dialog must have been shown, so its views exist.
     */
    public void setVisibilityToProgressBar(int visibility) {
        // Before the dialog's content exists, findViewById finds nothing, and the null check turns
        // an early call into a no-op.
        View progressBar = findViewById(android.R.id.progress);
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }
}
