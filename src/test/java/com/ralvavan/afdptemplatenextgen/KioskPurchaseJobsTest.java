/*
 * Takes issues through the program's deep links and detail screens until their files are
 * downloaded, and checks the debug monitor's record of requests. Each test starts the server,
 * binds the billing service as the Play Store's, and gives the device mounted storage with room.
 * Services do not run by themselves here, so runUntil drives the main looper and builds
 * TasksManagerService whenever the program starts it, letting downloads proceed. The helper
 * downloaded reads the outcome from the issue manager's cache. Paid issues are bought by feeding a
 * signed purchase to ProxyActivity, while a subscription is granted by writing it into the
 * server's devices file.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.android.vending.billing.UnpaidBillingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.debug.DebugController;
import com.ralvavan.dp.kioskwidgets.debug.DebugView;
import com.ralvavan.dp.kioskwidgets.debug.DebugViewModel;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.memory.MemoryController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.store.inapp.google.ProxyActivity;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.KioskServer;

/**
 * Taking issues from the running program, a free one by its read link and a paid one by its buy link, and
 * the debug monitor's list of requests (and of the probes of an unavailable server), on the stand-in server and billing stand-in.
 */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class KioskPurchaseJobsTest {

    private Application _app;
    /**
     * markPurchased on it makes the store report a product as owned.
     */
    private UnpaidBillingService _billing;

    @Before
    public void startServer() throws Exception {
        _app = StartHost.startServer();
        _billing = new UnpaidBillingService(_app);
        KioskScreensMoreTest.bindStore(_app, _billing);
        // the device's storage is mounted and has room
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers stats for / with 1000000 blocks in total, free and available, so the
        // free-space checks made before a download pass.
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
    }

    /** Lets the program run (creating the download service when it asks for it) until the condition holds. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of 100 ms main looper time plus a 50 ms real sleep, about 60 s of
        // looper time; it stops as soon as the condition holds.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Only one started service is taken each round; a TasksManagerService start is built,
            // created and given its start command, and any other start is dropped.
            Intent service = shadowOf(_app).getNextStartedService();
            if (service != null && TasksManagerService.class.getName().equals(service.getComponent().getClassName())) {
                // startCommand(0, 1) passes no flags and start id 1.
                Robolectric.buildService(TasksManagerService.class, service).create().startCommand(0, 1);
            }
            Thread.sleep(50);
        }
        // Fails the test if the rounds ran out first.
        assertTrue(condition.getAsBoolean());
    }

    private static boolean downloaded(String issueId, String sourceId) {
        // Reads the issue manager's cache, which returns null until the issue has been loaded.
        IssueKiosk issue = ((IssueManagerImpl) StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager()).getIssueKioskFromCache(issueId);
        // True only when the issue, its source with that id, and that source's downloaded flag are
        // all present; a missing issue or source gives false, not an exception.
        return issue != null && issue.getSourceKiosk(sourceId) != null && issue.getSourceKiosk(sourceId).isDownloaded();
    }

    private Intent link(String uri) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        view.setClass(_app, NextGenKioskSplashscreenActivity.class);
        // Returns the intent the splash starts for the link, not an opened screen.
        return KioskScreensMoreTest.splash(_app, view);
    }

    @Test
    public void aFreeIssueTakenByItsReadLinkEndsDownloaded() throws Exception {
        // the seed's January issue is free
        KioskScreensMoreTest.open(link("kiosk://issue/issue-1/read"));
        // Passes once the source issue-1-zave of issue-1 is marked downloaded.
        runUntil(() -> downloaded("issue-1", "issue-1-zave"));
    }

    @Test
    public void anIssueNoHeldSubscriptionGivesIsBoughtInTheStoreAndEndsDownloadedForTheMemoryCleaning() throws Exception {
        // February is one a subscription gives; the user holds none
        Activity detail = KioskScreensMoreTest.open(link("kiosk://issue/issue-2/buy"));
        // the detail starts the buy by itself: the store's buy screen opens
        Intent store = StartHost.nextStartedActivity(_app, 30_000);
        assertNotNull("the buy link started no purchase", store);
        // The purchase goes through ProxyActivity, which sits between the program and the store.
        assertEquals(ProxyActivity.class.getName(), store.getComponent().getClassName());

        // the test pays on the store's buy screen
        String purchase = "{\"orderId\":\"order-issue-2\",\"packageName\":\"" + _app.getPackageName()
                + "\",\"productId\":\"com.example.kiosk.issue2\",\"purchaseTime\":1580515200000,\"purchaseState\":0,\"purchaseToken\":\"token-issue-2\"}";
        // The store now reports issue2 as owned, matching the paid result handed over below.
        _billing.markPurchased("com.example.kiosk.issue2", purchase);
        // Response code 0, the purchase JSON and the server's signature for it form the result the
        // program takes as paid.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", KioskServer.get().signPurchase(purchase));
        // Builds the proxy from the started intent and gives it the paid result with request code
        // 0.
        Robolectric.buildActivity(ProxyActivity.class, store).setup().get().onActivityResult(0, Activity.RESULT_OK, paid);

        // Download replaces the buy button once the purchase is recorded.
        String texts = KioskScreensMoreTest.waitForText(detail, "Download");
        assertTrue(texts, texts.contains("Download"));
        // The primary button now starts the download, which runUntil lets the download service
        // carry out.
        detail.findViewById(com.ralvavan.kiosk.R.id.sk_issue_button_prim).performClick();
        runUntil(() -> downloaded("issue-2", "issue-2-zave"));
        // the memory cleaning (made anew, as the kiosk is at each start here) sees the downloaded issue
        Field memory = MemoryController.class.getDeclaredField("_instance");
        memory.setAccessible(true);
        // Nulls the static instance, so getInstance builds a new controller rather than reusing
        // one from earlier in the run.
        memory.set(null, null);
        // Lists the downloaded issues under KioskConstants.PATH_DIR, sorted by id; issue-2 must be
        // among the keys.
        assertTrue(MemoryController.getInstance(_app).getDownloadedIssuesAndSizes(KioskConstants.PATH_DIR,
                (a, b) -> a.getId().compareTo(b.getId())).keySet().stream().anyMatch(issue -> issue.getId().equals("issue-2")));
    }

    @Test
    public void anIssueAHeldSubscriptionGivesIsGrantedThroughIt() throws Exception {
        // Runs the splash only to initialize the kiosk; the screen it starts is not opened.
        KioskScreensMoreTest.splash(_app, new Intent());
        // this device holds the news subscription, as the stand-in server keeps it
        File devicesFile = new File(KioskServer.get().getDataDir(), "devices.json");
        // The file is read, changed and written back whole, keeping the devices already in it.
        JsonObject devices = JsonParser.parseString(new String(Files.readAllBytes(devicesFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject device = new JsonObject();
        JsonArray subscriptions = new JsonArray();
        subscriptions.add("sub-news-month");
        device.add("subscriptions", subscriptions);
        // The entry is keyed by this device's OpenUDID.
        devices.add(DeviceUtils.getOpenUDID(_app), device);
        Files.write(devicesFile.toPath(), devices.toString().getBytes(StandardCharsets.UTF_8));

        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(_app);
        intent.putExtra("EXTRA_ITEM_ID", "issue-3");
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        Activity detail = KioskScreensMoreTest.open(intent);
        // the detail reads the user's subscriptions of the title
        runUntil(() -> !KioskKitController.getInstance(_app).getAllSubscribedProducts().isEmpty());
        KioskScreensMoreTest.waitForText(detail, "Buy");
        // The primary button is the one labelled Buy.
        detail.findViewById(com.ralvavan.kiosk.R.id.sk_issue_button_prim).performClick();
        String texts = KioskScreensMoreTest.waitForText(detail, "Download");
        // the store's stand-in answers every purchase cancelled: the issue is owned through the subscription
        assertTrue(texts, texts.contains("Download"));
        // The controller itself, not only the label, must hold the issue as acquired.
        assertTrue(KioskKitController.getInstance(_app).getIssue("issue-3").isAcquired());
    }

    @Test
    public void theDebugMonitorListsACategoryRequestAndTheProbesOfAnUnavailableServer() throws Exception {
        KioskScreensMoreTest.splash(_app, new Intent());
        // the debug popup's monitoring is turned on
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Turns monitoring on, so the requests made after this call appear in RequestMonitor's
        // list.
        new DebugController(new DebugViewModel(false), new DebugView(activity), activity, null).toggleMonitoring(true);
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(_app);
        intent.putExtra("EXTRA_ITEM_ID", "cat-travel");
        intent.putExtra("EXTRA_ITEM_CLASS", Category.class);
        KioskScreensMoreTest.open(intent);
        // Waits for the first monitored request whose target is a category.
        runUntil(() -> categoryRequest() != null);
        MonitoredPacket packet = categoryRequest();
        // The packet records the full URL, the method, the error code and the response body; each
        // is checked against the category call.
        assertTrue(packet.getUrl(), packet.getUrl().startsWith(KioskServer.get().getBaseUrl()));
        assertEquals("GET", packet.getMethod());
        assertEquals("NoError", packet.getErrorCode());
        assertTrue(packet.getResponse(), packet.getResponse().contains("Travel"));

        // the server goes down: its 503 answers are listed, then the probe that finds the server back
        List<MonitoredPacket> packets = RequestMonitor.getInstance().getMonitored();
        // Counting the packets now lets the checks skip those made before the outage.
        int before = packets.size();
        KioskServer.get().setMaintenance(true);
        // A categories call with an empty callback serves only to send requests to the server
        // under maintenance.
        ConnectionHelper.getInstance(_app).getAllCategories((list, total, error) -> { });
        // The list is copied before streaming, so the check reads a snapshot while the program may
        // still be adding packets.
        runUntil(() -> new ArrayList<>(packets).stream().skip(before).anyMatch(p -> "ServerError503".equals(p.getErrorCode())));
        KioskServer.get().setMaintenance(false);
        // Moves the main looper's clock 11 s ahead, so delayed work posted on it comes due.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // The newest packet must end up NoError, the probe that found the server back.
        runUntil(() -> "NoError".equals(packets.get(packets.size() - 1).getErrorCode()));
        MonitoredPacket probe = packets.get(packets.size() - 1);
        assertEquals("GET", probe.getMethod());
        assertTrue(probe.getUrl(), probe.getUrl().startsWith(KioskServer.get().getBaseUrl()));
    }

    private static MonitoredPacket categoryRequest() {
        for (MonitoredPacket packet : new ArrayList<>(RequestMonitor.getInstance().getMonitored())) {
            // Returns the first packet whose target starts with "category : ", or null when there
            // is none yet.
            if (packet.getTarget().startsWith("category : ")) {
                return packet;
            }
        }
        return null;
    }
}
