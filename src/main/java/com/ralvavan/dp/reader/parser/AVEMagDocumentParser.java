/*
 * Builds an AVEDocument from a SAX stream of a magazine-style document: reader settings and layout
 * sizes from the infos section, text styles, then articles made of layouts made of pages.
 * startElement and endElement keep a set of boolean section flags plus the current article, layout
 * and page, so each tag is read only inside the section that opened it. Inside a page, a
 * transition tag is handed to an AVEPageTransitionParser and any other tag starts a layout-element
 * parser from LEParserFactory. While either helper is open, tags and text go to it until its own
 * closing tag. Finished elements, pages and markers are registered with the document together with
 * their article and page positions.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.parser.layoutelements.LEMarkerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;
import com.ralvavan.utils.DeviceUtils;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX document handler to parse a kiosk document.  
 * <p> 
 * 
 * The main known tags are handled: infos, textStyles, ...<br><br>
 * The main functionalities are:<br>
 * <ul>
 * <li>Constitution of the AVE DOM</li>
 * </ul>
 * </p>
 * <p> 
 * It relies on the following packages:
 * <ul>
 * <li>Model: {@link com.ralvavan.dp.reader.model} provides the DOM for AVE file format</li>
 * <li>Layout element parsing: {@link com.ralvavan.dp.reader.parser.layoutelements} provides all parsers linked to layout elements (images, text, html, video)</li>
 * </ul>
 * </p>
 */
public class AVEMagDocumentParser extends AVEDocumentParser {

    /**
     * Running number given to every page in parse order across all articles; it is static, so all
     * instances share it, and each constructor resets it to zero.
     */
    private static int PAGE_INDEX = 0;

    private static String LOG_TAG = "AVEMagDocumentParser";
    private static final boolean DEBUG_ENABLE = false;

    /**
     * Position of the current page within its layout; reset at each article start and each layout
     * start, and increased when a page closes.
     */
    private int _pageIndexInArticle = 0;
    /**
     * Index of the current article, -1 before the first article tag; each article start adds one,
     * so the first article is 0.
     */
    private int _articleIndex = -1;

    /**
     * Section flags: each is set by its opening tag and cleared by its closing tag, and the
     * handlers check them so that, for example, a layout tag is read as a size declaration under
     * infos but as an article layout under articles.
     */
    private boolean _parseInfos = false;
    private boolean _parseLayoutsInfos;
    private boolean _parseLayouts;
    private boolean _parsePage;
    private boolean _parsePageTransition;
    private boolean _parseArticles;

    private Page _currentPage;
    private Layout _currentLayout;
    private Article _currentArticle;

    // ######## LayoutElements parse model finds nested tags ####### //
    private LEParser<? extends LayoutElementDescription> _layoutElementParser;
    /**
     * Non-null only between the start and end of a transition tag; while set, it receives every
     * start tag.
     */
    private AVEPageTransitionParser _transitionParser;
    /**
     * Name of the tag that started the current layout element; only its closing tag ends the
     * element, so nested children with other names stay with the element parser.
     */
    private String _currentLayoutNode;

    // #############################################################//
    private Point _screenSize = null;
    private long _totalTimeParsingAllLE;

    public AVEMagDocumentParser(Context context, String documentPath, @Nullable Options options) {
        super(context, documentPath, options);
        // Restarting the static counter here numbers the pages of each parsed document from 0.
        PAGE_INDEX = 0;
        _totalTimeParsingAllLE = 0;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Swipe is the default for both navigation kinds; articleNavigation and pageNavigation
        // tags may override it later.
        _aveDocument.setArticleNavigation(AVEDocument.NavigationModeType.SWIPE);
        _aveDocument.setPageNavigation(AVEDocument.NavigationModeType.SWIPE);
        if (DEBUG_ENABLE) Log.i(LOG_TAG, "Start Document ");
    }

    @Override
    public int getCurrentArticleIndex() {
        // Stays -1 until the first article tag is reached.
        return _articleIndex;
    }

    @Override
    public int getCurrentPageInArticleIndex() {
        return _pageIndexInArticle;
    }
    
    @Override
    public Page getCurrentPage() {
        return _currentPage;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        // Routing order matters: an open transition takes every tag first, then an open
        // layout-element parser, and only otherwise does this parser read the tag itself.
        if (_transitionParser != null && _parsePageTransition) {
            _transitionParser.startElement(uri, localName, qName, attributes);
        } else if (_layoutElementParser != null) {
            _layoutElementParser.startElement(uri, localName, qName, attributes);
        } else {

            if (localName.equals("infos")) {
                _parseInfos = true;
                if (DEBUG_ENABLE) Log.i(LOG_TAG, "Start Infos ");
            } else if (localName.equals("layoutMode")) {
                // Swipe stays enabled when the attribute is absent and is disabled only when it is
                // present with a value other than 1.
                _aveDocument.setSwipeEnabled(attributes.getValue("swipeEnabled") == null || attributes.getValue("swipeEnabled").contentEquals("1"));
                // columned gives paging mode 0, linear gives 1, and custom gives 1 plus the custom
                // paging flag; any other value leaves the paging mode untouched.
                if (attributes.getValue("mode") != null) {
                    if (attributes.getValue("mode").contentEquals("columned")) {
                        _aveDocument.setPagingMode(0);
                    }
                    if (attributes.getValue("mode").contentEquals("linear")) {
                        _aveDocument.setPagingMode(1);
                    }
                    if (attributes.getValue("mode").contentEquals("custom")) {
                        _aveDocument.setPagingMode(1);
                        _aveDocument.setCustomPagingMode(true);
                    }
                }

                // Zoom defaults to enabled when canZoom is absent.
                _aveDocument.setCanZoom(Constants.parseBoolean(attributes.getValue("canZoom"), true));
                _aveDocument.setRightToLeftMode(Constants.parseBoolean(attributes.getValue("rightToLeft")));
                
                String skipPreview = attributes.getValue("skipPreview");
                // Only the exact value 1 disables the preview; any other value leaves the reader
                // settings unchanged.
                if(!TextUtils.isEmpty(skipPreview) && skipPreview.equals("1")){
                    _aveDocument.getReaderSettings().disableGlasspanPreview(true);
                }
                
            } else if (localName.equals("navigationPersistence")) {
                String saveLastPageRead = attributes.getValue("saveLastPageRead");
                // Persistence options are switched off only by an explicit 0; missing attributes
                // keep the document defaults.
                if (saveLastPageRead != null && saveLastPageRead.equals("0")) {
                    _aveDocument.setSaveLastPageRead(false);
                }
                
                String articleSessionValue = attributes.getValue("articleSessionPersistence");
                if (articleSessionValue != null && articleSessionValue.equals("0")) {
                    _aveDocument.setSaveArticleSession(false);
                }

            } else if (localName.equals("articleNavigation")) {
                int mode = Constants.parseInt(attributes.getValue("mode"));
                // A value of -1 keeps the swipe default set in startDocument.
                if (mode != -1) {
                    _aveDocument.setArticleNavigation(AVEDocument.NavigationModeType.getTransitionType(mode));
                }
            } else if (localName.equals("pageNavigation")) {
                int mode = Constants.parseInt(attributes.getValue("pageNavigation"));
                if (mode != -1) {
                    _aveDocument.setPageNavigation(AVEDocument.NavigationModeType.getTransitionType(mode));
                }

            } else if (localName.equals("layouts") && _parseInfos) {
                _parseLayoutsInfos = true;

            } else if (localName.equals("layout") && _parseLayoutsInfos) {
                String layoutDescId;
                int orientation;

                layoutDescId = attributes.getValue("id");
                // Width and height of a layout declared in the infos section; negative values are
                // clamped to 0 before the missing-height lookup.
                Constants.Size layoutSize = new Constants.Size(Constants.parseFloat(attributes.getValue("width")), Constants.parseFloat(attributes.getValue("height")));
                if (layoutSize.height < 0) {
                    layoutSize.height = 0;
                }
                if (layoutSize.width < 0) {
                    layoutSize.width = 0;
                }

                // A zero height is filled in from the width, for example width 768 gives height
                // 1024; widths outside this table keep height 0.
                if (layoutSize.height == 0) {
                    if (layoutSize.width == 1024) { // iPad landscape
                        layoutSize.height = 768;
                    } else if (layoutSize.width == 480) { // iPhone landscape
                        layoutSize.height = 320;
                    } else if (layoutSize.width == 960) { // iPhone4 landscape
                        layoutSize.height = 640;
                    } else if (layoutSize.width == 768) { // iPad portrait
                        layoutSize.height = 1024;
                    } else if (layoutSize.width == 640) { // iPhone4 portrait
                        layoutSize.height = 960;
                    } else if (layoutSize.width == 320) { // iPhone portrait
                        layoutSize.height = 480;
                    }
                }
                
                
                if (DEBUG_ENABLE) Log.i(LOG_TAG, "Layout id " + layoutDescId);
                if (DEBUG_ENABLE) Log.i(LOG_TAG, "Layout width " + layoutSize.width);
                if (DEBUG_ENABLE) Log.i(LOG_TAG, "Layout height " + layoutSize.height);

                // When the options ask for uniform sizing, the declared size is replaced by the
                // device display size, which is read once and cached.
                if(_options.uniformSizeInScreenFrame){
                    checkScreenSize();
                    layoutSize.width = _screenSize.x;
                    layoutSize.height = _screenSize.y;
                }
                
                orientation = -1;
                if (attributes.getValue("orientation") != null) {
                    orientation = Constants.parseInt(attributes.getValue("orientation"));
                }

                // Without an explicit orientation it is derived from the final size: 1024 x 768 is
                // horizontal, 768 x 1024 vertical, and equal sides such as 0 x 0 undefined.
                if (orientation == -1) {
                    if (layoutSize.width > layoutSize.height) {
                        orientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
                    } else if (layoutSize.width < layoutSize.height) {
                        orientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
                    } else {
                        orientation = LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED;
                    }
                }
                
                LayoutDescription layoutDesc = new LayoutDescription(layoutDescId, layoutSize);
                layoutDesc.setOrientation(orientation);
                _aveDocument.addLayoutDesc(layoutDesc);
            } else if (localName.equalsIgnoreCase("textStyles")) {
                _parseTextStyles = true;
                if (DEBUG_ENABLE) Log.i(LOG_TAG, "Start Text Styles ");

            } else if (localName.equalsIgnoreCase("style") && _parseTextStyles) {
                retrieveTextStyle(attributes);

            } else if (localName.equalsIgnoreCase("articles")) {
                _parseArticles = true;
                if (DEBUG_ENABLE) Log.i(LOG_TAG, "Start Articles ");

            } else if (localName.equalsIgnoreCase("article") && _parseArticles) {
                // Each article tag starts a new Article and restarts the page count; the article
                // is added to the document only when its closing tag is reached.
                _currentArticle = new Article();
                _currentArticle.setId(attributes.getValue("id"));
                _currentArticle.setTitle(attributes.getValue("title"));
                _currentArticle.setSummary(Constants.parseBoolean(attributes.getValue("summary")));
                _articleIndex++;
                _pageIndexInArticle = 0;

                if (DEBUG_ENABLE) Log.i(LOG_TAG, "Start Article " + (_articleIndex + 1));

            } else if (localName.equalsIgnoreCase("layouts") && _parseArticles && _currentArticle != null) {
                // Article-level layouts section, entered only while an article is open.
                _parseLayouts = true;

            } else if (localName.equalsIgnoreCase("layout") && _parseLayouts) {
                // check if layout is not already defined, if so take the provided id
                LayoutDescription layoutDesc = _aveDocument.getLayoutDesc(attributes.getValue("id"));
                // A layout id already declared under infos reuses that description; an unknown id
                // that carries a width creates and registers a new one; anything else gets an
                // unregistered description named default.
                if (layoutDesc == null && attributes.getValue("id") != null && attributes.getValue("width") != null) {
                    String layoutDescId = attributes.getValue("id");

                    Constants.Size layoutSize = new Constants.Size(Constants.parseFloat(attributes.getValue("width")), Constants.parseFloat(attributes.getValue("height")));
                    if (layoutSize.height < 0) {
                        layoutSize.height = 0;
                    }
                    if (layoutSize.width < 0) {
                        layoutSize.width = 0;
                    }
                    
                    // The article-level table covers three landscape widths, for example 480 gives
                    // 320; other widths keep height 0.
                    if (layoutSize.height == 0) {
                        if (layoutSize.width == 1024) { // iPad landscape
                            layoutSize.height = 768;
                        } else if (layoutSize.width == 480) { // iPhone landscape
                            layoutSize.height = 320;
                        } else if (layoutSize.width == 960) { // iPhone4 landscape
                            layoutSize.height = 640;
                        }
                    }
                    if(_options.uniformSizeInScreenFrame){
                        checkScreenSize();
                        layoutSize.width = _screenSize.x;
                        layoutSize.height = _screenSize.y;
                    }
                    

                    int orientation;

                    orientation = -1;
                    if (attributes.getValue("orientation") != null) {
                        orientation = Constants.parseInt(attributes.getValue("orientation"));
                    }

                    // Orientation is derived from the size in the same way as for layouts declared
                    // under infos.
                    if (orientation == -1) {
                        if (layoutSize.width > layoutSize.height) {
                            orientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
                        } else if (layoutSize.width < layoutSize.height) {
                            orientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
                        } else {
                            orientation = LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED;
                        }
                    }
                    layoutDesc = new LayoutDescription(layoutDescId, layoutSize);
                    layoutDesc.setOrientation(orientation);
                    _aveDocument.addLayoutDesc(layoutDesc);
                } else if(layoutDesc == null){
                    layoutDesc = new LayoutDescription("default");
                }

                // The layout is attached to the current article when its closing tag arrives; page
                // numbering restarts for each layout.
                _currentLayout = new Layout();
                _currentLayout.setLayoutDescription(layoutDesc);
                _pageIndexInArticle = 0;

                if (DEBUG_ENABLE) Log.i(LOG_TAG, "Start Layout " + _currentLayout.getLayoutDescription().getId());
            } else if (localName.equalsIgnoreCase("page") && _parseLayouts && _currentLayout != null) {
                // Page tags are read only inside an open article layout; the page is filled here
                // and added to the layout on its closing tag.
                _currentPage = new Page();
                _currentPage.setReaderSettings(_aveDocument.getReaderSettings());
                // The page receives all layout descriptions known so far, and the best-layout
                // choice below depends on them.
                _currentPage.setLayoutDescriptions(_aveDocument.getLayoutDesc());
                if (_currentArticle != null) {
                    _currentPage.setParentArticleID(_currentArticle.getID());
                }
                _currentPage.setIndex(attributes.getValue("index"));
                _currentPage.setId(attributes.getValue("id"));
                _currentPage.setPageContentMode(Constants.parseInt(attributes.getValue("pageContentMode"), -1));
                // A missing width or height falls back to the size of the page's best layout for
                // the current context; uniform sizing then replaces both with the display size.
                _currentPage.setSize(new Constants.Size(Constants.parseFloat(attributes.getValue("width"), (float) _currentPage.getBestLayout(_context).getSize().width), Constants.parseFloat(attributes.getValue("height"), (float) _currentPage.getBestLayout(_context).getSize().height)));
                if(_options.uniformSizeInScreenFrame){
                    checkScreenSize();
                    _currentPage.getSize().width = _screenSize.x;
                    _currentPage.getSize().height = _screenSize.y;
                }
                _currentPage.setAlignmentPosition(Constants.parseInt(attributes.getValue("alignmentPosition"), -1));
                // The preview path is joined to the document path, while the thumbnail value is
                // stored as given.
                _currentPage.setPreviewFilePath(_documentPath + File.separator + attributes.getValue("preview"));
                _currentPage.setThumbnailFilePath(attributes.getValue("thumbnail"));

                String ressource = attributes.getValue("ressource");
                _currentPage.setResourceName(ressource);
                // Resource folder: a name such as p1 becomes the part folder constant plus a
                // separator plus p1, a name that already starts with that prefix is kept, and an
                // empty name gives an empty folder.
                String partFolderBase = ReaderEngineConstants.ZAVE_PART_FOLDER + File.separator;
                String partFolder= "";
                if(TextUtils.isEmpty(ressource)){
                    partFolder = "";
                } else {
                    if(!ressource.startsWith(partFolderBase)){
                        partFolder = partFolderBase + ressource; 
                    }else {
                        partFolder = ressource;
                    }
                }
                // The resulting resource path is the document path, the part folder and a trailing
                // separator; the page is also indexed in the document under its resource name.
                String partPath = _documentPath + File.separator + partFolder + File.separator;
                _currentPage.setResourcesPath(partPath);
                _aveDocument.addPart(ressource, _currentPage);
                
                // statsInfo takes precedence; stat is read only when statsInfo is absent.
                String statTag = attributes.getValue("statsInfo");
                if(statTag == null){
                    statTag = attributes.getValue("stat");
                }
                _currentPage.setStatTag(statTag);
                
                _currentPage.setArticleIndex(_articleIndex);
                _currentPage.setIndexInArticle(_pageIndexInArticle);
                // The location is built from the reader id in the options and the current article
                // and in-layout page indices, with 0 as its last argument.
                _currentPage.setLocation(new PagePositionLocation(_options._currentReaderId, _articleIndex, _pageIndexInArticle, 0));
                
                
                // Global page number in document order, e.g. the third page parsed in the whole
                // document gets 2.
                _currentPage.setPageIndex(String.valueOf(PAGE_INDEX));
                PAGE_INDEX++;
                
                // Default transition for this document type; a nested transition tag replaces it
                // when that tag closes.
                _currentPage.setTransition(PageTransition.getDefault(Constants.AVEDocumentType.AVEDocumentTypeMag));

                _parsePage = true;
            } else if (localName.equalsIgnoreCase("transition") && _parseArticles && _parseLayouts && _parsePage && _currentPage != null) {
                // Transition tags are handled only inside an open page; the new parser gets this
                // start tag and, through the routing at the top, all later tags until the
                // transition closes.
                _parsePageTransition = true;
                _transitionParser = new AVEPageTransitionParser();
                _transitionParser.startElement(uri, localName, qName, attributes);
            } else if (_parseArticles && _parseLayouts && _parsePage && _currentPage != null) {
                // Any other tag inside a page starts a layout element; the first tag names it and
                // later nested tags reuse the same parser.
                if (_currentLayoutNode == null) {
                    _currentLayoutNode = localName;
                    // The factory may return null for a tag it does not know; the name stays
                    // recorded, so that tag and its children are skipped until it closes.
                    _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, _currentLayoutNode);
                    if(_layoutElementParser!=null){
                        // The parent link lets the element parser reach this parser through the
                        // parser chain.
                        _layoutElementParser.setParentParser(this);
                    }
                }

                if (_layoutElementParser != null) {
                    _layoutElementParser.startElement(uri, localName, qName, attributes);
                }

            }
        }
        
      
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Closing tags go to the open element parser first; the element is finished only when the
        // tag that started it closes and the parser reports it is done.
        if (_layoutElementParser != null) {
            _layoutElementParser.endElement(uri, localName, qName);
            if (localName.contentEquals(_currentLayoutNode)) {
                if (_layoutElementParser.isDone()) {

                    LayoutElementDescription layout = _layoutElementParser.getLayoutElementDescription();
                    if (layout != null) {
                        // Uniform sizing makes each element cover the whole page, with a relative
                        // frame at 0,0 sized 1 by 1.
                        if(_options.uniformSizeInScreenFrame){
                            layout.getRelativeFrame().size.width = 1.0;
                            layout.getRelativeFrame().size.height = 1.0;
                            layout.getRelativeFrame().origin.x = 0.0;
                            layout.getRelativeFrame().origin.y = 0.0;
                        }
                        _currentPage.add(layout);
                        // Registered while the page is still open, so the recorded page index is
                        // that of the page holding the element.
                        registerLayoutElement(layout);
                        // A marker also registers its anchor, if it has one, with the marker's id
                        // and the page position, and is kept in the page's marker list.
                        if (_layoutElementParser instanceof LEMarkerParser) {
                            LEMarkerDescription marker = (LEMarkerDescription) _layoutElementParser.getLayoutElementDescription();
                            Anchor anchor = ((LEMarkerParser) _layoutElementParser).getAnchor();
                            if (anchor != null) {
                                anchor.setLayoutElementID(marker.getID());
                                anchor.setArticleIndex(_currentPage.getArticleIndex());
                                anchor.setPageIndexInArticle(_currentPage.getIndexInArticle());
                                registerAnchor(anchor);
                            }
                            _currentPage.addMarker(marker);
                        }
                    }
                    // Clearing both fields returns tag routing to this parser.
                    _layoutElementParser = null;
                    _currentLayoutNode = null;
                }
            }

        } else {
            // Ends the skipping of a tag the element factory could not handle.
            if (_currentLayoutNode != null && localName.contentEquals(_currentLayoutNode)) {
                _currentLayoutNode = null;
            }
            if (localName.equals("infos")) {
                _parseInfos = false;
                if (DEBUG_ENABLE) Log.i(LOG_TAG, "End Infos ");

            } else if (localName.equals("layouts") && _parseInfos) {
                _parseLayoutsInfos = false;

            } else if (localName.equalsIgnoreCase("textStyles")) {
                _parseTextStyles = false;
                if (DEBUG_ENABLE) Log.i(LOG_TAG, "End Text Styles ");

            } else if (localName.equalsIgnoreCase("articles")) {
                _parseArticles = false;
                if (DEBUG_ENABLE) Log.i(LOG_TAG, "End Articles ");

            } else if (localName.equalsIgnoreCase("article") && _parseArticles && _currentArticle != null) {
                // A summary article is also stored as the document's summary before it is added to
                // the article list.
                if (_currentArticle.isSummary()) {
                    _aveDocument.setSummaryArticle(_currentArticle);
                }
                _aveDocument.add(_currentArticle);
                _currentArticle = null;

                if (DEBUG_ENABLE) Log.i(LOG_TAG, "End Article ");

            } else if (localName.equalsIgnoreCase("layouts") && _parseArticles) {
                _parseLayouts = false;

            } else if (localName.equalsIgnoreCase("layout") && _parseLayouts && _currentLayout != null) {
                // The closing layout is added to the article that is still open at this point.
                _currentArticle.getLayouts().add(_currentLayout);
                _currentLayout = null;

                if (DEBUG_ENABLE) Log.i(LOG_TAG, "End Layout ");

            } else if (localName.equalsIgnoreCase("page") && _parsePage && _currentPage != null) {
                // Pages with an id become anchors that point to their article and in-layout index;
                // that index then advances for the next page.
                _currentLayout.getPages().add(_currentPage);
                _currentPage.setParentLayout(_currentLayout);
                if (_currentPage.getId() != null) {
                    Anchor anchor = new Anchor(_currentPage.getId());
                    anchor.setArticleIndex(_currentPage.getArticleIndex());
                    anchor.setPageIndexInArticle(_currentPage.getIndexInArticle());
                    registerAnchor(anchor);
                }
                
                _currentPage = null;
                _parsePage = false;
                _pageIndexInArticle++;
                
                if (DEBUG_ENABLE) Log.i(LOG_TAG, "End Page");
            } else if (localName.equalsIgnoreCase("transition") && _transitionParser != null && _parsePageTransition) {
                // The transition parser's result replaces the page's default transition; both
                // transition fields are then reset so later tags route normally.
                _transitionParser.endElement(uri, localName, qName);
                if (_currentPage != null) {
                    _currentPage.setTransition(_transitionParser.getPageTransition());
                } else {
                    Log.w(LOG_TAG, "Transition parsed but no page associated with it.");
                }
                _transitionParser = null;
                _parsePageTransition = false;

                if (DEBUG_ENABLE) Log.i(LOG_TAG, "End Transition ");

            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        if (DEBUG_ENABLE) Log.i(LOG_TAG, "End Document");

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        // Text goes to whichever helper parser is open; this parser ignores text outside them.
        if (_transitionParser != null) {
            _transitionParser.characters(ch, start, length);
        } else if (_layoutElementParser != null) {
            _layoutElementParser.characters(ch, start, length);
        }
    }

    /**
     * Maps the element id to a Point used as an (article index, page index in layout) pair.
     */
    public void registerLayoutElement(LayoutElementDescription leDescription) {
        _aveDocument.getLayoutElementByPage().put(leDescription.getID(), new Point(_articleIndex, _pageIndexInArticle));
    }

    /**
     * Reads the display size once and caches it for all later layouts and pages.
     */
    private void checkScreenSize(){
        if(_screenSize == null){
            _screenSize = DeviceUtils.getDisplaySize(_context);
        }
    }

    
}
