/*
 * Highlight issue view whose login button opens AccountActivity. Its three constructors forward to
 * StoreKitHighlightIssueView, and the buttons listener it supplies overrides only onLogin.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;

import com.ralvavan.afdptemplatemodule.account.AccountActivity;
import com.ralvavan.storekit.view.detailview.issue.HighlightButtonsListener;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;

/**
 * Highlight issue view whose login button opens the account screen.
 */
public class NextGenHighlightIssueView extends StoreKitHighlightIssueView {

    public NextGenHighlightIssueView(Context context) {
        super(context);
    }


    public NextGenHighlightIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public NextGenHighlightIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected HighlightButtonsListener getButtonsListener() {
        return new ButtonsListener() {
            @Override
            public void onLogin() {
                // The account screen is started only when the context is an AppCompatActivity;
                // from any other context a login tap does nothing.
                if (NextGenHighlightIssueView.this.getContext() instanceof AppCompatActivity) {
                    Intent intent = new Intent(NextGenHighlightIssueView.this.getContext(), AccountActivity.class);
                    NextGenHighlightIssueView.this.getContext().startActivity(intent);
                }
            }
        };
    }

}
