/*
 * Contract for sharing a message, with separate chooser and mail texts and an optional local
 * image, taking a callback.
 */
package com.ralvavan.utils.share;

import android.net.Uri;

/**
 * Shares a message, and an image if given, through other applications.
 */
public interface IShare {

    /**
     * Told of the end of a share.
     */
    interface IShareCallback {
    }

    void post(CharSequence message, CharSequence chooserMessage, String mailMessage, Uri localImageUri, IShareCallback callback);
}
