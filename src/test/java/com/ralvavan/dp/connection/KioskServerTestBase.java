/*
 * Each test gets a clean connection stack. Before each test, the connection singletons are
 * cleared, the licence list is reset, a KioskServer is started on a free port and a temporary
 * certificate naming that port is written. The base then waits for ConnectionHelper to initialise
 * and initialises ConnectionManager from the same certificate. After each test, Volley's queue and
 * the server are stopped. await and call let subclasses turn asynchronous jobs into plain calls.
 */
package com.ralvavan.dp.connection;

import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.KioskServer;

/**
 * Starts the stand-in kiosk server on a fresh copy of its data, points the certificate at it and
 * initialises the connection the way the kiosk's start does, then lets each test call the jobs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class KioskServerTestBase {

    protected KioskServer server;
    protected ConnectionHelper helper;
    protected Application app;
    protected final AtomicInteger demoCount = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // The private static fields are cleared by name, so a test never sees an instance bound to
        // an earlier test's server. A renamed field fails here with NoSuchFieldException.
        setStatic(ConnectionHelper.class, "sInstance", null);
        setStatic(ConnectionHelperKiosk.class, "sInstance", null);
        setStatic(ConnectionManager.class, "_instance", null);
        // The licence list is static and would keep earlier tests' entries.
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.example.kiosk.full");

        server = KioskServer.start(0);
        File certificate = File.createTempFile("certificat", ".aveapp");
        // The certificate names the port the server actually got, since it is chosen at random on
        // each start.
        Files.write(certificate.toPath(), KioskServer.certificateXml(server.getListeningPort(), "com.example.kiosk")
                .getBytes(StandardCharsets.UTF_8));

        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // The path is set before the fresh helper is created on the next line.
        ConnectionHelper.setCertificatePath(certificate.getPath());
        helper = ConnectionHelper.getInstance(app);
        helper.setDemoListener(demoCount::incrementAndGet);
        // The connection manager is initialised only after the helper reports that it is ready.
        await(helper::isInitialized);
        ConnectionManager.getInstance(app).init(certificate.getPath());
    }

    @After
    public void stopServer() throws Exception {
        // The queue is reached through reflection on the private field, so its worker threads are
        // stopped before the server goes away. It is null when no request was ever made.
        Field queue = ConnectionManager.class.getDeclaredField("_requestQueue");
        queue.setAccessible(true);
        RequestQueue requestQueue = (RequestQueue) queue.get(ConnectionManager.getInstance(app));
        if (requestQueue != null) {
            requestQueue.stop();
        }
        KioskServer.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier done) {
        // Each round runs the main looper's due tasks and then sleeps 5 ms, so network threads can
        // deliver. The test fails after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts a request whose listener hands one value to the given consumer, and waits for it. */
    @SuppressWarnings("unchecked")
    protected static <T> T call(Consumer<Consumer<T>> request) {
        // For example, call(done -> helper.lookupUser(login, done::accept)) returns the
        // ConnectionError that the listener received. If the listener is never called, await fails
        // with "timed out".
        AtomicReference<Object> value = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        request.accept(v -> {
            value.set(v);
            done.set(true);
        });
        await(done::get);
        // The cast is not checked here, so a T that does not match the listener's value fails with
        // ClassCastException where the caller uses it.
        return (T) value.get();
    }

    protected void signIn() {
        // The result is ignored, so a failed sign-in shows up only in the steps that follow.
        call(done -> helper.linkDeviceWithUser("reader@example.com", "secret", done::accept));
    }
}
