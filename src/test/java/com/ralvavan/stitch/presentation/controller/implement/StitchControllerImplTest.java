package com.ralvavan.stitch.presentation.controller.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.info.WidgetBannerInfo;
import com.ralvavan.stitch.domain.model.info.WidgetInfo;
import com.ralvavan.stitch.domain.service.interfaces.StitchService;
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener;
import com.ralvavan.stitch.domain.sharedpref.StitchSharedPreferences;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.service.StitchCoordinatorImpl;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Single;

/** Store pages through the controller and the coordinator, on a tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "sw720dp")
public class StitchControllerImplTest {

    /** Answers the store model requests like the kiosk server: one page per key and locale. */
    public static class Server implements StitchService {
        public int gets;
        public ConnectionError failWith;
        public boolean stickyFirst;

        @Override public Single<List<StitchInfo>> getStitches() { throw new UnsupportedOperationException(); }
        @Override public Observable<StitchInfo> getDefaultStitch() { throw new UnsupportedOperationException(); }

        @Override
        public void getLocalizedStitchWithKey(String key, StitchInfoListener listener) {
            listener.onStitchInfoListRetrieved(Arrays.asList(new StitchInfo(key, "fr"), new StitchInfo(key, "en-GB")), null, ConnectionError.NO_ERROR);
        }

        @Override
        public void getStitchWithKeyAndLocale(String key, Locale locale, StitchInfoListener listener) {
            gets++;
            if (failWith != null) {
                listener.onStitchInfoRetrieved(null, null, failWith);
                return;
            }
            Map<String, Object> page = new HashMap<>();
            // Without key the server answers its default page.
            page.put("key", key == null || key.isEmpty() ? "home" : key);
            page.put("displayName", "Home");
            page.put("locale", locale.getLanguage());
            Map<String, Object> heights = new HashMap<>();
            heights.put("1", "100");
            heights.put("7", "300");
            Map<String, Object> widget = new HashMap<>();
            widget.put("id", "7");
            widget.put("type", "banner");
            widget.put("render", "Banner");
            widget.put("heights", heights);
            widget.put("reference", "https://example.com/offer");
            widget.put("sticky", stickyFirst);
            Map<String, Object> next = new HashMap<>(widget);
            next.put("id", "8");
            next.put("sticky", false);
            next.put("type", "stitchView");
            next.put("reference", "42");
            StitchInfo info = new StitchInfo(page);
            Context context = RuntimeEnvironment.getApplication();
            info.setWidgetInfoList(stickyFirst ? Arrays.<WidgetInfo>asList(new WidgetBannerInfo(context, widget), new WidgetBannerInfo(context, next))
                    : Collections.<WidgetInfo>singletonList(new WidgetBannerInfo(context, widget)));
            listener.onStitchInfoRetrieved(info, null, ConnectionError.NO_ERROR);
        }
    }

    private final Context _context = RuntimeEnvironment.getApplication();
    private final Server _server = new Server();
    private final List<Stitch> _loaded = new ArrayList<>();
    private final List<Boolean> _fromCache = new ArrayList<>();

    private final StitchControllerInterface.StitchListener _listener = new StitchControllerInterface.StitchListener() {
        @Override
        public void stitchLoaded(Stitch stitch, boolean fromCache, ConnectionError connectionError) {
            _loaded.add(stitch);
            _fromCache.add(fromCache);
        }

        @Override
        public void onError(ConnectionError connectionError) {
            throw new AssertionError(connectionError.getMessage());
        }
    };

    @Before
    public void setUp() {
        Pixels.initCache(_context.getResources().getDisplayMetrics());
        ServiceLocator.getInstance().register(StitchService.class, _server);
        ServiceLocator.getInstance().register(StitchCoordinatorInterface.class, new StitchCoordinatorImpl(_context));
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void storePageIsFetchedCachedAndSizedForTheDevice() throws Exception {
        new StitchControllerImpl(_context).loadStitch("home", Locale.FRENCH, _listener);
        waitFor(() -> !_loaded.isEmpty() && _loaded.get(_loaded.size() - 1) != null);
        Stitch page = _loaded.get(_loaded.size() - 1);
        assertEquals("Home", page.getDisplayName());
        assertEquals(1, page.getWidgetsInterface().size());
        assertEquals(Pixels.convertDipsToPixels(300), page.getWidgetsInterface().get(0).getHeight());

        // In memory: the next load answers at once from the cache.
        _loaded.clear();
        _fromCache.clear();
        new StitchControllerImpl(_context).loadStitch("home", Locale.FRENCH, _listener);
        waitFor(() -> !_loaded.isEmpty());
        assertTrue(_fromCache.get(0));
        assertEquals("Home", _loaded.get(0).getDisplayName());

        // In store_model.db: a new coordinator, with nothing in memory, reads it back.
        final List<Stitch> fromDb = new ArrayList<>();
        new StitchCoordinatorImpl(_context).getStitchWithKeyAndLocale("home", Locale.FRENCH, true, new StitchCoordinatorListener() {
            @Override public void onStitchRetrieved(Stitch stitch, ConnectionError error) { fromDb.add(stitch); }
            @Override public void onStitchListRetrieved(List<Stitch> stitchList, ConnectionError error) { }
            @Override public void onStitchListPersisted(List<Stitch> stitches, ConnectionError error) { }
            @Override public void onStitchPersisted(Stitch stitch, ConnectionError error) { }
        });
        waitFor(() -> !fromDb.isEmpty() && fromDb.get(0) != null);
        assertEquals(1, fromDb.get(0).getWidgetsInterface().size());
        assertEquals(1, _server.gets);
    }

    @Test
    public void localesOfAPageAndTheLastKeyAreKept() throws Exception {
        final List<Locale> locales = new ArrayList<>();
        new StitchControllerImpl(_context).loadStitchList("home", new StitchControllerInterface.LocalizationListener() {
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
        assertTrue(locales.contains(new Locale("fr")));
        assertTrue(locales.contains(new Locale("en", "GB")));

        // A page loaded without key is remembered, and is the page of the next load without key.
        new StitchControllerImpl(_context).loadStitch("", Locale.FRENCH, _listener);
        waitFor(() -> !_loaded.isEmpty() && _loaded.get(_loaded.size() - 1) != null);
        assertEquals("home", StitchSharedPreferences.getStringPref(_context, StitchSharedPreferences.STITCH_PREF_KEY, null));
        _loaded.clear();
        new StitchControllerImpl(_context).loadStitch(null, Locale.FRENCH, _listener);
        waitFor(() -> !_loaded.isEmpty() && _loaded.get(0) != null);
        assertEquals("home", _loaded.get(0).getKey());
    }
}
