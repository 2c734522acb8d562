package com.ralvavan.dp.kioskwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.dp.connection.KioskServerTestBase;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryImpl;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.interfaces.OnReaderFinish;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Issue jobs of the kiosk through its managers, as the splash wires them, against the stand-in kiosk server.
 */
public class KioskIssueJobsTest extends KioskServerTestBase {

    private KioskKitController kk;
    private IssueManagerImpl issueManager;

    @Before
    public void startKiosk() throws Exception {
        Field instance = KioskKitController.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field memory = com.ralvavan.dp.kioskwidgets.memory.MemoryController.class.getDeclaredField("_instance");
        memory.setAccessible(true);
        memory.set(null, null);
        kk = KioskKitController.getInstance(app);
        AtomicBoolean initialized = new AtomicBoolean();
        kk.isInitialized(initialized::set);
        await(initialized::get);
        kk.connect();
        await(() -> kk.getIssue("issue-1") != null && kk.getIssue("issue-4") != null);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Pixels.initCache(app.getResources().getDisplayMetrics());
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        // as ModuleKiosk.initializeZaveDownloadManager and SplashScreenModuleController do
        ZaveDownloadManager.getInstance(app).setZaveDestinationPathBuilder(new ZaveDownloadManager.ZaveDestinationPathBuilder() {
            @Override
            public String buildPathFromId(Context context, String id) {
                return KioskConstants.getIssuesFolderPath(app, id);
            }
        });
        issueManager = (IssueManagerImpl) new KioskKitManagerFactoryImpl(app).getIssueManager();
        issueManager.setIssueService(new KioskKitServiceFactoryImpl(app).getIssueService());
    }

    private IssueKiosk issueKiosk(String id) {
        AtomicReference<IssueKiosk> found = new AtomicReference<>();
        issueManager.retrieveIssueKiosk(id, 1, (issue, flags, error) -> found.set(issue));
        await(() -> found.get() != null);
        return found.get();
    }

    @Test
    public void issueDownloadStartsThenTheIssueIsReadWithItsHistoryLogged() {
        AtomicReference<Map<String, Object>> readerExtras = new AtomicReference<>();
        AtomicReference<String> readerPath = new AtomicReference<>();
        issueManager.initialize(app, (activity, issue, sourceId, zaveId, path, extras) -> {
            readerPath.set(path);
            readerExtras.set(extras);
        }, null);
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
        Robolectric.buildService(TasksManagerService.class).create();
        // the views observing the issue see the download under way
        await(() -> states.contains("downloading 0"));
        // the download runs to its end: progress, then completion, and the issue is marked downloaded
        await(() -> states.contains("idle 100"));
        assertTrue(states.contains("downloading 100"));
        assertTrue(issueManager.getIssueKioskFromCache("issue-1").getSourceKiosk("issue-1-zave").isDownloaded());
        assertTrue(new java.io.File(ZaveDownloadManager.getInstance(app).getFinalDestPath(zaveId), ".downloaded").exists());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        issueManager.read(activity, issueManager.getIssueKioskFromCache("issue-1"), "issue-1-zave", null);
        await(() -> readerExtras.get() != null);
        assertEquals(ZaveDownloadManager.getInstance(app).getFinalDestPath(zaveId), readerPath.get());
        ReadingHistoryData history = (ReadingHistoryData) readerExtras.get().get(IssueManagerImpl.READER_EXTRA_READING_HISTORY);
        assertEquals("issue-1", history.getIssueID());
        assertNotNull(readerExtras.get().get(IssueManagerImpl.READER_EXTRA_ISSUE_DATA));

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
        KioskKitServiceFactoryImpl services = new KioskKitServiceFactoryImpl(app);
        KioskKitManagerFactoryImpl managers = new KioskKitManagerFactoryImpl(app);
        managers.getTitleManager().setTitleService(services.getTitleService());
        managers.getCategoryManager().setCategoryService(services.getCategoryService());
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
        KioskServerTestBase.<Object>call(done -> helper.addIssuesToUserLibrary(Collections.singletonList("issue-1"),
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

        KioskServerTestBase.<Object>call(done -> helper.addFreeIssueToCurrentAccount("issue-1", (id, error, lib) -> done.accept(error)));
        assertEquals("issue-1", KioskIssueJobsTest.<IssueKiosk>found(cb -> issueManager.retrieveIssueKioskListPurchased(2, null, cb)).get(0).getId());

        com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface titles = new KioskKitManagerFactoryImpl(app).getTitleManager();
        titles.setTitleService(new KioskKitServiceFactoryImpl(app).getTitleService());
        titles.setFavorite("title-news", true);
        assertTrue(titles.isFavorite("title-news"));
        titles.setFavorite("title-news", false);
        assertTrue(!titles.isFavorite("title-news"));
    }
}
