/*
 * Settings row whose button opens the archive content dialog when there is content to archive. The
 * view passes itself as the ArchiveListener to that dialog. When onArchiveFinished is called, it
 * shows a completion dialog and re-evaluates the button through the ArchiveControllerImpl created
 * in init.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.storekit.controller.implement.archive.ArchiveControllerImpl;
import com.ralvavan.storekit.controller.interfaces.archive.ArchiveControllerInterface;
import com.ralvavan.storekit.controller.listener.archive.ArchiveListener;
import com.ralvavan.storekit.view.archive.ArchiveContentCompletedDialog;
import com.ralvavan.storekit.view.archive.ArchiveContentDialog;

public class ArchiveContentView extends LinearLayout implements View.OnClickListener, ArchiveListener {

    private ArchiveControllerInterface _archiveControllerInterface;

    private TextView _restoreButton;
    private ArchiveContentCompletedDialog _archiveContentCompletedDialog;
    private ArchiveContentDialog _archiveContentDialog;

    public ArchiveContentView(Context context) {
        this(context, null);
    }

    public ArchiveContentView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyle, so both shorter constructors reach the three-argument one, which
        // sets the layout and inflates the content.
        this(context, attrs, -1);
    }

    public ArchiveContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutParams();
        init();
    }

    private void setLayoutParams() {
        setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingOffset = (int) getResources().getDimension(R.dimen.settings_layout_padding);
        setPadding(paddingOffset, paddingOffset, paddingOffset, paddingOffset);

        // Add an animation when elements are removed.
        setLayoutTransition(new LayoutTransition());
        setLayoutParams(params);
    }

    private void init() {

        // Inflate the archive content view
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so view.findViewById searches
        // this view's own children.
        View view = inflater.inflate(R.layout.archive_content_view, this, true);

        // Get the archive content button
        _restoreButton = (TextView) view.findViewById(R.id.archive_content_control);

        // Create the archive content dialog
        _archiveContentDialog = new ArchiveContentDialog(getContext(), this);

        // Create the archive controller 
        _archiveControllerInterface = new ArchiveControllerImpl(getContext());

        // Initialize the dialog which is shown at the end of the archive content action
        _archiveContentCompletedDialog = new ArchiveContentCompletedDialog(getContext());

        // Update the state of the restore button
        updateRestoreBtn();
    }

    @Override
    public void onClick(View view) {
        // The id check keeps the dialog tied to the restore button. That button is the only view
        // registered with this listener, and only while it is enabled.
        if (view.getId() == R.id.archive_content_control) {
            // Open the archive content dialog
            _archiveContentDialog.show();
        }
    }

    /**
     * Update the state of the restore button
     */
    private void updateRestoreBtn() {
        // hasContentToArchive decides the whole state. True gives an enabled button with this
        // click listener and solid colors; false gives a disabled button with its listener removed
        // and muted colors.
        if (_archiveControllerInterface.hasContentToArchive()) {
            _restoreButton.setEnabled(true);
            _restoreButton.setOnClickListener(this);
            _restoreButton.setTextColor(ContextCompat.getColor(getContext(), R.color.app_solid_dark_button_text));
            _restoreButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_solid_primary_dark_color));
        } else {
            _restoreButton.setEnabled(false);
            _restoreButton.setOnClickListener(null);
            _restoreButton.setTextColor(ContextCompat.getColor(getContext(), R.color.tablayout_not_selected));
            _restoreButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_solid_primary_dark_transparent_color));
        }
    }

    @Override
    public void onArchiveFinished() {
        // Show the completion dialog
        _archiveContentCompletedDialog.show();

        // Update the content restore button
        updateRestoreBtn();
    }

}
