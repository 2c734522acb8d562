package com.ralvavan.dp.reader.engine.navigation;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.readingmotion.ReflowDetector;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener
{

    protected Page _currentPage;

    private int _currentPageIndex;

    private HashMap<String, LayoutElement<?>> _childrenCollection;

    private GlassPanView _glassPanView;

    private BackgroundLoadThread _bakcgroundLoadThread;
    private LayoutContainerOnlyLoadThread _layoutContainerLoadThread;
    private LoadLEBackgroundThread _leBackgroundLoadThread;

    private boolean _previewIsReady = false;

    // Indicates that background has been preloaded
    private boolean _preloaded = false;

    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;

    protected RectMask _navigationMask;

    protected PreviewConstraint _previewSize;

    protected Constants.Rect _parentBounds;

    private boolean _isStarted;

    protected SnapDirectionType _snapArticleDirection;

    private ILayoutPager.ComponentStateType _stateType;
    private boolean _isLoadedPreview;

    protected ImageView _backGroundThumbView;
    private boolean _isOnStartCalled;

    private boolean _isLELoaded;
    private boolean _isLEAdded;

    private LEPDF _optimisationBackground;
    private boolean _forceLoadBackground = true;

    protected List<OnCatchEventWellListener> _onCatchEventWellListeners;

    protected OnPageSizeListener _onPageSizeListener;

    private final ReflowDetector _reflowDetector;

    private Runnable _postLoad;

    public void preload(SnapDirectionType type, boolean reinitBounds)
    {

        if (Debug.LOGENABLED)
            Log.i("LayoutContainer", "--Preload " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

        // Preloading only starts when no layout elements exist yet and no container load is in
        // flight, so a repeated call while loading or loaded does nothing.
        if ((_layoutElements == null || _layoutElements.size() == 0) && _layoutContainerLoadThread == null)
        {
            if (Debug.LOGENABLED)
                Log.i("LayoutContainer", "--Preload " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " islayoutContainerLoadThreadNull" + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

            _currentPage.getStatus().setState(Status.LoadState.Loading);


            _stateType = ILayoutPager.ComponentStateType.Preloaded;

            _snapArticleDirection = type;

            if (reinitBounds)
                reinitBounds();

            // A zero parent width means bounds are not known yet, so the preview is skipped rather
            // than sized against nothing.
            if (_parentBounds.size.width != 0 && _previewSize != null)
            {
                initPreview(false);
            }

            _currentPageIndex = 0;

            // When snapping from the right onto a spread, the current page index points at the
            // last page of the spread, for example index 2 for a three-page spread; otherwise it
            // stays 0.
            if (type.equals(SnapDirectionType.RIGHT) && (_currentPage instanceof Spread) && (((Spread) _currentPage).getPages() != null && ((Spread) _currentPage).getPages().size() > 0))
            {
                _currentPageIndex = ((Spread) _currentPage).getPages().size() - 1;
            }

            // Loader threads are only created once the page resources are available; before that
            // only the preview path in initPreview can run.
            if (_currentPage.getStatus().isResourcesAvailable())
            {
                if (Debug.LOGENABLED)
                    Log.i("LayoutContainer", "--Preload " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " isResourcesAvailable" + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

                // The background element loader is only created when the page has background
                // elements, which is why it is null-checked before both execute and run.
                if (_currentPage.getBackgroundElements().size() > 0)
                {
                    _leBackgroundLoadThread = new LoadLEBackgroundThread("");
                }

                _layoutContainerLoadThread = new LayoutContainerOnlyLoadThread("");

                // Off the main thread the loaders run inline through run(), blocking the caller;
                // on the main thread they go to the medium task executor so the UI thread is not
                // blocked.
                if (Looper.getMainLooper() == Looper.myLooper())
                {

                    if (_leBackgroundLoadThread != null)
                    {
                        _leBackgroundLoadThread.executeOnExecutor(Executors.getMediumTaskExecutor());
                    }
                    _layoutContainerLoadThread.executeOnExecutor(Executors.getMediumTaskExecutor());
                }
                else
                {

                    if (_leBackgroundLoadThread != null)
                    {
                        _leBackgroundLoadThread.run();
                    }
                    _layoutContainerLoadThread.run();
                }

            }
        }
    }

    public void preload(SnapDirectionType type)
    {
        preload(type, true);
    }

    public void load()
    {
        _currentPageIndex = 0;
        // Same right-snap rule as in preload, because load can run without a preceding preload
        // having set the index.
        if (_snapArticleDirection.equals(SnapDirectionType.RIGHT) && (_currentPage instanceof Spread) && (((Spread) _currentPage).getPages() != null && ((Spread) _currentPage).getPages().size() > 0))
        {
            _currentPageIndex = ((Spread) _currentPage).getPages().size() - 1;
        }

        load(true);
    }


    public void load(boolean waitForPreload)
    {

        if (Debug.LOGENABLED)
            Log.i("LayoutContainer", "--Load " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

        _stateType = ILayoutPager.ComponentStateType.Loaded;

        // If preloading has not finished, the load runnable is parked in _postLoad instead of
        // running, and it is dropped again by unload or destroy.
        if (waitForPreload)
        {
            if (_preloaded)
            {
                _loadRunnable.run();
            }
            else
            {
                _postLoad = _loadRunnable;
            }
        }
        else
        {
            _loadRunnable.run();
        }
    }

    public void start()
    {
        // start, unload and destroy expect the main thread; from any other thread only a stack
        // trace is dumped and the work still goes on.
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            Thread.dumpStack();
        }

        if (_currentPage != null)
        {
            _currentPage.getStatus().setCurrentPage(true);
            if (Debug.LOGENABLED)
                Log.i("LayoutContainer", "--Start " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

        }

        _stateType = ILayoutPager.ComponentStateType.Started;

        launchPendingActions();

        performFinishedLEStarting(_layoutElements);

        _isStarted = true;

        // Layout elements are started only once per start cycle and only after they were added;
        // unload resets _isOnStartCalled so the next start starts them again.
        if (_isLEAdded && !_isOnStartCalled)
        {
            for (LayoutElement<? extends LayoutElementDescription> le : _layoutElements)
                le.start();

            _isOnStartCalled = true;

            initMarkerChannels();
        }

        _reflowDetector.setReflowDetectorActivation(true);
    }

    public void onPageTransitionStart()
    {
        // The container load thread is paused first so it does not keep loading while the page is
        // being moved.
        if (_layoutContainerLoadThread != null)
            _layoutContainerLoadThread.pause();

        // The element list is locked because loader threads may change it while elements are
        // paused.
        synchronized (_layoutElements)
        {
            for (LayoutElement<? extends LayoutElementDescription> le : _layoutElements)
                le.pause();
        }
    }

    public void unload(SnapDirectionType type)
    {
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            Thread.dumpStack();
        }

        _stateType = ILayoutPager.ComponentStateType.Unloaded;

        if (_currentPage != null)
        {
            _currentPage.getStatus().setCurrentPage(false);
            if (Debug.LOGENABLED)
                Log.i("LayoutContainer", "--Unload " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");
        }

        // Clear postLoad
        _postLoad = null;

        _snapArticleDirection = type;

        _isOnStartCalled = false;

        removeBottomOffset();

        _onPageSizeListener = null;

        // Listeners and event well registrations are removed before the elements unload, so an
        // unloaded element no longer receives events.
        _onCatchEventWellListeners.clear();

        EventWellLayout eventWellLayout = EventWellLayout.getInstance(this.getContext());

        synchronized (_layoutElements)
        {
            for (LayoutElement<? extends LayoutElementDescription> le : _layoutElements)
            {
                eventWellLayout.removeViewToReceiveEvents(le.getEventWellListener());
                le.unload();
            }
        }

        reinitBounds();

        if (_navigationMask != null)
            _navigationMask.setCurrentFocus(null);

        _reflowDetector.removeOnReflowListener();
        _reflowDetector.setReflowDetectorActivation(false);
    }

    @SuppressLint("NewApi")
    public void destroy()
    {
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            Thread.dumpStack();
        }

        if (_glassPanView != null)
        {
            _glassPanView.destroy();
        }

        if (_currentPage != null)
        {
            _currentPage.getStatus().setState(Status.LoadState.None);
        }

        unregisterPageListener();

        _stateType = ILayoutPager.ComponentStateType.Destroyed;
        _preloaded = false;
        _postLoad = null;

        // Loaders are cancelled and cleared so that a later preload, which checks
        // _layoutContainerLoadThread for null, can start again.
        if (_layoutContainerLoadThread != null)
        {
            _layoutContainerLoadThread.cancel();
            _layoutContainerLoadThread = null;
        }

        if (_leBackgroundLoadThread != null)
        {
            _leBackgroundLoadThread.cancel();
            _leBackgroundLoadThread = null;
        }

        // Every element view is removed from this container before it is destroyed, then the list
        // is emptied.
        for (LayoutElement<? extends LayoutElementDescription> le : _layoutElements)
        {
            removeView(le);
            le.destroy();
        }

        _layoutElements.clear();
        _isLEAdded = false;

        if (_currentPage != null && Debug.LOGENABLED)
            Log.i("LayoutContainer", "--Destroy " + (this instanceof SubLayoutContainer ?  "SublayoutContainer" : "LayoutContainer") + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

        if (_bakcgroundLoadThread != null)
        {
            _bakcgroundLoadThread.interrupt();
        }

        // Only PDF documents clear the preview image here; other types keep the bitmap in the
        // background view.
        if (_currentPage != null && _currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
        {
            this.setPreviewBitmap(null);
        }

        _isOnStartCalled = false;
        _isLoadedPreview = false;
        _isLEAdded = false;
        _isLELoaded = false;

        if (_taskPreview != null)
            _taskPreview.cancel();
        if (_taskProgressiveDownload != null)
            _taskProgressiveDownload.cancel();

        // _currentPage is cleared last because the cancellation and log steps above still read it.
        _taskPreview = null;
        _taskProgressiveDownload = null;
        _currentPage = null;
    }

    Task<Object, Bitmap> _taskPreview, _taskProgressiveDownload;

    @SuppressLint("NewApi")
    public void initPreview(boolean forceReinit)
    {
        // The preview is built once unless forceReinit is set, and never without a current page.
        if ((!_isLoadedPreview || forceReinit) && _currentPage != null)
        {
            if (_currentPage.getStatus().isResourcesAvailable() == false)
            {
                // While resources are still downloading, at most one blurred placeholder task is
                // created per container.
                if (_taskProgressiveDownload == null)
                {
                    _taskProgressiveDownload = new Task<Object, Bitmap>(null)
                    {
                        @Override
                        public Bitmap doInBackground()
                        {
                            if (isCancelled())
                                return null;
                            Bitmap bmp = null;
                            if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
                                bmp = getThumbnailBitmap();
                            else
                                bmp = getPreviewBitmap();

                            try
                            {
                                // The blur gives a placeholder look while downloading; if the blur
                                // runs out of memory the sharp bitmap is shown instead.
                                if (bmp != null && !isCancelled())
                                    return BitmapUtils.fastblur(LayoutContainer.this.getContext(), bmp, 2);
                            }
                            catch (OutOfMemoryError e)
                            {
                                e.printStackTrace();
                                return bmp;
                            }
                            return null;

                        }

                        @Override
                        public void postExecute(Bitmap result)
                        {
                            // The placeholder is shown with a timeout of 0 and only if the
                            // download is still unfinished when the task ends.
                            if (_currentPage.getStatus().isResourcesAvailable() == false && _glassPanView != null && result != null)
                            {
                                _glassPanView.showGlassPan(result, 0);
                            }
                        }
                    };
                    _taskProgressiveDownload.executeOnExecutor(Executors.getMultipleExecutor());
                }
            }
            else
            // File downloaded, display preview
            {
                // The cache key uses the article index, so all pages of one article share a
                // preview entry.
                Bitmap bmp = BitmapCache.getInstance(getContext()).get("preview-" + _currentPage.getArticleIndex());

                if (bmp != null)
                {
                    if (Build.VERSION.SDK_INT >= 11)
                        _backGroundThumbView.setAlpha(1);
                    setPreviewBitmap(bmp);
                }
                else if (_taskPreview == null && (_currentPage.getReaderSettings().getDocumentType() != Constants.AVEDocumentType.AVEDocumentTypePdf || _currentPage.hasConcatPreview()))
                {
                    _taskPreview = new Task<Object, Bitmap>(null)
                    {
                        @Override
                        public Bitmap doInBackground()
                        {
                            Bitmap result = getPreviewBitmap();

                            if (result != null)
                            {
                                // limit the size of the bitmap to 2048 on small displays
                                int previewMaxSize = Math.max(result.getWidth(), result.getHeight());

                                Point displaySize = DeviceUtils.getDisplaySize(LayoutContainer.this.getContext());
                                int maxDimension = Math.max(displaySize.x, displaySize.y);

                                // Previews are scaled down only when larger than 2048 and the
                                // display is smaller than 2048; for example a 4096x3072 preview
                                // becomes 2048x1536 with scale 0.5.
                                if (previewMaxSize > 2048 && maxDimension < 2048)
                                {
                                    float scale = 2048 / (previewMaxSize * 1.0f);
                                    result = Bitmap.createScaledBitmap(result, (int) (result.getWidth() * scale), (int) (result.getHeight() * scale), true);
                                }
                            }

                            // Falls back to the thumbnail when no preview bitmap could be built.
                            return result == null ? getThumbnailBitmap() : result;
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void postExecute(Bitmap result)
                        {
                            if (result != null)
                            {
                                // PDF previews are cached and faded in over 300 ms; other document
                                // types show it through the glass pan with the configured timeout.
                                if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
                                {
                                    BitmapCache.getInstance(LayoutContainer.this.getContext()).put("preview-" + _currentPage.getArticleIndex(), result);
                                    LayoutContainer.this.setPreviewBitmap(result);
                                    if (Build.VERSION.SDK_INT >= 11)
                                    {
                                        _backGroundThumbView.setAlpha(0);
                                        _backGroundThumbView.animate().alpha(1).setDuration(300);
                                    }
                                }
                                else
                                {
                                    if (_glassPanView != null)
                                        _glassPanView.showGlassPan(result, _currentPage.getReaderSettings().getGlassPanTimeOut());
                                }
                                _isLoadedPreview = true;
                            }
                        }
                    };
                    _taskPreview.executeOnExecutor(Executors.getMultipleExecutor());
                }
            }
        }

        // For PDFs the thumbnail background is made transparent on every call, whether or not a
        // preview was built.
        if (_currentPage != null && _currentPage.getReaderSettings() != null)
        {
            if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
                _backGroundThumbView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    public Bitmap getPreviewBitmap()
    {
        if (_currentPage == null)
            return null;

        Bitmap resBitmap = null;

        try
        {
            String filePath = _currentPage.getPreviewFilePath();
            // Falls back to the thumbnail path when there is no preview path or the preview file
            // does not exist.
            if (filePath == null || !(new File(filePath)).exists())
                filePath = _currentPage.getThumbnailFilePath();
            if (filePath != null)
            {
                // The path may list several files for a spread; only the first one's extension is
                // checked, and only .jpg and .png are decoded.
                List<String> filePaths = SpreadHelper.splitString(filePath);

                if (filePaths.get(0).endsWith(".jpg") || filePaths.get(0).endsWith(".png"))
                {
                    if (_currentPage.getReaderSettings() != null)
                    {
                        Point previewResolution = _currentPage.getReaderSettings().getPreviewsResolution();
                        // A missing or zero preview resolution means the bitmaps are concatenated
                        // using only the preview size.
                        if (previewResolution == null || previewResolution.x == 0 || previewResolution.y == 0)
                            resBitmap = SpreadHelper.concatBitmaps(filePaths, _previewSize);
                        else
                            resBitmap = SpreadHelper.concatBitmaps(filePaths, _previewSize, _currentPage.getReaderSettings().getPreviewsResolution());
                    }
                    else
                    {
                        resBitmap = SpreadHelper.concatBitmaps(filePaths, _previewSize);
                    }
                }
            }

        }
        catch (OutOfMemoryError e)
        {
            // On running out of memory the whole bitmap cache is cleared and null is returned.
            BitmapCache.getInstance(getContext()).clear();
        }
        catch (Exception e)
        {
            Log.e("LayoutContainer ", "getPreviewBitmap : " + e);
        }
        return resBitmap;
    }

    public void setPreviewBitmap(Bitmap result)
    {
        // The preview counts as ready exactly when a non-null bitmap is set.
        _previewIsReady = (result != null);
        _backGroundThumbView.setImageBitmap(result);
    }

    public Bitmap getThumbnailBitmap()
    {
        return (_currentPage == null || _currentPage.getThumbnailFilePath() == null) ? null : SpreadHelper.concatBitmaps(SpreadHelper.splitString(_currentPage.getThumbnailFilePath()), _previewSize);
    }

    public HashMap<String, LayoutElement<?>> getChildrenCollection()
    {
        return _childrenCollection;
    }

    private void optimizationBackground()
    {
        LEPDFDescription newBackgroundLayoutElement = null;
        if (_optimisationBackground != null)
            newBackgroundLayoutElement = ((LEPDF) _optimisationBackground).getLayoutElementDescription();

        LEPDFDescription lepdfDescription = null;

        boolean flagLEPDF = false;
        // Only the first PDF layout element description of the page is taken as the background
        // candidate.
        for (LayoutElementDescription lepdfd : _currentPage.getLayoutElements())
        {
            if (lepdfd instanceof LEPDFDescription)
            {
                if (flagLEPDF == false)
                {
                    lepdfDescription = (LEPDFDescription) lepdfd;
                    flagLEPDF = true;
                }
            }
        }

        // A new background is only considered when the first PDF element differs by ID from the
        // current optimisation background; otherwise forced background loading is switched off.
        if (lepdfDescription != null && (newBackgroundLayoutElement == null || !lepdfDescription.getID().contentEquals(newBackgroundLayoutElement.getID())))
        {
            Constants.AVEDocumentType documentType = _currentPage.getReaderSettings().getDocumentType();
        }
        else
        {
            _forceLoadBackground = false;
        }
    }

}
