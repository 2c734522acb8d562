package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.KioskServerTestBase;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The kiosk's jobs through its controller, against the stand-in kiosk server.
 */
public class KioskKitControllerTest extends KioskServerTestBase {

    private KioskKitController kk;

    @Before
    public void startKiosk() throws Exception {
        Field instance = KioskKitController.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        kk = KioskKitController.getInstance(app);
        AtomicBoolean initialized = new AtomicBoolean();
        kk.isInitialized(initialized::set);
        await(initialized::get);
    }

    /** Opens the session and waits until the catalogue is stored. */
    private void connect() {
        AtomicBoolean updated = new AtomicBoolean();
        kk.addKioskKitControllerListener(new ControllerListener() {
            @Override
            public void onIssueListUpdated(KioskKitController kkc) {
                updated.set(true);
            }
        });
        kk.connect();
        await(updated::get);
    }

    @Test
    public void bootstrapConnectsAndStoresTheCatalogue() {
        assertTrue(kk.isKioskKitControllerInitialized());
        connect();
        assertTrue(kk.isConnected());
        assertNotNull(kk.getTitleWithId("title-news"));
        assertEquals("title-news", kk.getIssue("issue-1").getTitle().getId());
        assertFalse(kk.getIssueForTitleWithId("title-news").isEmpty());
        assertEquals(1, kk.performLocalTitleSearchWithTerm("Morning").size());
    }

    @Test
    public void categoriesAndFeaturedItemsAreStored() {
        AtomicBoolean persisted = new AtomicBoolean();
        kk.requestAllCategories(0, -1, new CategoriesListener() {
            @Override
            public void onRequestCategoriesPersisted(List<com.ralvavan.dp.kioskkit.model.Category> categories, int count, ConnectionError error) {
                persisted.set(true);
            }
        });
        await(persisted::get);
        assertEquals("News", kk.getCategoryWithIdFromDatabase("cat-news").getName());
        AtomicBoolean featured = new AtomicBoolean();
        kk.requestFeaturedItems(kk.getDefaultFeaturedItemKey(), "en", (id, name, items, error) -> featured.set(true));
        await(featured::get);
        assertFalse(kk.getFeaturedItems(kk.getDefaultFeaturedItemKey()).isEmpty());
    }

    @Test
    public void debugWipeEmptiesTheDatabase() {
        connect();
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new com.ralvavan.dp.kioskwidgets.debug.DebugController(new com.ralvavan.dp.kioskwidgets.debug.DebugViewModel(false),
                new com.ralvavan.dp.kioskwidgets.debug.DebugView(activity), activity, null).wipeDataBase();
        assertTrue(kk.getTitles().isEmpty());
        assertTrue(kk.getAllIssues().isEmpty());
    }

    @Test
    public void debugMonitoringRecordsTheProbesOfAnUnavailableServer() {
        com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor monitor = com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor.getInstance();
        // As the splash does: error messages come from the registered factory.
        com.ralvavan.utils.ServiceLocator.getInstance().register(com.ralvavan.utils.service.error.ConnectionErrorFactoryInterface.class,
                com.ralvavan.dp.connection.error.ConnectionErrorFactory.getInstance(app));
        com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor.initWhenKioskControllerIsReady(kk);
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new com.ralvavan.dp.kioskwidgets.debug.DebugController(new com.ralvavan.dp.kioskwidgets.debug.DebugViewModel(false),
                new com.ralvavan.dp.kioskwidgets.debug.DebugView(activity), activity, null).toggleMonitoring(true);
        KioskKitController.initHandler();
        int before = monitor.getMonitored().size();
        server.setMaintenance(true);
        ConnectionError error = call(done -> helper.getAllCategories((list, total, e) -> done.accept(e)));
        assertEquals(ConnectionError.ConnectionErrorType.ServerError503, error.getType());
        server.setMaintenance(false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        // the requests answered 503 are listed, then the probe that finds the server back
        List<com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket> packets = monitor.getMonitored();
        await(() -> packets.size() > before && "NoError".equals(packets.get(packets.size() - 1).getErrorCode()));
        assertEquals("ServerError503", packets.get(before).getErrorCode());
        com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket probe = packets.get(packets.size() - 1);
        assertEquals("GET", probe.getMethod());
        assertTrue(probe.getUrl(), probe.getUrl().startsWith(server.getBaseUrl()));
        assertEquals("NoError", probe.getErrorCode());
    }

    private abstract static class ControllerListener implements KioskKitControllerListener {
        @Override
        public void onLoginCompleted(KioskKitController kcc) {
        }

        @Override
        public void onLoginFailed(KioskKitController kcc, ConnectionError error) {
        }

        @Override
        public void onError(KioskKitController kcc, ConnectionError error) {
        }

        @Override
        public void onIssueListUpdated(KioskKitController kkc) {
        }

        @Override
        public void onIssueContentUpdated(KioskKitController kcc, Issue issue) {
        }

        @Override
        public void canRemoveDataForIssue(List<Issue> issues) {
        }
    }

    private abstract static class CategoriesListener implements com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener {
        @Override
        public void onRequestCategoriesGot(List<com.ralvavan.dp.kioskkit.model.Category> categories, int offset, ConnectionError error) {
        }

        @Override
        public void onRequestSubcategoriesGot(String categoryId, List<com.ralvavan.dp.kioskkit.model.Category> subcategories, int count, ConnectionError error) {
        }

        @Override
        public void onRequestSubcategoriesPersisted(String categoryId, List<com.ralvavan.dp.kioskkit.model.Category> subcategories, int count, ConnectionError error) {
        }

        @Override
        public void onRequestIssuesAndCategoriesGot(String categoryId, List<Issue> issues, List<com.ralvavan.dp.kioskkit.model.Category> categories, int count, ConnectionError error) {
        }

        @Override
        public void onRequestIssuesAndCategoriesPersisted(String categoryId, List<Issue> issues, List<com.ralvavan.dp.kioskkit.model.Category> categories, int count, ConnectionError error) {
        }

        @Override
        public void onRequestTitlesAndCategoriesGot(String categoryId, List<com.ralvavan.dp.kioskkit.model.Title> titles, List<com.ralvavan.dp.kioskkit.model.Category> categories, int count, ConnectionError error) {
        }

        @Override
        public void onRequestTitlesAndCategoriesPersisted(String categoryId, List<com.ralvavan.dp.kioskkit.model.Title> titles, List<com.ralvavan.dp.kioskkit.model.Category> categories, int count, ConnectionError error) {
        }

        @Override
        public void onNoItems(int count, ConnectionError error) {
        }

        @Override
        public void onError(int count, ConnectionError error) {
        }

        @Override
        public void onIssuesMetadataGot(java.util.HashMap<String, Object> metadata, ConnectionError error) {
        }

        @Override
        public void onMetadataValuesGot(java.util.HashMap<String, Object> metadatasFiltersTable, ConnectionError error) {
        }
    }
}
