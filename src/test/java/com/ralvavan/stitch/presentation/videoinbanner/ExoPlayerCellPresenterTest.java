package com.ralvavan.stitch.presentation.videoinbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.util.LruCache;
import android.view.View;

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.ralvavan.utils.service.image.UrlProviderInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

/** Banner videos: one plays at a time, and a recycled cell gets its video's state back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExoPlayerCellPresenterTest {

    /** A visible cell showing whatever the presenter gives it. */
    static class Cell implements ExoPlayerCellContract.IExoPlayerCellView {
        StitchExoPlayer player;
        boolean previewShown;

        @Override public void attachPlayer(StitchExoPlayer player) { this.player = player; }
        @Override public void createPlaceholderImage() { }
        @Override public void displayPreviewImage() { previewShown = true; }
        @Override public void showPreviewImage(boolean imageVisible) { previewShown = imageVisible; }
        @Override public boolean isVideoVisible() { return true; }
        @Override public Context getViewContext() { return RuntimeEnvironment.getApplication(); }
        @Override public void setUserControls(boolean enable) { }
    }

    @Before
    public void setUp() {
        final Context context = RuntimeEnvironment.getApplication();
        StitchExoPlayer.Companion.setPlaying(false);
        ServiceLocator.getInstance().register(ImageServiceInterface.class, new ImageServiceInterface() {
            @Override public UrlProviderInterface getUrlProvider() { return null; }
            @Override public void removeImageUrl(Point size, String id) { }
            @Override public void removeImageUrl(Point size, List<String> idList) { }
            @Override public void removeImageUrl(String imageUrl) { }
        });
        ServiceLocator.getInstance().register(VideoProxy.class, new VideoProxy());
        ServiceLocator.getInstance().register(LruCache.class, new LruCache(6));
        ServiceLocator.getInstance().register(StitchExoPlayer.class, new ServiceLocator.ServiceFactory<StitchExoPlayer>() {
            @Override
            public StitchExoPlayer create() {
                return new StitchExoPlayer(context);
            }
        });
    }

    private static CellViewItem<VideoCellViewModel> video(String id) {
        VideoCellViewModel model = new VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType.none, null,
                "http://127.0.0.1:9/" + id + ".mp4", true, Collections.<String>emptyList(), true, false, false);
        return new CellViewItem<>(id, model, FeaturedItemInfo.FeaturedItemMediaType.video, null);
    }

    @Test
    public void oneVideoPlaysAtATimeAndKeepsItsStateWhenRecycled() {
        Cell first = new Cell();
        ExoPlayerCellPresenter firstPresenter = new ExoPlayerCellPresenter(first);
        firstPresenter.onCellViewUpdated(video("a"));
        assertTrue(first.player.getPlayWhenReady());

        // Autoplay of a second banner waits while the first plays; a tap on its preview starts it
        // and stops the first.
        Cell second = new Cell();
        ExoPlayerCellPresenter secondPresenter = new ExoPlayerCellPresenter(second);
        secondPresenter.onCellViewUpdated(video("b"));
        assertFalse(second.player.getPlayWhenReady());
        secondPresenter.onPreviewImageClicked();
        ShadowLooper.idleMainLooper();
        assertTrue(second.player.getPlayWhenReady());
        assertFalse(second.previewShown);
        assertFalse(first.player.getPlayWhenReady());

        // The cell of "b" is recycled while at 4 s; the cell showing "b" again resumes there.
        second.player.seekTo(4000);
        secondPresenter.onWindowVisibilityChanged(View.GONE);
        Cell recycled = new Cell();
        ExoPlayerCellPresenter recycledPresenter = new ExoPlayerCellPresenter(recycled);
        recycledPresenter.onCellViewUpdated(video("b"));
        recycledPresenter.onWindowVisibilityChanged(View.VISIBLE);
        assertEquals(4000, recycled.player.getCurrentPosition());
        assertTrue(recycled.player.getPlayWhenReady());
    }
}
