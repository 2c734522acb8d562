/*
 * Contract for running actions on one issue: start takes an activity, an issue id, reader extras
 * and a bit set of the FLAG_ constants, reports progress through ActionListener callbacks, and
 * cancel stops further steps.
 */
package com.ralvavan.storekit.util.issueAction;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

public interface IssueActionHandler {

    int FLAG_ACQUIRE = 0x00000001;
    int FLAG_DOWNLOAD = 0x00000002;
    int FLAG_READ = 0x00000004;

    /**
     * Value 7, all three bits, which asks for acquire, download and read in turn.
     */
    int FLAG_ALL = FLAG_ACQUIRE | FLAG_DOWNLOAD | FLAG_READ;

    interface ActionListener {

        void onAcquiring(int actionFlags);

        void onDownloading(int actionFlags);

        void onReading(int actionFlags);

        void onComplete(int actionFlags);

        void onError(@Nullable ConnectionError error);

        void onCancel();

        void onRestrictedAccess();

    }

    void start(@NonNull Activity activity,
               @NonNull String issueId,
               Map<String, Object> readerExtras,
               final int flags,
               final KioskDialogListener listener);

    void cancel();

}
