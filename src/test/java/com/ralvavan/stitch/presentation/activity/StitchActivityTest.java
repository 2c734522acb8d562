package com.ralvavan.stitch.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.stitch.domain.service.interfaces.StitchService;
import com.ralvavan.stitch.presentation.R;
import com.ralvavan.stitch.presentation.controller.implement.StitchControllerImpl;
import com.ralvavan.stitch.presentation.controller.implement.StitchControllerImplTest;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.service.StitchCoordinatorImpl;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** The stitch screen: a store page shown as its widgets, refreshed, and its widgets' clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StitchActivityTest {

    private final StitchControllerImplTest.Server _server = new StitchControllerImplTest.Server();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Pixels.initCache(context.getResources().getDisplayMetrics());
        Fresco.initialize(context, null, null, false);
        _server.stickyFirst = true;
        ServiceLocator.getInstance().register(StitchService.class, _server);
        ServiceLocator.getInstance().register(StitchCoordinatorInterface.class, new StitchCoordinatorImpl(context));
        ServiceLocator.getInstance().register(StitchControllerInterface.class, new StitchControllerImpl(context));
        ServiceLocator.getInstance().register(LruCache.class, new LruCache(6));
    }

    private StitchActivity open(int stitchId) {
        ActivityController<StitchActivity> controller = Robolectric.buildActivity(StitchActivity.class,
                new Intent().putExtra(StitchActivity.STITCH_ID_EXTRA, stitchId));
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup().get();
    }

    private static RecyclerView list(final StitchActivity activity) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.widget_recycler_view);
        StitchControllerImplTest.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        return list;
    }

    @Test
    public void pageShowsItsWidgetsWithStickyHeaderRefreshesAndShowsNoContentOnFailure() throws Exception {
        StitchActivity activity = open(5);
        RecyclerView list = list(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.widget_no_content_view).getVisibility());

        // The sticky first widget heads the rows after it.
        list.scrollBy(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.widget_header_sticky)).getChildCount());

        // Pull to refresh asks the server again.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        StitchControllerImplTest.waitFor(() -> _server.gets == 2);

        _server.failWith = new ConnectionError(ConnectionError.ConnectionErrorType.NoConnectionError, "offline");
        final StitchActivity failed = open(6);
        StitchControllerImplTest.waitFor(() -> failed.findViewById(R.id.widget_no_content_view).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) failed.findViewById(R.id.no_content_text)).getText().length() > 0);
    }

    @Test
    public void widgetClickOpensItsUrlOrAnotherStorePage() throws Exception {
        StitchActivity activity = open(5);
        RecyclerView list = list(activity);

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/offer"), opened.getData());

        list.getChildAt(1).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("stitch-42"));
    }
}
