package com.ralvavan.stitch.presentation.videoinbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import com.ralvavan.afdptemplatenextgen.KioskScreensMoreTest;
import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import server.KioskServer;

/** Banner videos: one plays at a time, and a recycled cell gets its video's state back. */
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
}
