/*
 * Inflates its layout into the base activity's container and adds the account dialog fragment to
 * the content frame, but only on a first creation; after a recreation the fragment manager brings
 * back the tagged fragment. The link, unlink and create callbacks do nothing, and only onDismiss
 * ends the activity. Its network receiver ignores updates and gives the coordinator layout as its
 * container.
 */
package com.ralvavan.afdptemplatemodule.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;

/**
 * Hosts the account dialog (sign in, register, reset password, SAML, log out). The extra
 * "ARG_SELECTED_INDEX" picks the form shown first; when the dialog is done, the activity ends with
 * RESULT_OK and the dialog's "account_message".
 */
public class AccountActivity extends StoreKitCollapsableActivity implements AccountDialogFragment.OnAccountDialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater.from(this).inflate(R.layout.app_account_activity, getContainer(), true);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AccountDialogFragment.ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN);
        // Finding the fragment by tag after a recreation keeps a second dialog from being added.
        if (fragment == null) {
            fragment = AccountDialogFragment.newInstance(false);
            // The index defaults to OPEN_ACCOUNT_VALUE when the intent has no such extra. It is
            // written into the arguments before the commit, so the fragment sees it when it is
            // created.
            fragment.getArguments().putInt(AccountDialogFragment.ARG_SELECTED_INDEX,
                    getIntent().getIntExtra(AccountDialogFragment.ARG_SELECTED_INDEX, AccountDialogFragment.OPEN_ACCOUNT_VALUE));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, AccountDialogFragment.ACCOUNT_DIALOG_FRAGMENT_TAG_LOGIN)
                    .commit();
        }
    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        return new SKNetworkBroadcastReceiver(this) {
            @Override
            public void onUpdate(Context context, Intent intent) {
            }

            @Override
            public View getContainer() {
                return _coordinatorLayout;
            }
        };
    }

    @Override
    public void onAccountLinked() {
    }

    @Override
    public void onAccountUnlinked() {
    }

    @Override
    public void onAccountCreated() {
    }

    @Override
    public void onDismiss(@Nullable Bundle data) {
        // The result is always RESULT_OK. With null data it carries no extras.
        Intent result = new Intent();
        if (data != null) {
            result.putExtras(data);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
