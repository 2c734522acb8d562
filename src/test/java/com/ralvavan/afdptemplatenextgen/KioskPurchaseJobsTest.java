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
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskwidgets.debug.DebugController;
import com.ralvavan.dp.kioskwidgets.debug.DebugView;
import com.ralvavan.dp.kioskwidgets.debug.DebugViewModel;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.store.inapp.google.ProxyActivity;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.tasks.TasksManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.KioskServer;

/**
 * Taking issues from the running program, a free one by its read link and a paid one by its buy link, and
 * the debug monitor's list of requests, on the stand-in server and billing stand-in.
 */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class KioskPurchaseJobsTest {

    private Application _app;
    private UnpaidBillingService _billing;

    @Before
    public void startServer() throws Exception {
        _app = StartHost.startServer();
        _billing = new UnpaidBillingService(_app);
        KioskScreensMoreTest.bindStore(_app, _billing);
        // the device's storage is mounted and has room
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
    }

    /** Lets the program run (creating the download service when it asks for it) until the condition holds. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent service = shadowOf(_app).getNextStartedService();
            if (service != null && TasksManagerService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(TasksManagerService.class, service).create().startCommand(0, 1);
            }
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean downloaded(String issueId, String sourceId) {
        IssueKiosk issue = ((IssueManagerImpl) StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager()).getIssueKioskFromCache(issueId);
        return issue != null && issue.getSourceKiosk(sourceId) != null && issue.getSourceKiosk(sourceId).isDownloaded();
    }

    private Intent link(String uri) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        view.setClass(_app, NextGenKioskSplashscreenActivity.class);
        return KioskScreensMoreTest.splash(_app, view);
    }

    @Test
    public void aFreeIssueTakenByItsReadLinkEndsDownloaded() throws Exception {
        // the seed's January issue is free
        KioskScreensMoreTest.open(link("kiosk://issue/issue-1/read"));
        runUntil(() -> downloaded("issue-1", "issue-1-zave"));
    }

    @Test
    public void aPaidIssueBoughtByItsBuyLinkEndsDownloaded() throws Exception {
        Activity detail = KioskScreensMoreTest.open(link("kiosk://issue/issue-4/buy"));
        // the detail starts the buy by itself: the store's buy screen opens
        Intent store = StartHost.nextStartedActivity(_app, 30_000);
        assertNotNull("the buy link started no purchase", store);
        assertEquals(ProxyActivity.class.getName(), store.getComponent().getClassName());

        // the test pays on the store's buy screen
        String purchase = "{\"orderId\":\"order-issue-4\",\"packageName\":\"" + _app.getPackageName()
                + "\",\"productId\":\"com.example.kiosk.issue4\",\"purchaseTime\":1580515200000,\"purchaseState\":0,\"purchaseToken\":\"token-issue-4\"}";
        _billing.markPurchased("com.example.kiosk.issue4", purchase);
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", KioskServer.get().signPurchase(purchase));
        Robolectric.buildActivity(ProxyActivity.class, store).setup().get().onActivityResult(0, Activity.RESULT_OK, paid);

        String texts = KioskScreensMoreTest.waitForText(detail, "Download");
        assertTrue(texts, texts.contains("Download"));
        detail.findViewById(com.ralvavan.kiosk.R.id.sk_issue_button_prim).performClick();
        runUntil(() -> downloaded("issue-4", "issue-4-zave"));
    }

    @Test
    public void theDebugMonitorListsACategoryRequest() throws Exception {
        KioskScreensMoreTest.splash(_app, new Intent());
        // the debug popup's monitoring is turned on
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DebugController(new DebugViewModel(false), new DebugView(activity), activity, null).toggleMonitoring(true);
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(_app);
        intent.putExtra("EXTRA_ITEM_ID", "cat-travel");
        intent.putExtra("EXTRA_ITEM_CLASS", Category.class);
        KioskScreensMoreTest.open(intent);
        runUntil(() -> categoryRequest() != null);
        MonitoredPacket packet = categoryRequest();
        assertTrue(packet.getUrl(), packet.getUrl().startsWith(KioskServer.get().getBaseUrl()));
        assertEquals("GET", packet.getMethod());
        assertEquals("NoError", packet.getErrorCode());
        assertTrue(packet.getResponse(), packet.getResponse().contains("Travel"));
    }

    private static MonitoredPacket categoryRequest() {
        for (MonitoredPacket packet : new ArrayList<>(RequestMonitor.getInstance().getMonitored())) {
            if (packet.getTarget().startsWith("category : ")) {
                return packet;
            }
        }
        return null;
    }
}
