/*
 * create gathers everything once from the Context: two JSON strings from StaticInfoUtil, the
 * package name, a GUID kept across launches in an internal file, and ANDROID_ID from
 * Settings.Secure, which may be null.
 */
package com.valvilio.tech.mobile.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Values of the app tracker that do not change while the app runs; modelled on SdkStaticInfo.
 */
final class RatStaticInfo {

    private static final String GUID_FILE = "rat_guid";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @NonNull final String sdkInfo;
    @NonNull final String appInfo;
    @NonNull final SimpleDateFormat dateFormat;
    @NonNull final String packageName;
    @Nullable final String guid;
    @Nullable final String androidId;

    RatStaticInfo(@NonNull String sdkInfo, @NonNull String appInfo, @NonNull String packageName,
            @Nullable String guid, @Nullable String androidId) {
        this.sdkInfo = sdkInfo;
        this.appInfo = appInfo;
        this.packageName = packageName;
        this.guid = guid;
        this.androidId = androidId;
        // Locale.US keeps digits and separators ASCII whatever the device language;
        // SimpleDateFormat holds mutable state, so threads sharing this instance must not format
        // with it at the same time.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /**
     * The lint suppression covers reading the hardware-linked ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    static RatStaticInfo create(Context context) {
        return new RatStaticInfo(
                StaticInfoUtil.getSdkInfoJsonString(context),
                StaticInfoUtil.getAppInfo(),
                context.getPackageName(),
                readOrCreateGuid(context),
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * The GUID is made once and kept in an internal file.
     */
    private static String readOrCreateGuid(Context context) {
        try {
            // Any IOException from the read leads to a new random UUID, 36 characters as text,
            // which is written back for later launches to read.
            return new String(RatUtil.readFromInternalFile(context, GUID_FILE, 64), UTF8);
        } catch (IOException e) {
            String guid = UUID.randomUUID().toString();
            RatUtil.writeToInternalFile(context, GUID_FILE, guid.getBytes(UTF8));
            return guid;
        }
    }
}
