/*
 * Builds a settings row that shows privacy-policy text and opens a web page when tapped. Each
 * constructor first styles the row as a full-width vertical layout with padding and animated child
 * changes, then inflates its content into itself. A tap anywhere on the row reads the policy URL
 * string and, when it is non-empty, starts the web view activity with that URL.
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

public class PrivacyPolicyView extends LinearLayout implements View.OnClickListener
{
    public PrivacyPolicyView(Context context)
    {
        super(context);
        setLayoutParams();
        init();
    }

    public PrivacyPolicyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setLayoutParams();
        init();
    }

    public PrivacyPolicyView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setLayoutParams();
        init();
    }

    /**
     * Runs before init so that padding and the layout transition are already in place when the
     * inflated children are added.
     */
    private void setLayoutParams()
    {
        setOrientation(VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = (int) getResources().getDimension(R.dimen.settings_layout_padding);
        setPadding(padding, padding, padding, padding);
        setLayoutTransition(new LayoutTransition());
        setLayoutParams(layoutParams);
    }

    private void init()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, inflate returns this view itself, not the layout's root,
        // so later lookups and the click listener act on the whole row.
        View privacyPolicyView = inflater.inflate(R.layout.privacy_policy_view, this, true);

        // An empty string keeps whatever text the layout defines.
        String privacyPolicyText = getContext().getString(R.string.afsmt_privacy_policy_text);
        if (!TextUtils.isEmpty(privacyPolicyText))
        {
            TextView textView = (TextView) privacyPolicyView.findViewById(R.id.privacy_policy_text);
            textView.setText(privacyPolicyText);
        }

        // The listener is this row, so a tap anywhere inside it opens the policy.
        privacyPolicyView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        openPrivacyPolicyWebview();
    }

    private void openPrivacyPolicyWebview()
    {
        String url = getContext().getResources().getString(R.string.afsmt_privacy_policy_url);

        // With an empty URL the tap does nothing.
        if(!TextUtils.isEmpty(url))
        {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            // The web view activity reads the address from the ARG_URL extra.
            intent.putExtra("ARG_URL", url);

            getContext().startActivity(intent);
        }
    }
}
