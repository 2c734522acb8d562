package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderTestIssues;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.readingmotion.ReflowDetector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's jobs in the ReaderView the reader activity builds on the test Mag issue. */
@RunWith(RobolectricTestRunner.class)
public class ReaderViewJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderActivity activity;
    private ReaderView reader;

    private void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, ReaderTestIssues.magIssue(tmp.newFolder("issue")).getPath());
        activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && (activity.getReaderView() == null || activity.getReaderView().getCurrentLayoutContainer() == null); i++) {
            idle();
        }
        reader = activity.getReaderView();
        assertNotNull(reader);
    }

    @Test
    public void pagesThroughPagesAndArticles() throws Exception {
        reader.goToNextPage();
        idle();
        assertEquals(0, reader.getCurrentArticleIndex());
        assertEquals(1, reader.getCurrentPageIndex());
        reader.goToNextPage();
        idle();
        assertEquals(1, reader.getCurrentArticleIndex());
        reader.goToPreviousArticle();
        idle();
        assertEquals(0, reader.getCurrentArticleIndex());
    }

    @Test
    public void zoomStaysWithinItsLimit() {
        LayoutContainer page = reader.getCurrentLayoutContainer();
        double max = page.getZoomMax();
        page.setScaleFactor(max * 10, 10, 10, true);
        assertTrue(page.getScale() <= max + 1e-6);
    }

    @Test
    public void pageElementsAreLoadedWithThePage() throws Exception {
        LayoutContainer page = reader.getCurrentLayoutContainer();
        assertEquals(1, page.getLayoutElements().size());
        reader.goToPageInArticle(1, 0);
        idle();
        assertEquals(1, reader.getCurrentLayoutContainer().getLayoutElements().size());
        assertFalse(page == reader.getCurrentLayoutContainer());
    }

    @Test
    public void guidedReadingIsNotStartedWithoutReadingMotions() {
        reader.getNavigationManager().start("711");
        assertFalse(reader.getNavigationManager().isRunning());
    }

    @Test
    public void actionsGoToArticlesAndWriteMails() throws Exception {
        AveActionGoToArticle goTo = new AveActionGoToArticle();
        goTo.setArticleId("a2");
        reader.getAveActionController().onAveActionHappened(null, goTo);
        idle();
        assertEquals(1, reader.getCurrentArticleIndex());

        AveActionSendMail mail = new AveActionSendMail();
        mail.setSubject("Hello");
        mail.getTo().add("someone@example.invalid");
        reader.getAveActionController().onAveActionHappened(null, mail);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
    }

    @Test
    public void reflowDetectorReportsItsHits() {
        ReflowDetector detector = reader.getCurrentLayoutContainer().getReflowDetector();
        final Object[] hit = new Object[1];
        detector.setOnReflowDetectorListener((container, motion, point, type) -> hit[0] = motion);
        ReadingMotion motion = new ReadingMotion();
        detector.performDetectReflow(reader.getCurrentLayoutContainer(), motion, new Constants.Point(1, 1), ITouchEventWell.GestureType.DoubleTap);
        assertSame(motion, hit[0]);
    }
}
