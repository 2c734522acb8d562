/*
 * Stub DRM wrapper whose two methods ignore every argument and return an empty string without
 * reading any file.
 */
package com.ralvavan.avecomics.drm.ralvavan;

import android.app.Activity;

/**
 * Empty implementation of {@link AFAveMLFoundationDRMWrapper}
 */
public class AFAveMLFoundationDRMWrapper {

    public String loadZavePathFromRelease(Activity activity, String zave, String productCode, String folderId, String zavePath) {
        return "";
    }

    public String getStringFromEncryptedFile(String encryptedFilePath) {
        return "";
    }
}
