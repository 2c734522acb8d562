/*
 * Drives the reader on the Mag test issue, which the base class opens afresh before each test. It
 * checks paging through pages and articles, reopening at the saved position, zoom limits,
 * double-tap zoom, orientation locking, per-page layout elements, and actions sent to the action
 * controller. Almost every navigation or gesture is followed by idle(), because the new state is
 * read only after queued main-thread work has run. The assertions rely on the issue's layout: the
 * first article has at least two pages, and the article with id "a2" sits at index 1.
 */
package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivityTestBase;
import com.ralvavan.dp.reader.ReaderTestIssues;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.persistance.Persistor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;

import java.io.File;

/** The engine's jobs in the ReaderView the reader activity builds on the test Mag issue. */
@RunWith(StartHost.DeviceRunner.class)
public class ReaderViewJobsTest extends ReaderActivityTestBase {

    @Before
    public void open() throws Exception {
        // The folder is created once per test, under the name "issue", so
        // reopensWhereTheReaderStopped can reopen the same path through tmp.getRoot() and meet its
        // saved position.
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
    }

    @Test
    public void pagesThroughPagesAndArticles() throws Exception {
        // Starting at article 0, page 0, turning one page stays inside article 0 and lands on page
        // 1, so page turning does not cross into the next article here.
        reader.goToNextPage();
        idle();
        assertEquals(0, reader.getCurrentArticleIndex());
        assertEquals(1, reader.getCurrentPageIndex());
        // goToNextArticle moves from article 0 to article 1 even though the reader is on page 1 of
        // article 0.
        reader.goToNextArticle();
        idle();
        assertEquals(1, reader.getCurrentArticleIndex());
        reader.goToPreviousArticle();
        idle();
        assertEquals(0, reader.getCurrentArticleIndex());
    }

    @Test
    public void reopensWhereTheReaderStopped() throws Exception {
        reader.goToNextArticle();
        idle();
        // Takes the activity through pause, stop and destroy, as a real exit would, before the
        // same issue is opened again.
        controller.pause().stop().destroy();
        Persistor.releaseInstance(); // as a new start of the app
        open(new File(tmp.getRoot(), "issue"));
        // The reopen lands on article 1, where goToNextArticle left it, and not on the first
        // article.
        assertEquals(1, reader.getCurrentArticleIndex());
    }

    @Test
    public void zoomStaysWithinItsLimit() throws Exception {
        LayoutContainer page = reader.getCurrentLayoutContainer();
        double max = page.getZoomMax();
        // Asks for ten times the maximum so the overshoot is unmistakable; the point 10,10 and the
        // flag are passed as they stand.
        page.setScaleFactor(max * 10, 10, 10, true);
        page.applyLimitScaleAnimation(); // what the end of a pinch runs
        // Runs at most ten idles and stops early once the scale is within 0.1 percent of the
        // maximum; with a maximum of 3, any scale up to 3.003 passes.
        for (int i = 0; i < 10 && page.getScale() > max * 1.001; i++) {
            idle();
        }
        assertTrue(page.getScale() <= max * 1.001);
    }

    @Test
    public void turningZoomOffBringsAZoomedPageBackToItsSize() throws Exception {
        LayoutContainer page = reader.getCurrentLayoutContainer();
        page.setScaleFactor(2, 10, 10, true);
        // Confirms that the zoom took effect first, so the later check at 1 proves a reset and not
        // a zoom that never happened.
        assertTrue(page.getScale() > 1.5);
        page.getPageModel().getReaderSettings().setCanZoom(false);
        // No idle runs between setCanZoom and this check, so the scale must already be back at 1
        // when setCanZoom returns.
        assertEquals(1, page.getScale(), 0.001);
    }

    @Test
    public void doubleTapZoomsInAndBack() throws Exception {
        LayoutContainer page = reader.getCurrentLayoutContainer();
        doubleTap();
        // Waits at most ten idles for the zoom-in to raise the scale above 1.
        for (int i = 0; i < 10 && page.getScale() <= 1; i++) {
            idle();
        }
        assertTrue(page.getScale() > 1);
        // Lets pending work from the first zoom run before the second double tap is sent.
        idle();
        doubleTap();
        for (int i = 0; i < 10 && page.getScale() > 1.001; i++) {
            idle();
        }
        assertEquals(1, page.getScale(), 0.001);
    }

    /**
     * Sends two down/up pairs 100 ms apart at the centre of the event well, each up 20 ms after
     * its down, all in uptime milliseconds; with a well 800 wide the x is 400.
     */
    private void doubleTap() {
        View well = EventWellLayout.getInstance(activity);
        float x = well.getWidth() / 2f, y = well.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (long d : new long[] {0, 100}) {
            well.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, x, y, 0));
            well.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d + 20, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void unlockingTheOrientationGivesBackTheDocumentsRule() throws Exception {
        // Takes whatever orientation the activity requested after opening the document as the
        // baseline rule.
        int documentRule = activity.getRequestedOrientation();
        reader.onOrientationLocked();
        int locked = activity.getRequestedOrientation();
        // Checks only that locking changed the request, not which orientation it chose.
        assertFalse(locked == documentRule);
        reader.onOrientationUnlocked();
        assertEquals(documentRule, activity.getRequestedOrientation());
    }

    @Test
    public void pageElementsAreLoadedWithThePage() throws Exception {
        LayoutContainer page = reader.getCurrentLayoutContainer();
        assertEquals(1, page.getLayoutElements().size());
        // The arguments are passed as they stand; a different container afterwards shows that a
        // new page was loaded with its own single element.
        reader.goToPageInArticle(1, 0);
        idle();
        assertEquals(1, reader.getCurrentLayoutContainer().getLayoutElements().size());
        assertFalse(page == reader.getCurrentLayoutContainer());
    }

    @Test
    public void actionsGoToArticlesAndWriteMails() throws Exception {
        AveActionGoToArticle goTo = new AveActionGoToArticle();
        goTo.setArticleId("a2");
        // The source argument is null; only the resulting article index is checked.
        reader.getAveActionController().onAveActionHappened(null, goTo);
        idle();
        assertEquals(1, reader.getCurrentArticleIndex());

        AveActionSendMail mail = new AveActionSendMail();
        mail.setSubject("Hello");
        mail.getTo().add("someone@example.invalid");
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registers a fake app for ACTION_SEND of type message/rfc822, so the shadow package
        // manager has an activity that resolves the mail intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
        reader.getAveActionController().onAveActionHappened(null, mail);
        // The started intent is expected to carry the mail intent under EXTRA_INTENT, so the
        // subject is read from that inner intent.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
