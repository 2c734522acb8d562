/*
 * Asks the user to confirm archiving content. The dialog builds its own archive controller when it
 * is constructed and keeps the listener it was given. When the user confirms, it passes that
 * listener to the controller and then closes. The buttons are labelled in onCreate, but their
 * click handlers are attached only in onShow, after the dialog has created the button views.
 */
package com.ralvavan.storekit.view.archive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.controller.implement.archive.ArchiveControllerImpl;
import com.ralvavan.storekit.controller.interfaces.archive.ArchiveControllerInterface;
import com.ralvavan.storekit.controller.listener.archive.ArchiveListener;

public class ArchiveContentDialog extends AlertDialog implements DialogInterface.OnShowListener {

    private View _rootView;
    /**
     * Created once per dialog in the constructor. It does the actual archiving when the user
     * confirms.
     */
    private ArchiveControllerInterface _archiveControllerInterface;
    /**
     * May be null. It is passed to the controller unchanged.
     */
    private ArchiveListener _archiveListener;

    public ArchiveContentDialog(@NonNull Context context, @Nullable ArchiveListener archiveListener) {
        super(context);
        initDefaultProperties(context);
        this._archiveListener = archiveListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _rootView = getLayoutInflater().inflate(R.layout.archive_content_layout, null);
        setView(_rootView);

        // Both buttons get a null listener here. onShow replaces their click handling, so closing
        // the dialog is decided there and not by the default button behaviour.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.afdpkw_archive_dialog_positive_btn_text), (DialogInterface.OnClickListener) null);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.afdpkw_archive_dialog_negative_btn_text), (DialogInterface.OnClickListener) null);
        setOnShowListener(this);
        super.onCreate(savedInstanceState);
        Resources resources = getContext().getResources();
        // The confirming button uses the error colour, which marks archiving as the destructive
        // choice. The cancel button uses the normal text colour.
        getButton(BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.afdpkw_message_error));
        getButton(BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.app_solid_primary_text_color));
    }

    //region PRIVATE

    private void initDefaultProperties(Context context) {
        this._archiveControllerInterface = new ArchiveControllerImpl(context);
    }

    //endregion

    //region Publics

    @Override
    public void onShow(DialogInterface dialog) {
        final ArchiveContentDialog me = this;

        getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> me.dismiss());
        getButton(BUTTON_POSITIVE).setOnClickListener(view -> {
            // The controller is called before dismiss. The archive request is therefore started
            // even though the dialog closes right after it.
            me._archiveControllerInterface.onArchiveClick(me._archiveListener);
            me.dismiss();
        });
    }

    //endregion
}
