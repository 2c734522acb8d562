/*
 * Drives the running kiosk through jobs whose outcome depends on the kiosk server's answers, each
 * started from the screen the program itself opens. Every result is checked either on the screens
 * or in the files the server writes to its data directory. startServer gives each test a fresh
 * application and server, and stopServer shuts the server down. The private helpers step the main
 * looper and run the task service the downloads start, poll a condition up to a bound, act as a
 * browser for the SAML web view, pick out the reader intent and issue buttons, and read the
 * analytics events the server collects.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ralvavan.afdptemplatemodule.account.AccountActivity;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactoryInterface;
import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitleItemView;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kiosksearch.activity.SearchRecentActivity;
import com.ralvavan.dp.kiosksearch.view.items.SearchIssueItemView;
import com.ralvavan.dp.kiosksearch.view.items.SearchPageItemView;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.ReaderIntent;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.view.detailview.issue.SimpleButtonView;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.DeviceUtils;
import com.valvilio.tech.mobile.analytics.AnalyticsManager;
import com.valvilio.tech.mobile.analytics.RatTracker;
import com.valvilio.tech.mobile.analytics.SchedulingStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.KioskServer;

/**
 * Jobs of the running kiosk that stop at what the kiosk server answers (SAML sign-in, the free
 * issue, a title's library, search page links, titles by bundle id), each from the screen the
 * program opens, on the stand-in server.
 */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class KioskServerJobsTest {

    /**
     * The application of the current test, replaced by every startServer; the helpers read started
     * services and activities from its shadow.
     */
    private Application _app;

    @Before
    public void startServer() throws Exception {
        _app = StartHost.startServer();
        // the device's storage, where issues are downloaded
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers equal total, free and available block counts for the root path, so any space
        // query there finds the disk entirely free.
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
    }

    @After
    public void stopServer() {
        // Runs after every test, passed or failed, so the next test's startServer never meets a
        // server left running.
        KioskServer.stop();
    }

    /** Lets the program run a while; the host creates the task service the downloads ask for, as a device does. */
    private void idle() throws InterruptedException {
        // Runs the main-thread tasks due within 100 ms of simulated time; this is one step of
        // every polling loop below.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Robolectric records started services instead of running them, so a started
        // TasksManagerService has to be built and driven here or the download tasks never run;
        // getNextStartedService takes the intent off the queue, and any other service found is
        // dropped.
        Intent service = shadowOf(_app).getNextStartedService();
        if (service != null && TasksManagerService.class.getName().equals(service.getComponent().getClassName())) {
            // Start id 1 with no flags delivers the intent as a first start of the service.
            Robolectric.buildService(TasksManagerService.class, service).create().startCommand(0, 1);
        }
        // Idling the looper advances only main-thread work, so this real sleep gives background
        // threads (network, file writes) time to progress.
        Thread.sleep(50);
    }

    /**
     * Polls at most 300 idle steps, each 100 ms of looper time plus a 50 ms real sleep (about 15 s
     * of real waiting before the work itself), then asserts. A condition that is never met
     * therefore fails the test instead of hanging it, and one met on the last step still passes.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Same bound as the other overload, but on failure the message lists the activity's visible
     * texts joined with "|", showing what the screen held when the wait ran out.
     */
    private void await(Activity activity, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(String.join("|", StartHost.visibleTexts(activity.getWindow().getDecorView())), condition.getAsBoolean());
    }

    /** What the browser gets for the URL, with the form data posted when given. */
    private static String browse(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the first capture group of the first match. The assertion, with the searched text as
     * its message, turns a missing match into a readable failure rather than an exception from
     * group.
     */
    private static String group(String pattern, String text) {
        Matcher matcher = Pattern.compile(pattern).matcher(text);
        assertTrue(text, matcher.find());
        return matcher.group(1);
    }

    /** The web view of the SAML sign-in does as a browser: sends the identity provider's form, runs the page's call to the bridge. */
    private static void signInAt(WebView saml, String email) throws Exception {
        // Under Robolectric the web view only records the URL, so the test fetches the same URL
        // itself.
        String form = browse(shadowOf(saml).getLastLoadedUrl(), null);
        String answer = browse(group("action=\"([^\"]+)\"", form), "email=" + URLEncoder.encode(email, "UTF-8"));
        Object bridge = shadowOf(saml).getJavascriptInterface("SamlConnection");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        // The greedy group spans up to the last "')" on the line where the call starts, since .
        // does not cross line ends.
        postMessage.invoke(bridge, group("postMessage\\('(.*)'\\)", answer));
    }

    @Test
    public void samlSignInFromTheAccountScreenLinksTheUserNamedAndRefusesAnUnknownOne() throws Exception {
        KioskScreensMoreTest.splash(_app, new Intent());
        Intent intent = new Intent(_app, AccountActivity.class);
        intent.putExtra("ARG_SELECTED_INDEX", 1);
        Activity account = KioskScreensMoreTest.open(intent);
        WebView saml = account.findViewById(com.ralvavan.afdptemplatemodule.R.id.account_saml_webview);
        // The sign-in page's URL is set only once the screen has loaded it, and signInAt cannot
        // run before then.
        await(() -> shadowOf(saml).getLastLoadedUrl() != null);
        KioskKitController kiosk = KioskKitController.getInstance(_app);

        // An email the server does not know: the state is checked only after the account message
        // shows, since the refusal runs its own unlink and relink first.
        signInAt(saml, "nobody@example.com");
        // the refusal ends (its unlink and second link done) with the account's message
        View message = account.findViewById(com.ralvavan.afdptemplatemodule.R.id.samlConnectionView).findViewById(com.ralvavan.afdptemplatemodule.R.id.account_message);
        await(message::isShown);
        assertFalse(kiosk.getUserData().isLinked());

        // The same web view is reused for the second sign-in, this time with a user the server
        // knows.
        signInAt(saml, "reader@example.com");
        await(() -> kiosk.getUserData().isLinked());
        // the account takes the identifier the server keeps for the user named
        assertEquals("user-1", kiosk.getUserData().getAccount().getMail());
        // The server records the link in devices.json; the check matches the exact text with a
        // space after the colon, so it depends on how that file is formatted.
        String devices = new String(Files.readAllBytes(new File(KioskServer.get().getDataDir(), "devices.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(devices, devices.contains("\"linkedEmail\": \"reader@example.com\""));
    }

    /** The reader intent the program starts. */
    private Intent readerStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(_app).getNextStartedActivity();
            if (next != null && next.hasExtra(ReaderIntent.READER_EXTRA_UNIQUE_ZAVE_ID)) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** The shown action button of the issue that reads the label. */
    private View actionButton(Activity activity, String label) throws InterruptedException {
        View[] button = new View[1];
        await(activity, () -> {
            for (SimpleButtonView candidate : KioskScreensMoreTest.find(activity.getWindow().getDecorView(), SimpleButtonView.class)) {
                if (StartHost.visibleTexts(candidate).contains(label)) {
                    button[0] = candidate;
                }
            }
            return button[0] != null;
        });
        return button[0];
    }

    @Test
    public void theFreeIssueDownloadsAndOpensWithNothingBought() throws Exception {
        // The splash runs first so the kiosk is set up before the detail screen is opened
        // directly.
        KioskScreensMoreTest.splash(_app, new Intent());
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(_app);
        intent.putExtra("EXTRA_ITEM_ID", "issue-1");
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        Activity detail = KioskScreensMoreTest.open(intent);
        // The download runs through the task service that idle starts, so the Read button below
        // shows only once it has finished.
        actionButton(detail, _app.getString(com.ralvavan.kiosk.R.string.kiosk_storekit_button_download)).performClick();
        actionButton(detail, _app.getString(com.ralvavan.kiosk.R.string.kiosk_storekit_button_read)).performClick();
        Intent opened = readerStarted();
        // The zave id the reader receives contains the issue id.
        assertTrue(opened.getStringExtra(ReaderIntent.READER_EXTRA_UNIQUE_ZAVE_ID).contains("issue-1"));
        // the device shows the download's completion
        NotificationManager notifications = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Arrays.stream(notifications.getActiveNotifications()).anyMatch(n -> n.getId() == 11721613));

        // the reader, quit, hands its reading history back: the kiosk logs it on the server
        ActivityController<ReaderPrivateActivity> reader = Robolectric.buildActivity(ReaderPrivateActivity.class, opened).setup();
        // Back press and then the teardown run the reader's quit path, which is where it hands its
        // reading history back.
        reader.get().onBackPressed();
        reader.pause().stop().destroy();
        File devices = new File(KioskServer.get().getDataDir(), "devices.json");
        // The file is reread on each poll; an IOException becomes an AssertionError, so an
        // unreadable file fails at once instead of counting as not yet written.
        await(() -> {
            try {
                return new String(Files.readAllBytes(devices.toPath()), StandardCharsets.UTF_8).contains("ReadingHistory");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The reader's views (cp.pv of the page "reader") that the stand-in's RAT collector keeps. */
    private static List<JsonObject> readerViews() {
        List<JsonObject> views = new ArrayList<>();
        try {
            for (JsonElement event : JsonParser.parseString(new String(Files.readAllBytes(new File(KioskServer.get().getDataDir(), "rat.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("events")) {
                JsonObject view = event.getAsJsonObject();
                if ("cp.pv".equals(view.get("etype").getAsString()) && view.has("pgn") && "reader".equals(view.get("pgn").getAsString())) {
                    views.add(view);
                }
            }
        } catch (IOException | JsonParseException | IllegalStateException e) {
            // the collector is writing the file (an emptied file parses as JsonNull, not an object)
        }
        return views;
    }

    @Test
    public void withStatisticsOnAndLocationWithoutAFixTheFreeIssueOpensAndItsViewReachesTheCollector() throws Exception {
        // a device just started: the location permissions granted, the network provider off, no fix yet
        shadowOf(_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) _app.getSystemService(Context.LOCATION_SERVICE);
        // the analytics start with this application and no cookie, as in a process of its own (this JVM keeps those of its first test)
        Field analytics = AnalyticsManager.class.getDeclaredField("instance");
        analytics.setAccessible(true);
        analytics.set(null, null);
        CookieHandler.setDefault(null);
        AnalyticsManager.initialize(_app);
        // the batches leave without the analytics' 60 s batching delay
        RatTracker.instance().getEventDelivery().setSchedulingStrategy(new SchedulingStrategy() {
            public int batchingDelay() { return 0; }
        });
        KioskScreensMoreTest.splash(_app, new Intent());
        // the user turns the network provider on once the app has started (its start requested no updates)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // usage statistics switched on in the settings, which the user then leaves
        Intent settingsIntent = ((ModuleIntentFactoryInterface) StoreKit.getInstance().getIntentFactory()).getSettingsActivityIntent(_app);
        ActivityController<? extends Activity> settings = Robolectric.buildActivity(
                Class.forName(settingsIntent.getComponent().getClassName()).asSubclass(Activity.class), settingsIntent).setup();
        settings.get().findViewById(com.ralvavan.afdptemplatemodule.R.id.checkBoxAnalytics).performClick();
        // The settings screen is torn down right after the click.
        settings.pause().stop().destroy();
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(_app);
        intent.putExtra("EXTRA_ITEM_ID", "issue-1");
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        Activity detail = KioskScreensMoreTest.open(intent);
        actionButton(detail, _app.getString(com.ralvavan.kiosk.R.string.kiosk_storekit_button_download)).performClick();
        // The Read button is kept so the issue can be opened a second time from the same detail
        // screen.
        View read = actionButton(detail, _app.getString(com.ralvavan.kiosk.R.string.kiosk_storekit_button_read));
        read.performClick();
        readerStarted();
        // Exactly one reader view must arrive before any fix exists; a second view would make this
        // wait time out.
        await(() -> readerViews().size() == 1);

        // once a fix has come, the reader's next view carries it
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(7.25);
        shadowOf(locations).simulateLocation(fix);
        // Opening the reader again sends a second page view, now after the fix.
        read.performClick();
        readerStarted();
        await(() -> readerViews().size() == 2);
        // Delta 0 means the latitude must match the fix exactly; the first view's location is not
        // checked.
        assertEquals(45.5, readerViews().get(1).getAsJsonObject("loc").get("lat").getAsDouble(), 0);
    }

    @Test
    public void aTitlesLibraryListsItsOwnIssuesOnceEach() throws Exception {
        // the device bought two issues of The Morning Post and one of Travel Monthly
        File file = new File(KioskServer.get().getDataDir(), "devices.json");
        // The server's devices.json is replaced outright by a single device, keyed by this app's
        // OpenUDID, with three purchases. It is written before the splash so the kiosk's first
        // load sees them.
        JsonObject devices = new JsonObject();
        JsonObject device = new JsonObject();
        JsonArray bought = new JsonArray();
        bought.add("issue-2");
        bought.add("issue-4");
        bought.add("issue-3");
        device.add("purchases", bought);
        devices.add(DeviceUtils.getOpenUDID(_app), device);
        Files.write(file.toPath(), devices.toString().getBytes(StandardCharsets.UTF_8));
        KioskScreensMoreTest.splash(_app, new Intent());

        Intent intent = new Intent(_app, NextGenIssuesLibraryActivity.class);
        intent.putExtra(LibraryTitleItemView.CURRENT_TITLE_ID, "title-news");
        intent.putExtra(LibraryTitleItemView.CURRENT_TITLE_NAME, "The Morning Post");
        Activity library = KioskScreensMoreTest.open(intent);
        // waitForText returns the screen's texts, which serve as the failure message below.
        String texts = KioskScreensMoreTest.waitForText(library, "The Morning Post - February");
        // Two more seconds of looper time let any late reload of the list show before the issues
        // are counted, so a duplicate row would be caught.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        List<String> shown = StartHost.visibleTexts(library.getWindow().getDecorView());
        assertEquals(texts, 1, Collections.frequency(shown, "The Morning Post - February"));
        assertEquals(texts, 1, Collections.frequency(shown, "The Morning Post - March"));
        // A bought issue of another title must not appear in this title's library.
        assertFalse(texts, shown.contains("Travel Monthly - Alps"));
    }

    @Test
    public void aSearchPageHitOpensTheReaderOnThatPage() throws Exception {
        Activity home = KioskScreensMoreTest.open(KioskScreensMoreTest.splash(_app, new Intent()));
        // Lets the home screen settle before its menu is used.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // clickMenuItem returns true only when the menu item was found and clicked.
        assertTrue(shadowOf(home).clickMenuItem(com.ralvavan.kiosk.R.id.kiosk_storekit_menu_search));
        // The search screen is opened from the intent the home screen actually started.
        SearchRecentActivity search = (SearchRecentActivity) KioskScreensMoreTest.open(shadowOf(_app).getNextStartedActivity());
        android.support.v7.widget.SearchView view = search.findViewById(com.ralvavan.kiosk.R.id.kiosk_search_view);
        assertEquals("Search issues and pages", String.valueOf(view.getQueryHint()));
        // the query is written white on the navy toolbar
        assertEquals(Color.WHITE, ((TextView) view.findViewById(android.support.v7.appcompat.R.id.search_src_text)).getCurrentTextColor());
        // Passing true submits the query, which starts the search.
        view.setQuery("weather", true);
        KioskScreensMoreTest.waitForText(search, "The Morning Post - January");
        // the user drags the results: the pull layout around them asks whether the list can scroll
        View results = search.findViewById(com.ralvavan.kiosk.R.id.search_swipe_container);
        // A drag upward: down at y 300, move to y 200 after 50 ms, release at 100 ms.
        results.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 200, 0));
        // The first issue hit opens that issue's page hits.
        KioskScreensMoreTest.find(search.getWindow().getDecorView(), SearchIssueItemView.class).get(0).performClick();
        // the words are on the second page of the January issue
        KioskScreensMoreTest.waitForText(search, "Local weather and city news");
        KioskScreensMoreTest.find(search.getWindow().getDecorView(), SearchPageItemView.class).get(0).performClick();
        // the reader shows that page: the seed's documents hold one page an article, the second is section 1
        ActivityController<ReaderPrivateActivity> reader = Robolectric.buildActivity(ReaderPrivateActivity.class, readerStarted()).setup();
        List<String> shown = new CopyOnWriteArrayList<>();
        // Each poll appends the ids of the layout elements in the current container, so the list
        // may hold repeats across polls; the set comparison below ignores them.
        await(() -> {
            if (reader.get().getReaderView() != null && reader.get().getReaderView().getCurrentLayoutContainer() != null) {
                for (LayoutElement<?> element : reader.get().getReaderView().getCurrentLayoutContainer().getLayoutElements()) {
                    shown.add(element.getLayoutElementDescription().getID());
                }
            }
            return !shown.isEmpty();
        });
        // Every element shown must be the single one with id i2.
        assertEquals(shown.toString(), Collections.singleton("i2"), new HashSet<>(shown));
        reader.pause().stop().destroy();
        // the search screen keeps the query among the recent ones
        String recent = KioskScreensMoreTest.waitForText(KioskScreensMoreTest.open(new Intent(_app, SearchRecentActivity.class)), "weather");
        assertTrue(recent, recent.contains("weather"));
    }

    @Test
    public void anIssuesTitleIsFoundByItsTitleBundleId() throws Exception {
        KioskScreensMoreTest.splash(_app, new Intent());
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(_app);
        intent.putExtra("EXTRA_ITEM_ID", "issue-2");
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        Activity detail = KioskScreensMoreTest.open(intent);
        // the title found, the other issues of the title are listed below the issue
        await(detail, () -> {
            for (RecyclerView list : KioskScreensMoreTest.find(detail.getWindow().getDecorView(), RecyclerView.class)) {
                // Every poll scrolls each list on the screen to its last item, so rows beyond the
                // first screen get laid out and their texts can be found.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return StartHost.visibleTexts(detail.getWindow().getDecorView()).contains("The Morning Post - March");
        });
    }
}
