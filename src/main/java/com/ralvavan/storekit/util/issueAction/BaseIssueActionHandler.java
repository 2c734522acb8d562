/*
 * No-op ActionListener whose callbacks all do nothing, so a listener can extend it and override
 * only the steps it needs, such as onComplete and onError.
 */
package com.ralvavan.storekit.util.issueAction;

import android.support.annotation.Nullable;

import com.ralvavan.utils.service.error.ConnectionError;

public class BaseIssueActionHandler implements IssueActionHandler.ActionListener {

    @Override
    public void onAcquiring(int actionFlags) {

    }

    @Override
    public void onDownloading(int actionFlags) {

    }

    @Override
    public void onReading(int actionFlags) {

    }

    @Override
    public void onComplete(int actionFlags) {

    }

    @Override
    public void onError(@Nullable ConnectionError error) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRestrictedAccess() {

    }
}
