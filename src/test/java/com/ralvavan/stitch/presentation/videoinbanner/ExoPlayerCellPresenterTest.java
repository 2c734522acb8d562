package com.ralvavan.stitch.presentation.videoinbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import com.ralvavan.afdptemplatenextgen.KioskScreensMoreTest;
import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.dp.kioskwidgets.model.cellview.ImageCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.ImageCellView;
import com.ralvavan.dp.kioskwidgets.view.featureditem.pager.FeaturedItemPagerAdapter;
import com.ralvavan.dp.kioskwidgets.view.featureditem.pager.FeaturedItemPagerView;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import server.KioskServer;

/** Banner videos: one plays at a time, and a recycled cell gets its video's state back; banner image cells and the banner pager. */
@RunWith(StartHost.DeviceRunner.class)
public class ExoPlayerCellPresenterTest {

    /** The started app's splash registers the services the banner cells use (images, video proxy, players). */
    @Before
    public void start() throws Exception {
        KioskScreensMoreTest.splash(StartHost.startServer(), new Intent());
    }

    @After
    public void stopServer() {
        KioskServer.stop();
    }

    private static CellViewItem<VideoCellViewModel> video(String id) {
        VideoCellViewModel model = new VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType.none, null,
                "http://127.0.0.1:9/" + id + ".mp4", true, Collections.<String>emptyList(), true, false, false);
        return new CellViewItem<>(id, model, FeaturedItemInfo.FeaturedItemMediaType.video, null);
    }

    /** A banner cell of the store page, showing the video of that id. */
    private static ExoPlayerCellView cell(String id) {
        ExoPlayerCellView cell = new ExoPlayerCellView(RuntimeEnvironment.getApplication());
        cell.cellViewUpdatedTemp(video(id));
        return cell;
    }

    private static Player player(ExoPlayerCellView cell) {
        for (int i = 0; i < cell.getChildCount(); i++) {
            if (cell.getChildAt(i) instanceof PlayerView) {
                return ((PlayerView) cell.getChildAt(i)).getPlayer();
            }
        }
        return null;
    }

    /** The preview image, drawn over the player. */
    private static View preview(ExoPlayerCellView cell) {
        return cell.getChildAt(cell.getChildCount() - 1);
    }

    @Test
    public void oneVideoPlaysAtATimeAndKeepsItsStateWhenRecycled() {
        ExoPlayerCellView first = cell("a");
        assertTrue(player(first).getPlayWhenReady());

        // Autoplay of a second banner waits while the first plays; a tap on its preview starts it
        // and stops the first.
        ExoPlayerCellView second = cell("b");
        assertFalse(player(second).getPlayWhenReady());
        preview(second).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player(second).getPlayWhenReady());
        assertEquals(View.GONE, preview(second).getVisibility());
        assertFalse(player(first).getPlayWhenReady());

        // The cell of "b" is recycled while at 4 s; the cell showing "b" again resumes there.
        player(second).seekTo(4000);
        second.dispatchWindowVisibilityChanged(View.GONE);
        ExoPlayerCellView recycled = cell("b");
        recycled.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertEquals(4000, player(recycled).getCurrentPosition());
        assertTrue(player(recycled).getPlayWhenReady());
    }

    @Test
    public void aShownCellBoundToAVideoWithSavedStateResumesIt() {
        ExoPlayerCellView first = cell("a");
        preview(first).performClick();
        player(first).seekTo(3000);
        first.dispatchWindowVisibilityChanged(View.GONE);
        // a cell on screen is bound to "a", its window staying visible
        ExoPlayerCellView shown = cell("b");
        shown.cellViewUpdated(video("a"));
        assertEquals(3000, player(shown).getCurrentPosition());
        assertTrue(player(shown).getPlayWhenReady());
    }

    /** A banner image item of that id, with the given media type. */
    private static CellViewItem image(String id, FeaturedItemInfo.FeaturedItemMediaType type) {
        return image(id, type, FeaturedItemInfo.FeaturedItemLinkType.none, null);
    }

    /** A banner image item of that id, with the given media type and link. */
    private static CellViewItem image(String id, FeaturedItemInfo.FeaturedItemMediaType type,
                                      FeaturedItemInfo.FeaturedItemLinkType linkType, String link) {
        ImageCellViewModel model = new ImageCellViewModel(linkType, link,
                Collections.<String>emptyList(), true, null, Collections.singletonList(id), Collections.<String>emptyList());
        return new CellViewItem<>(id, model, type, null);
    }

    @Test
    public void aBannerWithoutPageDotsOpensOnItsFirstItem() {
        FeaturedItemPagerView banner = new FeaturedItemPagerView(RuntimeEnvironment.getApplication());
        banner.loadBannerItems(Arrays.<CellViewItem>asList(image("i1", FeaturedItemInfo.FeaturedItemMediaType.none),
                image("i2", FeaturedItemInfo.FeaturedItemMediaType.none)));
        ViewPager pager = null;
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewPager) {
                pager = (ViewPager) banner.getChildAt(i);
            }
        }
        // slot 0 is the copy of the last item, put there for the circular scroll
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aBannerItemWithNoMediaTypeLeavesItsSlotEmpty() {
        FeaturedItemPagerAdapter adapter = new FeaturedItemPagerAdapter(RuntimeEnvironment.getApplication());
        adapter.loadData(Collections.<CellViewItem>singletonList(image("i1", null)));
        FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());
        Object cell = adapter.instantiateItem(pager, 0);
        assertNull(cell);
        assertEquals(0, pager.getChildCount());
        adapter.destroyItem(pager, 0, cell);
    }

    @Test
    public void aBannerInABoundedParentTakesItsLinkAndATapWithNoAppForItDoesNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ImageCellView cell = new ImageCellView(Robolectric.buildActivity(Activity.class).setup().get());
        cell.cellViewUpdated(image("i1", FeaturedItemInfo.FeaturedItemMediaType.none,
                FeaturedItemInfo.FeaturedItemLinkType.url, "https://example.invalid/offer"));
        // a wrap_content parent measures the cell AT_MOST its own size
        cell.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
        assertTrue(cell.hasOnClickListeners());
        cell.performClick();
    }
}
