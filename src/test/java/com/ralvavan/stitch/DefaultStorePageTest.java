/*
 * Loads the kiosk server's default store page through a CCStitchService built on the kiosk
 * connection helper, then checks the parsed page and its widgets. Each test fills the pixel cache
 * from the app's display metrics and builds the service. It then subscribes to getDefaultStitch
 * and hands the result to the inherited call helper. The second test rewrites the server's
 * catalogue file before the service is built, so that edit has to come before the load.
 */
package com.ralvavan.stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.connection.ConnectionHelperKiosk;
import com.ralvavan.dp.connection.KioskServerTestBase;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.info.WidgetCardInfo;
import com.ralvavan.stitch.domain.model.info.WidgetInfo;
import com.ralvavan.stitch.domain.model.info.WidgetListInfo;
import com.ralvavan.stitch.domain.model.info.WidgetPagerInfo;
import com.ralvavan.storekit.service.CCStitchService;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The default store page as the kiosk server serves it, through the kiosk stitch service. */
public class DefaultStorePageTest extends KioskServerTestBase {

    @Test
    public void defaultPageCarriesItsWidgetsInOrder() {
        // Fills the pixel cache before any widget is built, because widget heights below are
        // compared in converted pixels rather than dips.
        Pixels.initCache(app.getResources().getDisplayMetrics());
        CCStitchService service = new CCStitchService(ConnectionHelperKiosk.getInstance(app));
        // The error consumer passes null on, so a failed load shows up as a NullPointerException
        // at page.getId() and not as a separate failure.
        StitchInfo page = call(done -> service.getDefaultStitch().subscribe(done::accept, e -> done.accept(null)));

        assertEquals("store-home en", page.getId());
        assertTrue(page.isDefault());
        List<WidgetInfo> widgets = page.getWidgetInfoList();
        // Exactly three widgets arrive in server order: a pager, a list and a card. The
        // index-based checks below depend on that order.
        assertEquals(3, widgets.size());
        assertTrue(widgets.get(0) instanceof WidgetPagerInfo);
        assertEquals("home", widgets.get(0).getReference());
        WidgetListInfo news = (WidgetListInfo) widgets.get(1);
        assertEquals("cat-news", news.getReference());
        assertEquals(10, news.getLimit());
        // The 220 dip is converted on the test side, so the expected height follows the device
        // density instead of a fixed pixel count.
        assertEquals(Pixels.convertDipsToPixels(220), news.getHeight());
        assertTrue(widgets.get(2) instanceof WidgetCardInfo);
        assertEquals("issue-4", widgets.get(2).getReference());
        // The card's order value, 2, equals its index in the widget list.
        assertEquals(2, widgets.get(2).getOrder());
    }

    @Test
    public void aWidgetOfATypeTheAppDoesNotKnowIsStillBuilt() throws Exception {
        // the server gives the page's list a type newer than the app
        File catalogue = new File(server.getDataDir(), "catalogue.json");
        String data = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8);
        // String.replace rewrites every CATEGORY type that has this exact spacing and trailing
        // comma, so the match depends on the catalogue's formatting.
        Files.write(catalogue.toPath(), data.replace("\"type\": \"CATEGORY\",", "\"type\": \"TAG\",").getBytes(StandardCharsets.UTF_8));
        Pixels.initCache(app.getResources().getDisplayMetrics());
        CCStitchService service = new CCStitchService(ConnectionHelperKiosk.getInstance(app));
        StitchInfo page = call(done -> service.getDefaultStitch().subscribe(done::accept, e -> done.accept(null)));

        List<WidgetInfo> widgets = page.getWidgetInfoList();
        assertEquals(3, widgets.size());
        // The unrecognised type still yields a widget in slot 1, typed UNKNOWN with its reference
        // kept, so the count stays at three.
        assertEquals(WidgetInfo.WidgetType.UNKNOWN, widgets.get(1).getType());
        assertEquals("cat-news", widgets.get(1).getReference());
    }
}
