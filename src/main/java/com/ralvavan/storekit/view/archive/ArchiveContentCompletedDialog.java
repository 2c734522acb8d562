/*
 * Shows a one-button notice once archiving is complete. The layout and the button label are
 * installed before super.onCreate, and the button is coloured after it. Clicking the button only
 * dismisses the dialog.
 */
package com.ralvavan.storekit.view.archive;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ralvavan.kiosk.R;

public class ArchiveContentCompletedDialog extends AlertDialog implements DialogInterface.OnShowListener {

    private View _rootView;

    public ArchiveContentCompletedDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing a null root means the layout gets no parent layout params; the dialog applies
        // its own when setView installs it.
        _rootView = getLayoutInflater().inflate(R.layout.archive_content_completed_layout, null);
        setView(_rootView);

        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.afdpkw_archive_completed_dialog_btn_text), (DialogInterface.OnClickListener) null);
        setOnShowListener(this);
        super.onCreate(savedInstanceState);
        // AlertDialog creates its buttons during super.onCreate, so getButton has nothing to
        // return before that call.
        getButton(BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.app_solid_primary_text_color));
    }

    @Override
    public void onShow(DialogInterface dialog) {
        final ArchiveContentCompletedDialog me = this;
        getButton(BUTTON_POSITIVE).setOnClickListener(view -> me.dismiss());
        // No negative button was ever set, so this only makes sure that no empty slot is shown.
        getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }
}
