/*
 * Controller tests built on KioskServerTestBase, from which app and await come. Before each test
 * the static sInstance is cleared through reflection and a new controller is awaited until
 * isInitialized reports true; connect() adds a listener and waits for the issue list update that
 * follows kk.connect(). Some tests reach the private _dataController or _controllerListeners
 * through reflection, either to write featured items straight into the DAO or to inspect the
 * listeners. The two abstract listener classes at the end give empty callbacks, so each test
 * overrides only the one it waits on.
 */
package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.KioskServerTestBase;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The kiosk's jobs through its controller, against the stand-in kiosk server.
 */
public class KioskKitControllerTest extends KioskServerTestBase {

    /**
     * The controller under test, built fresh before each test.
     */
    private KioskKitController kk;

    @Before
    public void startKiosk() throws Exception {
        // Nulling the singleton first makes getInstance build a controller for this test's app
        // rather than return one from an earlier test.
        Field instance = KioskKitController.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        kk = KioskKitController.getInstance(app);
        AtomicBoolean initialized = new AtomicBoolean();
        // isInitialized takes a boolean callback; the test waits until it has been passed true.
        kk.isInitialized(initialized::set);
        await(initialized::get);
    }

    /** Opens the session and waits until the catalogue is stored. */
    private void connect() {
        AtomicBoolean updated = new AtomicBoolean();
        // The listener is added before connect, so an update that comes quickly is not missed.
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
    public void categoriesAreStored() {
        AtomicBoolean persisted = new AtomicBoolean();
        // Waits for the persisted callback rather than the got one, because the lookup below reads
        // from the database.
        kk.requestAllCategories(0, -1, new CategoriesListener() {
            @Override
            public void onRequestCategoriesPersisted(List<com.ralvavan.dp.kioskkit.model.Category> categories, int count, ConnectionError error) {
                persisted.set(true);
            }
        });
        await(persisted::get);
        // cat-news is read back by id from the database, not from the callback's list.
        assertEquals("News", kk.getCategoryWithIdFromDatabase("cat-news").getName());
    }

    @Test
    public void debugWipeEmptiesTheDatabase() {
        // Connecting first gives the database titles and issues to wipe.
        connect();
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // DebugController is built on a throwaway activity and a DebugView; only its wipeDataBase
        // is used.
        new com.ralvavan.dp.kioskwidgets.debug.DebugController(new com.ralvavan.dp.kioskwidgets.debug.DebugViewModel(false),
                new com.ralvavan.dp.kioskwidgets.debug.DebugView(activity), activity, null).wipeDataBase();
        assertTrue(kk.getTitles().isEmpty());
        assertTrue(kk.getAllIssues().isEmpty());
    }

    @Test
    public void aCallerJoiningWhileTheDatabaseAnswersIsStillAnswered() throws Exception {
        // One scheduler serves all 2000 rounds, each round under its own key "task" + i.
        Scheduler<Runnable, String> scheduler = new Scheduler<>();
        int unanswered = 0;
        for (int i = 0; i < 2000; i++) {
            // runs counts runDB calls; answers counts calls to the second caller's callback.
            AtomicInteger runs = new AtomicInteger();
            AtomicInteger answers = new AtomicInteger();
            // the first lookup answers from another thread to a caller that takes a moment over it, the next
            // ones answer at once; none finds anything
            Scheduler<Runnable, String>.Job job = scheduler.new Job("task" + i, 1) {
                @Override
                public void runWS(int offset) {
                }

                @Override
                public void runDB(int offset) {
                    // The first runDB returns without answering, leaving that to the database
                    // thread below; every later runDB answers at once with null.
                    if (runs.getAndIncrement() > 0) cacheAndNotify(null, offset, ConnectionError.NO_ERROR);
                }

                @Override
                public void notifyCB(Runnable cb, String result, int flags, ConnectionError error) {
                    // Callbacks are plain Runnables, and the result and error are not used.
                    cb.run();
                }
            };
            // First caller: its callback spins for 20000 ns of System.nanoTime, so taking the
            // answer lasts long enough for the second caller to join.
            scheduler.schedule("task" + i, 1, job, () -> {
                for (long start = System.nanoTime(); System.nanoTime() - start < 20000; ) {
                }
            });
            // The barrier releases both threads together, so the database thread's answer and the
            // second schedule start at about the same moment.
            CyclicBarrier together = new CyclicBarrier(2);
            Thread database = new Thread(() -> {
                try {
                    together.await();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // Answers with null at offset 1, the offset the job was made with.
                job.cacheAndNotify(null, 1, ConnectionError.NO_ERROR);
            });
            database.start();
            together.await();
            // The second caller, for the same key and offset, joins while the answer may still be
            // in flight.
            scheduler.schedule("task" + i, 1, job, answers::incrementAndGet);
            // Joining before reading answers makes sure the database thread's notification has
            // finished.
            database.join();
            // A round counts as unanswered when the second caller's callback never ran; a single
            // such round fails the test.
            unanswered += answers.get() == 0 ? 1 : 0;
        }
        assertEquals(0, unanswered);
    }

    @Test
    public void featuredItemImageIdsStayStoredOnceRead() throws Exception {
        // A minimal info map: the id and a list of two image ids.
        Map<String, Object> info = new HashMap<>();
        info.put("id", "feat-9");
        info.put("images", Arrays.asList("img-1", "img-2"));
        // _dataController is private, and its featured item DAO is used to write rows directly.
        Field data = KioskKitController.class.getDeclaredField("_dataController");
        data.setAccessible(true);
        SuperDao<FeaturedItem, String> dao = ((KioskKitDataController) data.get(kk)).getFeaturedItemDao();
        dao.createOrUpdate(new FeaturedItem(new FeaturedItemInfo(app, "home", info)));
        // read, then written back as a change of the item is
        FeaturedItem stored = kk.getFeaturedItemsWithIds(Collections.singleton("feat-9")).get(0);
        // Reading the image ids from the stored item is the step under test: writing the item back
        // afterwards must keep them.
        stored.getImageIdsList();
        dao.createOrUpdate(stored);
        // Read again from the database, with both ids expected in order.
        assertEquals(Arrays.asList("img-1", "img-2"), kk.getFeaturedItemsWithIds(Collections.singleton("feat-9")).get(0).getImageIdsList());
    }

    @Test
    public void updateAllChangesOnlyTheRowsMatchingEveryCondition() throws Exception {
        Field data = KioskKitController.class.getDeclaredField("_dataController");
        data.setAccessible(true);
        SuperDao<FeaturedItem, String> dao = ((KioskKitDataController) data.get(kk)).getFeaturedItemDao();
        // Two rows under the key "home", both pointing at issue-1.
        for (String id : Arrays.asList("feat-a", "feat-b")) {
            Map<String, Object> info = new HashMap<>();
            info.put("id", id);
            info.put("itemId", "issue-1");
            dao.createOrUpdate(new FeaturedItem(new FeaturedItemInfo(app, "home", info)));
        }
        HashMap<String, Object> values = new HashMap<>();
        values.put(FeaturedItem.ITEM_ID_FIELD_NAME, "issue-2");
        HashMap<String, Object> where = new HashMap<>();
        where.put(FeaturedItem.KEY_FIELD_NAME, "home");
        where.put(FeaturedItem.ID_FIELD_NAME, "feat-a");
        // Both rows match the key, but only feat-a also matches the id, so exactly one row changes
        // to issue-2.
        assertEquals(1, dao.updateAll(values, where));
        // feat-b keeps issue-1, showing that a row must meet every condition, not just one.
        assertEquals("issue-1", kk.getFeaturedItemsWithIds(Collections.singleton("feat-b")).get(0).getItemId());
    }

    @Test
    public void theTestScreenStopsListeningOnceDestroyed() throws Exception {
        // Built, set up and destroyed in one chain, so the check below sees the listener list
        // after onDestroy.
        com.ralvavan.dp.kioskkit.test.KioskKitTestActivity screen = org.robolectric.Robolectric
                .buildActivity(com.ralvavan.dp.kioskkit.test.KioskKitTestActivity.class).setup().destroy().get();
        // _controllerListeners is private; the destroyed screen must not remain in it.
        Field listeners = KioskKitController.class.getDeclaredField("_controllerListeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(kk)).contains(screen));
    }

    /**
     * Empty versions of every KioskKitControllerListener callback; connect overrides only
     * onIssueListUpdated.
     */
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

    /**
     * Empty versions of every KioskKitCategoriesListener callback; categoriesAreStored overrides
     * only onRequestCategoriesPersisted.
     */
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
