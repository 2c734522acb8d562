package com.ralvavan.dp.reader;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Opens ReaderActivity on an issue folder the test writes, as the kiosk starts it, and lets it run. */
public abstract class ReaderActivityTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected ActivityController<ReaderActivity> controller;
    protected ReaderActivity activity;
    protected ReaderView reader;

    /**
     * Runs the looper and draws the frames the screen would draw: scrollers, pagers and view animations move
     * on draws, at the frame time a device's view root gives them. The canvas has no bitmap: the legacy
     * canvas records the frames (masks reach past the screen).
     */
    protected void idle() throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
            Thread.sleep(10);
        }
    }

    /**
     * The reader's intent that KioskUtils.startReader builds for the kiosk's "read" of a downloaded issue folder: its
     * source with the DRM key, if any; the kiosk's extras, if any, get the issue.
     */
    public static Intent kioskIntent(File folder, String issueId, String drm, Map<String, Object> extras) throws Exception {
        Source source = new Source();
        source.setId("s1");
        source.setOrigin(SourceInfo.SourceOrigin.SOURCES);
        source.setDRM(drm);
        source.setUrl("https://kiosk.example/" + issueId + "/s1");
        IssueKiosk issue = new IssueKiosk();
        issue.setId(issueId);
        source.setIssue(issue);
        issue.setSourcesList(Collections.singletonList(source));
        if (extras != null) {
            extras.put("READER_EXTRA_ISSUE_DATA", issue);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        Activity kiosk = Robolectric.buildActivity(Activity.class).setup().get();
        KioskUtils.startReader(kiosk, issue, "s1", "zave1", folder.getPath(), extras);
        for (int i = 0; i < 500 && shadowOf(kiosk).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
        }
        return shadowOf(kiosk).getNextStartedActivity();
    }

    @After
    public void close() {
        if (controller != null) {
            // closed as the user's back closes it: finished, then paused, stopped and destroyed
            controller.get().finish();
            controller.pause().stop().destroy();
        }
    }

    protected static Intent intent(File issue) {
        return new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class).putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, issue.getPath());
    }

    /** Starts the reader and waits for its first page. */
    protected void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        activity = controller.get();
        for (int i = 0; i < 50 && (activity.getReaderView() == null || activity.getReaderView().getCurrentLayoutContainer() == null); i++) {
            idle();
        }
        reader = activity.getReaderView();
        assertNotNull(reader.getCurrentLayoutContainer());
    }

    /** A modal AVE's read, in Android's order: the current reader finishes and pauses, the next one starts, then the first goes. */
    protected void openForModalAVE(Intent next) throws Exception {
        ActivityController<ReaderActivity> opener = controller;
        activity.finishForModalAVE();
        opener.pause();
        open(next);
        opener.stop().destroy();
    }

    protected void open(File issue) throws Exception {
        open(intent(issue));
    }

    /** The element of the shown page with that id, once the page has loaded it (on a background thread). */
    protected LayoutElement<?> find(String id) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            for (LayoutElement<?> le : reader.getCurrentLayoutContainer().getLayoutElements()) {
                if (id.equals(le.getLayoutElementDescription().getID())) {
                    return le;
                }
            }
            idle();
            Thread.sleep(100);
        }
        throw new AssertionError("no element " + id + " in " + reader.getCurrentLayoutContainer().getLayoutElements().size());
    }

    protected void tap(String id) throws InterruptedException {
        gesture(id, ITouchEventWell.GestureType.SingleTapUpConfirmed);
    }

    protected void gesture(String id, ITouchEventWell.GestureType type) throws InterruptedException {
        LayoutElement<?> le = find(id);
        Constants.Rect r = le.getRectInScreenPhone();
        le.getEventWellListener().beginGesture(type, null, new Constants.Point(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2));
        idle();
    }

    /** The views of that type in the tree, depth first. */
    protected static <T> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    protected static <T> T child(View view, Class<T> type) {
        List<T> found = find(view, type, new ArrayList<T>());
        return found.isEmpty() ? null : found.get(0);
    }
}
