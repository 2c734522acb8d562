/*
 * Drives the kiosk's issue, title and category managers against a local kiosk server, after
 * starting the app through its splash so StoreKit's manager factory is set up. Each setup starts
 * the server, runs the splash, connects the kiosk and waits until issue-1 and issue-4 are stored;
 * each teardown stops the server. The helpers await, call and found turn listener-based
 * asynchronous requests into blocking calls by pumping the main looper until an answer arrives or
 * 400 polling rounds pass.
 */
package com.ralvavan.dp.kioskwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ralvavan.afdptemplatenextgen.KioskScreensMoreTest;
import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.KioskServer;

/**
 * Issue jobs of the kiosk through its managers, as the started app wires them (the splash), against the stand-in kiosk server.
 */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class KioskIssueJobsTest {

    private Application app;
    private ConnectionHelper helper;
    /**
     * Taken from the StoreKit factory only after the catalogue is stored; the cast throws if the
     * factory hands back another implementation.
     */
    private IssueManagerImpl issueManager;

    @Before
    public void startKiosk() throws Exception {
        // The server and the app come up together; the splash then runs on this app before any
        // manager is read.
        app = StartHost.startServer();
        KioskScreensMoreTest.splash(app, new Intent());
        KioskKitController kk = KioskKitController.getInstance(app);
        helper = ConnectionHelper.getInstance(app);
        // the catalogue is stored by a connection of the kiosk
        kk.connect();
        // Both ids must be present before any test runs, because the local search and library
        // calls below read the stored catalogue; if either never appears, await fails with "timed
        // out".
        await(() -> kk.getIssue("issue-1") != null && kk.getIssue("issue-4") != null);
        issueManager = (IssueManagerImpl) StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @After
    public void stopServer() {
        // Stopped after every test so each setup starts its own server.
        KioskServer.stop();
    }

    /** Runs the main looper until the condition holds. */
    private static void await(BooleanSupplier done) {
        // At most 400 rounds; each one advances the main looper by 100 ms of scheduled time, then
        // sleeps 50 ms of real time so background threads can post their results. The condition is
        // checked before each round, so a condition that already holds returns at once.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed and silently shortening
                // the wait.
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition that turned true in the last round
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts a request whose listener hands one value to the given consumer, and waits for it. */
    private static <T> T call(java.util.function.Consumer<java.util.function.Consumer<T>> request) {
        // Atomic holders let the listener publish its value even if it runs on another thread.
        AtomicReference<T> value = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        request.accept(v -> {
            value.set(v);
            // done is kept apart from value so a listener that hands null, such as a null error,
            // still ends the wait.
            done.set(true);
        });
        await(done::get);
        return value.get();
    }

    private static <T> List<T> found(java.util.function.Consumer<com.ralvavan.dp.connection.callback.Callback<List<T>>> search) {
        AtomicReference<List<T>> result = new AtomicReference<>();
        // A null list becomes an empty list, so await can tell "answered with nothing" from "not
        // answered yet"; flags and error are ignored, so a failed search also shows up as an empty
        // list.
        search.accept((list, flags, error) -> result.set(list == null ? new java.util.ArrayList<T>() : list));
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void entitiesAreSearchedLocallyAndOnTheServer() {
        KioskKitManagerFactoryInterface managers = StoreKit.getInstance().getKioskKitManagerFactory();
        // 1: the local database, 2: the server
        List<IssueKiosk> local = found(cb -> issueManager.retrieveIssueKioskListBySearchTerm("Alps", 1, cb));
        assertEquals("issue-4", local.get(0).getId());
        // The same search call with source 2 must reach the server, and the first hit there
        // differs from the local one.
        List<IssueKiosk> remote = found(cb -> issueManager.retrieveIssueKioskListBySearchTerm("winter", 2, cb));
        assertEquals("issue-2", remote.get(0).getId());
        List<com.ralvavan.dp.kioskkit.model.Title> titles = found(cb -> managers.getTitleManager().retrieveTitlesBySearchTerm("Travel", 2, cb));
        assertEquals("Travel Monthly", titles.get(0).getName());
        List<com.ralvavan.dp.kioskkit.model.Category> categories = found(cb -> managers.getCategoryManager().retrieveCategoriesBySearchTerm("Travel", 2, cb));
        assertEquals("Travel", categories.get(0).getName());
    }

    @Test
    public void libraryPurchasedIssuesAndFavouriteTitles() {
        // The add's error, null or not, is handed to done, so call only waits for the answer; the
        // library is then listed with both source values 2 and 1.
        KioskIssueJobsTest.<Object>call(done -> helper.addIssuesToUserLibrary(Collections.singletonList("issue-1"), library(done)));
        assertEquals("issue-1", KioskIssueJobsTest.<IssueKiosk>found(cb -> issueManager.retrieveIssueKioskListFromUserLibrary(2, 10, 0, null, cb)).get(0).getId());
        assertEquals("issue-1", KioskIssueJobsTest.<IssueKiosk>found(cb -> issueManager.retrieveIssueKioskListFromUserLibrary(1, 10, 0, null, cb)).get(0).getId());
        // After the remove, listing from 2 must give an empty list, which found also returns for a
        // null list.
        KioskIssueJobsTest.<Object>call(done -> helper.removeIssuesFromUserLibrary(Collections.singletonList("issue-1"), library(done)));
        assertTrue(KioskIssueJobsTest.<IssueKiosk>found(cb -> issueManager.retrieveIssueKioskListFromUserLibrary(2, 10, 0, null, cb)).isEmpty());

        // Only the error of the listener's id, error and library arguments is handed on to end the
        // wait.
        KioskIssueJobsTest.<Object>call(done -> helper.addFreeIssueToCurrentAccount("issue-1", (id, error, lib) -> done.accept(error)));
        assertEquals("issue-1", KioskIssueJobsTest.<IssueKiosk>found(cb -> issueManager.retrieveIssueKioskListPurchased(2, null, cb)).get(0).getId());

        com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface titles = StoreKit.getInstance().getKioskKitManagerFactory().getTitleManager();
        // Favourites are set and read synchronously, with no listener, so no await is needed.
        titles.setFavorite("title-news", true);
        assertTrue(titles.isFavorite("title-news"));
        titles.setFavorite("title-news", false);
        assertTrue(!titles.isFavorite("title-news"));
    }

    @Test
    public void navigationMenuAnswersWhenTheServerFails() {
        // With the server in maintenance, the menu request must still answer; an empty or null
        // list both pass, because found maps null to empty.
        KioskServer.get().setMaintenance(true);
        List<com.ralvavan.dp.kioskkit.model.Category> menu = found(cb -> StoreKit.getInstance().getKioskKitManagerFactory()
                .getCategoryManager().retrieveNavigationMenuCategories(2, cb));
        assertTrue(menu.isEmpty());
    }

    @Test
    public void shownIssueListIsRefilledOnTheMainThread() throws Exception {
        com.ralvavan.afdptemplatemodule.issue.AllIssuesController controller = new com.ralvavan.afdptemplatemodule.issue.AllIssuesController(app);
        List<IssueKiosk> shown = controller.getIssueKioskList();
        // The list is filled in the background. Sleeping two real seconds without idling the
        // looper shows it stays empty until the main looper runs; await then idles it and the list
        // fills.
        controller.updateIssuesKioskFromDB();
        // the list is built in the background; the screens read it on the main thread
        Thread.sleep(2000);
        assertTrue(shown.isEmpty());
        await(() -> !shown.isEmpty());
    }

    @Test
    public void anIssueCategoryWhoseIssuesFailReportsTheFailure() {
        AtomicReference<ConnectionError> answer = new AtomicReference<>();
        // Answers come through separate callbacks. Maintenance is switched on in categoryGot, so
        // the category request succeeds and the issues request that follows must report an error.
        StoreKit.getInstance().getKioskKitPresentationFactory().getCategoryPresentation().retrieveCategoryAndItems("cat-news", 2,
                new CategoryPresentationInterface.CategoryAndItemsListener() {
                    public void categoryGot(Category category, int count, ConnectionError error) {
                        // the server fails from the category's issues on
                        KioskServer.get().setMaintenance(true);
                    }
                    public void issuesGot(Category category, List<IssueKiosk> issues, int count, ConnectionError error) {
                        // A null error never ends the wait, so a successful issues answer shows up
                        // as a timeout rather than a passing test.
                        answer.set(error);
                    }
                    public void titlesGot(Category category, List<com.ralvavan.dp.kioskkit.model.Title> titles, int count, ConnectionError error) { }
                    public void subCategoriesGot(Category category, List<Category> categories, int count, ConnectionError error) { }
                });
        await(() -> answer.get() != null);
        assertTrue(!ConnectionError.isSuccess(answer.get()));
    }

    /** Hands the add's or the remove's answer to done. */
    private static com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener library(java.util.function.Consumer<Object> done) {
        // One listener serves both add and remove; the user-library callback is left empty because
        // no test lists through helper.
        return new com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener() {
            public void onGetUserLibraryIssuesFinished(List<com.ralvavan.dp.connection.model.IssueInfo> issues, int total,
                                                       com.ralvavan.utils.service.error.ConnectionError error) { }
            public void onAddInUserLibraryIssuesFinished(List<String> ids, int total, com.ralvavan.utils.service.error.ConnectionError error) {
                done.accept(error);
            }
            public void onRemoveFromUserLibraryIssuesFinished(List<String> ids, int total, com.ralvavan.utils.service.error.ConnectionError error) {
                done.accept(error);
            }
        };
    }
}
