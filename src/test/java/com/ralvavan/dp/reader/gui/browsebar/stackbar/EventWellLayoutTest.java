package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stack bar's event well gives a drag to the first view (last added) that takes it, and the fling to that owner only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventWellLayoutTest {
    static class Well implements ITouchEventWell {
        final boolean takes; String log = "";
        Well(boolean takes) { this.takes = takes; }
        public boolean beginGesture(GestureType t, GestureDirection d, Constants.Point p) { log += "begin" + t + d + ";"; return takes; }
        public boolean endGesture(GestureType t, GestureDirection d) { return true; }
        public boolean scrollHorizontal(MotionEvent e, float dx) { log += "scrollX;"; return true; }
        public boolean scrollVertical(MotionEvent e, float dy) { log += "scrollY;"; return true; }
        public boolean fling(float vx, float vy) { log += "fling;"; return true; }
        public boolean scale(float f, float x, float y) { return false; }
    }

    @Test
    public void dragAndFlingGoToTheViewThatTakesThem() {
        EventWellLayout well = new EventWellLayout(RuntimeEnvironment.getApplication());
        Well taker = new Well(true), refuser = new Well(false);
        well.addViewToReceiveEvents(taker);
        well.addViewToReceiveEvents(refuser);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0);
        MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, 12, 0);
        well.onScroll(down, move, 30, -2);
        assertEquals(true, well.onFling(down, move, -900, 0));
        assertEquals("beginScrollHorizontalLeft;beginScrollVerticalBottom;scrollX;scrollY;fling;", taker.log);
        assertEquals("beginScrollHorizontalLeft;", refuser.log);
    }
}
