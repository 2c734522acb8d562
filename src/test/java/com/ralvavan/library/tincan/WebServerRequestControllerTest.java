/*
 * Drives WebServerRequestController against a local RecordingHttpServer acting as the LRS,
 * watching the queue the controller keeps in SharedPreferences under
 * PREFERENCES_KEY_WEBSERVER_PULL. Each test first puts the controller offline, submits statements,
 * polls the preference set while idling the main looper, then reports connectivity and waits for
 * the server to record the expected request. Queue entries start with the endpoint URL and a comma
 * and end, after the last comma, with the path of a file holding the statement; the queued helper
 * and the unreadable-file test rely on that shape.
 */
package com.ralvavan.library.tincan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.testhttp.RecordingHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** A quiz statement is queued while offline and saved on the LRS once the device is back online. */
@RunWith(StartHost.DeviceRunner.class)
public class WebServerRequestControllerTest {
    @Test
    public void statementWaitsOfflineThenReachesTheLrs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the same preference file and key the controller writes, so the test observes the
        // queue directly.
        SharedPreferences queue = app.getSharedPreferences("WebServerRequestController", Context.MODE_PRIVATE);
        // The server is closed when the block exits, even after a failed assertion.
        try (RecordingHttpServer lrs = new RecordingHttpServer(204, null)) {
            // Starts offline so the statement must be queued instead of sent.
            WebServerRequestController controller = offlineController(app);

            // Endpoint, credentials, actor, verb and object go in under the EDUCATION_DATAMAP keys
            // the controller reads.
            Map<String, Object> quiz = new HashMap<>();
            quiz.put("EDUCATION_DATAMAP_ENDPOINT", lrs.url("/xapi"));
            quiz.put("EDUCATION_DATAMAP_USERNAME", "reader");
            quiz.put("EDUCATION_DATAMAP_PASSWORD", "secret");
            quiz.put("EDUCATION_DATAMAP_ACTOR_NAME", "Ann");
            quiz.put("EDUCATION_DATAMAP_VERB_ID", "http://adlnet.gov/expapi/verbs/answered");
            quiz.put("EDUCATION_DATAMAP_VERB_DISPLAY", "answered");
            quiz.put("EDUCATION_DATAMAP_OBJECT_ID", "http://quiz.example/q1");
            controller.onRequestReceived(quiz);
            // Queuing is asynchronous: polls up to 100 times at 50 ms, about 5 seconds, idling the
            // main looper each round, until the set is no longer empty.
            for (int i = 0; i < 100 && queue.getStringSet("PREFERENCES_KEY_WEBSERVER_PULL", new java.util.HashSet<String>()).isEmpty(); i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(1, queue.getStringSet("PREFERENCES_KEY_WEBSERVER_PULL", null).size());
            // Nothing has reached the server while offline.
            assertEquals(0, lrs.requests.size());

            // Going online must post the queued statement to the endpoint's statements resource.
            controller.onConnectivityChanged(true);
            assertTrue(lrs.await("POST /xapi/statements"));
            assertTrue(lrs.requests.get(0).contains("\"name\":\"Ann\""));
            // The JSON body escapes slashes, hence the backslash before /completed; the answered
            // verb is expected to go out as completed.
            assertTrue("answered is sent as completed", lrs.requests.get(0).contains("verbs\\/completed"));
            assertEquals(0, queue.getStringSet("PREFERENCES_KEY_WEBSERVER_PULL", null).size());
        }
    }

    @Test
    public void aPasswordWithACommaDoesNotStopTheQueuedStatementsAfterIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences queue = app.getSharedPreferences("WebServerRequestController", Context.MODE_PRIVATE);
        try (RecordingHttpServer lrs = new RecordingHttpServer(204, null)) {
            WebServerRequestController controller = offlineController(app);

            // Each row is actor name and password; Ann's password contains a comma, the separator
            // used inside queue entries.
            String[][] readers = {{"Ann", "se,cret"}, {"Bob", "secret"}};
            for (int n = 0; n < readers.length; n++) {
                Map<String, Object> quiz = new HashMap<>();
                quiz.put("EDUCATION_DATAMAP_ENDPOINT", lrs.url("/xapi"));
                quiz.put("EDUCATION_DATAMAP_USERNAME", "reader");
                quiz.put("EDUCATION_DATAMAP_PASSWORD", readers[n][1]);
                quiz.put("EDUCATION_DATAMAP_ACTOR_NAME", readers[n][0]);
                quiz.put("EDUCATION_DATAMAP_VERB_ID", "http://adlnet.gov/expapi/verbs/completed");
                quiz.put("EDUCATION_DATAMAP_OBJECT_ID", "http://quiz.example/q1");
                controller.onRequestReceived(quiz);
                // Waits until the set holds n + 1 entries, so n = 0 waits for one and n = 1 for
                // two, keeping the two submissions from racing.
                for (int i = 0; i < 100 && queue.getStringSet("PREFERENCES_KEY_WEBSERVER_PULL", new java.util.HashSet<String>()).size() <= n; i++) {
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            }
            assertEquals(2, queue.getStringSet("PREFERENCES_KEY_WEBSERVER_PULL", null).size());

            controller.onConnectivityChanged(true);
            // Bob's statement must still arrive even though Ann's entry holds a comma in its
            // password.
            assertTrue(lrs.await("\"name\":\"Bob\""));
        }
    }

    @Test
    public void aStatementWhoseFileCannotBeReadStaysQueuedForTheNextConnection() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences queue = app.getSharedPreferences("WebServerRequestController", Context.MODE_PRIVATE);
        try (RecordingHttpServer lrs = new RecordingHttpServer(204, null)) {
            WebServerRequestController controller = offlineController(app);

            Map<String, Object> quiz = new HashMap<>();
            quiz.put("EDUCATION_DATAMAP_ENDPOINT", lrs.url("/xapi"));
            quiz.put("EDUCATION_DATAMAP_USERNAME", "reader");
            quiz.put("EDUCATION_DATAMAP_PASSWORD", "secret");
            quiz.put("EDUCATION_DATAMAP_ACTOR_NAME", "Ann");
            quiz.put("EDUCATION_DATAMAP_VERB_ID", "http://adlnet.gov/expapi/verbs/completed");
            quiz.put("EDUCATION_DATAMAP_OBJECT_ID", "http://quiz.example/q1");
            controller.onRequestReceived(quiz);
            // Polls until an entry for this server's endpoint appears.
            for (int i = 0; i < 100 && queued(queue, lrs) == null; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            String entry = queued(queue, lrs);
            // The statement file's path is everything after the entry's last comma; renaming it
            // away makes it unreadable while keeping it for later.
            java.io.File file = new java.io.File(entry.substring(entry.lastIndexOf(',') + 1));
            java.io.File away = new java.io.File(file.getPath() + ".away");
            assertTrue(file.renameTo(away));

            // online while the file cannot be read: the batch takes the queue, then gives the statement back
            controller.onConnectivityChanged(true);
            // First waits for the entry to leave the set as the sending pass takes it; this loop
            // does not idle the main looper.
            for (int i = 0; i < 100 && queued(queue, lrs) != null; i++) {
                Thread.sleep(50);
            }
            // Then waits, idling the main looper each round, for the entry to come back.
            for (int i = 0; i < 100 && queued(queue, lrs) == null; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertNotNull("queued again", queued(queue, lrs));
            // Restoring the file lets the next connection read it.
            assertTrue(away.renameTo(file));

            // A second online notice must retry the entry, and Ann's statement reaches the server.
            controller.onConnectivityChanged(true);
            assertTrue(lrs.await("\"name\":\"Ann\""));
        }
    }

    @Test
    public void twoStatementsPostedTogetherBothReachTheLrs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (RecordingHttpServer lrs = new RecordingHttpServer(204, null)) {
            WebServerRequestController controller = offlineController(app);

            Map<String, String> posted = new HashMap<>();
            for (String name : new String[] {"Ann", "Bob"}) {
                // Each statement is written to its own temporary file, and the map ties the actor
                // name to that file's path.
                java.io.File file = java.io.File.createTempFile("NanoHTTPD-", "");
                org.apache.commons.io.FileUtils.writeStringToFile(file, "{\"actor\":{\"name\":\"" + name + "\"},"
                        + "\"verb\":{\"id\":\"http://adlnet.gov/expapi/verbs/completed\"},\"object\":{\"id\":\"http://quiz.example/q1\"}}", "UTF-8");
                posted.put(name, file.getPath());
            }
            // This overload takes endpoint, username, password and the name-to-path map directly
            // instead of a quiz map.
            controller.onRequestReceived(lrs.url("/xapi"), "reader", "secret", posted);

            controller.onConnectivityChanged(true);
            // Both names must be recorded, so neither of the two statements submitted in one call
            // is lost.
            assertTrue(lrs.await("\"name\":\"Ann\""));
            assertTrue(lrs.await("\"name\":\"Bob\""));
        }
    }

    /** The queued entry of a statement for that LRS, or null. */
    private static String queued(SharedPreferences queue, RecordingHttpServer lrs) {
        // A missing key reads as an empty set; the first entry that starts with this server's
        // statements base URL plus a comma is returned.
        for (String entry : queue.getStringSet("PREFERENCES_KEY_WEBSERVER_PULL", new java.util.HashSet<String>())) {
            if (entry.startsWith(lrs.url("/xapi") + ",")) return entry;
        }
        return null;
    }

    /** A controller that has been told the device is offline. */
    private static WebServerRequestController offlineController(Context app) throws InterruptedException {
        // The fixed 300 ms sleeps give the new controller time to start before the offline notice
        // and give that notice time to take effect.
        WebServerRequestController controller = new WebServerRequestController(app);
        Thread.sleep(300);
        controller.onConnectivityChanged(false);
        Thread.sleep(300);
        return controller;
    }
}
