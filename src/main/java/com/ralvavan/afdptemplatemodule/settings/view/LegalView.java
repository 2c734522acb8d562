/*
 * Settings row that shows legal text and, when tapped, opens the legal URL in WebViewActivity.
 * Every constructor applies the same layout parameters and then inflates the content, in the same
 * order on each path.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;

public class LegalView extends LinearLayout implements View.OnClickListener {

    public LegalView(Context context) {
        super(context);
        setLayoutParams();
        init();
    }

    public LegalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams();
        init();
    }

    public LegalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams();
        init();
    }

    private void setLayoutParams() {
        setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingOffset = (int) getResources().getDimension(R.dimen.settings_layout_padding);
        // Padding is equal on all sides and comes from the shared settings dimension, and the
        // LayoutTransition animates later changes to the children.
        setPadding(paddingOffset, paddingOffset, paddingOffset, paddingOffset);
        setLayoutTransition(new LayoutTransition());
        setLayoutParams(params);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.legal_view, this, true);

        String legalText = getContext().getString(R.string.afsmt_legals_text);
        // An empty resource leaves whatever text the layout defines for legal_text.
        if (!TextUtils.isEmpty(legalText)) {
            TextView textView = (TextView)view.findViewById(R.id.legal_text);
            textView.setText(legalText);
        }

        // Since inflate with attachToRoot true returns this view, the listener makes the whole row
        // clickable.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        openLegalWebview();
    }

    public void openLegalWebview() {
        String legal_url = getContext().getResources().getString(R.string.afsmt_legals_url);

        // With an empty URL the tap does nothing. Otherwise the URL is passed to WebViewActivity
        // under the "ARG_URL" extra key.
        if (!TextUtils.isEmpty(legal_url)) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("ARG_URL", legal_url);

            getContext().startActivity(intent);
        }
    }
}
