/*
 * Starts OpenBookActivity on a book folder written to a temporary directory and talks to the local
 * HTTP server that the activity serves the book from. The test is not given the port, so findPort
 * probes 8080 to 8099 for a page containing the cover text; status and get then send plain
 * requests to 127.0.0.1. One test checks that a file the book lacks gets a 404 and that the JS
 * bridge's close finishes the activity. The other checks that a link into the book is loaded by
 * the WebView itself and starts no activity.
 */
package com.ralvavan.dp.openbook.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.ralvavan.dp.reader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A downloaded open book's server answers 404 for a file the book lacks, and its JS bridge closes the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenBookActivityTest {
    /**
     * A fresh folder for each test, removed afterward by the rule.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void answersAMissingFileWith404AndClosesFromJs() throws Exception {
        File root = folder.newFolder("book");
        // findPort looks for the word "cover" to recognise this book's server.
        write(new File(root, "index.html"), "<html>cover</html>");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenBookActivity.class)
                .putExtra("root", root.getPath()).putExtra("url", "");
        ActivityController<OpenBookActivity> controller = Robolectric.buildActivity(OpenBookActivity.class, intent).setup();
        try {
            int port = findPort();
            // A path missing from the folder must answer 404, rather than a failed connection or a
            // page with another status.
            assertEquals(404, status(port, "/ch1/missing.html"));

            // The bridge is built directly on the activity, so close is called the way the page's
            // script would call it, without loading any page.
            new OpenBookWebViewInterface(controller.get()).close();
            assertTrue(controller.get().isFinishing());
        } finally {
            // Destroyed in finally, so the activity is also torn down when an assertion fails.
            controller.destroy();
        }
    }

    @Test
    public void aLinkToAnotherPageOfTheBookStaysInTheReader() throws Exception {
        File root = folder.newFolder("book");
        write(new File(root, "index.html"), "<html>cover <a href=\"ch1.html\">one</a></html>");
        write(new File(root, "ch1.html"), "<html>chapter one</html>");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenBookActivity.class)
                .putExtra("root", root.getPath()).putExtra("url", "");
        ActivityController<OpenBookActivity> controller = Robolectric.buildActivity(OpenBookActivity.class, intent).setup();
        try {
            int port = findPort();
            WebView web = controller.get().findViewById(R.id._webview);
            // false from shouldOverrideUrlLoading means the WebView loads the link itself, so a
            // link on the book's own host and port stays in the reader.
            assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:" + port + "/ch1.html"));
            // No activity may have been started for the link either.
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        } finally {
            controller.destroy();
        }
    }

    private static int findPort() throws Exception {
        // Ports 8080 to 8099 are tried in turn. A closed port throws IOException and the next is
        // tried; a port serving something else fails the contains check.
        for (int port = 8080; port < 8100; port++) {
            try {
                if (get(port, "/").contains("cover")) return port;
            } catch (java.io.IOException ignored) {
            }
        }
        throw new AssertionError("no server");
    }

    private static int status(int port, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // getResponseCode reads only the status, so a 404 comes back as a number here, whereas
        // getInputStream in get would throw on it.
        try { return c.getResponseCode(); } finally { c.disconnect(); }
    }

    private static String get(int port, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // The 2 s timeouts stop a port that accepts a connection but never answers from stalling
        // the probe.
        c.setConnectTimeout(2000);
        c.setReadTimeout(2000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private static void write(File f, String s) throws Exception {
        // Written as UTF-8 and closed by try-with-resources before the activity serves the file.
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(s.getBytes(StandardCharsets.UTF_8)); }
    }
}
