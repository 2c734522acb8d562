package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;

import org.junit.Test;

import java.util.List;

public class CatalogueJobsTest extends KioskServerTestBase {

    @Test
    public void downloadInfoOfAnUnpaidIssueIsRefused() {
        ConnectionError error = call(done -> helper.getIssueAndSource("issue-2", null, null, null, null,
                (issue, sourceInfo, e) -> done.accept(e)));
        assertEquals(ConnectionErrorType.IssueNotAcquiredError, error.getType());
    }

    @Test
    public void soldOutIssuesOfATitleLeaveOutThoseOnSale() {
        // every issue of the seed's news title is ready for sale
        List<IssueInfo> soldOut = call(done -> helper.getIssuesForTitle("title-news", null,
                ConnectionGlobals.IssueAvailability.SoldOut, null, (id, issues, e) -> done.accept(issues)));
        assertTrue(soldOut == null || soldOut.isEmpty());
    }
}
