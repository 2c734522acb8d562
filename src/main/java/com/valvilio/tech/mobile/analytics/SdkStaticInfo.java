/*
 * Immutable holder for three strings gathered once from a Context: an SDK info JSON string, app
 * info and the package name. create collects them through StaticInfoUtil and the Context, and
 * SdkTracker reads the fields when it builds install events.
 */
package com.valvilio.tech.mobile.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

/* package */ @RestrictTo (RestrictTo.Scope.LIBRARY_GROUP)
final class SdkStaticInfo {
    @NonNull final String sdkInfo;
    @NonNull final String appInfo;
    @NonNull final String packageName;

    SdkStaticInfo(@NonNull String sdkInfo, @NonNull String appInfo, @NonNull String packageName) {
        this.sdkInfo = sdkInfo;
        this.appInfo = appInfo;
        this.packageName = packageName;
    }

    @SuppressLint("HardwareIds")
    static SdkStaticInfo create(Context context) {
        return new SdkStaticInfo(
                StaticInfoUtil.getSdkInfoJsonString(context), StaticInfoUtil.getAppInfo(), context.getPackageName());
    }
}
