/*
 * Holds the in-memory model of one reader document rooted at a folder path: its articles, layouts,
 * anchors, scenes, media, table-of-contents entries and reader settings. These are filled in
 * through setters and add methods and read back by the reader. Many display options are not stored
 * here but forwarded to the ReaderSettings object. The location methods turn reader locations
 * (page position, anchor, scene, element) into a concrete page and its enclosing spread by walking
 * articles, then layouts, then pages. Total pages, the two-dimension flag and search index
 * presence are computed lazily and cached in fields, and parcelling keeps only the path and the
 * articles.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.Constants.AVEDocumentType;
import com.ralvavan.dp.reader.model.Constants.FileSourceType;
import com.ralvavan.dp.reader.model.Constants.PageCaptionSummary;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.Constants.ReaderType;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.gui.BookmarkDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.dp.reader.model.json.JSONModelBuilder;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Articles form the top-level sequence; each article has layouts, each layout has pages, and a
 * page may be a Spread grouping sub-pages. Every index and lookup method below walks this
 * structure.
 */
public class AVEDocument implements Parcelable {
    private static final String LOG_TAG = "AVEDocument";
    private static final boolean TOSTRING_DEBUG = false;

    public static final int PAGING_MODE_DEFAULT = -1;
    public static final int PAGING_MODE_COLUMNED = 0;
    public static final int PAGING_MODE_LINEAR = 1;

    private boolean _customPagingMode;

    private AnnotationsManager _annotationsManager;

    // XML
    private String _documentPath;
    /**
     * Source of createUniqueId; ids start at 1 because the first increment runs before the value
     * is read.
     */
    private AtomicInteger _idGenerator = new AtomicInteger();
    private AVEDocumentDescription _documentDescription;
    /**
     * The status object gets a reference back to this document while the instance is still being
     * built, because field initializers run before the constructor body.
     */
    private AVEDocumentStatus _documentStatus = new AVEDocumentStatus(this);
    private JSONModelBuilder _jsonModelBuilder;

    // ReaderSettings
    private ReaderSettings _readerSettings;

    // TextStyle
    private Map<String, TextStyle> _textStyles;

    // Stats
    private List<StatSettings> _statsSettings;

    // Layout
    private Hashtable<String, LayoutDescription> _layoutDescriptions;

    // Page
    private NavigationModeType _articleNavigation;
    private NavigationModeType _pageNavigation;
    private boolean _rightToLeftMode;

    // Metadata
    private Article _summaryArticle;
    private List<Article> _articles;
    private AVEGallery _gallery;

    private String _issueId;
    private String _titleId;

    private String _tocPath;
    private SectionList _sectionList;
    private SideToolbarDescription _sideToolbar;
    private BookmarkDescription _bookmarkDescription;
    private String _docTitle;

    // Others
    private Map<String, Anchor> _anchors;
    /**
     * Maps a layout element id to the id of the scene it belongs to; read by
     * getSceneIdOfLayoutElement.
     */
    private Map<String, String> _layoutElementsScenes;
    private Map<String, Point> _layoutElementByPage;
    private MenuBarDescription _menuBar;

    /**
     * Cached total page count; 0 means not yet computed, see getNbrTotalPages.
     */
    private int _nbrPages = 0;
    /**
     * Tri-state cache for hasTwoDimension: null until the flag is first computed.
     */
    private Boolean _hasTwoDimensions;
    private boolean _swipeEnabled;
    /**
     * Scene id to the spread that shows it; together with _sceneRects it resolves scene locations.
     */
    private Map<String, Spread> _scenes;
    /**
     * Scene id to a relative rect inside that spread, used to pick the left or right sub-page.
     */
    private Map<String, Constants.Rect> _sceneRects;
    private Map<String, String> _sceneType;
    private Map<String, Media> _medias;

    /**
     * Part name to the pages added to it, in the order of addPart calls.
     */
    private Map<String, List<Page>> _parts;

    // Toc
    private Map<String, TocInformation> _tocInformations;
    private ReflowSettings _reflowSettings;

    private Boolean _saveLastPageRead;
    private Boolean _saveArticleSession;

    private boolean _enableSearchFromGUI;

    private boolean _searchContentInDB;

    private String _searchDBPath;
    /**
     * Null means the disk has not been checked yet; see hasSearchIndexDB and
     * resetSearchIndexDBCache.
     */
    private Boolean _hasSearchIndexDBCache;

    /**
     * Only the document path and the article list go through a parcel. Every other field takes
     * the defaults set by the path constructor, so maps and settings filled in later are not
     * restored on a document rebuilt from a parcel.
     */
    private AVEDocument(Parcel parcel) {
        this(parcel.readString());
        // The list is read into the fresh ArrayList created by the delegated constructor, in the
        // order writeToParcel wrote it.
        parcel.readList(_articles, Article.class.getClassLoader());
    }

    /**
     * Every collection starts empty, so lookups on a new document return null or empty results
     * instead of failing. Swipe, last-page saving and article sessions default to on, and both
     * navigation modes default to swipe.
     */
    public AVEDocument(String rootPath) {
        _customPagingMode = false;
        _nbrPages = 0;
        _enableSearchFromGUI = false;
        _searchContentInDB = false;

        _documentPath = rootPath;

        _readerSettings = new ReaderSettings();

        // Metadata
        _articles = new ArrayList<>();

        // Anchors
        _anchors = new HashMap<>();

        // Layout elements placement
        _layoutElementByPage = new HashMap<>();

        // This metadata are linked to each layout element
        // LayoutElement To Scenes Metadata
        _layoutElementsScenes = new HashMap<>();

        // The same ReflowSettings object is handed to the reader settings; a later
        // setReflowSettings call replaces only this field, not the object passed here.
        _reflowSettings = new ReflowSettings();
        _readerSettings.setReflowSettings(_reflowSettings);
        _scenes = new HashMap<>();
        _sceneRects = new HashMap<>();
        _sceneType = new HashMap<>();

        // Toc
        _tocInformations = new HashMap<>();

        // Medias
        _medias = new HashMap<>();

        // Text styles
        _textStyles = new HashMap<>();

        // Layout
        _layoutDescriptions = new Hashtable<>();

        // Parts
        _parts = new HashMap<>();

        // Stats
        _statsSettings = new ArrayList<>();

        _swipeEnabled = true;
        // Left null so hasTwoDimension computes the flag from the articles at its first call.
        _hasTwoDimensions = null;
        _saveLastPageRead = true;
        _saveArticleSession = true;

        _articleNavigation = NavigationModeType.SWIPE;
        _pageNavigation = NavigationModeType.SWIPE;
        // Built last so the builder receives a document whose maps and settings already exist.
        _jsonModelBuilder = new JSONModelBuilder(this);
    }

    public AnnotationsManager getAnnotationsManager() {
        return _annotationsManager;
    }

    public void setAnnotationsManager(AnnotationsManager annotationsManager) {
        _annotationsManager = annotationsManager;
    }

    public boolean isCustomPagingMode() {
        return _customPagingMode;
    }

    public void setCustomPagingMode(boolean customPagingMode) {
        _customPagingMode = customPagingMode;
    }

    /**
     * Display options such as skip previews, zoom, transitions and paging mode are not kept in
     * this class but read and written through _readerSettings. Replacing that object with
     * setPageSettings therefore changes all of them at once.
     */
    public boolean isSkipPreviews() {
        return _readerSettings.isSkipPreviews();
    }

    public void setSkipPreviews(boolean skipPreviews) {
        _readerSettings.setSkipPreviews(skipPreviews);
    }

    public String getDocumentPath() {
        return _documentPath;
    }

    public List<Article> getArticles() {
        return _articles;
    }

    public void setArticles(List<Article> articles) {
        _articles = articles;
    }

    public Map<String, Anchor> getAnchors() {
        return _anchors;
    }

    public void setAnchors(Map<String, Anchor> anchors) {
        _anchors = anchors;
    }

    public Map<String, String> getLayoutElementsByScenes() {
        return _layoutElementsScenes;
    }

    public void setLayoutElementsbyScenes(Map<String, String> layoutElementsScenes) {
        _layoutElementsScenes = layoutElementsScenes;
    }

    /**
     * Returns null when the element has no scene entry.
     */
    public String getSceneIdOfLayoutElement(String layoutElementId) {
        return _layoutElementsScenes.get(layoutElementId);
    }

    public PageTransition.TransitionType getPageTransitionType() {
        return _readerSettings.getTransitionType();
    }

    public void setPageTransitionType(PageTransition.TransitionType pageTransition) {
        _readerSettings.setTransitionType(pageTransition);
    }

    public NavigationModeType getArticleNavigation() {
        return _articleNavigation;
    }

    public void setArticleNavigation(NavigationModeType articleNavigation) {
        _articleNavigation = articleNavigation;
    }

    public NavigationModeType getPageNavigation() {
        return _pageNavigation;
    }

    public void setPageNavigation(NavigationModeType pageNavigation) {
        _pageNavigation = pageNavigation;
    }

    /**
     * Finds the article that holds a zero-based flat page index, counting only the first page of
     * each article's first layout: a spread adds its sub-page count (or 1 when it is empty), and
     * anything else adds 1. numberPages starts at -1, so it always holds the index of the last
     * page seen. Example with a single page, a two-page spread and a single page: totals 0, 2, 3,
     * so page 1 maps to article 1. Returns -1 when the index lies past the last page.
     */
    public int getIndexArticleFromPageIndexAVEPDF(int pageIndex) {

        int numberPages = -1;
        int indexRet = -1;
        int i = -1;

        while ((i + 1 < _articles.size()) && indexRet == -1) {
            i++;

            Article a = _articles.get(i);

            // Each article needs at least one layout with at least one page, or get(0) throws.
            Page pi = a.getLayouts().get(0).getPages().get(0);

            if (pi instanceof Spread) {
                Spread spreadi = (Spread) pi;
                int spreadSize = spreadi.getPages().size();

                if (spreadSize == 0)
                    numberPages += 1;
                else
                    numberPages += spreadSize;
            } else {
                numberPages += 1;
            }

            // The loop condition stops at the first article whose running total reaches the index,
            // so a negative index matches article 0.
            if (numberPages >= pageIndex) {
                indexRet = i;
            }
        }
        return indexRet;
    }

    /**
     * Same walk as getIndexArticleFromPageIndexAVEPDF, but returns the article index in x and the
     * page within that article's first spread in y. Both stay -1 when the index is past the end.
     */
    public Point convertPageIndexAVEPDFToMag(int pageIndex) {

        Point point = new Point(-1, -1);

        int numberPages = -1;

        for (int i = 0; (i < _articles.size()) && point.x == -1; i++) {

            Article a = _articles.get(i);

            Page pi = a.getLayouts().get(0).getPages().get(0);

            if (pi instanceof Spread) {
                Spread spreadi = (Spread) pi;
                int spreadSize = spreadi.getPages().size();

                if (spreadSize == 0)
                    numberPages += 1;
                else
                    numberPages += spreadSize;
            } else {
                numberPages += 1;
            }

            if (numberPages >= pageIndex) {

                point.x = i;
                // y is the offset inside the matched spread, counted back from its last page.
                // Example: totals 1 then 3 with pageIndex 2 give y = 2 - 1 - (3 - 2) = 0. A plain
                // page counts as a single page.
                point.y = (pi instanceof Spread ? ((Spread) pi).getPages().size() : 1) - 1 - (numberPages - pageIndex);

            }
        }
        return point;
    }

    public Map<String, Media> getMedias() {
        return _medias;
    }

    public void setMedias(Map<String, Media> medias) {
        _medias = medias;
    }

    public Map<String, TextStyle> getTextStyles() {
        return _textStyles;
    }

    public void setTextStyles(Map<String, TextStyle> stringTextStyleHashMap) {
        _textStyles = stringTextStyleHashMap;
    }

    /**
     * Looks up a style by its CSS class name; null when none is registered.
     */
    public TextStyle getTextStyles(String cssClass) {
        return _textStyles.get(cssClass);
    }

    public PageDisplay getPageDisplay() {
        return _readerSettings.getPageDisplay();
    }

    public void setPageDisplay(PageDisplay pageDisplay) {
        _readerSettings.setPageDisplay(pageDisplay);
    }

    public JSONModelBuilder getJSONModelBuilder() {
        return _jsonModelBuilder;
    }

    /**
     * True only for documents of the Mag type.
     */
    public boolean hasFadeTransitionEnable() {
        boolean ret = false;

        if (getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            ret = true;
        }
        return ret;
    }

    public boolean isCanZoom() {
        return _readerSettings.canZoom();
    }

    public void setCanZoom(boolean canZoom) {
        _readerSettings.setCanZoom(canZoom);
    }

    public boolean isPDFAnnotationEnabled() {
        return _readerSettings.isPDFAnnotationEnabled();
    }

    public void setPDFAnnotationEnabled(boolean annotationEnabled) {
        _readerSettings.setPDFAnnotationEnabled(annotationEnabled);
    }

    public void setDisplayGlassPan(boolean displayGlassPan) {
        _readerSettings.setDisplayGlasspan(displayGlassPan);
    }

    public boolean displayGlassPan() {
        return _readerSettings.displayGlassPan();
    }

    public float getZoomMax() {
        return _readerSettings.getZoomMax();
    }

    public void setZoomMax(float zoomMax) {
        _readerSettings.setZoomMax(zoomMax);
    }

    public boolean isRightToLeftMode() {
        return _rightToLeftMode;
    }

    public void setRightToLeftMode(boolean rightToLeftMode) {
        _rightToLeftMode = rightToLeftMode;
    }

    public Article getSummaryArticle() {
        return _summaryArticle;
    }

    public void setSummaryArticle(Article summaryArticle) {
        _summaryArticle = summaryArticle;
    }

    public boolean isSingleSnapMode() {
        return _readerSettings.isSnapActivated();
    }

    public void setSingleSnapMode(boolean singleSnapMode) {
        _readerSettings.setSnapActivated(singleSnapMode);
    }

    public boolean isSubLayoutScrollBarsEnable() {
        return _readerSettings.isSubLayoutScrollBarsEnable();
    }

    public void setSubLayoutScrollBarsEnable(boolean displaySubLayoutScrollBars) {
        _readerSettings.setSubLayoutScrollBarsEnable(displaySubLayoutScrollBars);
    }

    public boolean isSubLayoutScrollBarsAlwaysVisible() {
        return _readerSettings.isSubLayoutScrollBarsAlwaysVisible();
    }

    public void setSubLayoutScrollBarsAlwaysVisible(boolean alwaysVisible) {
        _readerSettings.setSubLayoutScrollBarsAlwaysVisible(alwaysVisible);
    }

    public AVEDocumentDescription getDocumentDescription() {
        return _documentDescription;
    }

    public void setDocumentDescription(AVEDocumentDescription documentDescription) {
        _documentDescription = documentDescription;
    }

    public AVEDocumentType getDocumentType() {
        return _readerSettings.getDocumentType();
    }

    /**
     * Mag documents always switch to smart-fill display, overriding any earlier choice. Other
     * types keep the current display and get the default only when none was set. Calling this
     * before setPageDisplay lets a later explicit display value win.
     */
    public void setDocumentType(AVEDocumentType documentType) {
        _readerSettings.setDocumentType(documentType);

        PageDisplay pageDisplay = _readerSettings.getPageDisplay();
        if (documentType == AVEDocumentType.AVEDocumentTypeMag) {
            pageDisplay = PageDisplay.PageDisplaySmartFill;
        } else if (pageDisplay == null) {
            pageDisplay = PageDisplay.PageDisplayDefault;
        }

        _readerSettings.setPageDisplay(pageDisplay);
    }

    /**
     * Sums the articles' own page counts once and caches the result in _nbrPages. A sum of 0, as
     * with no articles, is not cached, so the loop runs again on the next call. Pages added after
     * a nonzero total are not counted.
     */
    public int getNbrTotalPages() {
        if (_nbrPages == 0) {
            for (Article article : _articles) {
                _nbrPages += article.getNbrTotalPages();
            }
        }
        return _nbrPages;
    }

    /**
     * Concatenates page names article by article, so the result follows reading order; a new list
     * is built on each call.
     */
    public List<String> getPagesNames() {
        List<String> pagesNames = new ArrayList<>();
        for (Article article : _articles) {
            pagesNames.addAll(article.getPagesNames());
        }
        return pagesNames;
    }

    /**
     * Index of the first article whose id equals the argument, or -1 when none matches.
     */
    public int getIndexForArticle(String articleID) {
        int index = 0;
        for (Article article : _articles) {
            if (article.getID().equals(articleID))
                return index;
            index++;
        }

        return -1;
    }

    /**
     * Asks every article for the page. With no break, the match from the last article that knows
     * the id wins, and null is returned when none does.
     */
    public Page getPageWithPageId(Context context, String pageId) {
        Page pageToReturn = null;
        Page page = null;

        for (Article article : _articles) {
            page = article.getPage(context, pageId);
            if (page != null) {
                pageToReturn = page;
            }
        }
        return pageToReturn;
    }

    /**
     * Index of the last article flagged as summary; 0 when none is, which cannot be told apart
     * from a summary at index 0.
     */
    public int getIndexForSummaryArticle() {
        int index = 0;
        int summaryArticleIndex = 0;

        for (Article article : _articles) {
            if (article.isSummary()) {
                summaryArticleIndex = index;
            }
            index++;
        }
        return summaryArticleIndex;
    }

    public Anchor getAnchor(String name) {
        return _anchors.get(name);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    // //////////////////////////////////////////////////////////////////
    // MenuBar
    // //////////////////////////////////////////////////////////////////

    public MenuBarDescription getMenuBar() {
        return _menuBar;
    }

    public void setMenuBar(MenuBarDescription menuBar) {
        _menuBar = menuBar;
    }

    // //////////////////////////////////////////////////////////////////
    // Layout
    // //////////////////////////////////////////////////////////////////

    /**
     * renvoie la liste des Layout
     * 
     * @return Hashtable<String, LayoutDescription>
     */
    public Hashtable<String, LayoutDescription> getLayoutDesc() {
        return _layoutDescriptions;
    }

    public LayoutDescription getLayoutDesc(String layoutName) {
        return _layoutDescriptions.get(layoutName);
    }

    /**
     * Adds a LayoutDescription to the list.<br/>
     * <b>NOTE:</b> a LayoutDescription can't be added twice.<br />
     * If it already exists, the older one will be replaced.
     * 
     * @param layout
     *            : LayoutDescription to be added
     */
    public void addLayoutDesc(LayoutDescription layout) {
        // In order to prevent layouts with same ID, it's not possible to try to add several layouts with same ID.
        // If it happens, the older one will be replaced
        _layoutDescriptions.put(layout.getId(), layout);
    }

    /**
     * renvoie le layout par default pour ce document
     * 
     * @return Layout
     */

    public Layout createDefaultLayout() {

        // One description under this key is created on demand with undefined orientation and
        // registered, so later calls reuse it and getBestLayout can fall back to it. Each call
        // still returns a new Layout wrapping that description.
        String keyLayoutDefault = "defaultLayout";

        LayoutDescription layout = _layoutDescriptions.get(keyLayoutDefault);

        if (layout == null) {
            layout = new LayoutDescription(keyLayoutDefault);

            layout.setOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);

            _layoutDescriptions.put(layout.getId(), layout);
        }

        return new Layout(layout);
    }

    /**
     * Returns the registered description with the same id, else whichever entry the Hashtable
     * enumerates first. With an empty table, nextElement throws NoSuchElementException.
     */
    public LayoutDescription getLayout(LayoutDescription layoutToFind) {
        LayoutDescription layout = _layoutDescriptions.get(layoutToFind.getId());

        if (layout == null) {
            Enumeration<String> keys = _layoutDescriptions.keys();
            layout = _layoutDescriptions.get(keys.nextElement());
        }
        return layout;
    }

    /**
     * Picks a layout for the current screen: portrait asks for vertical and any other orientation
     * asks for horizontal. It then falls back to an orientation-undefined layout, then to any
     * layout, and returns null only when no layout is registered.
     */
    public LayoutDescription getBestLayout(Context context) {

        int newOrientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;

        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            newOrientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
        }

        LayoutDescription lRef = findRefLayoutByOrientation(newOrientation);

        if (lRef == null) {
            lRef = findRefLayoutByOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
        }

        if (lRef == null && !_layoutDescriptions.isEmpty()) {
            Enumeration<String> keys = _layoutDescriptions.keys();

            lRef = _layoutDescriptions.get(keys.nextElement());
        }

        return lRef;
    }

    /**
     * Scans every entry and keeps the last one with a matching orientation. With several matches
     * the choice follows Hashtable enumeration order, which is not insertion order.
     */
    private LayoutDescription findRefLayoutByOrientation(int orientation) {
        Enumeration<String> keys = _layoutDescriptions.keys();

        LayoutDescription lRef = null;

        while (keys.hasMoreElements()) {
            String keyRef = keys.nextElement();

            LayoutDescription l = _layoutDescriptions.get(keyRef);
            if (l.getOrientation() == orientation)
                lRef = _layoutDescriptions.get(keyRef);
        }

        return lRef;
    }

    /**
     * A layout with undefined orientation counts for both orientations, so this method and
     * isAvailableVLayout can both be true for a single layout.
     */
    public boolean isAvailableHLayout() {
        Enumeration<String> keys = _layoutDescriptions.keys();

        boolean bRet = false;

        while (keys.hasMoreElements()) {
            String keyRef = keys.nextElement();

            if (_layoutDescriptions.get(keyRef).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL
                    || _layoutDescriptions.get(keyRef).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED)
                bRet = true;
        }

        return bRet;
    }

    public boolean isAvailableVLayout() {
        Enumeration<String> keys = _layoutDescriptions.keys();

        boolean bRet = false;

        while (keys.hasMoreElements()) {
            String keyRef = keys.nextElement();

            if (_layoutDescriptions.get(keyRef).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL
                    || _layoutDescriptions.get(keyRef).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED)
                bRet = true;
        }

        return bRet;
    }

    /**
     * Walks every page of every layout of every article and returns the last element with this id,
     * or null for a null or unknown id. Ids may repeat across layouts;
     * findLayoutElementDescriptionByIDInAllLayouts returns all of them.
     */
    public LayoutElementDescription findLayoutElementDescriptionByID(String elementID) {
        LayoutElementDescription elemToFind = null;
        if (elementID != null) {
            for (Article article : _articles) {
                for (Layout layout : article.getLayouts()) {
                    for (Page page : layout.getPages()) {
                        for (LayoutElementDescription elem : page.getLayoutElements()) {
                            if (elem.getID() != null && elem.getID().equals(elementID)) {
                                elemToFind = elem;
                            }
                        }
                    }
                }
            }
        }
        return elemToFind;
    }

    /**
     * Get all layout element in all article and all layout for a given ID
     * 
     * @param elementID
     * @return list of LayoutElementDescription
     */
    public List<LayoutElementDescription> findLayoutElementDescriptionByIDInAllLayouts(String elementID) {
        List<LayoutElementDescription> listElementFound = new ArrayList<>();
        if (elementID != null) {
            for (Article article : _articles) {
                for (Layout layout : article.getLayouts()) {
                    for (Page page : layout.getPages()) {
                        for (LayoutElementDescription layoutElementDescription : page.getLayoutElements()) {
                            // Calling equals on the argument lets elements with a null id be
                            // skipped without a separate check.
                            if (elementID.equals(layoutElementDescription.getID())) {
                                listElementFound.add(layoutElementDescription);
                            }
                        }
                    }
                }
            }
        }
        return listElementFound;
    }

    /**
     * True when any layout of any article has more than one page. The break leaves only the inner
     * layout loop, so other articles are still walked, but the flag stays true. The answer is
     * cached, so articles added later are not considered.
     */
    public boolean hasTwoDimension() {
        if (_hasTwoDimensions == null) {
            _hasTwoDimensions = false;
            for (Article article : _articles) {
                for (Layout layout : article.getLayouts()) {
                    {
                        if (layout.getPages().size() > 1) {
                            _hasTwoDimensions = true;
                            break;
                        }
                    }
                }
            }
        }
        return _hasTwoDimensions;
    }

    /**
     * @return the _swipeEnabled
     */
    public boolean isSwipeEnabled() {
        return _swipeEnabled;
    }

    /**
     * @param swipeEnabled
     *            the _swipeEnabled to set
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        _swipeEnabled = swipeEnabled;
    }

    public int getPagingMode() {
        return _readerSettings.getPagingMode();
    }

    public void setPagingMode(int pagingMode) {
        _readerSettings.setPagingMode(pagingMode);
    }

    public void setSaveLastPageRead(boolean saveLastPageRead) {
        _saveLastPageRead = saveLastPageRead;
    }

    public boolean isLastPageReadSaved() {
        return _saveLastPageRead;
    }

    public void setSaveArticleSession(boolean saveArticleSession) {
        _saveArticleSession = saveArticleSession;
    }

    public boolean isArticleSessionSaved() {
        return _saveArticleSession;
    }

    public ReaderSettings getReaderSettings() {
        return _readerSettings;
    }

    public void setPageSettings(ReaderSettings pageSettings) {
        _readerSettings = pageSettings;
    }

    public List<StatSettings> getStatsSettings() {
        return _statsSettings;
    }

    public void setStatsSettings(List<StatSettings> statsSettings) {
        _statsSettings = statsSettings;
    }

    public String getPathForFileSource(FileSource fileSource) {
        String returnedPath = null;
        if (fileSource == null || TextUtils.isEmpty(fileSource.getRelativePath())) {
            Log.w(LOG_TAG, "getPathForFileSource : fileSource is null or contains null or empty relative path .");
        } else if (fileSource.getType() == FileSourceType.File) {
            returnedPath = _documentPath + File.separator + fileSource.getRelativePath();
        } else if (fileSource.getType() == FileSourceType.MediaList) {
            Media media = getMedias().get(fileSource.getRelativePath());
            if (media != null) {
                String relativePathMedia = media.getFileForDefaultLocale();
                if (!relativePathMedia.startsWith("http://") && !relativePathMedia.startsWith("https://")) {
                    returnedPath = _documentPath + File.separator + relativePathMedia;
                } else {
                    returnedPath = relativePathMedia;
                }
            }
        } else if (fileSource.getType() == FileSourceType.URL && (fileSource.getRelativePath().startsWith("http://")
                || fileSource.getRelativePath().startsWith("https://"))) {
            returnedPath = fileSource.getRelativePath();
        } else {
            returnedPath = _documentPath + File.separator + fileSource.getRelativePath();
        }
        return returnedPath;
    }

    /**
     * Add an object to articles list
     * 
     * @param article
     */
    public void add(Article article) {
        _articles.add(article);
    }

    /**
     * Generate a unique id
     * 
     * @return unique id
     */
    public synchronized String createUniqueId() {
        // The atomic counter gives distinct values across threads; ids run 1, 2, 3 and so on, per
        // document instance.
        return Integer.toString(_idGenerator.incrementAndGet());
    }

    /**
     * Gets the {@link Article} at the index specified.
     * 
     * @param index
     * @return
     */
    public Article getArticle(int index) {
        // Returns null for any index outside the article list instead of throwing.
        Article article = null;
        if (index >= 0 && index < _articles.size()) {
            article = _articles.get(index);
        }
        return article;
    }

    /**
     * Null when the article index is out of range; the page index is passed to the article
     * unchanged.
     */
    public Page getPage(Context context, int articleIndex, int pageIndex) {
        Page page = null;
        Article article = getArticle(articleIndex);
        if (article != null) {
            page = article.getPage(context, pageIndex);
        }
        return page;
    }

    public Map<String, Spread> getScenes() {
        return _scenes;
    }

    public void setScenes(Map<String, Spread> pageInMultiScreen) {
        // Merges into the existing map instead of replacing it, so earlier scenes stay and a
        // repeated scene id takes the new spread. setSceneRect and setSceneType behave the same
        // way.
        _scenes.putAll(pageInMultiScreen);
    }

    public Map<String, Constants.Rect> getSceneRect() {
        return _sceneRects;
    }

    public void setSceneRect(Map<String, Constants.Rect> sceneRect) {
        _sceneRects.putAll(sceneRect);
    }

    public Map<String, String> getSceneType() {
        return _sceneType;
    }

    public void setSceneType(Map<String, String> sceneType) {
        _sceneType.putAll(sceneType);
    }

    /**
     * Add part to the document, a page is only in one part.
     * 
     * @param partName
     * @param page
     */
    public void addPart(String partName, Page page) {
        // A null or empty part name is ignored. The list for a part is created with its first
        // page, and a page added twice appears twice.
        if (!TextUtils.isEmpty(partName)) {
            List<Page> partPages = _parts.get(partName);
            if (partPages == null) {
                partPages = new ArrayList<>();
                _parts.put(partName, partPages);
            }
            partPages.add(page);
        }
    }

    public List<Page> getPart(String s) {
        return _parts.get(s);
    }

    public ReflowSettings getReflowSettings() {
        return _reflowSettings;
    }

    public void setReflowSettings(ReflowSettings settings) {
        _reflowSettings = settings;
    }

    public String getTocPath() {
        return _tocPath;
    }

    public void setTocPath(String tocPath) {
        _tocPath = tocPath;
    }

    public void setTocContent(String id, ReaderType readerType, TocContent tocContent) {
        // Recreates the map if setTocInformations set it to null; an entry with the same id is
        // replaced.
        if (_tocInformations == null) {
            _tocInformations = new HashMap<>();
        }
        _tocInformations.put(id, new TocInformation(id, readerType, tocContent));
    }

    /**
     * Returns the first PDF-type entry met while iterating a HashMap, so with several PDF entries
     * which one is returned is not defined; null when there is none.
     */
    public TocContent getTocPdfContent() {
        TocContent tocContent = null;
        for (TocInformation tocInfo : _tocInformations.values()) {
            if (tocInfo.getReaderType() == ReaderType.ReaderTypePdf) {
                tocContent = tocInfo.getTocContent();
                break;
            }
        }
        return tocContent;
    }

    public TocContent getTocContent(String id) {

        if (_tocInformations != null) {
            TocInformation tocInfo = _tocInformations.get(id);
            if (tocInfo != null) {
                return tocInfo.getTocContent();
            }
        }
        return null;
    }

    public Map<String, TocInformation> getTocInformations() {
        return _tocInformations;
    }

    public void setTocInformations(Map<String, TocInformation> tocInformations) {
        _tocInformations = tocInformations;
    }

    public TocInformation getTocInformations(String id) {
        return _tocInformations.get(id);
    }

    /* ************************ SEARCH ******************************** */

    public String getSearchDBPath() {
        // Joins the configured relative name to the document folder, else uses search.db there.
        // Example: after setSearchDBPath("idx/s.db") the result is the folder followed by
        // /idx/s.db.
        String path = null;

        if (_searchDBPath != null) {
            path = getDocumentPath() + "/" + _searchDBPath;
        } else {
            path = getDocumentPath() + "/search.db";
        }

        return path;
    }

    public void setSearchDBPath(String searchDBPath) {
        _searchDBPath = searchDBPath;
    }

    public String getLocalSearchDBPath() {
        // A hidden file in the same folder, checked separately by hasLocalSearchIndexDB.
        return getDocumentPath() + "/.search.db";
    }

    public boolean enableSearchFromGUI() {
        return _enableSearchFromGUI;
    }

    public void setEnableSearch(boolean enableSearch) {
        _enableSearchFromGUI = enableSearch;
    }

    public String getReflowNextGenPath() {
        return getDocumentPath() + "/webReflow";
    }

    /**
     * Check if can search
     * 
     * @return
     */
    public boolean canSearch() {

        // Search is possible either with an index file on disk or when content is kept centrally
        // in a database, as set by willBeCentralizedInDB.
        return hasSearchIndexDB() || _searchContentInDB;
    }

    /**
     * Check if a document has a search .db file
     * 
     * @return
     */
    public boolean hasSearchIndexDB() {
        // The disk check runs once; call resetSearchIndexDBCache after an index file is created or
        // removed so the next call looks again.
        if (_hasSearchIndexDBCache == null) {
            _hasSearchIndexDBCache = hasZaveSearchIndexDB() || hasLocalSearchIndexDB();
        }
        return _hasSearchIndexDBCache;
    }

    public void willBeCentralizedInDB(boolean centralize) {
        _searchContentInDB = centralize;
    }

    public void resetSearchIndexDBCache() {
        _hasSearchIndexDBCache = null;
    }

    /**
     * Zave search index db
     * 
     * @return
     */
    public boolean hasZaveSearchIndexDB() {
        File file = new File(getSearchDBPath());
        return file.exists();
    }

    /**
     * Local search index db
     * 
     */
    public boolean hasLocalSearchIndexDB() {
        File file = new File(getLocalSearchDBPath());
        return file.exists();
    }

    public Map<String, List<Page>> getParts() {
        return _parts;
    }

    /* ******************** STATUS OF DOCUMENT **************************** */

    public AVEDocumentStatus getDocumentStatus() {
        return _documentStatus;
    }

    public void setDocumentStatus(AVEDocumentStatus documentStatus) {
        _documentStatus = documentStatus;
    }

    /* ******************** GETS & SETS **************************** */

    public AVEGallery getGallery() {
        return _gallery;
    }

    public void setGallery(AVEGallery gallery) {
        _gallery = gallery;
    }

    public Map<String, Point> getLayoutElementByPage() {
        return _layoutElementByPage;
    }

    public void setLayoutElementByPage(Map<String, Point> layoutElementByPage) {
        _layoutElementByPage = layoutElementByPage;
    }

    public void setPageCaptionSummary(PageCaptionSummary pageCaptionSummary) {
        _readerSettings.setPageCaptionSummary(pageCaptionSummary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must match the parcel constructor, which reads the string first and then
        // the list.
        parcel.writeString(_documentPath);
        parcel.writeList(_articles);
    }

    public String getIssueId() {
        return _issueId;
    }

    public void setIssueId(String issueId) {
        _issueId = issueId;
    }

    public String getTitleId() {
        return _titleId;
    }

    public void setTitleId(String titleId) {
        _titleId = titleId;
    }

    public SectionList getSectionList() {
        return _sectionList;
    }

    public void setSectionList(SectionList sectionList) {
        _sectionList = sectionList;
    }

    public SideToolbarDescription getSideToolbarDescription() {
        return _sideToolbar;
    }

    public void setSideToolbarDescription(SideToolbarDescription sideToolbar) {
        _sideToolbar = sideToolbar;
    }

    public BookmarkDescription getBookmarkDescription() {
        return _bookmarkDescription;
    }

    public void setBookmarkDescription(BookmarkDescription bookmarkDescription) {
        _bookmarkDescription = bookmarkDescription;
    }

    public String getDocTitle() {
        return _docTitle;
    }

    public void setDocTitle(String title) {
        _docTitle = title;
    }

    /**
     * Map a location to a location the lib can uniquely undersand. Lib can only understand PagePositionLocation AND
     * PagePositionLocation.getNumSection is directly an index from articles list.
     * 
     * @param location
     * @return
     */
    public ReaderLocation mapToInternalLocation(ReaderLocation location) {
        // A section list, when present, does the whole mapping. Without one, only page-position
        // locations are rewritten; every other location, and null, comes back unchanged.
        if (location != null) {
            if (_sectionList != null) {
                return _sectionList.mapGoToLocation(location);
            } else if (location.getLocationType() == ReaderLocation.LOCATION_TYPE_PAGE_POSITION) {
                // Page position location becomes an internal page position location (-1)
                ReaderLocation pageLocation = ReaderLocation.createReaderLocationFromInteger(-1);
                // Copies the position and the reader id onto the new location so it still points
                // where the original did.
                pageLocation.setLocation(location.getLocation());
                pageLocation.setReaderId(location.getReaderId());
                return pageLocation;
            }
        }
        return location;
    }

    // /////////////////////////////////////////////////////////
    // OUT OF XML
    // /////////////////////////////////////////////////////////
    private boolean hasAllPreviews_testPage(Page internalPage) {
        // A page with background elements needs an image path on each PDF background; other
        // background kinds are not checked, so such a page passes. A page without backgrounds
        // needs a preview file path.
        List<LayoutElementDescription> backgroundLayoutElements = internalPage.getBackgroundElements();
        if (backgroundLayoutElements.size() > 0) {
            for (LayoutElementDescription elementDescription : backgroundLayoutElements) {
                if (elementDescription instanceof LEBackgroundPDFDescription) {
                    LEBackgroundPDFDescription background = (LEBackgroundPDFDescription) elementDescription;
                    if (TextUtils.isEmpty(background.getBackgroundImagePath())) {
                        return false;
                    }
                }
            }
        } else if (TextUtils.isEmpty(internalPage.getPreviewFilePath())) {
            return false;
        }
        return true;
    }

    /**
     * Checks every page of every article in the layout chosen for the current orientation and
     * stops at the first page without a preview. Spreads are checked through their sub-pages, or
     * as a whole when they have none.
     */
    public boolean hasAllPreviews(Context context) {
        LayoutDescription layout = getBestLayout(context);
        for (int articleIndex = 0, sizeArticle = _articles.size(); articleIndex < sizeArticle; articleIndex++) {
            Article article = _articles.get(articleIndex);
            List<Page> layoutPages = article.getLayout(layout).getPages();
            for (int pageIndex = 0, sizeLayout = layoutPages.size(); pageIndex < sizeLayout; pageIndex++) {
                Page page = layoutPages.get(pageIndex);
                // If the page is a spread, it will test over all pages if any
                if (page instanceof Spread) {
                    List<Page> pages = ((Spread) page).getPages();
                    if (pages.size() > 0) {
                        for (int j = 0, sizeSpread = pages.size(); j < sizeSpread; j++) {
                            if (!hasAllPreviews_testPage(pages.get(j))) {
                                return false;
                            }
                        }
                    } else {
                        if (!hasAllPreviews_testPage(page)) {
                            return false;
                        }
                    }
                } else {
                    if (!hasAllPreviews_testPage(page)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the index of the page in AVEPDF
     * 
     * @param context
     * @param pagePositionLocation
     * @return
     */
    public int getPageIndexInAVEPDF(@NonNull Context context, @NonNull PagePositionLocation pagePositionLocation) {
        // Counts the pages of all preceding sections from each article's first page: the spread
        // size, or 1 for a plain page or an empty spread. It then adds the page number within the
        // section. Example: a plain page, then a two-page spread, with section 2 page 0 gives 1 +
        // 2 + 0 = 3. The section number must not exceed the number of articles.
        int index = 0;
        // de 0 à n-1 articles
        int numSection = pagePositionLocation.getNumSection();

        for (int i = 0; i < numSection; i++) {
            Article a = _articles.get(i);
            Page pi = a.getFirstPage(context);
            if (pi instanceof Spread) {
                Spread spreadi = (Spread) pi;
                int spreadSize = spreadi.getPages().size();

                if (spreadSize == 0)
                    index += 1;
                else
                    index += spreadSize;
            } else {
                index += 1;
            }
        }
        // page is from 0 to n-1
        index += pagePositionLocation.getNumPage();
        return index;
    }

    /**
     * Returns the index of the page in AVEMAG
     * 
     * @param pagePositionLocation
     * @return
     */
    public int getPageIndexInAVEMAG(@NonNull PagePositionLocation pagePositionLocation) {
        // Same sum, but each preceding article contributes its full page count. Example: articles
        // of 4 and 6 pages with section 2 page 1 give 4 + 6 + 1 = 11.
        int index = 0;
        // de 0 à n-1 articles
        int numSection = pagePositionLocation.getNumSection();

        for (int i = 0; i < numSection; i++) {
            Article a = _articles.get(i);
            index += a.getNbrTotalPages();
        }

        // Page is from 0 to n-1
        index += pagePositionLocation.getNumPage();
        return index;
    }

    /**
     * Tries to return an estimated progression in the document in %.
     * 
     * @param context
     * @param pagePositionLocation
     * @return
     */
    public float getProbableProgressFromLocation(@NonNull Context context, @NonNull PagePositionLocation pagePositionLocation) {
        // Returns a fraction rather than a value scaled to 100: the last of 10 pages gives (9 + 1)
        // / 10 = 1.0. With a total of 0, the float division yields infinity or NaN instead of
        // throwing.
        if (getDocumentType() == AVEDocumentType.AVEDocumentTypePdf) {
            return (getPageIndexInAVEPDF(context, pagePositionLocation) + 1) / (float) getNbrTotalPages();
        } else {
            return (getPageIndexInAVEMAG(pagePositionLocation) + 1) / (float) getNbrTotalPages();
        }
    }

    // /////////////////////////////////////////////////////
    // /
    // / Page
    // /
    // /////////////////////////////////////////////////////
    @Nullable
    private Pair<Page, Spread> getPageForInternalPagePositionLocation(Context context, InternalPagePositionLocation lac) {

        // In debug builds, a location whose type is not the internal page position type is
        // rejected, because the section, spread and page numbers below must already be in internal
        // form.
        if (ReaderEngineConstants.DEBUG_MODE && lac.getLocationType() != ReaderLocation.LOCATION_TYPE_PAGE_POSITION_NO_SECTION) {
            throw new RuntimeException("getPageForInternalPagePositionLocation got a non converted location");
        }

        if (lac == null)
            return null;

        // getArticle returns null when out of range, so a bad section number ends in null rather
        // than an exception.
        Article a = this.getArticle(lac.getNumSection());
        Page p = (a == null) ? null : a.getPage(context, lac.getNumSpread());

        if (p == null)
            return null;

        // For a spread with sub-pages, the sub-page at the page number is returned together with
        // its spread. An empty spread stands for itself in both positions, and a plain page comes
        // with no spread.
        if (p instanceof Spread) {
            Spread spread = (Spread) p;
            if (spread.getPages().size() > 0) {
                p = spread.getPages().get(lac.getNumPage());
                return new Pair<>(p, spread);
            }
            return new Pair<>(spread, spread);
        }

        return new Pair<>(p, null);
    }

    @Nullable
    private Pair<Page, Spread> getSubpageFromRelativeRectInSpread(Spread spread, Constants.Rect rectInSpread) {
        // The two halves of the spread in relative coordinates, split at 0.5.
        Constants.Rect leftScreen = new Constants.Rect(0, 0, 0.5, 1.00);
        Constants.Rect rightScreen = new Constants.Rect(0.5, 0, 1.00, 1.00);

        double leftSurface = leftScreen.percentSurface(rectInSpread);
        double rigthSurface = rightScreen.percentSurface(rectInSpread);

        // The page whose half gets the larger percentSurface value wins; a tie goes to the left
        // page, index 0.
        int indexPage = (leftSurface >= rigthSurface) ? 0 : 1;

        return new Pair<>(spread.getPages().get(indexPage), spread);
    }

    @Nullable
    private Pair<Page, Spread> getPageOrSubpageForRelativeRect(Page p, Constants.Rect rectInPage) {
        // A one-page spread and a missing or empty rect both give the first sub-page with no
        // spread attached; only a rect on a multi-page spread chooses a half.
        if (p instanceof Spread) {
            Spread spread = (Spread) p;
            if (spread.getPages().size() == 1) {
                return new Pair<>(spread.getPages().get(0), null);
            }
            if (rectInPage == null || rectInPage.isEmpty()) {
                return new Pair<>(spread.getPages().get(0), null);
            }
            return getSubpageFromRelativeRectInSpread(spread, rectInPage);

        } else {
            return new Pair<>(p, null);
        }
    }

    @Nullable
    private Pair<Page, Spread> internalPageForLocation(Context context, ReaderLocation locationInner) {
        if (locationInner == null)
            return null;

        // Each location type has its own way to reach a page; unknown types give null.
        switch (locationInner.getLocationType()) {

        case ReaderLocation.LOCATION_TYPE_PAGE_POSITION_NO_SECTION: // internal page position
            return getPageForInternalPagePositionLocation(context, (InternalPagePositionLocation) locationInner);

        case ReaderLocation.LOCATION_TYPE_PAGE_POSITION: // page position
            // The mapped location is cast to the internal type, so the mapping must produce one
            // for page-position input.
            InternalPagePositionLocation ldp = (InternalPagePositionLocation) mapToInternalLocation(locationInner);
            return getPageForInternalPagePositionLocation(context, ldp);
        case ReaderLocation.LOCATION_TYPE_ANCHOR: { // anchor
            AnchorLocation anchorLocation = (AnchorLocation) locationInner;

            // The anchor name must be registered; the anchor supplies the article index, the page
            // within it and the relative frame used to pick a spread half.
            Anchor a = _anchors.get(anchorLocation.getAnchorName());

            Article apdf = getArticle(a.getArticleIndex());
            Page targetPage = apdf.getPage(context, a.getPageIndexInArticle());

            return getPageOrSubpageForRelativeRect(targetPage, a.getRelativeFrame());
        }
        case ReaderLocation.LOCATION_TYPE_SCENE: { // scene
            SceneLocation sceneLocation = (SceneLocation) locationInner;

            // Both the spread and its rect come from the scene maps filled by setScenes and
            // setSceneRect.
            Spread p = _scenes.get(sceneLocation.getSceneId());
            Constants.Rect rectInSpread = _sceneRects.get(sceneLocation.getSceneId());
            return getPageOrSubpageForRelativeRect(p, rectInSpread);
        }
        case ReaderLocation.LOCATION_TYPE_ELEMENT: { // element
            ElementLocation elementLocation = (ElementLocation) locationInner;
            // The element must exist; its parent page and relative frame choose the page.
            LayoutElementDescription desc = findLayoutElementDescriptionByID(elementLocation.getElementID());
            return getPageOrSubpageForRelativeRect(desc.getParentPage(), desc.getRelativeFrame());
        }
        default:
            return null;
        }
    }

    @Nullable
    public PagePositionLocation getPagePositionLocation(Context context, InternalPagePositionLocation loc) {
        // Resolves the page first and returns the page's own location, or null when no page is
        // found.
        Page p = getPageForLocation(context, loc);
        return (p != null) ? p.getLocation() : null;
    }

    @Nullable
    public PagePositionLocation getInternalPagePositionLocation(Context context, PagePositionLocation loc) {
        // The cast requires mapToInternalLocation to return a PagePositionLocation for this input.
        return (PagePositionLocation) mapToInternalLocation(loc);
    }

    @Nullable
    public Page getPageForLocation(Context context, ReaderLocation locationInner) {

        // Drops the spread from the pair and returns only the page.
        Pair<Page, Spread> pair = this.internalPageForLocation(context, locationInner);

        return (pair != null) ? pair.first : null;
    }

    @Nullable
    public File getThumbnailForLocation(Context context, ReaderLocation locationInner) {

        Pair<Page, Spread> pair = this.internalPageForLocation(context, locationInner);

        if (pair != null) {
            Page p = pair.first;
            Spread s = pair.second;

            // A spread may list one thumbnail per sub-page, separated by semicolons, and the
            // sub-page's position in the spread picks its entry. Example: "a.png;b.png" gives
            // b.png for the second page.
            if (s != null && !TextUtils.isEmpty(s.getThumbnailFilePath()) && s.getThumbnailFilePath().contains(";")) {
                int index = s.getPages().indexOf(p);
                String[] paths = s.getThumbnailFilePath().split(";");
                return new File(paths[index]);
            }
            // Otherwise the page's own thumbnail is used, then its preview; null when neither is
            // set.
            if (!TextUtils.isEmpty(p.getThumbnailFilePath())) {
                return new File(p.getThumbnailFilePath());
            }
            if (!TextUtils.isEmpty(p.getPreviewFilePath())) {
                return new File(p.getPreviewFilePath());
            }
        }

        return null;
    }
    // /////////////////////////////////////////////////////
    // /
    // / CREATOR
    // /
    // /////////////////////////////////////////////////////
    public static final Creator<AVEDocument> CREATOR = new Creator<AVEDocument>() {
        @Override
        public AVEDocument createFromParcel(Parcel in) {
            return new AVEDocument(in);
        }

        @Override
        public AVEDocument[] newArray(int size) {
            return new AVEDocument[size];
        }
    };

    /**
     * Navigation modes with fixed int codes from -2 to 2; getTransitionType matches these codes,
     * not the ordinals.
     */
    public static enum NavigationModeType {
        NONE(-2), SCROLL(-1), SWIPE(0), TAB(1), TAB_OVERLAY(2);

        /**
         * Find the navigation mode associated to an int value. If no pair value(key/value) is found, it will
         * return null
         * 
         * @param value
         * @return The NavigationModeType or null
         */
        public static NavigationModeType getTransitionType(int value) {
            // Linear scan over the declared values, returning the first with an equal code.
            for (NavigationModeType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        private int _value;

        /**
         * Constructor, set the int value
         * 
         * @param value
         */
        private NavigationModeType(int value) {
            _value = value;
        }

        /**
         * Return the int value
         * 
         * @return
         */
        public int getValue() {
            return _value;
        }
    }
}
