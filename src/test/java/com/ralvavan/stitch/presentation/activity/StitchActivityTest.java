/*
 * Drives StitchActivity under Robolectric on a sw720dp configuration against the local kiosk
 * server, whose catalogue file the tests rewrite. Before each test the app is started again
 * through StitchControllerImplTest.startApp, and after each test the server is stopped, so state
 * from one test does not carry into the next. Asynchronous loads are awaited with
 * StitchControllerImplTest.waitFor, which idles the main looper between polls. The longest test
 * follows one page through the screen, a refresh, the in-memory cache and the database, in that
 * order, because each step relies on what the previous one left behind.
 */
package com.ralvavan.stitch.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.stitch.presentation.R;
import com.ralvavan.stitch.presentation.controller.implement.StitchControllerImpl;
import com.ralvavan.stitch.presentation.controller.implement.StitchControllerImplTest;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.service.StitchCoordinatorImpl;
import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.KioskServer;

/** The stitch screen on a tablet: the stand-in server's store page shown as its widgets, refreshed, kept in memory and in its database, and no content for a page the server lacks. */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "sw720dp")
public class StitchActivityTest {

    @Before
    public void start() throws Exception {
        // Runs the shared app start, including clearing the kiosk singleton, before every test.
        StitchControllerImplTest.startApp();
    }

    @After
    public void stopServer() {
        // Stops the server after every test, so the next test's start is not affected by this
        // one's catalogue edits.
        KioskServer.stop();
    }

    private StitchActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the load completes.
        return Robolectric.buildActivity(StitchActivity.class, intent).setup().get();
    }

    @Test
    public void defaultPageShowsItsWidgetsWithStickyHeaderAndRefreshes() throws Exception {
        // the publisher makes the page's banner sticky
        File catalogue = new File(KioskServer.get().getDataDir(), "catalogue.json");
        String data = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8);
        // Inserts "sticky": true after the home reference. The match depends on the catalogue's
        // exact spacing and comma.
        Files.write(catalogue.toPath(), data.replace("\"reference\": \"home\",", "\"reference\": \"home\", \"sticky\": true,").getBytes(StandardCharsets.UTF_8));
        // The intent carries no stitch id, so the activity loads the server's default page.
        final StitchActivity activity = open(new Intent());
        // The recycler view can exist before its adapter is filled, so the wait checks for both
        // the view and all three rows.
        StitchControllerImplTest.waitFor(() -> activity.findViewById(R.id.widget_recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.widget_recycler_view)).getAdapter().getItemCount() == 3);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.widget_recycler_view);
        // Once content has loaded, the empty-state view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.widget_no_content_view).getVisibility());

        // The sticky banner heads the rows after it.
        list.scrollBy(0, 1);
        // Idling the main looper runs the work posted by the scroll before the sticky container's
        // children are counted.
        ShadowLooper.idleMainLooper();
        // A single child shows that one header view was placed in the sticky container after the
        // one-pixel scroll.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.widget_header_sticky)).getChildCount());

        // Pull to refresh asks the server again: the page's new name shows.
        data = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8);
        // Renaming the page on the server before refreshing lets the title show whether the
        // refresh actually fetched again.
        Files.write(catalogue.toPath(), data.replace("\"displayName\": \"Home\"", "\"displayName\": \"Front page\"").getBytes(StandardCharsets.UTF_8));
        // SwipeRefreshLayout does not expose its refresh listener, so the private mListener field
        // is read by reflection and its onRefresh called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.stitch_activity_toolbar);
        // The new toolbar title is the signal that the refreshed page was applied.
        StitchControllerImplTest.waitFor(() -> "Front page".equals(String.valueOf(toolbar.getTitle())));

        // In memory: the next load answers at once from the cache, its banner at its tablet height.
        final List<Stitch> loaded = new ArrayList<>();
        final List<Boolean> fromCache = new ArrayList<>();
        // A new controller loads the same key and locale; the listener records the page and the
        // cache flag it receives.
        new StitchControllerImpl(activity).loadStitch("store-home", Locale.ENGLISH, new StitchControllerInterface.StitchListener() {
            @Override public void stitchLoaded(Stitch stitch, boolean cache, ConnectionError error) { loaded.add(stitch); fromCache.add(cache); }
            @Override public void onError(ConnectionError error) { throw new AssertionError(error.getMessage()); }
        });
        StitchControllerImplTest.waitFor(() -> !loaded.isEmpty());
        // The first answer must be flagged as coming from cache, since the refresh already loaded
        // this page.
        assertTrue(fromCache.get(0));
        // 320 dip, converted with the same pixel cache, is the banner height expected on this
        // tablet configuration.
        assertEquals(Pixels.convertDipsToPixels(320), loaded.get(0).getWidgetsInterface().get(0).getHeight());

        // In store_model.db: with the server gone, a new coordinator, with nothing in memory, reads it back.
        KioskServer.stop();
        final List<Stitch> fromDb = new ArrayList<>();
        // Only onStitchRetrieved records anything; the other callbacks are empty because this read
        // expects a single page.
        new StitchCoordinatorImpl(activity).getStitchWithKeyAndLocale("store-home", Locale.ENGLISH, true, new StitchCoordinatorListener() {
            @Override public void onStitchRetrieved(Stitch stitch, ConnectionError error) { fromDb.add(stitch); }
            @Override public void onStitchListRetrieved(List<Stitch> stitchList, ConnectionError error) { }
            @Override public void onStitchListPersisted(List<Stitch> stitches, ConnectionError error) { }
            @Override public void onStitchPersisted(Stitch stitch, ConnectionError error) { }
        });
        StitchControllerImplTest.waitFor(() -> !fromDb.isEmpty());
        // The stored display name is the refreshed one, so the refresh also updated the database.
        assertEquals("Front page", fromDb.get(0).getDisplayName());
    }

    @Test
    public void theDefaultPageArrivingAfterTheScreenIsLeftIsShown() throws Exception {
        // The screen is left, its state saved, before the default page arrives.
        final ActivityController<StitchActivity> left = Robolectric.buildActivity(StitchActivity.class, new Intent()).create().start().resume();
        // The activity is paused, its state saved and then stopped before the page arrives, so the
        // result reaches a stopped screen.
        left.pause().saveInstanceState(new Bundle()).stop();
        // waitFor keeps idling the looper, letting the pending load finish; the test passes only
        // once a fragment sits in the container.
        StitchControllerImplTest.waitFor(() -> left.get().getSupportFragmentManager().findFragmentById(R.id.container) != null);
    }

    @Test
    public void theDefaultPageIsLoadedAgainWhenTheScreenTurnsWhileItLoads() throws Exception {
        // The screen turns before the default page arrives; the old screen's load is dropped.
        final ActivityController<StitchActivity> turned = Robolectric.buildActivity(StitchActivity.class, new Intent()).create().start().resume().recreate();
        // The rebuilt activity must show the three rows on its own.
        StitchControllerImplTest.waitFor(() -> turned.get().findViewById(R.id.widget_recycler_view) != null
                && ((RecyclerView) turned.get().findViewById(R.id.widget_recycler_view)).getAdapter().getItemCount() == 3);
    }

    @Test
    public void aPageTheServerLacksShowsNoContent() throws Exception {
        // The id is passed as an int extra; the test relies on the server having no page for it.
        final StitchActivity activity = open(new Intent().putExtra(StitchActivity.STITCH_ID_EXTRA, 6));
        StitchControllerImplTest.waitFor(() -> activity.findViewById(R.id.widget_no_content_view).getVisibility() == View.VISIBLE);
        // The no-content message must carry non-empty text.
        assertTrue(((TextView) activity.findViewById(R.id.no_content_text)).getText().length() > 0);
    }
}
