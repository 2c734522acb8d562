/*
 * Contract of a controller with resume and destroy hooks and a single listener, through which a
 * kiosk screen learns of account state changes and of each voucher's success or failure, with its
 * code and the connection error.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Tells a kiosk screen to reload when the account state changes or a voucher is used.
 */
public interface RefreshIssueFragmentControllerInterface
{
    interface RefreshIssueFragmentListener
    {
        void onAccountStateChanged(UserData userData);

        void onUseVoucherCompleted(String code);

        void onUseVoucherFailed(String code, ConnectionError connectionError);
    }

    void onResumeController();

    void onDestroyController();

    void setRefreshIssueFragmentListener(RefreshIssueFragmentListener refreshIssueFragmentListener);
}
