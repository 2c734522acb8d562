/*
 * Builds an AVEDocument from the document's XML descriptor as a SAX handler, turning each
 * top-level spread, or each page found outside a spread, into its own Article holding that single
 * Spread with background layout elements. A set of boolean flags records which section is open
 * (pages, sections, medias, structure, reader, extra), and the same tag name is handled
 * differently depending on them. The pages section must precede the structure section, because
 * structure "page" references look up spreads in a map filled when each spread closes. Inside
 * structure, scenes and shots are recorded in maps; "actions" and reader "extra" content is handed
 * to a delegated layout-element parser and attached to the scene's spread, and smart-reading
 * readers are chained into ReadingMotions. Closing "structure_info" assigns page locations from
 * the section list.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Media;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingMotionDescription;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Section;
import com.ralvavan.dp.reader.model.SectionList;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComicsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.parser.layoutelements.LEMarkerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;
import com.ralvavan.dp.reader.services.rendering.PageResizer;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX callbacks drive all state here: startElement opens a context or creates a model object,
 * endElement finalizes it, and between them child content may be forwarded to a nested
 * layout-element parser.
 */
public class AVEPDFDocumentParser extends AVEDocumentParser {

    private static final String LOG_TAG = "AVEPDFDocumentParser";

    /**
     * Starts at -1 so that the first spread or loose page increments it to article index 0;
     * getCurrentArticleIndex exposes it to the base parser.
     */
    private int _articleIndex = -1;
    private Article _currentArticle;
    
    /**
     * Static, so it is shared by every instance of this class; the constructor resets it to 0, and
     * it numbers pages across the whole document in parse order.
     */
    private static int PAGE_INDEX = 0;
    /**
     * While true, startElement forwards every element to the layout-element parser and returns
     * early, and endElement forwards end tags until that parser reports it is done.
     */
    private boolean _collectXML;
    /**
     * Name of the element that opened collection: "actions" keeps its own name, while "extra" sets
     * it to null so the first child element's name selects the parser.
     */
    private String _currentLayoutNode;
    /// Current Spread description
    private Spread _currentSpread;
    /**
     * Reused across consecutive "section" start tags until a "section" end adds it to the
     * document's section list and clears it.
     */
    private Section _currentSection;
    
    /**
     * Media being described; stored in the document's media map under its id when "media" closes.
     */
    private Media _currentMedia;
    /**
     * Scene id currently open in structure; shot and actions handling require it to be non-null,
     * and the scene end clears it.
     */
    private String _currentScene;
    /**
     * Spreads keyed by their index (the pageId attribute), filled as each spread closes in the
     * pages section and read by structure "page" references.
     */
    private Map<String, Spread> _spreads = new HashMap<String, Spread>();

    /**
     * Scene id to the spread that was current when the scene was declared; used to place actions,
     * extra elements and reading zones.
     */
    private Map<String, Spread> _scenes = new HashMap<String, Spread>();
    /**
     * Scene frames exactly as parsed (x, y, width, height), later used as layout-element frames
     * and reading-zone rectangles.
     */
    private Map<String, Constants.Rect> _sceneRects = new HashMap<String, Constants.Rect>();
    /**
     * Scene id to the type attribute of the scene's shots; when a scene has several shots, the
     * last one parsed wins.
     */
    private Map<String, String> _sceneTypes = new HashMap<String, String>();
    /**
     * Every shot id in parse order, so reading zones list their shots in document order.
     */
    private List<String> _shotsId = new ArrayList<String>();
    
    /**
     * The reader attributes below are read at "reader" start and cleared at "reader" end or after
     * "extra" is handled.
     */
    private String _currentReaderType;
    private String _currentReaderSceneList;
    private String _currentReaderStartScene;
    private String _currentReaderEndScene;
    /**
     * Shot id to its parsed frame, copied into the reading zone of the shot's scene.
     */
    private Map<String, Constants.Rect> _shotRects = new HashMap<String, Constants.Rect>();
    /**
     * Shot id to the id of the scene it was declared in; every entry has a non-null scene because
     * shots are only recorded while a scene is open.
     */
    private Map<String, String> _shots = new HashMap<String, String>();
    /**
     * Styling built from a "smartReading" element and assigned to each motion built afterwards;
     * cleared when "extra" closes.
     */
    private ReadingMotionDescription _currentRMDescription;
    /**
     * Non-null only while populateReadingMotions runs: holds the single motion currently being
     * filled for each spread.
     */
    private Map<Spread, ReadingMotion> _currentMotions;
    /**
     * Nested parser chosen by LEParserFactory from the collected node name; it may be null when
     * the factory has none for that name.
     */
    private LEParser<? extends LayoutElementDescription> _layoutElementParser;
    private String _currentShotId;

    /// To know if we are handling pages description
    private boolean _parsePages;
    /// To know if we are handling a section description
    private boolean _parseSection;
    /// To know if we are handling sections description
    private boolean _parseSections;
    /// To know if we are handling medias description
    private boolean _parseMedias;
    /**
     * Once set, later "pages" and "medias" start tags are ignored and "page" elements are read as
     * references to already built spreads; no branch in this class clears it.
     */
    private boolean _parseStructure;
    private boolean _parseReader;
    /**
     * Position of the next page within the current spread; -1 before the first page and reset
     * whenever a spread closes.
     */
    private int _indexInSpread = -1;
    /**
     * Set when a page appears with no open spread and a spread is synthesized for it, so that the
     * closing of that page, not of a spread, finishes the article.
     */
    private boolean _collectPageWithoutSpread = false;

    /**
     * True from "extra" start to its end, so the smartReading/smartZooming end branch does not
     * build motions that the extra end builds itself.
     */
    private boolean _parseExtra = false;

    /**
     * Constructor for AVEPDFDocumentParser
     *
     * @param context
     * @param zavePath
     */
    public AVEPDFDocumentParser(Context context, String zavePath, @Nullable Options parserOptions) {
        super(context, zavePath, parserOptions);
        // Resetting the shared page counter here makes page indexes of a new document start at
        // "0".
        PAGE_INDEX = 0;
    }

    @Override
    public void startDocument() throws SAXException {
        // Both article and page navigation default to scrolling for this document type.
        super.startDocument();
        _aveDocument.setArticleNavigation(AVEDocument.NavigationModeType.SCROLL);
        _aveDocument.setPageNavigation(AVEDocument.NavigationModeType.SCROLL);
    }
    
    @Override
    public int getCurrentArticleIndex() {
        return _articleIndex;
    }

    /**
     * A Spread is a Page, so the spread under construction, or the one referenced in structure,
     * serves as the current page.
     */
    @Override
    public Page getCurrentPage() {
        return _currentSpread;
    }

    /**
     * Every article built here holds one spread at index 0 in the article, so the in-article page
     * index is always 0.
     */
    @Override
    public int getCurrentPageInArticleIndex(){
        return 0;
    }
    
    @Override
    public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
        super.startElement(uri, localName, name, atts);
        
        // Collection mode: all nested elements belong to the layout element being parsed, not to
        // the document structure.
        if(_collectXML){
            // With a null node ("extra"), the first child element names the layout element and
            // selects its parser.
            if(_currentLayoutNode==null){
                 _currentLayoutNode = localName;
                _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, localName);;
            }
            else{
                // With a named node ("actions"), the parser is chosen from that name on the first
                // child, since the "actions" tag itself was not forwarded.
                if(_layoutElementParser==null) _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, _currentLayoutNode);;
            }
            if(_layoutElementParser!=null){
                _layoutElementParser.setParentParser(this);
                _layoutElementParser.startElement(uri, localName, name, atts);
            }
            
            // Returning here keeps nested tags such as "page" or "scene" from being mistaken for
            // structural elements.
            return;
        }
               
        if (localName.equalsIgnoreCase("document")) {
            // Attribute defaults: zoom enabled, maximum zoom 5, and caption summary code 900 when
            // the attribute is missing.
            _aveDocument.setCanZoom(Constants.parseBoolean(atts.getValue("canZoom"), true));
            _aveDocument.setZoomMax(Constants.parseFloat(atts.getValue("zoomMax"), 5));
            _aveDocument.setPageDisplay(Constants.PageDisplay.getPageDisplay(Constants.parseInt(atts
                    .getValue("pageDisplay"))));
            _aveDocument.setSingleSnapMode(Constants.parseBoolean(atts.getValue("singleSnap")));
            _aveDocument.setRightToLeftMode(Constants.parseBoolean(atts.getValue("rightToLeft")) == true ? true : false);
            _aveDocument.setSkipPreviews(Constants.parseBoolean(atts.getValue("skipPreview")));
            _aveDocument.setPageCaptionSummary(
                Constants.PageCaptionSummary.getPageCaption(Constants.parseInt(atts.getValue("pageCaptionSummary"), 900))
            );
        } 
        else if (localName.equalsIgnoreCase("layoutMode")) 
        {
            String skipPreview = atts.getValue("skipPreview");
            // Only the exact value "1" disables the glasspane preview; any other value leaves the
            // reader settings unchanged.
            if (!TextUtils.isEmpty(skipPreview) && skipPreview.equals("1")) 
            {
                _aveDocument.getReaderSettings().disableGlasspanPreview(true);
            }
        }
        else if (localName.equalsIgnoreCase("pages") && !_parseStructure && !_parsePages) 
        {
            _parsePages = true;
        } 
        else if (localName.equalsIgnoreCase("spread") && !_parseSection) 
        {
            _articleIndex++;
            _currentArticle = new Article();
            // The default layout created here is the one that receives the spread when it closes.
            _currentArticle.getLayouts().add(_aveDocument.createDefaultLayout());
            _currentSpread = new Spread();
            _currentSpread.setReaderSettings(_aveDocument.getReaderSettings());
            _currentSpread.setIndexInArticle(0);
            _currentSpread.setArticleIndex(_articleIndex);
            _currentArticle.setResource(atts.getValue("ressource"));
            _currentSpread.setLayoutDescriptions(_aveDocument.getLayoutDesc());
            // populatePage runs after _currentSpread is assigned, so it reads the resource name
            // from this element's own attributes and registers the spread's anchor.
            populatePage(atts, _currentSpread);
            // A spread-level preview image marks the spread as having one concatenated preview
            // instead of per-page previews.
            if(!TextUtils.isEmpty(_currentSpread.getPreviewFilePath())){
                _currentSpread.setHasConcatPreview(true);
            }

        } else if (localName.equalsIgnoreCase("page")) {
            if (_parsePages) 
            {                
                // Pre-increment so the first page of a spread gets index 0 in the spread.
                _indexInSpread++;
                Page page = new Page();
                page.setReaderSettings(_aveDocument.getReaderSettings());
                page.setLayoutDescriptions(_aveDocument.getLayoutDesc());
                // For a page inside a spread, populatePage takes the resource name from the
                // spread; for a loose page there is no spread yet, so its own attribute is used.
                populatePage(atts, page);
                // Pages get consecutive global indexes; for example, after a first spread with two
                // pages, the next spread's first page gets "2".
                page.setPageIndex(String.valueOf(PAGE_INDEX));
                page.setArticleIndex(_articleIndex);
                page.setIndexInArticle(0);
                page.setIndexInSpread(_indexInSpread);
                
                ++PAGE_INDEX;
                
                // A page with no enclosing spread gets a synthetic spread copying its index and
                // name, and its closing tag later finishes that article.
                if (_currentSpread == null) 
                {
                    _collectPageWithoutSpread = true;
                    _articleIndex++;
                    _currentArticle = new Article();
                    _currentArticle.getLayouts().add(_aveDocument.createDefaultLayout());
                    _currentSpread = new Spread();
                    _currentSpread.setReaderSettings(_aveDocument.getReaderSettings());
                    _currentSpread.setLayoutDescriptions(_aveDocument.getLayoutDesc());
                    _currentSpread.setIndex(page.getIndex());
                    _currentSpread.setName(page.getName());
                    _currentSpread.setIndexInArticle(0);
                    _currentSpread.setArticleIndex(_articleIndex);
                }
                
                _currentSpread.getPages().add(page);
            } 
            else if (_parseStructure) 
            {
                // Inside structure a page only selects which built spread the following scenes
                // belong to; an unknown pageId yields null and scenes are then skipped.
                _currentSpread = _spreads.get(atts.getValue("pageId"));
            }
        } 
        else if (localName.equalsIgnoreCase("sections")) 
        {
            _parseSections = true;
            // Each "sections" element replaces any section list set earlier.
            _aveDocument.setSectionList(new SectionList());
            
        } 
        else if (localName.equalsIgnoreCase("spread") && _parseSection) 
        {
            if (_currentSection != null) 
            {
                // Each page id inside a section is appended to the open section's page index list.
                _currentSection.addPageIndex(Constants.parseInt(atts.getValue("pageId")));
            }
        } 
        else if (localName.equalsIgnoreCase("section") && _parseSections) 
        {
            _parseSection = true;
            // Keeps an existing open section, so consecutive section start tags without an end
            // accumulate into one.
            if (_currentSection == null) 
            {
                _currentSection = new Section();
            }
        } 
        else if (localName.equalsIgnoreCase("textStyles")) 
        {
            // Flag owned by the base parser; while it is set, "style" elements are passed to
            // retrieveTextStyle.
            _parseTextStyles = true;

        } 
        else if (localName.equalsIgnoreCase("style") && _parseTextStyles) 
        {
;
            retrieveTextStyle(atts);
        } 
        else if (localName.equalsIgnoreCase("medias") && !_parseStructure) 
        {
            _parseMedias = true;

        } 
        else if (localName.equalsIgnoreCase("media") && _parseMedias) 
        {
            _currentMedia = new Media();
            _currentMedia.setId(atts.getValue("id"));
            // The type attribute is an integer converted to a MediaType; size comes from width and
            // height.
            _currentMedia.setMediaType(Constants.MediaType.getMediaType(Constants.parseInt(atts.getValue("type"))));
            _currentMedia.setSize(new Constants.Size(Constants
                    .parseFloat(atts.getValue("width")), Constants.parseFloat(atts
                            .getValue("height"))));
            _currentMedia.setDefaultLocale(atts.getValue("lang"));
        } 
        else if (localName.equalsIgnoreCase("locale") && _parseMedias && _currentMedia != null)
        {
            // Each locale child maps a language to its file for the current media.
            _currentMedia.setFileForLocal(atts.getValue("fileName"), atts.getValue("lang"));
        }
        else if (localName.equalsIgnoreCase("structure")) 
        {
            _parseStructure = true;

        } 
        else if (localName.equalsIgnoreCase("scene") && _parseStructure && _currentSpread!=null) 
        {
                  // Scenes are only recorded while a spread is selected by a preceding structure
                  // "page" reference.
                  final float x = Constants.parseFloat(atts.getValue("x"));
                  final float y = Constants.parseFloat(atts.getValue("y"));
                  final float width = Constants.parseFloat(atts.getValue("width"));
                  final float height = Constants.parseFloat(atts.getValue("height"));
                  _currentScene = atts.getValue("id");
                  _scenes.put(_currentScene, _currentSpread);
                  _sceneRects.put(_currentScene, new Constants.Rect(x,y,width,height));
                  this.registreScenes(_currentScene,_currentSpread);
                  // The document gets its own Rect instance for the scene, separate from the one
                  // kept in _sceneRects.
                  _aveDocument.getSceneRect().put(_currentScene, new Constants.Rect(x,y,width,height));

        } 
        else if (localName.equalsIgnoreCase("shot") && _parseStructure && _currentScene!=null) 
        {
            final float x = Constants.parseFloat(atts.getValue("x"));
            final float y = Constants.parseFloat(atts.getValue("y"));
            final float width = Constants.parseFloat(atts.getValue("width"));
            final float height = Constants.parseFloat(atts.getValue("height"));
            // Each shot records its frame and owning scene, and also sets the scene type shared
            // with the document.
            _currentShotId = atts.getValue("id");
            _shotsId.add(_currentShotId);
            _shots.put(_currentShotId,_currentScene);
            _shotRects.put(_currentShotId, new Constants.Rect(x,y,width,height));
            _sceneTypes.put(_currentScene, atts.getValue("type"));
            _aveDocument.getSceneType().put(_currentScene, atts.getValue("type"));
        }
        else if(localName.equalsIgnoreCase("actions") && _parseStructure && _currentScene!=null)
        {
            // Starts collecting the actions block; the layout element it yields is attached to the
            // current scene's spread when "actions" closes.
            _collectXML= true;
            _currentLayoutNode = localName;
            _layoutElementParser = null;
        }
        else if (localName.equalsIgnoreCase("reader") && _parseStructure) 
        {
            // Reader attributes are kept until "reader" closes; either a comma-separated
            // scene_list or a start/end scene pair names the scenes it covers.
            _parseReader= true;
            _currentReaderType = atts.getValue("type");
            _currentReaderSceneList = atts.getValue("scene_list");
            _currentReaderStartScene = atts.getValue("start_scene");
            _currentReaderEndScene = atts.getValue("end_scene");
        } 
        else if (localName.equalsIgnoreCase("smartReading") && _parseStructure)
        {
            
            // Missing attributes fall back to fixed defaults; colors are given as RGBA and
            // converted to ARGB before Color.parseColor.
            _currentRMDescription = new ReadingMotionDescription();
                        
            if (atts.getValue("statsInfo") != null) 
                _currentRMDescription.setStatTag(atts.getValue("statsInfo"));
            
            if (atts.getValue("showOverlay") != null) 
                _currentRMDescription.setShowOverlay(Boolean.parseBoolean(atts.getValue("showOverlay")));
            else //Defaults
                _currentRMDescription.setShowOverlay(true);
            
            if (atts.getValue("backgroundColor") != null)
                _currentRMDescription.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(atts.getValue("backgroundColor"))));
            else //Defaults
                _currentRMDescription.setBackgroundColor(Color.argb(76, 255,255,255));
            
            if (atts.getValue("borderColor") != null)
                _currentRMDescription.setBorderColor(Color.parseColor(Constants.RGBAtoARGB(atts.getValue("borderColor"))));
            else //Defaults
                _currentRMDescription.setBorderColor(Color.rgb(216, 216, 216));
            
            if (atts.getValue("shadowColor") != null)
                _currentRMDescription.setShadowColor(Color.parseColor(Constants.RGBAtoARGB(atts.getValue("shadowColor"))));
            else //Defaults
                _currentRMDescription.setShadowColor(Color.rgb(191, 191, 191));
            
            if (atts.getValue("shadowBlur") != null)
                _currentRMDescription.setShadowBlur(Float.parseFloat(atts.getValue("shadowBlur")));
            else //Defaults
                _currentRMDescription.setShadowBlur(5.0f);
            
            if (atts.getValue("shadowOffsetX") != null)
                _currentRMDescription.setShadowOffsetX(Float.parseFloat(atts.getValue("shadowOffsetX")));
            else //Defaults
                _currentRMDescription.setShadowOffsetX(5.0f);
            
            if (atts.getValue("shadowOffsetY") != null)
                _currentRMDescription.setShadowOffsetY(Float.parseFloat(atts.getValue("shadowOffsetY")));
            else //Defaults
                _currentRMDescription.setShadowOffsetY(5.0f);
            
            if (atts.getValue("borderWidth") != null)
                _currentRMDescription.setBorderWidth(Float.parseFloat(atts.getValue("borderWidth")));
            else //Defaults
                _currentRMDescription.setBorderWidth(5.0f);
            
            
        }
        else if(localName.equalsIgnoreCase("extra") && _parseReader && _currentReaderType!=null)
        {
            // Starts collecting the extra block; its layout element is cloned onto every scene of
            // the reader when "extra" closes.
            _collectXML = true;
            _currentLayoutNode = null;
            _parseExtra = true;
        }
        
    }

    /**
     * Function endElement from SAXParser delegate
     *
     * @param localName
     * @param name
     * @throws SAXException
     */
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        
        // While collecting, the end tag goes to the nested parser first; until that parser reports
        // done, structural handling is skipped.
        if(_collectXML && _layoutElementParser!=null){
            _layoutElementParser.endElement(uri, localName, name);
            if(!_layoutElementParser.isDone()) return;  
        }
        
        if (localName.equalsIgnoreCase("pages") && _parsePages) 
        {
            _parsePages = false;
        } 
        else if ((localName.equalsIgnoreCase("spread") 
                || (localName.equalsIgnoreCase("page") && _collectPageWithoutSpread))
                    && _parsePages && _currentSpread != null) 
        {
            // A named spread with no child pages becomes a single page: it takes the next global
            // page index and is replaced by a Spread built from its own page description.
            if (_currentSpread.getPages().size() == 0 && _currentSpread.getName() != null) 
            {
                _currentSpread.setPageIndex(String.valueOf(PAGE_INDEX));
                PAGE_INDEX++;
                Page page = _currentSpread.getPageDescription();
                _currentSpread = new Spread(page);
            }            
            _indexInSpread = -1;
            _collectPageWithoutSpread = false;
            // Backgrounds must be built before the spread is added, since they depend on its pages
            // and size.
            buildLayoutElementsBackground(_currentSpread);
            
            // Add spread in page of current article.
            _currentArticle.getLayouts().get(0).getPages().add(_currentSpread);
            _currentSpread.setParentLayout(_currentArticle.getLayouts().get(0));
            
            // Add article to the document            
            _aveDocument.add(_currentArticle);
            
            // In right-to-left mode page indexes are reversed inside the spread: for pages "2" and
            // "3" with the counter at 4, the first page becomes "3" and the second "2".
            if(_aveDocument.isRightToLeftMode()){
                int i = 1;
                for (Page page : _currentSpread.getPages()) {
                    page.setPageIndex(String.valueOf(PAGE_INDEX - i));
                    ++i;
                }
            }
            
            // Keep a pointer of current spread->avoid to retry to find it in the document (original pdf document)
            _spreads.put(_currentSpread.getIndex(), _currentSpread);
            
            // Set current spread to null to keep a clean scene for the next spread.
            _currentSpread = null;
        }
        else if(localName.equalsIgnoreCase("sections")) 
        {
            _parseSections = false;
        } 
        else if(localName.equalsIgnoreCase("section") && _parseSections) 
        {
            // Adds the section and clears it so the next section start creates a new one.
            if (_currentSection != null) 
            {
                _aveDocument.getSectionList().addSection(_currentSection);
                _currentSection = null;
            }
            _parseSection = false;
        } 

        else if(localName.equalsIgnoreCase("medias") && _parseMedias) 
        {
            _parseMedias = false;
            
        } 
        else if(localName.equalsIgnoreCase("media") && _parseMedias && _currentMedia != null) 
        {
            // Media are keyed by id, so a later media with the same id replaces the earlier one.
            _aveDocument.getMedias().put(_currentMedia.getId(), _currentMedia);
            
        } 
        
        else if(localName.equalsIgnoreCase("scene") && _parseStructure && _currentSpread!=null) 
        {
            _currentScene = null;
        } 
        
        else if(localName.equalsIgnoreCase("actions") && _parseStructure && _currentScene!=null) 
        {

            // The parsed element is framed with the scene rectangle relative to the spread size
            // and added to that spread; any exception is logged and parsing continues.
            if(_layoutElementParser != null){
                
                try{
                    Spread spread = _scenes.get(_currentScene);
                    LayoutElementDescription desc = (LayoutElementDescription) _layoutElementParser.getLayoutElementDescription();
                    desc.setFrame(_sceneRects.get(_currentScene), spread.getSize());                    
                    spread.add(desc);
                    
                }catch(Exception e){
                    Log.e("AVEPdfDocumentParser", e.toString());
                    e.printStackTrace();
                }
                
            }
            // Leaving collection mode so following elements are handled structurally again.
            _collectXML = false;
            _layoutElementParser = null;
            _currentLayoutNode = null;

        } 
        else if(localName.equalsIgnoreCase("reader") && _parseStructure) 
        {
            // Clears reader state so a later extra or smartReading end cannot use this reader's
            // scenes.
            _parseReader=false;
            _currentReaderSceneList=null;
            _currentReaderType=null;
            _currentReaderStartScene=null;
            _currentReaderEndScene=null;
            
        } 
        else if(localName.equalsIgnoreCase("extra") && _parseReader && _currentReaderType!=null) 
        {

            
            // Scenes come from scene_list split on commas, or from start and end scenes (one entry
            // if they are equal); for example "s1,s2" gives two scenes.
            try{
                String[] scenes = null;        
                
                if(_currentReaderSceneList != null && _currentReaderSceneList.length()!=0 ){
                    scenes = _currentReaderSceneList.split(",");
                }
                else if(_currentReaderStartScene!=null){
                    if(!_currentReaderStartScene.equals(_currentReaderEndScene)) scenes = new String[]{_currentReaderStartScene,_currentReaderEndScene};
                    else scenes = new String[]{_currentReaderStartScene};
                }
                
    
                // Only reader types 711, 712 and 730 build reading motions; other types only
                // receive the extra layout elements.
                if ((_currentReaderType.contentEquals("711")
                        || _currentReaderType.contentEquals("712"))
                        && scenes != null)
                {
                    populateReadingMotions(scenes);
                }
                else if(_currentReaderType.contentEquals("730") && scenes != null){
                    populateReadingMotions(scenes);
                }
    
                if(_layoutElementParser != null && scenes != null){
    
                    for(String sceneID : scenes){

                        Spread spread = _scenes.get(sceneID);
                        // Each scene receives its own clone of the parsed element, framed to that
                        // scene's rectangle within its spread.
                        LayoutElementDescription desc = (LayoutElementDescription) ((LayoutElementDescription) _layoutElementParser.getLayoutElementDescription()).clone();
                        desc.setFrame(_sceneRects.get(sceneID), spread.getSize());
                        spread.add(desc);
                        
                        registerLayoutElement(sceneID, desc.getID());
                        // For markers, the anchor points at the uncloned description's id and the
                        // spread's article; the same marker description is added to each scene's
                        // spread.
                        if(_layoutElementParser instanceof LEMarkerParser){
                            LEMarkerDescription mRef = (LEMarkerDescription)_layoutElementParser.getLayoutElementDescription();
                            Anchor a = ((LEMarkerParser)_layoutElementParser).getAnchor();
                            if(a!=null){
                                a.setLayoutElementID(mRef.getID());
                                a.setArticleIndex(spread.getArticleIndex());
                                a.setPageIndexInArticle(0);
                                this.registerAnchor(a);
                            }
                            spread.addMarker(mRef);
                        }
             
                        
                    }
                }
                
            }catch(Exception e){
                Log.e("AVEPdfDocumentParser", e.getMessage() );
                e.printStackTrace();
            }

            
            // Clears reader state and collection after handling extra, so the reader end finds
            // nothing left to process.
            _currentRMDescription=null;
            _currentReaderSceneList=null;
            _currentReaderStartScene=null;
            _currentReaderEndScene=null;
            _currentReaderType=null;
            

            _collectXML = false;
            _currentLayoutNode = null;
            _layoutElementParser = null;
            
            
        } 
        else if((localName.equalsIgnoreCase("smartReading") || localName.equalsIgnoreCase("smartZooming")) && _parseReader && _currentReaderType!=null) 
        {
            

            // Here only scene_list is used (not start/end scenes), and nothing is built inside
            // extra, whose end builds motions itself.
            if(_currentReaderSceneList != null && _currentReaderSceneList.length()!=0 && !_parseExtra){
                
                String[] scenes = _currentReaderSceneList.split(",");
                
                
                if(_currentReaderType.contentEquals("711")
                   || _currentReaderType.contentEquals("712"))
                {
                    populateReadingMotions(scenes);
                }
                else if(_currentReaderType.contentEquals("730")){
                    populateReadingMotions(scenes);
                }
                
            }
            
        }
        else if(localName.equalsIgnoreCase("structure_info")){
            // Locations are computed once structure info closes, after articles and sections are
            // complete.
            computeLocation();
        }
        
        // reset parse_extra if needed
        if (localName.equalsIgnoreCase("extra")) {
            _parseExtra = false;
        }
        
    }
    
    /**
     * Assigns each article's page a PagePositionLocation of (section, position in section, 0) and
     * each sub-page its index in the spread. Articles are taken in document order, and a section's
     * page ids only count how many articles it covers; for sections of 2 and 1 ids, articles 0 and
     * 1 get (0,0) and (0,1), article 2 gets (1,0). Without a section list, each article is its own
     * section.
     */
    private void computeLocation(){
        SectionList sl = _aveDocument.getSectionList();
        int articleIndex =0;
        List<Article> articles = _aveDocument.getArticles();
        
        int sectionIndex = 0;
        if(sl!=null){
            for(Section s : sl.getSectionList()){
                
                int pageInSectionIndex=0;
                for(Integer pageIndex : s.getPageIndexesList()){
                    
                    // Stops filling a section when the sections list more pages than there are
                    // articles.
                    if(articleIndex>=articles.size()) break;
                    Page p = articles.get(articleIndex).getCurrentPage(_context);
                    String l = sectionIndex + "/" + pageInSectionIndex;
                    p.setLocation(new PagePositionLocation(this._options._currentReaderId, sectionIndex, pageInSectionIndex, 0));
                    
                    if(p instanceof Spread){
                        int j=0;
                        for(Page sub : ((Spread)p).getPages()){
                            sub.setLocation(new PagePositionLocation(this._options._currentReaderId, sectionIndex, pageInSectionIndex, j));             
                            j++;
                        }
                    }
                    
                    pageInSectionIndex++;
                    articleIndex++;
                }
                sectionIndex++;
            }
        }
        else {
            sectionIndex=0;
            for(Article a : _aveDocument.getArticles()){
                Page p = a.getCurrentPage(_context);
                p.setLocation(new PagePositionLocation(this._options._currentReaderId, sectionIndex, 0, 0));
                if(p instanceof Spread){
                    int j=0;
                    for(Page sub : ((Spread)p).getPages()){
                        sub.setLocation(new PagePositionLocation(this._options._currentReaderId, sectionIndex,0, j));
                        j++;
                    }
                }
                sectionIndex++;
            }
        }
    }
    
    /**
     * Adds the background layout elements (PDF, image or comics) of the spread.
     * @param spread
     */
    private void buildLayoutElementsBackground(Spread spread) {
        
        // A spread without pages uses itself as background: PDF when its file name contains
        // ".pdf", otherwise an image, positioned at the origin.
        if (spread.getPages().isEmpty()) {
            Constants.Point center = new Constants.Point(0, 0);

            if (spread.getFileName().contains(".pdf")) {
                spread.addBackgroundElement(createLEPDFDescription(spread, spread, center, 0));
            }
            else {
                spread.addBackgroundElement(createLEImageDescription(spread, spread, center));
            }
        } 
        else 
        {
            final int numberOfPage = spread.getPages().size();
            
            // Comics mode builds one element covering one or two pages; spreads with any other
            // page count get no background in this mode.
            if(this._aveDocument.getJSONModelBuilder()!=null && ReaderEngineSettings.COMICS_SETTINGS!=null){
                // Comics
                if(numberOfPage==2){
                    // Spread
                    spread.addBackgroundElement(createLEImageComicsDescription(spread, spread.getPages().get(0),spread.getPages().get(1)));
                }
                else if(numberOfPage==1){
                    spread.addBackgroundElement(createLEImageComicsDescription(spread, spread.getPages().get(0),null));
                }
            }
            else {
                for (int i = 0; i < numberOfPage; ++i) {
                    
                    Page page = spread.getPages().get(i);
                    // Pages are offset horizontally by the spread and centered vertically; for
                    // example, an 800-high page in a 1000-high spread gets y = 100.
                    Constants.Point center = new Constants.Point(spread.getOffsetXForPageAtIndex(i), (spread.getSize().height - page.getSize().height) / 2d);
                    
                    // Pages without a file name or with a non-PDF file fall back to an image
                    // background.
                    if (TextUtils.isEmpty(page.getFileName()) || !page.getFileName().contains(".pdf")) {
                        spread.addBackgroundElement(createLEImageDescription(spread, page, center));
                    }
                    else {
                        spread.addBackgroundElement(createLEPDFDescription(spread, page, center,i));
                    }
                }
            }
        }
        spread.setHasPreview(true);
    }
    
    /**
     * Compute the absolute path of a resource that is encapsulate in the document (zip)
     * @param resourceName resource name
     * @param relativePath relative path of the resource in the document.
     * @return string absolute path of the resource on the file system.
     */
    protected String computeAbsolutePath(String resourceName, String relativePath) {

        final String partFolder = ReaderEngineConstants.ZAVE_PART_FOLDER + File.separator;
        String tempPath = "";
        
        // The part folder and resource name are prepended unless the resource name is empty or
        // either path already starts with the part folder; with part folder P, resource r and
        // relative x.pdf the result is documentPath/P/r/x.pdf. relativePath must be non-null when
        // a resource name is given.
        if(!TextUtils.isEmpty(resourceName) && (!resourceName.startsWith(partFolder) && !relativePath.startsWith(partFolder))){
            tempPath = partFolder+resourceName;
        }

        return _documentPath + File.separator + tempPath + File.separator + relativePath;
    }
    

    /**
     * Builds the PDF background description of a page inside its spread.
     * @param spread parent spread
     * @param page page to render
     * @param upperLeftCorner position of the page in the spread, normalized in place
     * @param pageIndex index of the page in the spread
     * @return the PDF background description
     */
    public LEPDFDescription createLEPDFDescription(Spread spread, Page page, Constants.Point upperLeftCorner, int pageIndex) {
        
        FileSource pdf = new FileSource();
        pdf.setType(Constants.FileSourceType.File);
        pdf.setRelativePath(page.getFileName());
        pdf.setAbsoluteFilePath(computeAbsolutePath(spread.getResourceName(), page.getFileName()));
        
        //set scale and position
        String previewFilePath = spread.getPreviewFilePath();
        // Tiling is limited to scaled views only when the spread has a JPEG or PNG preview.
        boolean containPreview = !TextUtils.isEmpty(previewFilePath) &&
                        (previewFilePath.contains(".jpg") ||
                        previewFilePath.contains(".png"));

        // Scale is the page size as a fraction of the spread; a 500x800 page at x 500 in a
        // 1000x800 spread gives the frame (0.5, 0, 0.5, 1).
        Constants.Size scale = new Constants.Size(page.getSize().width / spread.getSize().width, page.getSize().height / spread.getSize().height);
        
        // Normalizes the caller's point in place, so the point passed in is changed by this call.
        upperLeftCorner.x /= spread.getSize().width;
        upperLeftCorner.y /= spread.getSize().height;
        
        Constants.Rect r = new Constants.Rect(upperLeftCorner, scale);
        
        LEBackgroundPDFDescription content = new LEBackgroundPDFDescription();
        content.setParentSpread(spread);
        content.setSrcRect(new Constants.Rect(0, 0, 1, 1));
        content.setRelativeFrame(r, spread.getSize());
        content.setParentPage(page);
        content.setFileSource(pdf);
        content.setPageIndex(page.getIndexInPDF());
        content.setBackgroundColor(Color.WHITE);
        content.setTileOnlyWhenScaledEnabled(containPreview);

        // The preview size fits this page of the spread to the screen, and the preview file is
        // named after the resizer's high-resolution id under ".previews".
        PageResizer pr = new PageResizer(_context, spread, pageIndex);
        Point scaledSize = pr.getSizeToFitPageToScreen();

        content.setPreviewWidth(scaledSize.x);
        content.setPreviewHeight(scaledSize.y);
        content.setPDFPreviewPath(_documentPath + File.separator + ".previews" + File.separator + pr.getHighResPreviewId() + ".jpg");
        
        // The unique id hashes the file name (falling back to the spread's) plus article index and
        // PDF page index, so the same PDF page in different articles gets different ids.
        String filename = page.getFileName();
        if(TextUtils.isEmpty(filename)){
            filename = spread.getFileName();
        }        
        filename = filename == null ? "" : filename;
        filename += page.getArticleIndex() + "-" + page.getIndexInPDF();
        content.setUniqueID(MD5.getHashString(filename));
        
        
        // Only child pages, not a spread standing in for itself, receive their own preview and
        // thumbnail as background images.
        if (page != spread && (!TextUtils.isEmpty(page.getPreviewFilePath()) || !TextUtils.isEmpty(page.getThumbnailFilePath()))) 
        {
            content.setBackgroundImagePath(page.getPreviewFilePath());
            content.setBackgroundThumbPath(page.getThumbnailFilePath());
        }

        return content;
    }
    

    
    /**
     * Builds the image background description of a page inside its spread.
     * @param spread parent spread
     * @param page page to render
     * @param upperLeftCorner position of the page in the spread
     * @return the image background description
     */
    private LEImageDescription createLEImageDescription(Spread spread, Page page, Constants.Point upperLeftCorner) {
        

        Constants.Size rootSize = spread.getSize();
        // Frame is relative to the spread: for a 500x800 page at (500, 0) in a 1000x800 spread,
        // the frame is (0.5, 0, 0.5, 1).
        Constants.Size relSize = new Constants.Size(page.getSize().width / rootSize.width, page.getSize().height / rootSize.height);
        Constants.Point relPos = new Constants.Point(upperLeftCorner.x / rootSize.width, upperLeftCorner.y / rootSize.height);
        Constants.Rect r = new Constants.Rect(relPos, relSize);
        

        LEImageDescription image = new LEImageDescription();
        image.setUniqueID(_aveDocument.createUniqueId());
        image.setRelativeFrame(r, rootSize);
        image.setRelativeTransformRect(new RectF(0, 0, 1, 1));
        image.setIsButton(false);
        image.setFullScreen(false);
        image.setTransparentInLayout(false);
        image.setCellBackgroundColor(0);
        image.setPanZoom(false);
        image.isBackgroundEnrichment(true);
        
        // The image path is the first non-empty of the resolved file name, the preview path and
        // the thumbnail path.
        final String absolutePath = StringUtils.firstNonNullOrEmpty(TextUtils.isEmpty(page.getFileName()) ? null : computeAbsolutePath(spread.getResourceName(), page.getFileName()), page.getPreviewFilePath(), page.getThumbnailFilePath());

        final File file = new File(absolutePath);
        // A missing file is only logged; the description is still built with that path.
        if(!file.exists()){
            Log.e(LOG_TAG, "Background image file (" + file + ") don't exists, zave either corrupted or illformed.");
        }
        
        image.setFileSource(new FileSource(Constants.FileSourceType.File, spread.getResourceName()+File.separator+file.getName(), file.getAbsolutePath()));
        image.setFileName(file.getParent(), file.getName());

        return image;
    }

    /**
     * Builds the comics background description of a spread.
     * @param spread parent spread
     * @param page_left left page
     * @param page_right right page, may be null
     * @return the comics background description
     */
    private LayoutElementDescription createLEImageComicsDescription(Spread spread, Page page_left, Page page_right) {
        

        Constants.Size rootSize = spread.getSize();
        // The comics element always covers the whole spread; the size set below doubles the spread
        // size.
        Constants.Size relSize = new Constants.Size(1, 1);
        Constants.Point relPos = new Constants.Point(0, 0);
        Constants.Rect r = new Constants.Rect(relPos, relSize);
        

        LEImageComicsDescription image = new LEImageComicsDescription();
        
        image.setUniqueID(_aveDocument.createUniqueId());
        image.setParentPage(spread);
        image.setRelativeFrame(r, rootSize);
        image.setUserInteractionEnable(true);
        
        
        image.setSize(new Constants.Size(rootSize.width * 2, rootSize.height * 2));
        
        // Uses the index of the most recently created article, which is the article of the spread
        // being closed.
        image.setSpreadIndex(_articleIndex);
        image.setPanelingUrl(ReaderEngineSettings.COMICS_SETTINGS.PANELING_FILE_PATH);
        image.setTranslationUrl(ReaderEngineSettings.COMICS_SETTINGS.TRANSLATION_FILE_PATH);

        // left image
        final String absolutePathLeft = StringUtils.firstNonNullOrEmpty(TextUtils.isEmpty(page_left.getFileName()) ? null : computeAbsolutePath(spread.getResourceName(), page_left.getFileName()), page_left.getPreviewFilePath(), page_left.getThumbnailFilePath());

        final File file_left = new File(absolutePathLeft);
        if(!file_left.exists()){
            Log.e(LOG_TAG, "Background left image file (" + file_left + ") don't exists, zave either corrupted or illformed.");
        }
        image.setLeftFileSource(new FileSource(Constants.FileSourceType.File, spread.getResourceName()+File.separator+file_left.getName(), file_left.getAbsolutePath()));
        

        // right image
        if(page_right!=null){
            final String absolutePathRight = StringUtils.firstNonNullOrEmpty(TextUtils.isEmpty(page_right.getFileName()) ? null : computeAbsolutePath(spread.getResourceName(), page_right.getFileName()), page_right.getPreviewFilePath(), page_right.getThumbnailFilePath());
    
            final File file_right = new File(absolutePathRight);
            if(!file_right.exists()){
                Log.e(LOG_TAG, "Background right image file (" + file_right + ") don't exists, zave either corrupted or illformed.");
            }
            image.setRightFileSource(new FileSource(Constants.FileSourceType.File, spread.getResourceName()+File.separator+file_right.getName(), file_right.getAbsolutePath()));           
        }
        
        return image;
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text content belongs to the layout element while collecting.
        if(_collectXML && _layoutElementParser!=null){
            _layoutElementParser.characters(ch, start, length);
        }
    }

    /**
     * Builds the reading motions of the given scenes and attaches them to their spreads.
     * @param scenes scene ids in reading order
     */
    private void populateReadingMotions(String[] scenes){
        
           
            // Builds motions in scene order: scenes on the same spread as the previous one add
            // zones to the current motion; a scene on another spread links a new motion after it.
            // For scenes A and B on s1 and C on s2, A and B become zones of m1, C of m2, and m1 is
            // followed by m2. Motions still in the map at the end are attached to their spreads.
            _currentMotions = new HashMap<Spread, ReadingMotion>();
            
            Spread firstSpread = _scenes.get(scenes[0]);
            
            // Motion type is "711" for reader types 711 and 712, and "730" only for reader type
            // 730.
            String _currentRMType = "711";
            
            if (_currentReaderType.contentEquals("730"))
                _currentRMType = "730";
            
            
            for(String sceneID : scenes){
                
                Spread spreadForScene = _scenes.get(sceneID);
                
                // Motion of the spread of the previous scene (the first scene's spread at the
                // start); it receives the current description on every pass.
                ReadingMotion firstParsedRM = getOrCreateReadingotionForSpread(sceneID,firstSpread);
                firstParsedRM.setReadingMotionDescription(_currentRMDescription);
                 
                if(firstSpread==spreadForScene) {
                    
                    ReadingZone parsedZone = new ReadingZone();
                    parsedZone.setSceneID(sceneID);
                    parsedZone.setZone(_sceneRects.get(sceneID));
                    parsedZone.setType(Constants.ReadingZoneType.getReadingZoneType(Constants.parseInt(_sceneTypes.get(sceneID))));
                    
                    // Zones list their shots in global parse order, filtered to this scene.
                    for(String shotID : _shotsId){
                        if(_shots.get(shotID).equals(sceneID)){
                            parsedZone.getShots().add(shotID);
                            parsedZone.getShotRects().put(shotID, _shotRects.get(shotID));
                        }
                    }
                    firstParsedRM.getReadingZones().add(parsedZone);
                    firstParsedRM.setType(_currentRMType);
                }
                else {
                    
                    ReadingMotion rmForSpread = getOrCreateReadingotionForSpread(sceneID, spreadForScene);
                    
                    // Revisiting a spread whose motion already leads elsewhere archives that
                    // motion on the spread and starts a new one, so one spread can hold several
                    // motions.
                    if(rmForSpread.getNextReadingMotion()!=null){
                        spreadForScene.getReadingMotions().add(rmForSpread);
                        _currentMotions.remove(spreadForScene);
                        rmForSpread = getOrCreateReadingotionForSpread(sceneID, spreadForScene);
                    }
                    
                    ReadingZone parsedZone = new ReadingZone();
                    parsedZone.setZone(_sceneRects.get(sceneID));
                    parsedZone.setSceneID(sceneID);
                    parsedZone.setType(Constants.ReadingZoneType.getReadingZoneType(Constants.parseInt(_sceneTypes.get(sceneID))));
                    rmForSpread.getReadingZones().add(parsedZone);
                    rmForSpread.setType(_currentRMType);
                    
                    for(String shotID : _shotsId){
                        if(_shots.get(shotID).equals(sceneID)){
                            parsedZone.getShots().add(shotID);
                            parsedZone.getShotRects().put(shotID, _shotRects.get(shotID));
                        }
                    }
                    
                    
                    firstParsedRM.setNextReadingMotion(rmForSpread);
                    rmForSpread.setPreviousReadingMotion(firstParsedRM);
                    
                    // The new spread becomes the reference for the following scenes.
                    firstSpread = spreadForScene;
                                        
                }
                 
            }
            
            // Each spread gets the one motion left for it in the map; archived motions were added
            // earlier.
            for(Map.Entry<Spread,ReadingMotion> entry : _currentMotions.entrySet()){
                Spread s = entry.getKey();
                s.getReadingMotions().add(entry.getValue());
            }
            
            _currentMotions=null;

    }
    
    /**
     * Fills a page or spread from its XML attributes.
     * @param atts XML attributes of the element
     * @param page page to fill
     */
    private void populatePage(Attributes atts, Page page) {
        
        page.setIndex(atts.getValue("pageId"));

        String resourceName;
        // Pages inside a spread resolve paths with the spread's resource; the spread itself and
        // loose pages use their own "ressource" attribute.
        if(page != _currentSpread && _currentSpread != null){
            
            resourceName = _currentSpread.getResourceName();
            
        }
        else{
        
            resourceName = atts.getValue("ressource");
        }

        page.setPageContentMode(Constants.parseInt(atts.getValue("pageContentMode"),-1));
        // The stored resource name always comes from the element's own attribute, even when paths
        // were resolved with the spread's.
        page.setResourceName(atts.getValue("ressource"));
        page.setResourcesPath(computeAbsolutePath(resourceName, ""));
        _aveDocument.addPart(resourceName, page);
        
        // "singlePageId" is used when no "id" attribute is present.
        if(atts.getValue("id")!=null)
            page.setId(atts.getValue("id"));
        else page.setId(atts.getValue("singlePageId"));
        page.setName(atts.getValue("name"));
        page.setFileName(atts.getValue("fileName"));
        
        final String preview = atts.getValue("preview");
        if (!TextUtils.isEmpty(preview)) {
            // Previews are resolved inside the resource part, whereas thumbnails are resolved from
            // the document root only.
            page.setPreviewFilePath(computeAbsolutePath(resourceName, preview));
        }
        
        final String thumbnail = atts.getValue("thumbnail");
        if (!TextUtils.isEmpty(thumbnail)) {
            page.setThumbnailFilePath(_documentPath + File.separator + thumbnail);
        }
        
        String statsInfo = atts.getValue("statsInfo");
        // The "stat" attribute is the fallback when "statsInfo" is absent.
        page.setStatTag((statsInfo == null) ? atts.getValue("stat") : statsInfo);
        String pageWidth = atts.getValue("width");
        String pageHeight = atts.getValue("height");
        // Size is set only when both width and height are present; original scale is width over
        // display width, so a 1536-wide page on a 768-pixel display gets 2.0.
        if (pageWidth != null && pageHeight != null) 
        {
            Point displaySize = DeviceUtils.getDisplaySize(_context);
            float width = Constants.parseFloat(pageWidth);
            float height = Constants.parseFloat(pageHeight);
            float scaleX = displaySize.x;

            Constants.Size bounds = new Constants.Size(width, height);
            page.setSize(bounds);

            page.setOriginalScale(width / scaleX);
        }

        
        String indexInPDF = atts.getValue("indexInPdf");
        if(indexInPDF !=null){
            page.setIndexInPDF(Constants.parseInt(indexInPDF));
        }
                
        page.setBackgroundColor(atts.getValue("backgroundColor"));
        
        // The open spread's anchor is registered when the spread is populated and again for each
        // of its child pages; loose pages register none since no spread exists yet.
        if(_currentSpread != null && _currentSpread.getId()!=null){
            Anchor a = new Anchor(_currentSpread.getId());
            a.setArticleIndex(_currentSpread.getArticleIndex());
            a.setPageIndexInArticle(0);
            this.registerAnchor(a);
        }
        
    }

    public void registreScenes(String sceneID,Spread parsedSpread){
        this._aveDocument.getScenes().put(sceneID, parsedSpread);
    }

    public void registerLayoutElement(String sceneID,String leId){
        // Map is keyed by layout element id, giving the scene each element belongs to.
        this._aveDocument.getLayoutElementsByScenes().put(leId,sceneID);
    }
    
    /**
     * Returns the spread's motion in _currentMotions, creating one keyed by the spread's index if
     * absent; valid only while populateReadingMotions has that map set.
     */
    private ReadingMotion getOrCreateReadingotionForSpread(String sceneID, Spread spread){
        ReadingMotion currentRM = _currentMotions.get(spread);
        if (currentRM == null) {
            currentRM = new ReadingMotion();
            currentRM.setPageID(spread.getIndex());
            _currentMotions.put(spread, currentRM);
        }
        return currentRM;
    }

}
