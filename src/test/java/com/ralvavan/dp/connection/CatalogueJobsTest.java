/*
 * Tests ConnectionHelper's catalogue jobs against KioskServer's seed catalogue. One test edits the
 * server's catalogue file before asking, to show that featured items with an unfamiliar link type
 * are still delivered.
 */
package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class CatalogueJobsTest extends KioskServerTestBase {

    @Test
    public void downloadInfoOfAnUnpaidIssueIsRefused() {
        // No purchase is made first, so the paid issue is refused instead of getting its download
        // info.
        ConnectionError error = call(done -> helper.getIssueAndSource("issue-2", null, null, null, null,
                (issue, sourceInfo, e) -> done.accept(e)));
        assertEquals(ConnectionErrorType.IssueNotAcquiredError, error.getType());
    }

    @Test
    public void soldOutIssuesOfATitleLeaveOutThoseOnSale() {
        // every issue of the seed's news title is ready for sale
        List<IssueInfo> soldOut = call(done -> helper.getIssuesForTitle("title-news", null,
                ConnectionGlobals.IssueAvailability.SoldOut, null, (id, issues, e) -> done.accept(issues)));
        // Either no list or an empty list counts as "none sold out".
        assertTrue(soldOut == null || soldOut.isEmpty());
    }

    @Test
    public void featuredItemsLinkedInAWayTheAppDoesNotKnowStillCome() throws Exception {
        // the server links the first item of the home page with a link type newer than the app
        File catalogue = new File(server.getDataDir(), "catalogue.json");
        String data = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8);
        // The replace changes every occurrence of that exact text, spacing included, so the seed's
        // formatting must match it.
        Files.write(catalogue.toPath(), data.replace("\"type\": \"issue\",", "\"type\": \"podcast\",").getBytes(StandardCharsets.UTF_8));
        List<FeaturedItemInfo> items = call(done -> ConnectionHelperKiosk.getInstance(app).getFeaturedItems("home", "en",
                (type, name, featured, e) -> done.accept(featured)));
        // The unknown type becomes unknown on the first item, and the second item is still parsed
        // with its title link, so one unfamiliar entry does not drop the list.
        assertEquals(FeaturedItemInfo.FeaturedItemLinkType.unknown, items.get(0).getLinkType());
        assertEquals(FeaturedItemInfo.FeaturedItemLinkType.title, items.get(1).getLinkType());
    }
}
