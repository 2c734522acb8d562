package com.ralvavan.utils.web.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvavan.coretest.CoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteZipTest {

    @Test
    public void readsOneFileOfARemoteZipThroughRangeRequests() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a large, barely compressible entry before the one read
        byte[] noise = new byte[300000];
        new Random(7).nextBytes(noise);
        StringBuilder big = new StringBuilder();
        for (byte b : noise) {
            big.append((char) ('a' + (b & 15)));
        }
        byte[] zip = CoreTestSupport.zip("pages/big.txt", big.toString(), "pages/p2.xml", "<page id=\"2\"/>", "documentInfo.xml", "<document/>");
        try (CoreTestSupport.Server server = new CoreTestSupport.Server()) {
            server.files.put("/issue-9.zip", zip);
            File destination = new File(app.getFilesDir(), "stream");
            RemoteZip remoteZip = new RemoteZip(server.url("/issue-9.zip"), "issue-9", destination.getPath());
            final long[] announced = new long[1];
            InputStream in = remoteZip.getStream(new File(destination, "issue-9/pages/p2.xml"), size -> announced[0] = size);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();

            assertEquals("<page id=\"2\"/>", new String(out.toByteArray(), StandardCharsets.UTF_8));
            assertEquals(3, remoteZip.getAllFilesHeader().size());
            assertTrue(announced[0] > 0);
            assertTrue(server.rangeRequests.get() >= 2);
            // only the central directory and the entry were fetched, not the whole zip
            assertTrue(server.bytesSent.get() < zip.length / 2);
            assertTrue(new File(destination, ".centralDirectory").exists());
        }
    }
}
