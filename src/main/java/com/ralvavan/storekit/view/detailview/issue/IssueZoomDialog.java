package com.ralvavan.storekit.view.detailview.issue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.kiosk.R;

public class IssueZoomDialog extends DialogFragment {

    private static final String ARGS_ISSUE_ID = "argsIssueId";

    private View _inflatedView;

    private String _issueId;

    public static IssueZoomDialog newInstance(String issueId) {
        IssueZoomDialog fragment = new IssueZoomDialog();
        Bundle args = new Bundle();
        args.putString(ARGS_ISSUE_ID, issueId);
        fragment.setArguments(args);
        return fragment;
    }

    public IssueZoomDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // _inflatedView is inflated here, since this method runs before onCreateView.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Light_redeem));
        _inflatedView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_issue_zoom, null, false);
        builder.setView(_inflatedView);
        Dialog dialog = builder.create();
        // Lets a touch outside the dialog dismiss it.
        dialog.setCanceledOnTouchOutside(true); //Utilisé pour prendre en charge les toucher sur l'application derrière

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Récupérer l'issue ID selon que la données passée l'a directement par le set argument ou par l'intermédiaire du saveInstanceState
        if (getArguments() != null) {
            _issueId = getArguments().getString(ARGS_ISSUE_ID);
        } else if (savedInstanceState != null) {
            _issueId = savedInstanceState.getString(ARGS_ISSUE_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The content is already held by the AlertDialog built in onCreateDialog.
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Sauvegarder l'information de l'issue ID
        outState.putString(ARGS_ISSUE_ID, _issueId);
    }
}
