/*
 * Renders JPEG previews of the PDF backgrounds of document spreads, one page at a time, on a
 * single worker thread. render sets the output folder under the document path and queues each
 * spread background whose preview file is missing, then renderFirst starts a TaskRendering. Each
 * task asks PdfRendererClient for the image and, on the handler, marks the preview loaded and
 * starts the next task, so the queue drains as a chain. changeCurrentPage makes the chain prefer
 * pages from the currently viewed one onward, and releaseInstance stops the chain through the
 * shared _stopped flag and the executor.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.RemoteException;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class RenderPreviewsEngine {

    /**
     * Process-wide instance. getInstance creates it lazily and releaseInstance drops it, so the
     * next getInstance builds a new engine with a fresh executor and a cleared stopped flag.
     */
    static private RenderPreviewsEngine _instance;

    static public RenderPreviewsEngine getInstance() {
        if (_instance == null) {
            _instance = new RenderPreviewsEngine();
        }
        return _instance;
    }

    /**
     * Teardown order: queued tasks are cleared and the executor stopped and interrupted first.
     * Then _stopped is set so callbacks already posted to the handler skip their work, and last
     * the current task is cancelled and the queue emptied.
     */
    static public void releaseInstance() {
        if (_instance != null) {
            PdfRendererClient.releaseInstance();
            _instance._singleThreadExecutor.clear();
            _instance._singleThreadExecutor.terminate();
            _instance._singleThreadExecutor.interrupt();
            _instance._stopped.set(true);
            _instance.stopRendering();
            _instance._context = null;
            _instance = null;
        }
    }

    private Context _context;
    private SingleThreadExecutor _singleThreadExecutor = new SingleThreadExecutor();
    /**
     * True when no chain is running. addPage's resource listener only restarts rendering through
     * renderFirst while it is true.
     */
    private boolean _allRendered = true;
    /**
     * Shorter side of the display, set in render; for a 1080 by 1920 screen it is 1080.
     */
    private int _displayWidth;
    private String _outputDirectoryPath;
    /**
     * Pages still waiting for a preview, sorted by RenderedPage.compareTo, so the first entry is
     * the earliest page of the earliest article.
     */
    private TreeSet<RenderedPage> _renderPDFList = new TreeSet<RenderPreviewsEngine.RenderedPage>();
    /**
     * Probe entry built from the currently viewed page; it serves only as the lower bound of
     * _currentSet.
     */
    private RenderedPage _playbackHead;
    /**
     * View of _renderPDFList from the current page onward, or null. Removing from it also removes
     * from _renderPDFList, because a tailSet view is backed by its set.
     */
    private TreeSet<RenderedPage> _currentSet;
    /**
     * Shared with the background task and the handler callbacks; once true, no new render request
     * is made and no preview state is updated.
     */
    private AtomicBoolean _stopped = new AtomicBoolean(false);
    /**
     * Most recent task in the chain, replaced at each step so cancelAll reaches the one that is
     * running.
     */
    private TaskRendering _taskRendering;

    /**
     * Marks rendering as not complete without touching the queue, so the resource listener in
     * addPage does not call renderFirst until a chain sets _allRendered back to true.
     */
    public void reload() {
        unComplete();
    }

    private void unComplete() {
        _allRendered = false;
    }

    /**
     * Only the first background element is examined, and only when it is a PDF background;
     * otherwise _currentSet keeps its previous value.
     */
    public void changeCurrentPage(Page page) {
        if (page.getBackgroundElements().size() > 0) {
            LayoutElementDescription ledBG = page.getBackgroundElements().get(0);
            if (ledBG instanceof LEBackgroundPDFDescription) {
                // The probe has pageIndex 0, so the tail set includes every background of this
                // page. For a page at article 1, index 3, it holds entries (1,3,0), (1,3,1),
                // (1,4,0) and later.
                _playbackHead = new RenderedPage(null, page, (LEBackgroundPDFDescription) ledBG, 0, 0, 0);
                _currentSet = (TreeSet<RenderedPage>) _renderPDFList.tailSet(_playbackHead);
                // An empty view is stored as null so renderNext falls back to the head of the full
                // queue.
                if (_currentSet.size() == 0)
                    _currentSet = null;
            }
        }
    }

    /**
     * Only Spread pages with resources available are queued, one entry per PDF background. Pages
     * without resources wait for the RESOURCESAVAILABLE property to change and are added then.
     */
    public void addPage(final Page page) {

        if (page.getStatus().isResourcesAvailable()) {

            if (page instanceof Spread) {
                Spread spread = (Spread) page;
                List<LayoutElementDescription> bgs = page.getBackgroundElements();
                // pageIndex counts every background element, PDF or not, so it matches the
                // element's position in the spread's list.
                int pageIndex = 0;
                for (LayoutElementDescription bgDesc : bgs) {
                    if (bgDesc instanceof LEBackgroundPDFDescription) {
                        PageResizer pageResizer = new PageResizer(_context, spread, pageIndex);
                        Point pageSize = pageResizer.getSizeToFitPageToScreen();
                        // One JPEG per preview id in the .previews folder; an existing file counts
                        // as already rendered.
                        String imagePath = _outputDirectoryPath + File.separator + pageResizer.getHighResPreviewId() + ".jpg";
                        File file = new File(imagePath);
                        LEBackgroundPDFDescription pdfDescription = (LEBackgroundPDFDescription) bgDesc;
                        // The fitted size is stored on the description in both branches, so it is
                        // set even when the preview is taken from disk.
                        pdfDescription.setPreviewWidth(pageSize.x);
                        pdfDescription.setPreviewHeight(pageSize.y);
                        if (!file.exists()) {
                            RenderedPage pageToRender = new RenderedPage(imagePath, page, pdfDescription, pageIndex, pageSize.x, pageSize.y);
                            // An entry with the same article, page and background index compares
                            // equal to one already queued and is not added twice.
                            _renderPDFList.add(pageToRender);
                        } else {
                            pdfDescription.setPDFPreviewPath(imagePath);
                            ((LEBackgroundPDFStatus) bgDesc.getStatus()).setPreviewState(Status.LoadState.Loaded);
                        }

                    }
                    pageIndex++;
                }
            }
        }
        else {
            final Page currentPage = page;
            // Fires once: the listener removes itself, runs addPage again now that resources
            // exist, and starts a chain only if none is running.
            page.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    currentPage.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), this);
                    addPage(currentPage);
                    if (_allRendered) {
                        renderFirst();
                    }
                }
            });
        }

    }

    /**
     * Must run before pages are added, since it sets the context and the output folder that
     * addPage uses. Only the best layout of each article is queued.
     */
    public void render(Context context, AVEDocument document) {
        String documentPath = document.getDocumentPath();
        File file = new File(documentPath);
        _context = context;
        _outputDirectoryPath = document.getDocumentPath() + File.separator + ".previews";
        File previews = new File(_outputDirectoryPath);
        if (!previews.exists()) {
            previews.mkdirs();
        }
        Point size = DeviceUtils.getDisplaySize(context);
        _displayWidth = Math.min(size.x, size.y);

        for (Article article : document.getArticles()) {

            for (Page page : article.getLayout(article.getBestLayout(context)).getPages()) {
                addPage(page);
            }
        }

        renderFirst();
    }

    /**
     * Restarts from the head of the full queue, not from _currentSet. Any running task is
     * cancelled, the first page is taken out and a new task goes on the single-thread executor;
     * with an empty queue it only records that everything is rendered.
     */
    private void renderFirst() {

        if (_renderPDFList.size() > 0)
            _allRendered = false;
        else
            _allRendered = true;

        if (!_allRendered) {
            if (_taskRendering != null) {
                _taskRendering.cancelAll();
            }
            RenderedPage pageToRender = _renderPDFList.first();
            _renderPDFList.remove(pageToRender);
            _taskRendering = new TaskRendering(pageToRender);
            _taskRendering.executeOnExecutor(_singleThreadExecutor);
        }
    }

    /**
     * Clearing _renderPDFList also empties _currentSet, since that is a view of it. _allRendered
     * is left unchanged.
     */
    public void stopRendering() {
        if (_taskRendering != null) {
            _taskRendering.cancelAll();
        }

        if (_renderPDFList != null) {
            _renderPDFList.clear();
        }

    }

    /**
     * Renders one queued page per task. The next task is created only when this page finishes,
     * fails or is requeued, so pages are rendered one after another.
     */
    class TaskRendering extends Task<RenderedPage, Object> {

        public TaskRendering(RenderedPage data) {
            super(data);
        }

        @Override
        public Object doInBackground() {
            try {

                // Checked here because the task may have been queued before releaseInstance set
                // the flag.
                if (!_stopped.get()) {
                    PdfRendererClient pdfRendererClient = PdfRendererClient.getInstance(RenderPreviewsEngine.this._context);
                    if (pdfRendererClient != null) {
                        File f = new File(_data._pdfDescription.getFileSource().getAbsoluteFilePath());
                        if (f.exists()) {
                            // The result arrives through the listener, where only the path
                            // callback has a body.
                            pdfRendererClient.getPageBitmap(_data._pdfDescription.getFileSource().getAbsoluteFilePath(), _data._outputPath,
                                    _data._pdfDescription.getPageIndex(), _data._width, _data._height, new RendererListener() {

                                        @Override
                                        public void onRendered(final Bitmap bitmap) {

                                        }

                                        @Override
                                        public void onRendered(final String outputPath) {

                                            // With a null path the page is dropped, and this
                                            // callback starts no next task.
                                            if (outputPath == null) {
                                                Log.d("RenderPreviewsEngine", "Aborting preview rendering, as output path was null for "
                                                        + _data._pdfDescription.getFileSource().getAbsoluteFilePath() + ", with page id "
                                                        + _data._pdfDescription.getPageIndex());
                                                return;
                                            }
                                            final File file = new File(outputPath);
                                            file.exists();
                                            if (ReaderEngineConstants.DEBUG_MODE) {
                                                Log.e("RenderPreviews", ">>> Rendered " + _data._pdfDescription.getFileSource().getAbsoluteFilePath());
                                            }

                                            // Preview state and the queue are changed on the
                                            // handler's thread, after checking that the engine was
                                            // not released in the meantime.
                                            SafeHandler.getInstance().post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (_instance != null && !_instance._stopped.get()) {
                                                        try {
                                                            _data._pdfDescription.setPDFPreviewPath(outputPath);
                                                            ((LEBackgroundPDFStatus) _data._pdfDescription.getStatus())
                                                                    .setPreviewState(Status.LoadState.Loaded);

                                                            renderNext();

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });

                                        }

                                        @Override
                                        public void onException(Exception e) {
                                            // retry the same page when the remote renderer failed
                                            if (e instanceof RemoteException) {
                                                // Only RemoteException is retried, and there is no
                                                // limit on the number of retries. Other exceptions
                                                // skip the page and the chain moves on.
                                                TaskRendering taskRendering = new TaskRendering(_data);
                                                // Stored so that stopRendering cancels the retry
                                                // rather than the failed task.
                                                _taskRendering = taskRendering;
                                                taskRendering.executeOnExecutor(_singleThreadExecutor);
                                            } else {
                                                e.printStackTrace();
                                                // Any other failure skips the page and moves on
                                                // through the handler, with the same release check
                                                // as a success.
                                                SafeHandler.getInstance().post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (_instance != null && !_instance._stopped.get()) {
                                                            renderNext();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                        }
                        else {

                            // source PDF not available yet: wait, then put the page back in the queue
                            Thread.sleep(1000);
                            // The page goes back into the sorted queue. If it is still first,
                            // renderNext may pick it again straight away, so the source file is
                            // checked about once per second.
                            SafeHandler.getInstance().post(new Runnable() {

                                @Override
                                public void run() {
                                    if (ReaderEngineConstants.DEBUG_MODE) {
                                        Log.d("RenderPreviews", ">>> Not Downloaded: " + _data._pdfDescription.getFileSource().getAbsoluteFilePath());
                                    }
                                    _renderPDFList.add(_data);
                                    renderNext();
                                }
                            });
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception here, including an interrupt during the sleep, is printed, and no
                // further task is scheduled from this one.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Pages from the current page onward go first. When that view is empty or unset, the head
         * of the whole queue is taken and the view is dropped, so rendering wraps back to earlier
         * pages; a cancelled task starts nothing.
         */
        private void renderNext() {
            if (!isCancelled()) {
                TaskRendering newRendering = null;

                if (_currentSet == null || _currentSet.size() == 0) {
                    if (_renderPDFList.size() > 0) {
                        RenderedPage pageNotRendered = _renderPDFList.first();
                        _renderPDFList.remove(pageNotRendered);
                        newRendering = new TaskRendering(pageNotRendered);
                        _currentSet = null;
                    }
                    else {
                        // Nothing left, so the next page whose resources arrive restarts the chain
                        // through renderFirst.
                        _allRendered = true;
                    }
                }
                else {
                    RenderedPage newPage = _currentSet.first();
                    _currentSet.remove(newPage);
                    newRendering = new TaskRendering(newPage);
                }
                if (newRendering != null) {
                    _taskRendering = newRendering;
                    newRendering.executeOnExecutor(_singleThreadExecutor);
                }
            }
        }

        @Override
        public void postExecute(Object resultObject) {

        }

    }

    /**
     * Queue entry for one PDF background of one spread, with its output path and target size.
     */
    class RenderedPage implements Comparable<RenderedPage> {
        String _outputPath;
        Page _page;
        int _pageIndex;
        int _width;
        int _height;
        LEBackgroundPDFDescription _pdfDescription;
        boolean _isRendered = false;

        public RenderedPage(String outputPath, Page page, LEBackgroundPDFDescription pdfDescription, int pageIndex, int width, int height) {
            _outputPath = outputPath;
            _page = page;
            _pageIndex = pageIndex;
            _pdfDescription = pdfDescription;
            _width = width;
            _height = height;
        }

        /**
         * Orders by article index, then index in article, then background index; for example
         * (0,5,1) comes before (1,0,0). TreeSet treats entries that are equal on all three as the
         * same entry.
         */
        @Override
        public int compareTo(RenderedPage another) {
            int res = Integer.valueOf(_page.getArticleIndex()).compareTo(Integer.valueOf(another._page.getArticleIndex()));
            if (res == 0) {
                res = Integer.valueOf(_page.getIndexInArticle()).compareTo(Integer.valueOf(another._page.getIndexInArticle()));
                if (res == 0) {
                    res = Integer.valueOf(_pageIndex).compareTo(Integer.valueOf(another._pageIndex));
                }
            }
            return res;
        }

    }

}
