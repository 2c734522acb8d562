/*
 * Runs PushController end to end against the kiosk server. Its listener callbacks are recorded as
 * strings in a thread-safe list. After each subscription, channel or location request the test
 * waits for the matching event, so the requests run strictly in order. Both tests then deliver a
 * new-issue message through KioskFirebaseMessagingService with background downloads allowed, and
 * wait until ZaveDownloadManager holds a task for that issue. The second test first writes this
 * device's entry into the server's devices.json, so it starts from a subscription the app never
 * saved. No error event may be recorded at any point.
 */
package com.ralvavan.dp.kioskwidgets;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.afdptemplatenextgen.KioskScreensMoreTest;
import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.dp.kioskwidgets.push.KioskFirebaseMessagingService;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.KioskServer;

/**
 * Push through the started app: subscription, channels, location, a delivered message that starts the download of its issue in
 * the background, then unsubscription.
 */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class KioskPushJobsTest {

    @After
    public void stopServer() {
        KioskServer.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // A 30 s wall-clock deadline. Unlike the issue tests' await, the deadline is asserted on
        // every round, so the test fails as soon as time runs out while the condition still fails.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs posted main-thread work between checks. The short sleep lets network threads
            // deliver their answers.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Records what the push controller tells its listeners. */
    private static List<String> listen(PushController push) {
        // Copy-on-write because callbacks may arrive from other threads while the await conditions
        // read the list.
        List<String> events = new CopyOnWriteArrayList<>();
        push.addPushControllerListener(new PushController.PushControllerListener() {
            public void onPushSubscribed() { events.add("subscribed"); }
            // The list's toString gives the awaited form; for example, a one-element list records
            // channels [sports].
            public void onPushSubscribedToChannel(List<String> channelRefs) { events.add("channels " + channelRefs); }
            public void onPushSubscribedToTitle(List<String> titleRefs) { events.add("titles " + titleRefs); }
            // All three error kinds record the same word, so a single contains check at the end
            // covers all of them.
            public void onPushError(ConnectionError connectionError) { events.add("error"); }
            public void onPushTitleError(List<String> titleRefs, ConnectionError connectionError) { events.add("error"); }
            public void onPushChannelError(List<String> channelRefs, ConnectionError connectionError) { events.add("error"); }
            public void onPushUnsubscribed() { events.add("unsubscribed"); }
        });
        return events;
    }

    /** Delivers a new-issue message; the push receiver fetches the issue's source and queues its download. */
    private static void deliverIssueMessageAndAwaitItsDownload(Application app) throws Exception {
        Bundle data = new Bundle();
        // aps carries the alert as a JSON string with content-available set to true.
        data.putString("aps", "{\"alert\":\"New issue\",\"content-available\":true}");
        data.putString("issueId", "issue-1");
        data.putString("titleId", "title-news");
        // setupService creates the real service, so the message passes through the same receiver a
        // device uses.
        Robolectric.setupService(KioskFirebaseMessagingService.class).deliver(new RemoteMessage(data));
        ZaveDownloadManager downloads = ZaveDownloadManager.getInstance(app);
        // Waits only until a download task exists under the issue's zave id, not until the
        // download completes.
        await(() -> downloads.getTaskFromZaveId("_issue-1_issue-1-zave") != null);
    }

    @Test
    public void pushIsSubscribedAndADeliveredMessageStartsABackgroundDownload() throws Exception {
        StartHost.run(2, false);
        Application app = RuntimeEnvironment.getApplication();
        PushController push = PushController.getInstance(app);
        List<String> events = listen(push);
        // Each request waits for its own event before the next one is made, so the title, channel
        // and location updates never overlap.
        push.subscribeToNotifications(Collections.singletonList("title-news"));
        await(() -> events.contains("titles [title-news]"));
        push.updateNotificationsChannels(Collections.singletonList("sports"));
        await(() -> events.contains("channels [sports]"));
        push.updateNotificationsLocation();
        await(() -> events.contains("subscribed"));
        // Allowed before the message is delivered, so the message is handled with background
        // downloads already on.
        push.allowDownloadInBackground(true);

        deliverIssueMessageAndAwaitItsDownload(app);

        // Unsubscription comes last, so the error check after it covers every step of the test.
        push.unsubscribeToNotification();
        await(() -> events.contains("unsubscribed"));
        assertTrue(events.toString(), !events.contains("error"));
    }

    @Test
    public void channelsChosenAfterAReinstallLetADeliveredMessageStartABackgroundDownload() throws Exception {
        Application app = StartHost.startServer();
        Intent home = KioskScreensMoreTest.splash(app, new Intent());
        // The home activity chosen by the splash is built from the class named in the returned
        // intent, so the app runs as it would after a real start.
        Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup();
        // the server still holds this device's subscription, as after a reinstall; the app has none saved
        File devicesFile = new File(KioskServer.get().getDataDir(), "devices.json");
        // devices.json is read whole as a JSON object and gets an entry for this device, keyed by
        // its OpenUDID, with an empty notification object.
        JsonObject devices = JsonParser.parseString(new String(Files.readAllBytes(devicesFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject device = new JsonObject();
        device.add("notification", new JsonObject());
        // Written back before any push call, so the server already holds this device while the app
        // has nothing saved.
        devices.add(DeviceUtils.getOpenUDID(app), device);
        Files.write(devicesFile.toPath(), devices.toString().getBytes(StandardCharsets.UTF_8));
        PushController push = PushController.getInstance(app);
        List<String> events = listen(push);
        // Channels are updated without subscribing first; the channel event must still arrive,
        // with no error.
        push.updateNotificationsChannels(Collections.singletonList("sports"));
        await(() -> events.contains("channels [sports]"));
        push.allowDownloadInBackground(true);

        deliverIssueMessageAndAwaitItsDownload(app);
        assertTrue(events.toString(), !events.contains("error"));
    }
}
