package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.query.search.SearchIssueQuery;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.connection.request.manager.SearchRequestManager;
import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ServiceJobsTest extends KioskServerTestBase {

    @Test
    public void pushSubscription() throws Exception {
        ConnectionError subscribed = call(done -> helper.subscribeToNotifications("push-token-1", Arrays.asList("title-news"), done::accept));
        assertTrue(ConnectionError.isSuccess(subscribed));
        assertTrue(serverFile("devices.json").contains("push-token-1"));
        Location here = new Location("test");
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        ConnectionError located = call(done -> helper.updateNotificationsLocation(here, done::accept));
        assertTrue(ConnectionError.isSuccess(located));
        ConnectionError unsubscribed = call(done -> helper.unsubscribeToNotifications(done::accept));
        assertTrue(ConnectionError.isSuccess(unsubscribed));
        assertFalse(serverFile("devices.json").contains("push-token-1"));
    }

    @Test
    public void remoteUserDataIsStoredAndReadBack() {
        RemoteUserDataInfo.Types type = RemoteUserDataInfo.Types.READING_HISTORY;
        helper.putRemoteUserData(type, Collections.singletonList(new RemoteUserDataInfo("issue-1", "{\"page\":3}", 1600000000L)));
        List<RemoteUserDataInfo>[] found = new List[1];
        await(() -> {
            found[0] = call(done -> helper.getRemoteUserDataByKeys(type, Collections.singletonList("issue-1"),
                    (t, page, perPage, total, error, list) -> done.accept(list == null ? null : new java.util.ArrayList<>(list))));
            return found[0] != null && !found[0].isEmpty();
        });
        assertEquals("issue-1", found[0].get(0).getKey());
    }

    @Test
    public void entitySearch() {
        List<IssueInfo> issues = call(done -> helper.searchIssuesWithTerm("winter", null, (list, error) -> done.accept(list)));
        assertEquals("issue-2", issues.get(0).getId());
    }

    @Test
    public void fullTextSearch() {
        SearchIssueQuery query = new SearchIssueQuery.Builder().setSearchRequest("ski").setLimit(5).setOffset(0).build();
        SearchIssuesResponse response = call(done -> new SearchRequestManager(ConnectionManager.getInstance(app))
                .searchIssuesContent(2, null, query, (Callback<SearchIssuesResponse>) (result, flags, error) -> done.accept(result)));
        assertEquals(1, response.getTotal());
        assertEquals("issue-2", response.getHits().get(0).getId());
    }

    @Test
    public void featuredItems() {
        List<?> items = call(done -> ConnectionHelperKiosk.getInstance(app).getFeaturedItems("home", "en",
                (type, name, list, error) -> done.accept(list)));
        assertEquals(2, items.size());
    }

    @Test
    public void storeModelLocales() {
        List<StitchInfo> stitches = call(done -> ConnectionHelperKiosk.getInstance(app).getLocalizedStitchWithKey("store-home",
                new StitchInfoListener() {
                    @Override
                    public void onStitchInfoRetrieved(StitchInfo stitchInfo, Map<String, Object> headers, ConnectionError error) {
                        done.accept(null);
                    }

                    @Override
                    public void onStitchInfoListRetrieved(List<StitchInfo> list, Map<String, Object> headers, ConnectionError error) {
                        done.accept(list);
                    }
                }));
        assertEquals(1, stitches.size());
    }

    @Test
    public void unavailableServerIsProbedUntilItIsBack() {
        ConnectionHelper.initHandler();
        server.setMaintenance(true);
        ConnectionError error = call(done -> helper.getAllCategories((list, total, e) -> done.accept(e)));
        assertEquals(ConnectionErrorType.ServerError503, error.getType());
        assertFalse(ConnectionHelper.isServerAvailable());
        server.setMaintenance(false);
        // The probe is posted 5 to 10 s ahead on the simulated clock.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        await(ConnectionHelper::isServerAvailable);
    }

    @Test
    public void demoModeFiresWhenNoLicenceMatches() {
        await(() -> demoCount.get() > 0);
    }
}
