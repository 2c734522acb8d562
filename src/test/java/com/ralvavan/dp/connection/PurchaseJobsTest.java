/*
 * Tests ConnectionHelper's purchase jobs: adding a paid issue as free, resetting purchases, and an
 * unknown voucher code, each against a fresh KioskServer from the base class.
 */
package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;

import org.junit.Test;

import java.util.List;

public class PurchaseJobsTest extends KioskServerTestBase {

    private List<IssueInfo> purchased() {
        // Only the issues are passed on, so a failed request returns null.
        return call(done -> helper.getPurchasedIssues((issues, error) -> done.accept(issues)));
    }

    @Test
    public void aPaidIssueIsNotAddedAsAFreeOne() {
        ConnectionError paid = call(done -> helper.addFreeIssueToCurrentAccount("issue-2", (id, error, lib) -> done.accept(error)));
        assertEquals(ConnectionErrorType.IssueNotAcquiredError, paid.getType());
    }

    @Test
    public void resetPurchases() {
        // The added issue only makes sure there is something to reset; its error is ignored.
        call(done -> helper.addFreeIssueToCurrentAccount("issue-1", (id, error, lib) -> done.accept(error)));
        ConnectionError error = call(done -> helper.resetPurchases(done::accept));
        assertTrue(ConnectionError.isSuccess(error));
        // The list is fetched after the reset has answered, so it shows the server's state after
        // the reset.
        assertTrue(purchased().isEmpty());
    }

    @Test
    public void anUnknownVoucherIsRefused() {
        ConnectionError bad = call(done -> helper.useVouncherCode("NOPE", (code, error) -> done.accept(error)));
        assertEquals(ConnectionErrorType.BadVoucherCodeError, bad.getType());
    }
}
