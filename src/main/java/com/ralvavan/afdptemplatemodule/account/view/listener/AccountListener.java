/*
 * Callbacks from the account forms to their host; the forms skip every call when no listener is
 * set.
 */
package com.ralvavan.afdptemplatemodule.account.view.listener;

import android.content.Context;

/**
 * Events of the account views, handled by the account dialog.
 */
public interface AccountListener {

    void onAccountLinked();

    void onAccountUnlinked();

    void onAccountUnlinked(Context context, String message);

    void onAccountCreated();

    void onDisplayMessageToLoginView(String message, boolean isErrorMode);
}
