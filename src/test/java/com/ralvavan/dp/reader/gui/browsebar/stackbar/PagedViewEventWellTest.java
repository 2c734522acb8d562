package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.IGenItemObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stack bar's pager: pages laid out one step apart, and a tap on a scrolled row picks the page under it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagedViewEventWellTest {

    public static class Item extends TextView implements IGenItemObserver<String> {
        public Item(Context context) {
            super(context);
        }

        @Override
        public void updateModel(String model) {
            setText(model);
        }
    }

    @Test
    public void tapOnScrolledRowClicksThePageUnderIt() {
        Context context = RuntimeEnvironment.getApplication();
        PagedViewEventWell pager = new PagedViewEventWell(context);
        pager.setOrientation(0);
        pager.offsetForPage(100);
        pager.setAdapter(new AFGenAdapter<String>(context, Arrays.asList("a", "b", "c", "d", "e", "f", "g"), Item.class));
        final List<String> changes = new ArrayList<String>();
        final int[] clicked = {-1};
        pager.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
            @Override public void onPageChanged(PagedView view, int previousPage, int newPage) { changes.add(previousPage + ">" + newPage); }
            @Override public void onStartTracking(PagedView view) { }
            @Override public void onStopTracking(PagedView view) { }
        });
        pager.setOnPagedItemClickListener(new PagedView.OnPagedItemClickListener() {
            @Override public void onPagedItemClick(View item, int position) { clicked[0] = position; }
        });

        pager.scrollToPage(2);
        pager.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 250, 50);

        assertEquals(Arrays.asList("0>2"), changes);
        View fourth = pager.getViewByIndex(3);
        assertEquals("d", ((TextView) fourth).getText().toString());
        assertEquals(100, fourth.getLeft());
        assertNull(pager.getViewByIndex(6));
        assertTrue(pager.beginGesture(GestureType.SingleTapUp, GestureDirection.None, new Constants.Point(130, 10)));
        assertEquals(3, clicked[0]);
    }
}
