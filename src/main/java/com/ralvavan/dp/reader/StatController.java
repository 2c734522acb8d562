/*
 * Turns reader events into stats calls for a single issue, through one shared instance that
 * getInstance builds on its first call. The constructor registers each non-null stat setting of
 * the document under the issue id, then subscribes the instance to the reader's global listener
 * for page, sub-layout, web link and media events, and to the dispatch manager for fullscreen
 * images, slideshows, guided reading and actions. Media time is measured by two visitors sharing
 * one map: a start records the playback position per element id, and a pause or stop subtracts it
 * and reports the elapsed time. releaseInstance drops the view, the document and the instance, so
 * the next getInstance builds a fresh controller.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.OnLEImageFullScreenListener;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.imagescollection.OnLEImagesCollectionFullScreenListener;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.visitor.LESoundVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LEVideoVisitor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.stats.StatsController;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.media.MediaControllerView;

import java.util.HashMap;
import java.util.List;

/**
 * Class which contains all AFDPReader engine stats logic
 */
public class StatController
        implements ReaderGlobalListener.OnGoToPageInArticleListener,
        ReaderGlobalListener.OnGoToWebListener,
        LayoutElementMedia.MediaEventListener,
        LESubLayout.SubLayoutEventListener,
        OnLEImageFullScreenListener,
        OnLEImagesCollectionFullScreenListener,
        OnStartGuidedReadingListener,
        AveActionListener{

    /**
     * Shared instance, set by getInstance and cleared by releaseInstance.
     */
    private static StatController _instance = null;
    /**
     * Issue id used for every registration, including later calls to register().
     */
    private String _issueId = null;

    /**
     * The class used to send the stats
     */
    private StatsController _statsController;

    /**
     * The {@link ReaderView} object
     */
    private ReaderView _readerView;

    /**
     * The {@link AVEDocument} used in the reader
     */
    private AVEDocument _aveDocument;

    /**
     * The {@link ReaderGlobalListener} instance
     */
    private ReaderGlobalListener _globalListener = null;

    /**
     * Maps a media element id to its playback position at the last start; entries are added by
     * startVisitor and removed by stopPauseVisitor, so each id has at most one open start.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> _mapStartPosition = new HashMap<Integer, Integer>();

    private StatController(ReaderView readerView, AVEDocument aveDocument, String issueId) {
        _readerView = readerView;
        _aveDocument = aveDocument;
        _issueId = issueId;

        _statsController = StatsController.getInstance(_readerView.getContext().getApplicationContext());

        // Settings are registered before any listener is attached, so they are in place before the
        // first event can be reported; null entries in the document's list are skipped.
        for (StatSettings statSetting : aveDocument.getStatsSettings()) {
            if (statSetting != null) {
                _statsController.register(issueId, statSetting);
            }
        }

        if (_statsController != null) {
            // The global listener subscriptions depend on the view providing a listener, while the
            // dispatch manager subscriptions below are made either way.
            _globalListener = _readerView.getGlobalListener();
            if (_globalListener != null) {
                _globalListener.addOnGoToPageInArticleListener(this);
                _globalListener.addSubLayoutListener(this);
                _globalListener.addOnGoToWebListener(this);
                _globalListener.addMediaListener(this);
            }

            //--Event dispatcher--
            DispatchListenersManager.getInstance().addListener(OnLEImageFullScreenListener.class, this);
            DispatchListenersManager.getInstance().addListener(OnLEImagesCollectionFullScreenListener.class, this);
            DispatchListenersManager.getInstance().addListener(OnStartGuidedReadingListener.class, this);
            DispatchListenersManager.getInstance().addListener(AveActionListener.class, this);
        }
    }



    /**
     * Gets the unique instance of the class
     * @param readerView the readerView object
     * @param aveDocument the document used in the reader
     * @param issueId the id of the issue the stats are registered for
     * @return the unique instance of the class
     */
    public static StatController getInstance(ReaderView readerView, AVEDocument aveDocument, String issueId) {
        // The arguments are used only when no instance exists; while one exists, later calls
        // return it unchanged, even with another view, document or issue.
        if (_instance == null) {
            _instance = new StatController(readerView, aveDocument, issueId);
        }
        return _instance;
    }

    public static void releaseInstance() {
        if (_instance != null) {
            // StatsController.releaseInstance below runs even when no instance existed.
            _instance._aveDocument = null;
            _instance._readerView = null;
            _instance = null;
        }
        StatsController.releaseInstance();
    }

    /**
     * Registers a new stat
     * @param statSetting the stat settings to register for the current issue
     */
    public void register(StatSettings statSetting) {
        // Uses the issue id given when the instance was built.
        _statsController.register(_issueId, statSetting);
    }

    /**
     * Gets the stat controller
     * @return the {@link StatsController} object
     */
    public StatsController getStatsController() {
        return _statsController;
    }



    /**
     * Visitor run on media start; sounds and videos both record the element's current playback
     * position under its id.
     */
    private LEMediaVisitor startVisitor = new LEMediaVisitor() {

        protected <T extends LayoutElementMedia<?> & MediaControllerView.MediaPlayerViewListener> void setStartPosition(T layoutElementMedia) {
            // A second start without a pause or stop in between overwrites the earlier position.
            _mapStartPosition.put(layoutElementMedia.getId(), layoutElementMedia.getMediaCurrentPosition());

        }

        @Override
        public void visit(LESound layoutElementSound) {
            setStartPosition(layoutElementSound);
        }

        @Override
        public void visit(LEVideo layoutElementVideo) {
            setStartPosition(layoutElementVideo);
        }
    };

    @Override
    public void onStart(LayoutElementMedia<?> layoutElementMedia, LESoundDescription description) {
        // accept calls back the visit overload for the element's concrete type, sound or video.
        layoutElementMedia.accept(startVisitor);
    }

    /**
     * Visitor run on pause and stop; it closes the open start for the element and reports the
     * elapsed time if it is positive.
     */
    private LEMediaVisitor stopPauseVisitor = new LEMediaVisitor() {

        protected <T extends LayoutElementMedia<?> & MediaControllerView.MediaPlayerViewListener> int getDuration(T layoutElementMedia) {
            int duration = 0;
            int id = layoutElementMedia.getId();
            // With no recorded start for this id, the duration stays 0 and nothing is sent.
            if (_mapStartPosition.containsKey(id) == true) {
                // Example: started at 12000 and paused at 45000 gives 33000, in the unit the media
                // position uses. The start entry is removed, so a second pause reports nothing
                // until the next start.
                duration = layoutElementMedia.getMediaCurrentPosition() - _mapStartPosition.remove(id);
            }
            return duration;
        }

        @Override
        public void visit(LESound layoutElementSound) {
            int duration = getDuration(layoutElementSound);
            // A current position below the recorded start gives a negative value, which is dropped
            // as well.
            if (duration > 0) {
                // The ratio is the element's view width over its height, for example 640 by 360
                // gives about 1.78.
                _statsController.listenPodcast(
                        String.valueOf(layoutElementSound.getId()),
                        duration,
                        layoutElementSound.getWidth() / (double) layoutElementSound.getHeight(),
                        layoutElementSound.getLayoutElementDescription().getStatTag());
            }
        }

        @Override
        public void visit(LEVideo layoutElementVideo) {
            int duration = getDuration(layoutElementVideo);
            if (duration > 0) {
                // The ratio stays 0 when the real video height is not positive; otherwise it uses
                // the video's real size, for example 1920 by 1080 gives about 1.78.
                double ratio = 0.0f;
                if (layoutElementVideo.getReelVideoHeight() > 0) {
                    ratio = layoutElementVideo.getReelVideoWidth() / (double) layoutElementVideo.getReelVideoHeight();
                }
                _statsController.watchVideo(
                        String.valueOf(layoutElementVideo.getId()),
                        duration,
                        ratio,
                        layoutElementVideo.getLayoutElementDescription().getStatTag());
            }

        }
    };

    @Override
    public void onPause(LayoutElementMedia<?> layoutElementMedia, LESoundDescription description) {
        layoutElementMedia.accept(stopPauseVisitor);
    }

    @Override
    public void onStop(LayoutElementMedia<?> layoutElementMedia, LESoundDescription description) {
        // Pause and stop share the visitor, so a stop right after a pause reports nothing unless a
        // new start came in between.
        layoutElementMedia.accept(stopPauseVisitor);
    }

    /**
     * Completion sends nothing and leaves any open start in the map until the next pause or stop
     * for that id.
     */
    @Override
    public void onCompletion(LayoutElementMedia<?> layoutElementMedia, LESoundDescription description) {
    }

    @Override
    public void onGoToWeb(LayoutElement<?> layoutElement, AveActionGoToWeb actionGoToWeb) {
        _statsController.selectLink(actionGoToWeb.getUrl(), actionGoToWeb.getStatTag());
    }

    @Override
    public void onGoToPageInArticle(LayoutContainer layoutContainer, int articleIndex, int pageToGoIndex) {
        // Page events are ignored once releaseInstance has cleared the document.
        if (layoutContainer != null && _aveDocument != null) {
            layoutContainer.getPageModel();

            String pageNumber;
            // PDF pages get a 1-based global index, for example index 4 gives "5"; other documents
            // get article-page-orientation, for example article 2, page 0, horizontal gives
            // "3-1-h".
            if (_aveDocument.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                int pageNumberInt = SpreadHelper.getPageIndex(layoutContainer.getPage(), layoutContainer.getCurrentPageIndexInSpread());
                pageNumber = pageNumberInt + 1 + "";
            } else {
                int layout = _aveDocument.getBestLayout(_readerView.getContext()).getOrientation();
                pageNumber = (articleIndex + 1) + "-" + (pageToGoIndex + 1) + "-" + ((layout == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL) ? "h" : "v");
            }

            // articleIndex must lie within the document's article list, which supplies the title.
            _statsController.isAtPage(pageNumber, layoutContainer.getPageModel().getStatTag(), _aveDocument.getArticles().get(articleIndex).getTitle());
        }
    }

    @Override
    public void onAveActionHappened(View view, AveActionDescription actionDescription) {
        // Each single action reports ACTION with its stat tag; the multi-action callback below
        // sends nothing.
        _statsController.triggerAction(StatEventType.ACTION, actionDescription.getStatTag());
    }

    @Override
    public void onAveActionsHappened(View view, List<AveActionDescription> actionsDescription) {
    }

    @Override
    public void onLEImageFullScreen(LEImage image) {
        _statsController.triggerAction(StatEventType.IMAGEFULLSCREEN, image.getLayoutElementDescription().getStatTag());
    }

    @Override
    public void onLEImagesCollectionFullScreen(LEImagesCollection leImagesCollection) {
        _statsController.triggerAction(StatEventType.SLIDESHOWFULLSCREEN, leImagesCollection.getLayoutElementDescription().getStatTag());
    }

    @Override
    public void OnStartGuidedReading(ReadingMotion readingMotion) {
        // Guided reading is reported only when both the motion and its description exist.
        if(readingMotion != null && readingMotion.getReadingMotionDescription() != null){
            _statsController.triggerAction(StatEventType.GUIDEDREADING, readingMotion.getReadingMotionDescription().getStatTag());
        }
    }

    @Override
    public void onPageSelected(LESubLayout leSubLayout, int page) {
        // Reports the stat tag of the sub-layout's current page; the page index argument is not
        // used.
        _statsController.isAtSubPage(leSubLayout.getCurrentLayoutContainer().getPageModel().getStatTag());
    }

    /**
     * Combines the video and sound visitor types so that one object can be passed to accept for
     * either kind of media.
     */
    public interface LEMediaVisitor extends LEVideoVisitor, LESoundVisitor {
    }
}
