package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;

import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;

import org.junit.Test;

public class CatalogueJobsTest extends KioskServerTestBase {

    @Test
    public void downloadInfoOfAnUnpaidIssueIsRefused() {
        ConnectionError error = call(done -> helper.getIssueAndSource("issue-2", null, null, null, null,
                (issue, sourceInfo, e) -> done.accept(e)));
        assertEquals(ConnectionErrorType.IssueNotAcquiredError, error.getType());
    }
}
