/*
 * Exercises StitchControllerImpl and StitchCoordinatorImpl against the local kiosk server after a
 * fresh app start on a sw720dp configuration. It also provides startApp and waitFor, which
 * StitchActivityTest reuses: startApp clears the kiosk singleton and then runs the app's start,
 * and waitFor idles the main looper between polls. Results come back through listener callbacks
 * that append to lists, and the tests poll those lists. One test checks the locales of a page and
 * the key remembered after a keyless load. The other checks that two pages whose keys differ only
 * by a hyphen versus an underscore each keep their widgets in the database.
 */
package com.ralvavan.stitch.presentation.controller.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.stitch.domain.sharedpref.StitchSharedPreferences;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.service.StitchCoordinatorImpl;
import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.KioskServer;

/** Store pages of the stand-in server through the kiosk's stitch service, the controller and the coordinator, on a tablet. */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "sw720dp")
public class StitchControllerImplTest {

    /**
     * Application context, set in start(); every controller and coordinator here is built on it.
     */
    private Context _context;
    /**
     * Every stitch the shared listener receives, nulls included, in arrival order.
     */
    private final List<Stitch> _loaded = new ArrayList<>();

    private final StitchControllerInterface.StitchListener _listener = new StitchControllerInterface.StitchListener() {
        @Override
        public void stitchLoaded(Stitch stitch, boolean fromCache, ConnectionError connectionError) {
            _loaded.add(stitch);
        }

        @Override
        public void onError(ConnectionError connectionError) {
            // Any error callback fails the test at once with the connection error's message.
            throw new AssertionError(connectionError.getMessage());
        }
    };

    /** The app's start, as a new process (the splash registers the stitch services while the kiosk is not yet initialized). */
    public static void startApp() throws Exception {
        // The singleton field is private, so it is reached by reflection; setting a static field
        // takes null as the target object.
        Field kiosk = KioskKitController.class.getDeclaredField("sInstance");
        kiosk.setAccessible(true);
        kiosk.set(null, null);
        StartHost.run(1, false);
    }

    @Before
    public void start() throws Exception {
        startApp();
        _context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        KioskServer.stop();
    }

    /**
     * Polls up to 250 times, each round idling the main looper and sleeping 20 ms, which gives
     * about 5 seconds. The final assertTrue calls the condition once more, so a condition that
     * never holds fails the test, and a condition with side effects, such as a database read, runs
     * one extra time.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void localesOfAPageAndTheLastKeyAreKept() throws Exception {
        final List<Locale> locales = new ArrayList<>();
        new StitchControllerImpl(_context).loadStitchList("store-home", new StitchControllerInterface.LocalizationListener() {
            @Override
            public void stitchListWithKeyLoaded(List<Locale> localization, ConnectionError connectionError) {
                locales.addAll(localization);
            }

            @Override
            public void onError(ConnectionError connectionError) {
                throw new AssertionError(connectionError.getMessage());
            }
        });
        waitFor(() -> !locales.isEmpty());
        // The first locale the server lists for store-home is English.
        assertEquals(new Locale("en"), locales.get(0));

        // A page loaded without key is the server's default one; its key is remembered, and is the page of the next load without key.
        new StitchControllerImpl(_context).loadStitch("", Locale.FRENCH, _listener);
        // _loaded can hold null entries, so the wait checks that the latest entry is non-null, not
        // only that the list is non-empty.
        waitFor(() -> !_loaded.isEmpty() && _loaded.get(_loaded.size() - 1) != null);
        // The default page's key, store-home, is stored under STITCH_PREF_KEY.
        assertEquals("store-home", StitchSharedPreferences.getStringPref(_context, StitchSharedPreferences.STITCH_PREF_KEY, null));
        // Cleared so that index 0 below is the second load's first result.
        _loaded.clear();
        new StitchControllerImpl(_context).loadStitch("", Locale.FRENCH, _listener);
        waitFor(() -> !_loaded.isEmpty() && _loaded.get(0) != null);
        // The second keyless load resolves to the remembered key.
        assertEquals("store-home", _loaded.get(0).getKey());
    }

    /** The page of the given key as a new coordinator, with nothing in memory, reads it from store_model.db. */
    private Stitch fromDatabase(String key) throws Exception {
        // Each call builds a new list and coordinator, so every retry inside waitFor starts a
        // fresh database read.
        final List<Stitch> read = new ArrayList<>();
        new StitchCoordinatorImpl(_context).getStitchWithKeyAndLocale(key, Locale.ENGLISH, true, new StitchCoordinatorListener() {
            @Override public void onStitchRetrieved(Stitch stitch, ConnectionError error) { read.add(stitch); }
            @Override public void onStitchListRetrieved(List<Stitch> stitchList, ConnectionError error) { }
            @Override public void onStitchListPersisted(List<Stitch> stitches, ConnectionError error) { }
            @Override public void onStitchPersisted(Stitch stitch, ConnectionError error) { }
        });
        waitFor(() -> !read.isEmpty());
        // Returns the first page retrieved, which may be null when nothing is stored for the key.
        return read.get(0);
    }

    @Test
    public void savingAPageKeepsTheWidgetsOfAPageWhoseKeyDiffersByAnUnderscore() throws Exception {
        // The server has the home page renamed, and a copy of it keyed "store_home" with widgets of its own.
        File file = new File(KioskServer.get().getDataDir(), "catalogue.json");
        JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray pages = catalogue.getAsJsonArray("storeModels");
        // The new display name tells this save apart from any earlier save of the same page.
        pages.get(0).getAsJsonObject().addProperty("displayName", "Front page");
        JsonObject copy = pages.get(0).getAsJsonObject().deepCopy();
        copy.addProperty("key", "store_home");
        copy.addProperty("isDefault", false);
        for (JsonElement widget : copy.getAsJsonArray("widgets")) {
            // Prefixing every widget id with "1" gives the copy's widgets ids different from the
            // original's, so the two pages share none.
            widget.getAsJsonObject().addProperty("id", "1" + widget.getAsJsonObject().get("id").getAsString());
        }
        pages.add(copy);
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));

        // Each page is loaded and saved in turn.
        new StitchControllerImpl(_context).loadStitch("store-home", Locale.ENGLISH, _listener);
        // The condition reads the database on every poll and waits until the renamed page is
        // stored with all three widgets.
        waitFor(() -> { Stitch s = fromDatabase("store-home"); return s != null && "Front page".equals(s.getDisplayName()) && s.getWidgets() != null && s.getWidgets().size() == 3; });
        new StitchControllerImpl(_context).loadStitch("store_home", Locale.ENGLISH, _listener);
        // store_home is saved second, after store-home's widgets are already stored.
        waitFor(() -> { Stitch s = fromDatabase("store_home"); return s != null && s.getWidgets() != null && s.getWidgets().size() == 3; });

        // Saving store_home must leave store-home's three widgets in place.
        assertEquals(3, fromDatabase("store-home").getWidgets().size());
    }
}
