/*
 * Runs the app under Robolectric the way a device would run it, one screen after another.
 * DeviceRunner switches on content-provider installation and starts KioskServer on PORT inside the
 * sandbox before each test, then undoes both afterwards. run gets the launch intent through
 * startServer, builds each activity with setup and polls nextStartedActivity for the intent of the
 * next screen. show lets pending work run, prints the texts that visibleTexts collects and draws
 * the decor view to a PNG. The server's state is static in KioskServer and is shared by every
 * caller in the sandbox.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.TestEnvironment;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowLooper;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.KioskServer;

/**
 * The start command's host (README): Robolectric plays the device and does no more than a device would.
 * Its runner starts the stand-in kiosk server on loopback, creates the Application from the manifest, launches
 * the manifest's launcher activity and lets the program go on by itself from screen to screen; for each
 * screen it prints the visible texts and writes target/screens/N-Activity.png.
 */
@RunWith(StartHost.DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartHost {

    /**
     * Robolectric, which by default leaves them out, made to do as a device does when it starts the app's
     * process: create the content providers of the manifest before Application.onCreate, with the stand-in
     * server already up (the analytics provider asks its RAT collector for a cookie once, at the start).
     */
    public static class DeviceRunner extends RobolectricTestRunner {

        public DeviceRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            // Providers are switched on before super.beforeTest sets up the application, so the
            // manifest's providers are created before Application.onCreate. The server is started
            // before that too, so a provider that calls it at start finds it listening.
            // KioskServer is reached through sandbox.bootstrappedClass because the test runs on
            // the sandbox's class loader, and only that copy of the class holds the static server
            // the test sees.
            installContentProviders(sandbox, true);
            sandbox.bootstrappedClass(KioskServer.class).getMethod("start", int.class).invoke(null, PORT);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }

        @Override
        protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
            // The test's own teardown runs first; after it, providers are switched off again and
            // the sandbox's server is stopped. Reflection failures are wrapped because afterTest
            // cannot throw checked exceptions.
            super.afterTest(method, bootstrappedMethod);
            try {
                installContentProviders(getSandbox(method), false);
                getSandbox(method).bootstrappedClass(KioskServer.class).getMethod("stop").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The setter is looked up on the environment's runtime class, so a NoSuchMethodException
         * propagates if that class has no public setInstallContentProviders(boolean).
         */
        private static void installContentProviders(Sandbox sandbox, boolean install) throws ReflectiveOperationException {
            TestEnvironment environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, install);
        }
    }

    /** The port that the app's certificate names (src/main/resources/com/ralvavan/dp/connection/resources/certificat.aveapp). */
    public static final int PORT = 8765;

    @Test
    public void start() throws Exception {
        // Follows the program for at most two screens and shows each of them.
        List<Activity> screens = run(2, true);
        // the user stays on the home screen while the analytics send their first batch (after their 60 s batching delay)
        File rat = new File(KioskServer.get().getDataDir(), "rat.json");
        // Polls for at most 75 s of real time and stops early once the collected events in
        // rat.json contain "_rem_launch". The file is read again on every round because the server
        // appends to it while the looper runs.
        for (long end = System.currentTimeMillis() + 75_000; System.currentTimeMillis() < end
                && !new String(java.nio.file.Files.readAllBytes(rat.toPath()), "UTF-8").contains("_rem_launch"); Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        System.out.println("stand-in server's data (rat.json: the RAT events it collected): " + rat.getParent());
        KioskServer.stop();
        // The check comes after the wait and the server stop, so both still happen when no screen
        // appeared.
        if (screens.isEmpty()) {
            throw new AssertionError("no screen was shown");
        }
    }

    /** The stand-in server on the certificate's port (started anew if a test stopped it); the device gets an id, as a device has. */
    public static Application startServer() throws Exception {
        // A running server is reused, so state left by an earlier caller in the same sandbox is
        // kept.
        if (KioskServer.get() == null) {
            KioskServer.start(PORT);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The device id is written on every call, so it is set even when the server was already
        // up.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-host");
        return app;
    }

    /** Runs the program from its launcher until it has shown the given number of screens, or no new one comes. */
    public static List<Activity> run(int screenCount, boolean show) throws Exception {
        Application app = startServer();
        // When the package has no launcher activity this is null, the loop never runs and an empty
        // list comes back.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        while (intent != null && screens.size() < screenCount) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start and resume and makes it visible, as
            // a launch on a device would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            screens.add(activity);
            // after the last screen, only a while for its content to come in
            intent = nextStartedActivity(app, screens.size() < screenCount ? 30_000 : 5_000);
            if (show) {
                // Screens are numbered from 1, in launch order.
                show(activity, screens.size());
            }
        }
        return screens;
    }

    /** Lets the main looper and the program's own threads run until an activity is started, at most for the time given. */
    static Intent nextStartedActivity(Application app, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each round lets the main looper run for 100 ms and then sleeps 50 ms of real time,
            // so the program's own threads can post their results.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns. An intent without a component
            // is therefore dropped and polling goes on.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Lets the main looper and the program's own threads run until done, at most for a while. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 100 ms of looper time plus 50 ms of sleep, about 15 s of real
        // time. Nothing fails on timeout, so the caller must check the condition again.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** The texts of the visible TextViews under the view, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, because its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Subclasses of TextView such as buttons are included, and empty texts are skipped. A
        // parent's text comes before its children's texts (depth-first).
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    static void show(Activity activity, int number) throws Exception {
        // Lets posted work such as pending layout or loaded content run before the texts are read.
        ShadowLooper.idleMainLooper(Duration.ofMillis(500).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + number + ": " + activity.getClass().getName());
        for (String text : visibleTexts(root)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        int width = 1080, height = 1920;
        // The decor view is measured and laid out at an exact 1080×1920, so it has fixed, non-zero
        // bounds to draw into. The real pixels need the class's NATIVE graphics mode.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, "2-" plus the activity's simple name plus ".png". A later run with the same
        // number and class overwrites the file.
        File png = new File(dir, number + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (" + png.getAbsolutePath() + ")");
    }
}
