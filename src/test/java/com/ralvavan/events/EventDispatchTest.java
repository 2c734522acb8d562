/*
 * Exercises event delivery, log filtering and several custom widgets under Robolectric, each test
 * driving the real classes and checking what they produce. The dispatch test registers a listener
 * with the shared DispatchListenersManager, fires it through a DispatchEvent2 that forwards two
 * arguments, and then fires weak listeners kept in an EventListenerList through WeakEventUtils.
 * The layout tests measure and lay out a ColumnedFlowLayout or SlidingView by hand with exact or
 * at-most specs, then read child bounds back. The tiled image tests attach a TiledImageView to a
 * started Activity and idle the main looper so posted work runs, and one uses latches to
 * coordinate with tile decoding on another thread.
 */
package com.ralvavan.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.framework.event.JsonTransform;
import com.ralvavan.framework.event.LogEvent;
import com.ralvavan.framework.event.LogFilter;
import com.ralvavan.framework.utils.widgets.columnedflow.ColumnedFlowLayout;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.framework.utils.widgets.tiledimage.AbsCachedTileAdapter;
import com.ralvavan.framework.utils.widgets.tiledimage.TileAdapter;
import com.ralvavan.framework.utils.widgets.tiledimage.TiledImageAdapter;
import com.ralvavan.framework.utils.widgets.tiledimage.TiledImageView;
import com.ralvavan.utils.EventListenerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventDispatchTest {

    /**
     * A two-argument listener type used both as the registration key and as the dispatch target;
     * page is a boxed Integer because it fills a generic parameter of DispatchEvent2.
     */
    interface OnPageTurned {
        void onPageTurned(String issue, Integer page);
    }

    @Test
    public void dispatchesToRegisteredAndWeakListeners() {
        // Collects one string per delivery and is shared with the weak-listener part below, so the
        // final assertions check both sequences in order.
        final List<String> received = new ArrayList<String>();
        OnPageTurned listener = (issue, page) -> received.add(issue + ":" + page);
        // The manager comes from a shared instance, and the listener is removed again below, so
        // the second perform must reach nobody.
        DispatchListenersManager manager = DispatchListenersManager.getInstance();
        manager.addListener(OnPageTurned.class, listener);
        // Registering the same listener twice still gives exactly one delivery per perform, as the
        // first assertion requires: "[issue-1:3]" has a single entry.
        manager.addListener(OnPageTurned.class, listener);
        // DispatchEvent2 is keyed by the listener class and is handed the two trailing perform
        // arguments; the anonymous subclass only forwards them to the listener method.
        manager.perform(new DispatchEvent2<OnPageTurned, String, Integer>(OnPageTurned.class) {
            @Override
            public void dispatch(OnPageTurned l, String issue, Integer page) {
                l.onPageTurned(issue, page);
            }
        }, "issue-1", 3);
        // One removal after two adds is enough to stop delivery, so the page-4 perform adds
        // nothing.
        manager.removeListener(OnPageTurned.class, listener);
        manager.perform(new DispatchEvent2<OnPageTurned, String, Integer>(OnPageTurned.class) {
            @Override
            public void dispatch(OnPageTurned l, String issue, Integer page) {
                l.onPageTurned(issue, page);
            }
        }, "issue-1", 4);
        assertEquals("[issue-1:3]", received.toString());

        // weak listeners: fired with their referent, removed by removeWeakEvent
        EventListenerList list = new EventListenerList();
        // The listener stays in a local variable so it remains reachable for the whole test, and
        // removeWeakEvent is given this same instance to find its wrapper.
        SimpleEvent simple = sender -> received.add("weak:" + sender);
        list.add(WeakEvent.class, WeakEventUtils.create(simple));
        // The fire callback gets the source passed to fireWeakEvent and the unwrapped listener; it
        // forwards only the source, so firing "s1" records "weak:s1".
        FireListener<SimpleEvent, Object> fire = (source, l, args) -> l.performed(source);
        WeakEventUtils.fireWeakEvent("s1", list, fire);
        WeakEventUtils.removeWeakEvent(list, simple);
        // After removal this firing adds nothing, and the listener count ends at 0, so removal
        // drops the wrapper entry itself rather than leaving a dead one in the list.
        WeakEventUtils.fireWeakEvent("s2", list, fire);
        assertEquals("[issue-1:3, weak:s1]", received.toString());
        assertEquals(0, list.getListenerCount());
    }

    @Test
    public void logFilterKeepsTheThrowableOfARewrittenEvent() {
        // Logging is switched on only for this test; the finally block switches it off even when
        // an assertion fails, so it does not stay on for later tests.
        LogEvent.activate();
        try {
            IllegalStateException error = new IllegalStateException("disk full");
            // The event is tagged "download", which the transform below matches, and carries a
            // JSON payload with two fields plus a throwable.
            LogEvent event = new LogEvent.LogEventBuilder(LogEvent.ERROR, "save failed", "download")
                    .data("{\"issue\":\"issue-1\",\"size\":3}").throwable(error).build();
            // The filter applies one JsonTransform: for events tagged "download" it extracts
            // $.issue and stores it under the name "issue", so size is dropped and the JSON
            // becomes {"issue":"issue-1"}.
            LogFilter filter = new LogFilter.LogFilterBuilder()
                    .apply(new JsonTransform.FilterBuilder().onTag("download").jsonPath("$.issue").entryName("issue").build())
                    .build();
            LogEvent kept = filter.process(event);
            assertEquals("{\"issue\":\"issue-1\"}", kept.getJson());
            // The rewritten event must carry the very same Throwable instance, not a copy or null.
            assertSame(error, kept.getThrowable());
        } finally {
            LogEvent.desactivate();
        }
    }

    @Test
    public void columnedFlowLayoutOfAFixedHeightSplitsItIntoRows() {
        // Height is fixed at 200 px through the layout params and width is given as exactly 300
        // px; the four children are plain Views with no size of their own.
        ColumnedFlowLayout layout = new ColumnedFlowLayout(RuntimeEnvironment.getApplication());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        for (int i = 0; i < 4; i++) {
            layout.addView(new View(RuntimeEnvironment.getApplication()));
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 200);
        // The measured height stays exactly the 200 px it was given.
        assertEquals(200, layout.getMeasuredHeight());
        View last = layout.getChildAt(3);
        // The expected box implies 100 px cells: three children fill the first row at x 0, 100 and
        // 200 across the 300 px, and the fourth wraps to x 0 in a second row from y 100 to 200, so
        // two rows split the 200 px height evenly.
        assertEquals("0,100,100,200", last.getLeft() + "," + last.getTop() + "," + last.getRight() + "," + last.getBottom());
    }

    @Test
    public void columnedFlowLayoutLaysOutAChildAddedWithMarginParams() {
        ColumnedFlowLayout layout = new ColumnedFlowLayout(RuntimeEnvironment.getApplication());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        // MarginLayoutParams with a 10 px left margin; the expected box moves the left edge to 10
        // while the right edge stays at the 100 px cell boundary and the lone row takes the full
        // 200 px height.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        View child = new View(RuntimeEnvironment.getApplication());
        layout.addView(child, params);
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 200);
        assertEquals("10,0,100,200", child.getLeft() + "," + child.getTop() + "," + child.getRight() + "," + child.getBottom());
    }

    /** A 1024 x 512 image whose tiles come from the given adapter. */
    private static TiledImageAdapter imageOf(final TileAdapter tiles) {
        // Returns the same tile adapter whatever tile size and density the view asks for, and
        // reports a 1024 x 512 raster image with no preview.
        return new TiledImageAdapter() {
            @Override public TileAdapter getTileAdapter(int tileSize, float density) { return tiles; }
            @Override public void getSize(PointF size) { size.set(1024, 512); }
            @Override public Uri getPreviewURI() { return null; }
            @Override public boolean isVectorized() { return false; }
        };
    }

    @Test
    public void tiledImageViewGivesBackTheTileOfAJobCancelledWhileItRan() throws Exception {
        // running opens once the first decode starts; release holds every decode until the test
        // lets go, so the view can be moved while a job is in flight.
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // Two rows of four 256 px tiles; each tile takes until release to decode.
        final AbsCachedTileAdapter tiles = new AbsCachedTileAdapter(256, 1f) {
            // Numbers tiles row by row, four per row: tile (1, 1) gets 1 * 4 + 1 = 5, and the
            // eight tiles get keys 0 to 7.
            @Override protected int getCacheKey(int x, int y) { return y * 4 + x; }
            @Override public int getTotalPixelWidth() { return 1024; }
            @Override public int getTotalPixelHeight() { return 512; }
            @Override public Bitmap claim(int x, int y) {
                running.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    return null;
                }
                return Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            }
        };
        TiledImageView view = new TiledImageView(RuntimeEnvironment.getApplication());
        view.setAdapter(imageOf(tiles));
        // The view is 256 x 256, the size of one tile; attaching it to a started Activity and
        // idling the main looper lets it lay out and queue its first decode.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view, new ViewGroup.LayoutParams(256, 256));
        shadowOf(Looper.getMainLooper()).idle();
        // claim blocks on release until the countdown below, so it must run off the test thread;
        // this wait returns once it has started.
        assertTrue(running.await(5, TimeUnit.SECONDS));

        // The first tile leaves the view while its job runs.
        view.pan(512, 0);
        // The blocked decode is let go only after the pan, so its result arrives for a tile that
        // has left the view.
        release.countDown();
        // Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper each round so
        // results posted back to it are handled.
        for (int i = 0; i < 500 && !tiles.ready(0, 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The finished bitmap for tile (0, 0) must still reach the adapter even though its tile
        // left the view.
        assertTrue(tiles.ready(0, 0));
    }

    @Test
    public void tiledImageViewLoadsTheTilesOfAnAdapterSetAfterLayout() throws Exception {
        // Only records that some tile was claimed at all.
        final CountDownLatch claimed = new CountDownLatch(1);
        final AbsCachedTileAdapter tiles = new AbsCachedTileAdapter(256, 1f) {
            @Override protected int getCacheKey(int x, int y) { return y * 4 + x; }
            @Override public int getTotalPixelWidth() { return 1024; }
            @Override public int getTotalPixelHeight() { return 512; }
            @Override public Bitmap claim(int x, int y) {
                claimed.countDown();
                return Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            }
        };
        TiledImageView view = new TiledImageView(RuntimeEnvironment.getApplication());
        // The view is attached and laid out with no adapter yet.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view, new ViewGroup.LayoutParams(256, 256));
        shadowOf(Looper.getMainLooper()).idle();

        // Setting the adapter after layout must start tile loading, with the test only idling the
        // main looper afterwards.
        view.setAdapter(imageOf(tiles));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(claimed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void tiledImageViewFitsTheImageIntoItselfWhereverItSits() throws Exception {
        final AbsCachedTileAdapter tiles = new AbsCachedTileAdapter(256, 1f) {
            @Override protected int getCacheKey(int x, int y) { return y * 4 + x; }
            @Override public int getTotalPixelWidth() { return 1024; }
            @Override public int getTotalPixelHeight() { return 512; }
            @Override public Bitmap claim(int x, int y) { return Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888); }
        };
        TiledImageView view = new TiledImageView(RuntimeEnvironment.getApplication());
        // CENTER scales the image uniformly to fit inside the view and centers it.
        view.setScaleToFit(Matrix.ScaleToFit.CENTER);
        view.setAdapter(imageOf(tiles));
        // A 256 x 128 view placed with 100 px left and 40 px top margins in the Activity content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(256, 128);
        params.setMargins(100, 40, 0, 0);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view, params);
        shadowOf(Looper.getMainLooper()).idle();

        // Maps the full image bounds through the view transform: 1024 x 512 into 256 x 128 gives
        // scale 0.25 on both axes, the aspect ratios match so no centering offset remains, and the
        // result must start at 0, 0, so the margins do not enter the transform.
        RectF drawn = new RectF(0, 0, 1024, 512);
        view.getTransform().mapRect(drawn);
        assertEquals(new RectF(0, 0, 256, 128), drawn);
    }

    @Test
    public void slidingViewBindsAChildAddedAsTheLayoutInflaterAddsIt() {
        SlidingView view = new SlidingView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View child = new View(RuntimeEnvironment.getApplication());
        // The child is added with plain addView and MATCH_PARENT params, yet must still become the
        // content view.
        view.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertSame(child, view.getContentView());
        // Expects 200 of the 400 px given to the view, not the full width MATCH_PARENT would
        // suggest.
        assertEquals(200, child.getMeasuredWidth());
    }

    @Test
    public void slidingViewThatWrapsItsContentGivesItTheWholeView() {
        SlidingView view = new SlidingView(RuntimeEnvironment.getApplication());
        // WRAP_CONTENT width measured with an AT_MOST 400 spec; here the child is set through
        // setContentView rather than addView.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View child = new View(RuntimeEnvironment.getApplication());
        view.setContentView(child);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Lays out at whatever width was measured, so the check below reads the child's final
        // width of 200 px.
        view.layout(0, 0, view.getMeasuredWidth(), 300);
        assertEquals(200, child.getWidth());

        // A tap on the shown content does not hide it.
        view.setState(true, false);
        // Records every state change reported once the view is in its shown state; a down and an
        // up at the same point (50, 150) form a tap.
        final List<Boolean> states = new ArrayList<Boolean>();
        view.addStateChangedListener(states::add);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 150, 0));
        // The tap must report no state change at all.
        assertEquals("[]", states.toString());
    }
}
