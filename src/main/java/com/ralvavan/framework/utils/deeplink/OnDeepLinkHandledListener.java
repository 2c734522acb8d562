/*
 * Single-method callback, usable as a lambda, that receives the Intent a deep link resolved to.
 */
package com.ralvavan.framework.utils.deeplink;

import android.content.Intent;

/**
 * Told when a deep link was handled, with the intent it resolved to.
 */
public interface OnDeepLinkHandledListener {

    void onDeepLinkHandled(Intent intent);
}
