package com.ralvavan.dp.kioskwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralvavan.afdptemplatenextgen.KioskScreensMoreTest;
import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.interfaces.OnReaderFinish;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    private KioskKitController kk;
    private ConnectionHelper helper;
    private IssueManagerImpl issueManager;

    @Before
    public void startKiosk() throws Exception {
        app = StartHost.startServer();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        KioskScreensMoreTest.splash(app, new Intent());
        kk = KioskKitController.getInstance(app);
        helper = ConnectionHelper.getInstance(app);
        // the catalogue is stored by a connection of the kiosk
        kk.connect();
        await(() -> kk.getIssue("issue-1") != null && kk.getIssue("issue-4") != null);
        issueManager = (IssueManagerImpl) StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @After
    public void stopServer() {
        KioskServer.stop();
    }

    /** Runs the main looper until the condition holds. */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts a request whose listener hands one value to the given consumer, and waits for it. */
    private static <T> T call(java.util.function.Consumer<java.util.function.Consumer<T>> request) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        request.accept(v -> {
            value.set(v);
            done.set(true);
        });
        await(done::get);
        return value.get();
    }

    private IssueKiosk issueKiosk(String id) {
        AtomicReference<IssueKiosk> found = new AtomicReference<>();
        issueManager.retrieveIssueKiosk(id, 1, (issue, flags, error) -> found.set(issue));
        await(() -> found.get() != null);
        return found.get();
    }

    @Test
    public void issueDownloadStartsThenTheIssueIsReadWithItsHistoryLogged() {
        IssueKiosk issue = issueKiosk("issue-1");
        List<String> states = new java.util.concurrent.CopyOnWriteArrayList<>();
        issue.addObserver(model -> {
            SourceKiosk observed = ((IssueKiosk) model).getSourceKiosk("issue-1-zave");
            states.add((observed.isDownloading() ? "downloading " : "idle ") + observed.getGlobalDownloadProgress());
        });
        // the source carries no download address yet: it is asked for first
        assertTrue(android.text.TextUtils.isEmpty(issue.getSourceKiosk("issue-1-zave").getUrl()));
        AtomicBoolean sourceRequested = new AtomicBoolean();
        issueManager.download(app, issue, "issue-1-zave", (verified, src, error) -> sourceRequested.set(true));
        String zaveId = IssueKioskUtils.getZaveId(issue, "issue-1-zave");
        await(() -> ZaveDownloadManager.getInstance(app).getTaskFromZaveId(zaveId) != null);
        assertTrue(sourceRequested.get());
        // the task proxy asked for its service: the host creates it
        if (TasksManagerService.getInstance() == null) {
            Robolectric.buildService(TasksManagerService.class).create();
        }
        // the views observing the issue see the download under way
        await(() -> states.contains("downloading 0"));
        // the download runs to its end: progress, then completion, and the issue is marked downloaded
        await(() -> states.contains("idle 100"));
        assertTrue(states.contains("downloading 100"));
        assertTrue(issueManager.getIssueKioskFromCache("issue-1").getSourceKiosk("issue-1-zave").isDownloaded());
        assertTrue(new java.io.File(ZaveDownloadManager.getInstance(app).getFinalDestPath(zaveId), ".downloaded").exists());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        issueManager.read(activity, issueManager.getIssueKioskFromCache("issue-1"), "issue-1-zave", null);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZaveDownloadManager.getInstance(app).getFinalDestPath(zaveId), reader.getStringExtra(IReaderFactory.READER_EXTRA_DOC_PATH));
        ReadingHistoryData history = (ReadingHistoryData) reader.getSerializableExtra(IReaderFactory.READER_EXTRA_OPTION_READING_HISTORY_DATA);
        assertEquals("issue-1", history.getIssueID());

        // the reader finishes and hands its reading history back, at the page it was left on
        ReadingHistoryData.LocationInfos leftAt = new ReadingHistoryData.LocationInfos();
        leftAt._location = "page-2";
        leftAt._type = "page";
        leftAt._reader = "ave";
        history.prepareForReaderLaunch("issue-1", "issue-1-zave", kk.getRelativeUTC(), kk.getServerTimeOffset(), leftAt, "cross-2");
        Intent data = new Intent().putExtra(IssueManagerImpl.READER_EXTRA_READING_HISTORY, history);
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderFinish>(OnReaderFinish.class) {
            @Override
            public void dispatch(OnReaderFinish listener) {
                listener.onReaderFinish(data);
            }
        });
        await(() -> {
            List<RemoteUserDataInfo> found = call(done -> helper.getRemoteUserDataByKeys(RemoteUserDataInfo.Types.READING_HISTORY,
                    Collections.singletonList("issue-1"), (t, page, perPage, total, error, list) -> done.accept(
                            list == null ? null : new java.util.ArrayList<>(list))));
            return found != null && !found.isEmpty();
        });
        assertEquals("cross-2", kk.getLastCrossLocationFromDatabase("issue-1"));
    }

    private static <T> List<T> found(java.util.function.Consumer<com.ralvavan.dp.connection.callback.Callback<List<T>>> search) {
        AtomicReference<List<T>> result = new AtomicReference<>();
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
        List<IssueKiosk> remote = found(cb -> issueManager.retrieveIssueKioskListBySearchTerm("winter", 2, cb));
        assertEquals("issue-2", remote.get(0).getId());
        List<com.ralvavan.dp.kioskkit.model.Title> titles = found(cb -> managers.getTitleManager().retrieveTitlesBySearchTerm("Travel", 2, cb));
        assertEquals("Travel Monthly", titles.get(0).getName());
        List<com.ralvavan.dp.kioskkit.model.Category> categories = found(cb -> managers.getCategoryManager().retrieveCategoriesBySearchTerm("Travel", 2, cb));
        assertEquals("Travel", categories.get(0).getName());
    }

    @Test
    public void libraryPurchasedIssuesAndFavouriteTitles() {
        KioskIssueJobsTest.<Object>call(done -> helper.addIssuesToUserLibrary(Collections.singletonList("issue-1"),
                new com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener() {
                    public void onGetUserLibraryIssuesFinished(List<com.ralvavan.dp.connection.model.IssueInfo> issues, int total,
                                                               com.ralvavan.utils.service.error.ConnectionError error) { }
                    public void onAddInUserLibraryIssuesFinished(List<String> ids, int total, com.ralvavan.utils.service.error.ConnectionError error) {
                        done.accept(error);
                    }
                    public void onRemoveFromUserLibraryIssuesFinished(List<String> ids, int total,
                                                                      com.ralvavan.utils.service.error.ConnectionError error) { }
                }));
        assertEquals("issue-1", KioskIssueJobsTest.<IssueKiosk>found(cb -> issueManager.retrieveIssueKioskListFromUserLibrary(2, 10, 0, null, cb)).get(0).getId());
        assertEquals("issue-1", KioskIssueJobsTest.<IssueKiosk>found(cb -> issueManager.retrieveIssueKioskListFromUserLibrary(1, 10, 0, null, cb)).get(0).getId());

        KioskIssueJobsTest.<Object>call(done -> helper.addFreeIssueToCurrentAccount("issue-1", (id, error, lib) -> done.accept(error)));
        assertEquals("issue-1", KioskIssueJobsTest.<IssueKiosk>found(cb -> issueManager.retrieveIssueKioskListPurchased(2, null, cb)).get(0).getId());

        com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface titles = StoreKit.getInstance().getKioskKitManagerFactory().getTitleManager();
        titles.setFavorite("title-news", true);
        assertTrue(titles.isFavorite("title-news"));
        titles.setFavorite("title-news", false);
        assertTrue(!titles.isFavorite("title-news"));
    }
}
