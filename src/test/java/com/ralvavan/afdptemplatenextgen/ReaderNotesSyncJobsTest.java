/*
 * Enables annotation sync in the server's catalogue, signs a user in through the kiosk and opens
 * an issue in the reader. It then adds a bookmark and closes the reader so the bookmark syncs.
 * Next it deletes the local annotations database and opens the issue again to get the bookmark
 * back from the sync. read builds the reader intent from the kiosk's annotation and user data and
 * returns once the annotations manager is initialized. The activity, controller, open, close and
 * tmp members come from ReaderActivityTestBase.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.dp.annotations.dynamodb.DynamoAnnotationRepository;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.reader.ReaderActivityTestBase;
import com.ralvavan.dp.reader.ReaderTestIssues;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.KioskServer;

/** The reader's notes synced by the kiosk for its signed-in user, and found again on a second device. */
@RunWith(StartHost.DeviceRunner.class)
public class ReaderNotesSyncJobsTest extends ReaderActivityTestBase {

    @After
    public void stopServer() {
        KioskServer.stop();
    }

    /** Opens the issue from the kiosk with the extras its read gives (the user, the annotation sync), once the open's sync is done. */
    private AnnotationsManager read(KioskKitController kiosk, File issue) throws Exception {
        // These extras carry the kiosk's current annotation and user data, so they must be read
        // after sign-in has filled them.
        Map<String, Object> extras = new HashMap<>();
        extras.put("READER_EXTRA_ANNOTATION_DATA", kiosk.getAnnotationData());
        extras.put("READER_EXTRA_USER_DATA", kiosk.getUserData());
        Intent intent = kioskIntent(issue, "issue1", "", extras);
        // Queuing a countDown on AsyncTask.SERIAL_EXECUTOR and awaiting it works as a barrier:
        // that executor runs tasks one at a time in order, so any task queued earlier has
        // finished. The await result is ignored, so after 30 s the test goes on anyway.
        CountDownLatch synced = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(synced::countDown);
        synced.await(30, TimeUnit.SECONDS);
        open(intent);
        AnnotationsManager annotations = activity.getAveDocument().getAnnotationsManager();
        // The manager is returned only once it reports initialized, so callers can read its
        // bookmarks straight away.
        StartHost.await(annotations::isInitialized);
        return annotations;
    }

    @Test
    public void aBookmarkComesBackOnASecondDeviceOfTheSameUser() throws Exception {
        Application app = StartHost.startServer();
        // the application's annotation sync, in the stand-in server's copy of the catalogue
        File file = new File(KioskServer.get().getDataDir(), "catalogue.json");
        // The catalogue file is read, given an amazon-dynamo block in its application metadata,
        // and written back. This must happen before the splash below starts the kiosk.
        JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        catalogue.getAsJsonObject("application").getAsJsonObject("metadata").add("amazon-dynamo", JsonParser.parseString(
                "{\"AWSAccountID\":\"123456789012\",\"cognitoPoolID\":\"eu-west-1:pool\",\"cognitoRoleAuth\":\"auth\",\"cognitoRoleUnauth\":\"unauth\"}"));
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        // The splash runs with an empty intent, as a plain launch would.
        KioskScreensMoreTest.open(KioskScreensMoreTest.splash(app, new Intent()));
        KioskKitController kiosk = KioskKitController.getInstance(app);
        kiosk.linkDeviceWithUser("reader@example.com", "secret");
        // The null checks run in order, so getMail is reached only once an account exists. All
        // three must be set before the reader extras are built.
        StartHost.await(() -> kiosk.getAnnotationData() != null && kiosk.getUserData().getAccount() != null && kiosk.getUserData().getAccount().getMail() != null);

        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        read(kiosk, issue);
        activity.onMenuAction(null, 11, null);
        // the reader's close syncs: the bookmark reaches the sync tables
        activity.finish();
        // Polls until scanning the Annotation table returns at least one row, which means the
        // bookmark has left the device.
        StartHost.await(() -> !new DynamoDBMapper(null).scan(DynamoAnnotationRepository.Annotation.class, new DynamoDBScanExpression()).isEmpty());
        close();
        controller = null;

        // a second device: an annotations database of its own, the same user signed in
        AnnotationDataBridge.getInstance(app).close();
        // The bridge is closed, then its database is deleted, so the second read starts with no
        // local bookmarks and can only get the bookmark back through the sync.
        AnnotationDataBridge.getInstance(app).deleteDatabase();
        // Exactly one bookmark: the synced one came back, and it did not come back twice.
        assertEquals(1, read(kiosk, issue).getBookmarks().size());
    }
}
