/*
 * Tapping this view opens an app chooser for sending a support email whose recipient and subject
 * come from string resources.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatemodule.R;

public class ContactSupportView extends FrameLayout implements View.OnClickListener {

    public ContactSupportView(@NonNull Context context) {
        super(context);
    }

    public ContactSupportView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactSupportView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate runs after XML inflation, so a view created in code never gets this
        // listener.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Show mail client to send mail
        String receiver_email = getResources().getString(R.string.afsmt_need_help_email);
        String email_subject = getResources().getString(R.string.afsmt_email_subject_text);

        // If either resource is empty the tap does nothing and gives no feedback.
        if (!TextUtils.isEmpty(receiver_email) && !TextUtils.isEmpty(email_subject)) {

            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("plain/text");
            // EXTRA_EMAIL takes an array of addresses; here it holds the single support address.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                    receiver_email
            });
            intent.putExtra(Intent.EXTRA_SUBJECT, email_subject);

            // The chooser, titled from a resource, lets the user pick the sending app rather than
            // a default one being used.
            getContext().startActivity(Intent.createChooser(
                    intent, getResources().getString(R.string.login_need_help_intent_title)));
        }
    }
}
