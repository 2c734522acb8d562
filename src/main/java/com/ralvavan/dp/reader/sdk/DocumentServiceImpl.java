package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.ZaveDownloadManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SectionList;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.Location.PagePositionLocation;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see DocumentService
 */
class DocumentServiceImpl implements DocumentService
{
    /**
     * The running state for current reader context
     */
    protected ReaderActivity _container;
    /**
     * The last returned document
     */
    protected DocumentImpl _wrapped;
    /**
     * The engine in use for last returned document
     */
    protected ReaderView _engine;

    /**
     * Listeners for flow change, to convert into collection
     */
    protected Collection<FlowChangeListener> _flowListeners = new ArrayList<>();
    /**
     * Listeners for multipart download listeners, to convert into a collection
     */
    protected Collection<MultipartDownloadListener> _partListeners = new ArrayList<>();
    /**
     * Cache of available parts
     */
    protected List<DocPart> _parts = new ArrayList<>();
    /**
     * Cache parts by location
     */
    protected HashMap<PagePositionLocation, DocPart> _locationIndex = new HashMap<>();
    /**
     * Cache parts by resource
     */
    protected HashMap<String, DocPartImpl> _resourceIndex = new HashMap<>();

    /**
     * Internal callback to convert ZaveDownloadManager events to MultipartDownloadListener events in a safe manner
     */
    protected ZaveDownloadManager.UpdateListener _updateListener;

    /**
     * Safe construction with ReaderActivity container bound
     * @param container the ReaderActivity introspected
     */
    DocumentServiceImpl(ReaderActivity container)
    {
        _container = container;
        _lastTime = System.currentTimeMillis();

        // Fill "multipart" cache if needed
        ReaderView current = _container.getReaderView();
        // The running engine's document is preferred so the part index matches the engine that
        // reads it; the activity's document is only a fallback and must not be null here.
        AVEDocument doc = ((current != null) ? current.getAveDocument() : _container.getAveDocument());
        Map<String, List<Page>> parts = doc.getParts();
        // Parts are indexed only when an engine exists, because every location needs its reader
        // ID; without one the indexes stay empty and lookups return null.
        if (parts != null && current != null)
        {
            // Fill from available parts
            for (Map.Entry<String, List<Page>> entry : parts.entrySet())
            {
                DocPartImpl docpart = new DocPartImpl();
                docpart._resource = entry.getKey();

                // First page
                Page page = entry.getValue().get(0);
                String readerId = current.getReaderId();
                docpart._first = LocationUtils.fromPage(readerId, page);

                // Last page
                page = entry.getValue().get(entry.getValue().size() - 1);
                docpart._last = LocationUtils.fromPage(current.getReaderId(), page);

                // Indexing
                _parts.add(docpart);
                // Keyed by resource name so download events, which only carry that name, can find
                // their part; a duplicate name would replace the earlier index entry while both
                // stay in _parts.
                _resourceIndex.put(entry.getKey(), docpart);

                // Store locations, by pages
                for (int i = 0, ie = entry.getValue().size(); i < ie; i++)
                {
                    page = entry.getValue().get(i);
                    // Every page gets an entry, so any page location maps back to its part.
                    PagePositionLocation location = LocationUtils.fromPage(current.getReaderId(), page);
                    _locationIndex.put(location, docpart);
                }
            }
        }

        // In streaming, we register listeners
        ZaveDownloadManager downloadManager = _container.getZaveDownloadManager();
        if (downloadManager != null)
        {
            // Subscribe to availability changes
            _updateListener = new ZaveDownloadManager.UpdateListener()
            {
                @Override
                public void onUpdate(String resource, double progress, int bytes)
                {
                    // Get related part to dispatch API call
                    final DocPartImpl part = _resourceIndex.get(resource);
                    if (part != null)
                    {
                        // Progress arrives on a 0 to 100 scale and is stored on a 0 to 1 scale,
                        // e.g. 45.0 becomes 0.45.
                        float currentProgress = (float) progress / 100.0f;
                        // Listeners are only told when the stored progress actually changes, so
                        // repeated events at the same value are dropped.
                        if (part.getProgress()!=currentProgress){
                            // Dispatch to listeners from here
                            part._progress = currentProgress;
                            // The byte count is divided by 100 and passed as the percent argument,
                            // not the progress computed above.
                            dispatchMultipartProgress((float) bytes / 100.0f, part);
                        }
                    }
                }
            };
            downloadManager.addUpdateListener(_updateListener);
        }
        // The stream manager may not be initialized yet; in that case no global progress listener
        // is registered and construction still completes.
        try
        {
            ZaveStreamManager manager = ZaveStreamManager.getInstance();
            if (manager.isStreamable())
            {
                manager.setGlobalProgressListener(new ZaveStreamManager.StreamGlobalProgressListener()
                {
                    @Override
                    public void onFileDownload(long current, long total)
                    {
                        // Throttle to one dispatch per second, except on completion
                        if (System.currentTimeMillis() - _lastTime > 1000 || current >= total)
                        {
                            _lastTime = System.currentTimeMillis();
                            // Integer division yields whole percents before scaling, e.g. 512 of
                            // 2048 gives 25 then 0.25; a total of 0 is treated as 1 to avoid
                            // division by zero.
                            final float percent = ((float) ((current * 100) / ((total == 0) ? 1 : total))) / 100.0f;
                            // Dispatch through a handler
                            SafeHandler.getInstance().createHandler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // A null part marks a whole-document progress event rather
                                    // than one for a single part.
                                    dispatchMultipartProgress(percent, null);
                                }
                            });
                        }
                    }
                });
            }
        }
        catch (NotInitializedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Time of the last global progress dispatch
     */
    protected long _lastTime;

    @Override
    @Nullable
    public Document getActiveDocument()
    {
        // Do not return document in reflow
        if (ReaderUtils.isInReflow(_container))
        {
            return null;
        }

        ReaderView current = _container.getReaderView();
        if (current == null)
        {
            return null;
        }
        // The wrapper is tied to one engine; when the engine is replaced, the cached document and
        // its lazy locations are rebuilt.
        if (current != _engine)
        {
            // Engine changed, rebuild
            clearCache();
            _engine = current;
            _wrapped = new DocumentImpl(_engine.getAveDocument());
        }
        return _wrapped;
    }

    @Override
    @Nullable
    public Collection<DocPart> getParts()
    {
        ReaderView current = _container.getReaderView();
        AVEDocument doc = ((current != null) ? current.getAveDocument() : _container.getAveDocument());
        // Returns null once all resources are available, so callers only get parts while the
        // document is still partly downloaded.
        return doc.getDocumentStatus().isResourcesAvailable() ? null : _parts;
    }

    @Override
    @Nullable
    public DocPart getPartByLocation(@NonNull PagePositionLocation location)
    {
        // Lookup uses section, page and subpage only; the reader ID plays no part in location
        // equality.
        return _locationIndex.get(location);
    }

    @Override
    public void addMultipartDownloadListener(@NonNull MultipartDownloadListener listener)
    {
        _partListeners.add(listener);
    }

    /**
     * Dispatch multipart listeners for given percent downloaded
     * @param percent currrent download progress
     * @param part the part that changed
     */
    @Override
    public void dispatchMultipartProgress(float percent, @NonNull DocPart part)
    {
        // Dispatch to listeners from here
        for (MultipartDownloadListener listener : _partListeners)
        {
            listener.onMultipartProgressChanged(percent, part);
        }
    }

    @Override
    public void removeMultipartDownloadListener(@NonNull MultipartDownloadListener listener)
    {
        _partListeners.remove(listener);
    }

    @Override
    public void addFlowChangeListener(@NonNull FlowChangeListener listener)
    {
        _flowListeners.add(listener);
    }

    /**
     * Dispatch flow listeners from given boundaries
     * @param current the current location
     * @param first the first location
     * @param last the last location
     */
    @Override
    public void dispatchFlowChange(@NonNull PagePositionLocation current, @Nullable PagePositionLocation first,
                                      @Nullable PagePositionLocation last)
    {
        for (FlowChangeListener listener : _flowListeners)
        {
            listener.onFlowChanged(current, first, last);
        }
    }

    @Override
    public void removeFlowChangeListener(@NonNull FlowChangeListener listener)
    {
        _flowListeners.remove(listener);
    }

    /**
     * Clear current cached operation
     */
    private void clearCache()
    {
        _wrapped = null;
        _engine = null;
    }

    @Override
    public void onReaderContextFinish()
    {
        // Drops the engine-bound wrapper and detaches from the download manager so the service no
        // longer receives its events.
        clearCache();

        // Stop listening to download manager changes
        ZaveDownloadManager downloadManager = _container.getZaveDownloadManager();
        if (downloadManager != null)
        {
            downloadManager.removeUpdateListener(_updateListener);
        }
    }

    /**
     * @see DocumentService.Document
     */
    class DocumentImpl implements Document
    {
        /**
         * The wrapped AVEDocument
         */
        protected AVEDocument _target;
        /**
         * Cache for last summary location, if = null not available
         */
        protected PagePositionLocation _lazySummary = null;
        /**
         * Cache for first location
         */
        protected PagePositionLocation _lazyFirst = null;
        /**
         * Cache for last location
         */
        protected PagePositionLocation _lazyLast = null;

        /**
         * Constructor of this long lasting wrapper
         * @param target the AVEDocument target
         */
        DocumentImpl(AVEDocument target)
        {
            _target = target;
        }

        @Override
        @Nullable
        public File getThumbnail(Location location)
        {
            return _target.getThumbnailForLocation(_container, LocationUtils.toReaderLocation(location));
        }

        @Override
        @Nullable
        public String getSectionTitle(int index)
        {
            // Without a section list, the article title is used
            SectionList sectionList = _target.getSectionList();
            // A title comes only when there is no section list or it is empty; otherwise this
            // always returns null.
            if (sectionList == null || sectionList.getSectionList().isEmpty())
            {
                Article article = _target.getArticle(index);
                return (article != null) ? article.getTitle() : null;
            }
            return null;
        }

        @Override
        @Nullable
        public String getPageTitle(PagePositionLocation location)
        {
            ReaderLocation rlocation = LocationUtils.toReaderLocation(location);
            Page page = _target.getPageForLocation(_container, rlocation);
            return (page == null) ? null : page.getName();
        }

        @Override
        @NonNull
        public PageIterator createPageIterator()
        {
            return new PageIteratorImpl(_target);
        }

        @Override
        @NonNull
        public PagePositionLocation getSummaryLocation()
        {
            // PDF documents use the first location as their summary.
            if (_target.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
            {
                return getFirstLocation();
            }
            if (_lazySummary == null)
            {
                // Get summary page (or first) index
                int index = _target.getIndexForSummaryArticle();
                String readerId = ReaderUtils.getEngineReaderID(_engine);
                // Cached on first use; it stays bound to the engine present at that time until the
                // cache is cleared.
                _lazySummary = new PagePositionLocation(readerId, index, 0, 0);
            }
            return _lazySummary;
        }

        @Override
        @NonNull
        public PagePositionLocation getFirstLocation()
        {
            if (_lazyFirst == null)
            {
                String readerId = ReaderUtils.getEngineReaderID(_engine);
                _lazyFirst = new PagePositionLocation(readerId, 0, 0, 0);
            }
            return _lazyFirst;
        }

        @Override
        @NonNull
        public PagePositionLocation getLastLocation()
        {
            if (_lazyLast == null)
            {
                String readerId = ReaderUtils.getEngineReaderID(_engine);
                // The last article, its last page and, for a spread, its last subpage; assumes at
                // least one article.
                int sectionIndex = _target.getArticles().size() - 1;
                Article article = _target.getArticle(sectionIndex);
                int page = article.getNbrTotalPages()-1;
                Page auxPage = article.getPage(_container, page);
                int subpage = (auxPage instanceof Spread) ? ((Spread) auxPage).getNumberOfPages() - 1 : 0;
                _lazyLast = new PagePositionLocation(readerId, sectionIndex, page, subpage);
            }
            return _lazyLast;
        }

        @Override
        public boolean isLinearized()
        {
            // True only for paging mode 1 with at most two articles.
            return _target.getPagingMode() == AVEDocument.PAGING_MODE_LINEAR && _target.getArticles().size() <= 2;
        }

        @Override
        public boolean isRTL()
        {
            return _target.isRightToLeftMode();
        }

        /**
         * @see PageIterator
         */
        class PageIteratorImpl implements PageIterator
        {
            /**
             * The current article index
             */
            protected int _curArticleIndex;
            /**
             * Current article
             */
            protected Article _currentArticle;
            /**
             * The maximum article index
             */
            protected int _maxArticleIndex;
            /**
             * The current page index
             */
            protected int _curPageIndex;
            /**
             * The current page
             */
            protected Page _currentPage;
            /**
             * The maximum page index
             */
            protected int _maxPageIndex;
            /**
             * The current sub page index
             */
            protected int _curSubPageIndex;
            /**
             * The maximum sub page index
             */
            protected int _maxSubPageIndex;

            /**
             * Constructor from target document
             * @param target the document to iterate into
             */
            PageIteratorImpl(AVEDocument target)
            {
                _target = target;
                // This is an exclusive bound: an article index equal to it means iteration has
                // finished.
                _maxArticleIndex = target.getArticles().size();
                goToArticle(0);
            }

            /**
             * Move inner position to given article
             * @param index the index to move to
             */
            void goToArticle(int index)
            {
                _curArticleIndex = index;
                if (_curArticleIndex < _maxArticleIndex)
                {
                    _currentArticle = _target.getArticle(index);
                    // Pages are bounded by the screen count, while getLastLocation uses the total
                    // page count.
                    _maxPageIndex = _currentArticle.getNbrTotalScreen();
                    goToPage(0);
                }
            }

            /**
             * Move to given index of current article
             * @param index the index to move to
             */
            void goToPage(int index)
            {
                _curPageIndex = index;
                _currentPage = _currentArticle.getPage(_container, index);
                // A plain page counts as one subpage; a spread has one subpage per contained page.
                _maxSubPageIndex = (1);
                if (_currentPage instanceof Spread)
                {
                    _maxSubPageIndex = (((Spread) _currentPage).getNumberOfPages());
                }
                _curSubPageIndex = 0;
            }

            /**
             * Move inner position to next page
             */
            void increment()
            {
                // Advances subpage first, then page, then article, like an odometer.
                if (++_curSubPageIndex >= _maxSubPageIndex)
                {
                    if (++_curPageIndex >= _maxPageIndex)
                    {
                        goToArticle(_curArticleIndex+1);
                    }
                    else
                    {
                        goToPage(_curPageIndex);
                    }
                }
            }

            @Nullable
            @Override
            public PagePositionLocation next()
            {
                // Once past the last article, every later call returns null.
                if (_curArticleIndex >= _maxArticleIndex)
                {
                    return null;
                }
                String readerId = ReaderUtils.getEngineReaderID(_engine);
                // The position is captured before advancing, so the first call yields (0, 0, 0).
                PagePositionLocation location = new PagePositionLocation(readerId, _curArticleIndex, _curPageIndex, _curSubPageIndex);
                increment();
                return location;
            }
        }
    }

    /**
     * @see DocPart
     */
    class DocPartImpl implements DocPart
    {
        /**
         * The resource name
         */
        String _resource;
        /**
         * The first location in the part
         */
        PagePositionLocation _first;
        /**
         * The last location in the part
         */
        PagePositionLocation _last;
        /**
         * The latest internal progress notification
         */
        float _progress;

        @Override
        public float getProgress()
        {
            return _progress;
        }

        @NonNull
        @Override
        public PagePositionLocation getFirstPage()
        {
            return _first;
        }

        @NonNull
        @Override
        public PagePositionLocation getLastPage()
        {
            return _last;
        }
    }
}
