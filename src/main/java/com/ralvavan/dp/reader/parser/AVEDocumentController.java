/*
 * Turns a document folder into a populated AVEDocument by parsing its documentInfo descriptor into
 * Reader objects, picking a start reader, and handing that reader's document file to a parser
 * chosen by AVEDocumentParserFactory. Gallery, GUI, table of contents, search database, default
 * browse bars, menu bar, comics translation setup and statistics settings are then added to that
 * document in a fixed order. Static helpers parse the descriptor and TOC files without instance
 * state. An instance builds either synchronously or on its own thread and reports the result
 * through a listener posted to a handler. Success is reported only once two flags, "document
 * built" and "translation system initialized", are both true, so the build and the translation
 * renderer's readiness callback can finish in either order.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.crashlytics.CrashlyticsWrapper;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.layoutelements.translation.render.HtmlTranslationRenderImpl;
import com.ralvavan.dp.reader.layoutelements.translation.render.RenderListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AVEDocumentDescription;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.TocInformation;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.json.JSONModelBuilder;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonLocation;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgen;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenContent;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenData;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenNavigation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.stats.ATXitiStatSettings;
import com.ralvavan.dp.reader.model.stats.FlurryStatSettings;
import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.parser.gallery.AVEGalleryParser;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance serves one document path. The instance fields (_readers, _currentDocumentType,
 * _document) are filled only by buildDocumentFromFile, so getReaders and the listener see nothing
 * until a parse has run.
 */
public class AVEDocumentController {

    //region STATIC FUNCTIONS

    public static Document createDomParserForPath(String documentPath) throws Exception {

        // A new DocumentBuilder is made on every call, so concurrent callers never share one
        // parser instance.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

        ZaveStreamManager zaveStreamManager = ZaveStreamManager.getInstance();
        // The .proj descriptor is preferred. For example, "/x" becomes "/x/documentInfo.proj", and
        // only if that file exists neither locally nor through the stream manager is
        // "/x/documentInfo.xml" used instead. The .xml path is not checked, so if it is also
        // absent the open or the parse fails and the exception reaches the caller.
        String documentPathFile = documentPath + "/documentInfo.proj";

        // Fall back to documentInfo.xml when no documentInfo.proj is available
        File testFile = new File(documentPathFile);
        if (!testFile.exists() && !zaveStreamManager.remoteFileExists(documentPathFile)) {
            documentPathFile = documentPath + "/documentInfo.xml";
        }

        Document document = null;
        InputStream inputStream = null;

        try {
            // The stream is closed quietly in the finally block even when parsing throws; the
            // parse exception still propagates to the caller.
            inputStream = InputStreamFactory.getInstance().createInputStream(new File(documentPathFile));
            document = builder.parse(inputStream);

        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        return document;
    }

    /**
     * Runs two passes over the descriptor. The first builds one Reader per reader element, in
     * document order, with its attributes, profiles and links. The second rewrites each link's
     * target locations so they carry the target reader's location type and id. A null document
     * makes the method parse the descriptor from documentPath itself.
     */
    public static List<Reader> parseDocumentInfo(String documentPath, Document document) throws Exception {

        if (document == null) {
            document = createDomParserForPath(documentPath);
        }

        Element element = document.getDocumentElement();

        List<Reader> readerList = new ArrayList<>();

        Map<String, Reader> readerMap = new HashMap<>();

        // The descriptor must contain a readers element. If it does not, item(0) is null and the
        // next line throws.
        Node readersNode = element.getElementsByTagName("readers").item(0);
        NodeList readerNodes = readersNode.getChildNodes();
        Node readerNode;

        for (int i = 0; i < readerNodes.getLength(); i++) {
            readerNode = readerNodes.item(i);
            // Only direct children named reader are used; whitespace text nodes and any other
            // children are skipped.
            if (!"reader".equals(readerNode.getNodeName())) {
                continue;
            }

            Reader reader = new Reader();
            reader.setId(Constants.attributeValue(readerNode, "id"));
            reader.setType(Constants.attributeValue(readerNode, "type"));
            // This type comes from the reader's own type and is used for the source side of every
            // link this reader declares.
            int readerLocationType = getLocationTypeFromReaderType(reader.getType());

            // readerMap resolves link target ids in the second pass. If two readers share an id,
            // the later one replaces the earlier in the map, but both stay in readerList.
            readerMap.put(reader.getId(), reader);

            reader.setDocumentFileName(Constants.attributeValue(readerNode, "fileName"));
            reader.setSearchDatabaseFileName(Constants.attributeValue(readerNode, "searchDatabase"));
            reader.setSearchDatabaseUnicode61FileName(Constants.attributeValue(readerNode, "searchDatabaseUnicode61"));

            // "orientations" wins over "orientation". When both are missing, the orientation
            // becomes an empty string, never null.
            String orientation = Constants.attributeValue(readerNode, "orientations");

            if (TextUtils.isEmpty(orientation)) {
                orientation = Constants.attributeValue(readerNode, "orientation");
            }

            if (TextUtils.isEmpty(orientation)) {
                orientation = "";
            }

            reader.setOrientation(orientation);
            reader.setStartReader(Constants.parseBoolean(Constants.attributeValue(readerNode, "startReader")));

            reader.setToc(Constants.attributeValue(readerNode, "toc"));
            reader.setGallery(Constants.attributeValue(readerNode, "gallery"));
            reader.setLinksRelativeFilePath(Constants.attributeValue(readerNode, "navigationDocument"));

            // These optional attributes are written only when present, so otherwise the Reader
            // keeps whatever value it already holds.
            if (Constants.attributeValue(readerNode, "templateName") != null) {
                reader.setTemplateName(Constants.attributeValue(readerNode, "templateName"));
            }

            if (Constants.attributeValue(readerNode, "engineName") != null) {
                reader.setEngineName(Constants.attributeValue(readerNode, "engineName"));
            }

            if (Constants.attributeValue(readerNode, "engineType") != null) {
                reader.setEngineType(Constants.parseInt(Constants.attributeValue(readerNode, "engineType")));
            }

            // Parse the profiles and links for each reader
            NodeList readerChildNodes = readerNode.getChildNodes();
            int childNodesLength = readerChildNodes.getLength();
            for (int y = 0; y < childNodesLength; y++) {
                Node readerChildNode = readerChildNodes.item(y);

                // Only profiles and link children are read; every other child of a reader is
                // ignored.
                if (readerChildNode.getNodeName().equals("profiles")) {
                    NodeList profileNodes = readerChildNode.getChildNodes();
                    int profileNodesLength = profileNodes.getLength();

                    // Every child node of profiles produces one addProfile call, with its id
                    // parsed through Constants.parseInt and its name taken as the raw attribute.
                    for (int p = 0; p < profileNodesLength; p++) {
                        Node profileNode = profileNodes.item(p);
                        reader.addProfile(Constants.parseInt(Constants.attributeValue(profileNode, "id")),
                                Constants.attributeValue(profileNode, "name"));
                    }
                } else if (readerChildNode.getNodeName().equals("link")) {
                    // Each link element gets its own map. The link element's target attribute is
                    // the id of the reader the links point into, and the map is keyed by source
                    // location.
                    Map<ReaderLocation, List<ReaderLocation>> linksMap = new HashMap<>();
                    NodeList linkNodes = readerChildNode.getChildNodes();
                    int linkNodesLength = linkNodes.getLength();

                    String readerID = Constants.attributeValue(readerChildNode, "target");

                    for (int l = 0; l < linkNodesLength; l++) {
                        Node linkNode = linkNodes.item(l);

                        String source = Constants.attributeValue(linkNode, "source");
                        String target = Constants.attributeValue(linkNode, "target");

                        // Children missing either a source or a target, including text nodes,
                        // contribute nothing.
                        if (StringUtils.isNotEmpty(source) && StringUtils.isNotEmpty(target)) {
                            // Source locations use this reader's type and id. Target locations
                            // start with type -2 and no reader id; the second pass below retypes
                            // them once the target reader is known.
                            ReaderLocation sourceLocation = ReaderLocation.createReaderLocationFromInteger(readerLocationType);
                            sourceLocation.setLocation(source);
                            sourceLocation.setReaderId(reader.getId());

                            ReaderLocation targetLocation = ReaderLocation.createReaderLocationFromInteger(-2);
                            targetLocation.setLocation(target);

                            // A source that repeats, meaning ReaderLocation treats it as an equal
                            // key, gathers all its targets in one list. For example, two children
                            // with source "p3" and targets "a" and "b" give one key mapped to [a,
                            // b].
                            List<ReaderLocation> targetLocationList = linksMap.get(sourceLocation);
                            if (targetLocationList == null) {
                                targetLocationList = new ArrayList<>();
                                targetLocationList.add(targetLocation);
                                linksMap.put(sourceLocation, targetLocationList);
                            } else {
                                targetLocationList.add(targetLocation);
                            }
                        }
                    }

                    reader.addLinks(readerID, linksMap);
                }
            }

            readerList.add(reader);
        }

        // We have the readers array with links, but the location type is based on the source reader
        // We need to have the links for the target reader
        for (Reader reader : readerList) {
            // Every key of a reader's links must be the id of a reader declared in the descriptor.
            // An unknown id makes readerMap.get return null, and getType then throws.
            Map<String, Map<ReaderLocation, List<ReaderLocation>>> links = reader.getLinks();

            for (Map.Entry<String, Map<ReaderLocation, List<ReaderLocation>>> entry : links.entrySet()) {
                Reader readerForLocation = readerMap.get(entry.getKey());
                int locationType = getLocationTypeFromReaderType(readerForLocation.getType());
                String readerIDForLocation = readerForLocation.getId();

                for (Map.Entry<ReaderLocation, List<ReaderLocation>> linkEntry : entry.getValue().entrySet()) {

                    ListIterator<ReaderLocation> locationsIte = linkEntry.getValue().listIterator();
                    while (locationsIte.hasNext()) {
                        ReaderLocation readerLocation = locationsIte.next();
                        // Locations are replaced only when the types differ. For example, a
                        // nextgen target reader gives type 4, so each -2 placeholder becomes a new
                        // type-4 location carrying the target reader id. For other target reader
                        // types the type stays -2, so the original object is kept and has no
                        // reader id set. ListIterator.set replaces in place, so target order is
                        // preserved.
                        if (locationType != readerLocation.getLocationType()) {
                            ReaderLocation newReaderLocation = ReaderLocation.createReaderLocationFromInteger(locationType);
                            newReaderLocation.setLocation(readerLocation.getLocation());
                            newReaderLocation.setReaderId(readerIDForLocation);
                            locationsIte.set(newReaderLocation);
                        }
                    }
                }
            }
        }

        return readerList;
    }

    /**
     * Returns 4 only for the nextgen reflow type. The PDF and reflow HTML branches, unknown
     * strings and null-equivalent lookups all keep the initial -2.
     */
    private static int getLocationTypeFromReaderType(String readerType) {
        int readerLocationType = -2;
        Constants.ReaderType type = Constants.ReaderType.getReaderType(readerType);
        if (Constants.ReaderType.ReaderTypePdf.equals(type)) {
        } else if (Constants.ReaderType.ReaderTypeReflowHTML.equals(type)) {
        } else if (Constants.ReaderType.ReaderTypeReflowNextgen.equals(type)) {
            readerLocationType = 4;
        }

        return readerLocationType;
    }

    /**
     * Looks for a toc.xml at the document root first. If there is none, each start reader's toc
     * attribute is tried, and the first such file that exists is parsed. Returns null when nothing
     * is found, when the descriptor cannot be read, or when the stream manager is not initialized.
     */
    public static TocContent parseTocFile(AVEDocument document) {
        File toc = new File(document.getDocumentPath() + File.separator + "toc.xml");
        try {
            ZaveStreamManager zaveStreamManager = ZaveStreamManager.getInstance();
            // A file counts as present if it exists locally or the stream manager reports it as a
            // remote file.
            if (toc.exists() || zaveStreamManager.remoteFileExists(toc.getPath())) {
                TocContentParser tocParser = new TocContentParser(document, document.getDocumentPath() + File.separator + "toc.xml");
                return tocParser.parseDocument();
            } else {
                try {
                    // Find the default Reader start
                    Document domParser = createDomParserForPath(document.getDocumentPath());
                    List<Reader> readers = parseDocumentInfo(document.getDocumentPath(), domParser);
                    for (Reader reader : readers) {
                        if (reader.isStartReader()) {
                            String tocPath = reader.getToc();
                            // The reader's toc attribute is taken as relative to the document
                            // folder.
                            toc = new File(document.getDocumentPath() + File.separator + tocPath);

                            if (toc.exists() || zaveStreamManager.remoteFileExists(toc.getPath())) {
                                TocContentParser tocParser = new TocContentParser(document, document.getDocumentPath() + File.separator + tocPath);
                                return tocParser.parseDocument();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Descriptor and parse failures are logged and swallowed, so the method falls
                    // through and returns null.
                    Log.e("parseTocFile", "" + e);
                }
            }
        } catch (NotInitializedException e) {
            // Raised by the stream manager when it has not been set up; the method then returns
            // null.
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Runs after each handler has built its settings object, so the issueId attribute (or an empty
     * string) is the value the returned settings end up with.
     */
    private static void parseCommon(StatSettings statSettings, Element element) {

        statSettings.setIssueId(element.hasAttribute("issueId") ? element.getAttribute("issueId") : "");
    }

    /**
     * One implementation per statistics type. Each turns a stats element into a StatSettings,
     * reading missing attributes as empty strings.
     */
    protected interface ProcessSettings {
        StatSettings process(Element currentNode);
    }

    /**
     * Keyed by the stats element's type attribute string. getStatSettings silently skips types
     * that are not in the map. The map is protected static and not final, so entries can be added
     * from the package or from subclasses before statistics are read.
     */
    protected static HashMap<String, ProcessSettings> sMapStatSettings = new HashMap<String, AVEDocumentController.ProcessSettings>();

    static {
        // Handles type "2". It reads siteId, subDomain, subsiteId and pagePattern.
        sMapStatSettings.put("2", new ProcessSettings() {

            @Override
            public StatSettings process(Element element) {

                String siteId = element.hasAttribute("siteId") ? element.getAttribute("siteId") : "";
                String domain = element.hasAttribute("subDomain") ? element.getAttribute("subDomain") : "";
                String subsiteId = element.hasAttribute("subsiteId") ? element.getAttribute("subsiteId") : "";
                String pagePattern = element.hasAttribute("pagePattern") ? element.getAttribute("pagePattern") : "";

                // The constructor takes the subDomain value first and the siteId second, which is
                // not the order in which they were read.
                ATXitiStatSettings atXitiStatSettings = new ATXitiStatSettings(domain, siteId, subsiteId, pagePattern);
                parseCommon(atXitiStatSettings, element);

                return atXitiStatSettings;
            }
        });

        // Handles type "4", built from accountId and pagePattern.
        sMapStatSettings.put("4", new ProcessSettings() {

            @Override
            public StatSettings process(Element element) {

                String accountId = element.hasAttribute("accountId") ? element.getAttribute("accountId") : "";
                String pagepattern = element.hasAttribute("pagePattern") ? element.getAttribute("pagePattern") : "";
                String issueId = element.hasAttribute("issueId") ? element.getAttribute("issueId") : "";

                GoogleStatSettings googleStatSettings = new GoogleStatSettings(accountId, pagepattern);
                googleStatSettings.setIssueId(issueId);
                parseCommon(googleStatSettings, element);

                return googleStatSettings;
            }
        });

        // Handles type "5", built from apiKey and pagePattern.
        sMapStatSettings.put("5", new ProcessSettings() {

            @Override
            public StatSettings process(Element element) {

                String apiKey = element.hasAttribute("apiKey") ? element.getAttribute("apiKey") : "";
                String pagePattern = element.hasAttribute("pagePattern") ? element.getAttribute("pagePattern") : "";

                FlurryStatSettings flurryStatSettings = new FlurryStatSettings(apiKey, pagePattern);
                parseCommon(flurryStatSettings, element);

                return flurryStatSettings;
            }
        });
    }

    //endregion STATIC FUNCTIONS

    //region CONSTANTS

    private final static String LOG_TAG = AVEDocumentController.class.getSimpleName();

    public static final int FLAG_IGNORE_GUIXML = 0x00000001;

    //endregion

    //region VARIABLES

    private AVEDocument _document;
    private Context _context;
    private String _documentPath;
    /**
     * Assigned only by buildDocumentFromAveFolder. It stays null before a parse and when the path
     * is handled as a PDF file.
     */
    private List<Reader> _readers;

    // Current document type
    private Constants.AVEDocumentType _currentDocumentType;

    /**
     * Called with the result of an asynchronous parse. It may be null, in which case results are
     * dropped.
     */
    private OnAVEDocumentParsedListener _onAVEDocumentParsedListener;

    /**
     * Set through setGuiXmlPath. When non-empty it replaces the gui.xml/magazine.xml lookup, and
     * the file is handed to AVEGuiParser without an existence check.
     */
    private String _guiXmlPath;

    /**
     * May be null until the build needs parser options. Then it is created on demand and its
     * parserOptions receive the start reader id.
     */
    private Options _options;

    /**
     * Listener calls from the background build thread are posted through this handler, not run on
     * the worker thread.
     */
    private final Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * Starts true, so documents without comics translation report as soon as they are built. The
     * build sets it false when translation setup begins, and it returns to true when the renderer
     * is ready or the language needs no rendering.
     */
    private AtomicBoolean _isTranslationSystemInitialized = new AtomicBoolean(true);
    /**
     * Set only by parseDocumentAsync after the build returns. It stops comicsRendererReady from
     * reporting a document that is still being filled.
     */
    private AtomicBoolean _documentBuilt = new AtomicBoolean(false);

    //endregion

    //region CONSTRUCTORS
    public AVEDocumentController(Context context, String documentPath) {
        // Same as passing null options; options are then created during the build if a document
        // file is present.
        this(context, documentPath, null);
    }

    public AVEDocumentController(Context context, String documentPath, @Nullable Options options) {
        // Only stores its arguments; no file is touched until a parse method is called.
        _context = context;
        _documentPath = documentPath;
        _options = options;
    }
    //endregion

    //region LIFECYCLE

    public AVEDocument parseDocument() {
        // Synchronous parse that never calls the listener. Any exception is logged and turned into
        // a null result, so callers must handle null.
        AVEDocument result = null;

        try {
            buildDocumentFromFile();
            result = _document;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception : " + e.toString());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Starts a new thread per call. Success is posted only if the translation system is already
     * initialized when the build returns; otherwise comicsRendererReady posts it later. A failure
     * always posts (false, null).
     */
    public void parseDocumentAsync() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    buildDocumentFromFile();
                    // The built flag is set before the translation flag is checked. A renderer
                    // callback that arrives after this line therefore sees the document as built
                    // and posts the success itself.
                    _documentBuilt.set(true);
                    if (_isTranslationSystemInitialized.get()) {
                        _handler.post(new Runnable() {
                            @Override
                            public void run() {
                                performAVEDocumentParsedListener(true, _document);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception : " + e.toString());
                    e.printStackTrace();

                    // Records context for the crash report before logging the exception itself.
                    CrashlyticsWrapper.setString("reader", "Parsing error. Verify content and the drm key if zave has DRM.");
                    CrashlyticsWrapper.logException(e);

                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            performAVEDocumentParsedListener(false, null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Picks the build path from existence and extension. An existing ".pdf" path takes the PDF
     * branch. Any non-".pdf" path that exists locally, or a remote path that is also a local
     * directory, is built as a folder. A remote-only non-directory path throws "unknown file
     * format". A path found nowhere throws "file doesn't exist", including a missing ".pdf".
     */
    private void buildDocumentFromFile() throws Exception {
        File document = new File(_documentPath);
        ZaveStreamManager zaveStreamManager = ZaveStreamManager.getInstance();

        if ((!document.exists() && !zaveStreamManager.remoteFileExists(document.getPath()) ) ||
                !_documentPath.endsWith(".pdf")) {
            if (document.exists() || (zaveStreamManager.remoteFileExists(document.getPath()) && document.isDirectory())) {
                buildDocumentFromAveFolder();
            } else {
                if (document.exists() || zaveStreamManager.remoteFileExists(document.getPath())) {
                    throw new Exception(" document builder exception => unknown file format ! ");
                }

                if (!document.exists() && !zaveStreamManager.remoteFileExists(document.getPath())) {
                    throw new Exception(" document builder exception => file doesn't exist ! ");
                }
            }
        } else {
            buildDocumentFromPdfFile();
        }
    }

    private void buildDocumentFromPdfFile() throws Exception {
        _currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypePdf;
    }

    /**
     * The order matters: descriptor and readers first, then the start reader's document, gallery
     * and navigation file. After that come the GUI (which may supply layouts and bars), search
     * database, fallback TOC, default browse bars, menu bar, magazine limits, comics translation,
     * page transition and statistics. Later steps read what earlier ones stored on _document.
     */
    private void buildDocumentFromAveFolder() throws Exception {
        Document aDocument = createDomParserForPath(_documentPath);

        // Parse readers
        _readers = parseDocumentInfo(_documentPath, aDocument);

        ZaveStreamManager zaveStreamManager = ZaveStreamManager.getInstance();

        // Find the default Reader start
        Reader readerStart = null;

        // The first reader flagged as start wins. Without one the first reader in descriptor order
        // is used. An empty reader list leaves readerStart null, which ends in the
        // NullPointerException below.
        for (Reader reader : _readers) {
            if (reader.isStartReader()) {
                readerStart = reader;
                break;
            }
        }

        if (readerStart == null && _readers.size() > 0) {
            readerStart = _readers.get(0);
        }

        String readerType = "";
        String documentFilePath = "";
        String tocFilePath = "";
        String galleryFilePath = "";

        if (readerStart != null) {
            readerType = readerStart.getType();
            documentFilePath = readerStart.getDocumentFileName();
            tocFilePath = readerStart.getToc();
            galleryFilePath = readerStart.getGallery();

            // The PDF reader type maps to the Pdf document type and the nextgen type to Reflow.
            // Every other type, reflow HTML included, is treated as a magazine. The start reader
            // must have a type, because contentEquals is called on it.
            if (readerType.contentEquals(Constants.ReaderType.ReaderTypePdf.getReaderType())) {
                _currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypePdf;
            } else if (readerType.contentEquals(Constants.ReaderType.ReaderTypeReflowNextgen.getReaderType())) {
                _currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypeReflow;
            } else {
                // Magazine type
                _currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypeMag;
            }

            // Build the document now from tags
            if (documentFilePath != null && documentFilePath.length() != 0 && _currentDocumentType != null) {
                // Contains a document
                if (_options == null) {
                    // Options are created here only when a document file is present, so the start
                    // reader's id can reach the parser. A caller-supplied Options object is
                    // modified in place.
                    _options = new Options();
                }

                if (_options.parserOptions == null) {
                    _options.parserOptions = new AVEDocumentParser.Options();
                }

                // Add the readerId the document belongs to on options
                _options.parserOptions._currentReaderId = readerStart.getId();

                AVEDocumentParserFactory parserFactory = AVEDocumentParserFactory.getFactory();
                // The document file name is relative to the document folder.
                AVEDocumentParser aveDocumentParser = parserFactory.getDocumentParser(_context, _currentDocumentType,
                        _documentPath + File.separator + documentFilePath, _options.parserOptions);


                // For Reflow the factory parser is created but its parseDocument is not called; a
                // bare AVEDocument holding only the path is used instead.
                if (_currentDocumentType.equals(Constants.AVEDocumentType.AVEDocumentTypeReflow)) {
                    _document = new AVEDocument(_documentPath);
                } else {
                    _document = aveDocumentParser.parseDocument();
                }
                // The descriptor DOM parsed above is reused here, so it is not read a second time.
                _document.setDocumentDescription(getDocumentDescription(aDocument));
                _document.setDocumentType(_currentDocumentType);
                // The toc path may be null. It is resolved later, falling back to toc.xml when the
                // document has no TOC information.
                _document.setTocPath(tocFilePath);

                // Gallery
                String galleryPath = _documentPath + File.separator + "gallery.xml";
                // If the gallery attribute is null, this File ends in "null", but the null check
                // below keeps it from being used. The default gallery.xml is then kept.
                File galleryFile = new File(_documentPath + File.separator + galleryFilePath);

                // The reader's gallery file replaces gallery.xml only if it exists. For example,
                // gallery "g/gal.xml" gives "<path>/g/gal.xml" when that file is present, and
                // "<path>/gallery.xml" otherwise.
                if (galleryFilePath != null && (galleryFile.exists() || zaveStreamManager.remoteFileExists(galleryFile.getPath()))) {
                    galleryPath = _documentPath + File.separator + galleryFilePath;
                }

                File galleryPathFile = new File(galleryPath);
                // A local file must be both present and readable; a remote one needs only to exist
                // according to the stream manager.
                if ((galleryPathFile.exists() && galleryPathFile.canRead()) || zaveStreamManager.remoteFileExists(galleryPathFile.getPath())) {
                    AVEGalleryParser galleryParser = new AVEGalleryParser(_document, _documentPath, galleryPath);
                    _document.setGallery(galleryParser.parseDocument());
                }
            }

            // If a navigation document is specified, use it to fill the reader links and the table of contents
            if (!TextUtils.isEmpty(readerStart.getLinksRelativeFilePath())) {

                // The navigation document path is relative to the document folder. It is read as
                // JSON, not XML.
                String tocNextGenPath = _documentPath +File.separator+ readerStart.getLinksRelativeFilePath();
                File tocNextgenFile = new File(tocNextGenPath);

                InputStream is = InputStreamFactory.getInstance().createInputStream(tocNextgenFile);

                // A null stream skips both fill steps, leaving reader links and TOC information as
                // the descriptor and parser left them.
                if(is != null) {

                    // The parsed navigation is used twice. Once it adds cross-reader links and TOC
                    // ids to every Reader, and once it adds one TocInformation per TOC to
                    // _document.
                    JsonTocNextgen tocNextgen = JSONTocNextgenParser.parseFile(is);

                    // Fill up the reader links with tocnextgen information
                    fillReadersFromTocNextgen(_readers, tocNextgen);

                    // fill up the document with tocnextgen information
                    fillTocContentsFromTocNextgen(_document, tocNextgen);
                }
            }
        }

        if (_document == null) {
            // Reached when there are no readers, the start reader names no document file, or the
            // parser returned null. The async path reports this as a failure.
            throw new NullPointerException("AVEDocument is null.");
        }

        // GUI document
        String guiPath;
        // Records whether the GUI path came from setGuiXmlPath, because that path is parsed
        // without an existence check.
        boolean guiXMLPathSpecified = false;

        // If the path to the gui.xml is sent, we do not use the default gui.xml or magazine.xml
        if (TextUtils.isEmpty(_guiXmlPath)) {

            String guiPathTest = _documentPath + File.separator + "gui.xml";
            File guiFileTest = new File(guiPathTest);

            String guiFileName = "gui.xml";

            // Only magazines fall back to magazine.xml, and only when gui.xml is missing both
            // locally and remotely. Other types always look for gui.xml.
            if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag && !guiFileTest.exists() && !zaveStreamManager.remoteFileExists(guiFileTest.getPath())) {
                guiFileName = "magazine.xml";
            }

            guiPath = _documentPath + File.separator + guiFileName;
        } else {
            guiXMLPathSpecified = true;
            guiPath = _guiXmlPath;
        }

        // Without options the GUI file is never ignored.
        boolean ignoreGuiXML = _options != null ? _options.ignoreGuiXML : false;
        File guiFile = new File(guiPath);
        if (!ignoreGuiXML && (guiXMLPathSpecified || guiFile.exists() || zaveStreamManager.remoteFileExists(guiFile.getPath()))) {
            AVEGuiParser guiParser;

            if (guiXMLPathSpecified) {
                // The final flag tells AVEGuiParser that the path was set explicitly rather than
                // found by the default lookup.
                guiParser = new AVEGuiParser(_context, _document, guiPath, true);
            } else {
                guiParser = new AVEGuiParser(_context, _document, guiPath, false);
            }

            guiParser.parseDocument();
        }

        // Add search DB
        for (Reader reader : _readers) {
            // first try with the unicode61 version
            if (StringUtils.isNotEmpty(reader.getSearchDatabaseUnicode61FileName())) {
                // The first reader in list order that names any search database decides the path,
                // and within a reader the unicode61 file wins. For example, readers [A with
                // "s.db", B with unicode61 "u.db"] give "s.db", because the loop stops at A.
                _document.setSearchDBPath(reader.getSearchDatabaseUnicode61FileName());
                break;
            }

            // no unicode61 version available, use general
            if (StringUtils.isNotEmpty(reader.getSearchDatabaseFileName())) {
                _document.setSearchDBPath(reader.getSearchDatabaseFileName());
                break;
            }
        }

        // Uses the start reader's toc path when one was stored, otherwise toc.xml at the document
        // root.
        String tocPath = _documentPath + File.separator + (_document.getTocPath() != null ? _document.getTocPath() : "toc.xml");
        File tocFile = new File(tocPath);
        // Runs only when the navigation document produced no TOC information and the file exists
        // locally or remotely.
        if ((_document.getTocInformations() == null || _document.getTocInformations().isEmpty()) && (tocFile.exists() || zaveStreamManager.remoteFileExists(tocPath))) {
            TocContentParser tocParser = new TocContentParser(_document, tocPath);
            // The result is always stored under the first reader's id with the PDF reader type,
            // whatever the start reader's actual type is.
            _document.setTocContent(_readers.get(0).getId(), Constants.ReaderType.ReaderTypePdf, tocParser.parseDocument());
        }

        if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypePdf) {

            Enumeration<String> keys = _document.getLayoutDesc().keys();
            while (keys.hasMoreElements()) {
                String layoutId = keys.nextElement();
                // Layouts that the parser or GUI left without a browse bar get a default
                // SpreadBarDescription; existing bars are kept.
                if (_document.getLayoutDesc().get(layoutId).getBrowseBar() == null) {
                    SpreadBarDescription spreadBarDescription = new SpreadBarDescription();
                    _document.getLayoutDesc().get(layoutId).setBrowseBar(spreadBarDescription);
                }
            }
        } else if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            Point deviceSize = DeviceUtils.getDisplaySize(_context);
            // The comparison leaves the larger screen side in this variable. For example,
            // 1080x1920 gives a ratio of 0.5625, which is below 1, so 1920 is used.
            int minimumDimensionDevice = deviceSize.x;

            if ((float) deviceSize.x / deviceSize.y < 1.0f) {
                minimumDimensionDevice = deviceSize.y;
            }

            Enumeration<String> keys = _document.getLayoutDesc().keys();
            while (keys.hasMoreElements()) {
                String layoutId = keys.nextElement();

                LayoutDescription currentLayoutDesc = _document.getLayoutDesc().get(layoutId);

                if (currentLayoutDesc.getBrowseBar() == null) {
                    // Each thumbnail fits in a square a quarter of that side, rounded up. For
                    // example, 1920 gives 480. A landscape layout of 1024x768 (ratio above 1)
                    // becomes 480x360, and a portrait one of 768x1024 becomes 360x480.
                    int maximumArticleSize = (int)Math.ceil(minimumDimensionDevice / 4.0f);

                    int articleWidth = maximumArticleSize;
                    int articleHeight = maximumArticleSize;

                    // A layout with a zero or negative size keeps the square 480x480-style
                    // default, so no ratio is divided by zero.
                    if (currentLayoutDesc.getSize().width > 0.0 && currentLayoutDesc.getSize().height > 0.0) {
                        double sizeRatio = currentLayoutDesc.getSize().width / currentLayoutDesc.getSize().height;
                        double antiSizeRatio = currentLayoutDesc.getSize().height / currentLayoutDesc.getSize().width;

                        if (sizeRatio > 1.0) {
                            articleHeight = (int) (articleWidth * antiSizeRatio);
                        } else {
                            articleWidth = (int) (articleHeight * sizeRatio);
                        }
                    }

                    // Set Default StackBar Description
                    StackBarDescription barDescription = new StackBarDescription();
                    // Apart from the computed article size, the default stack bar uses zero gaps,
                    // position and deceleration.
                    barDescription.setArticleGap(0);
                    barDescription.setPageGap(0);
                    barDescription.setPosition(0);
                    barDescription.setScrollDeceleration(0);
                    barDescription.setArticleWidth(articleWidth);
                    barDescription.setArticleHeight(articleHeight);

                    currentLayoutDesc.setBrowseBar(barDescription);
                }
            }
        }

        if (_document.getMenuBar() == null) {
            // The default menu bar is built only when the GUI file did not provide one.
            _document.setMenuBar(MenuBarDescription.getDefaultMenubar(_context, _document, _readers));
        }

        // Limit the zoom with magazine
        if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            // Magazines are held at a maximum zoom of 1 and default page display, whatever the GUI
            // file set.
            _document.getReaderSettings().setZoomMax(1f);
            _document.getReaderSettings().setPageDisplay(Constants.PageDisplay.PageDisplayDefault);
        }

        // Initialize the comics translation system
        if (_document.getJSONModelBuilder() != null && ReaderEngineSettings.COMICS_SETTINGS != null) {
            // Cleared before any setup, so a concurrent async build will not report success until
            // the translation path sets it back to true.
            _isTranslationSystemInitialized.set(false);
            // Above API 23 the theme-aware getColor overload is used; API 23 and below use the
            // single-argument form.
            if (Build.VERSION.SDK_INT > 23) {
                ReaderEngineSettings.MASK_COLOR = _context.getResources().getColor(R.color.guided_reading_white, _context.getTheme());
            } else {
                ReaderEngineSettings.MASK_COLOR = _context.getResources().getColor(R.color.guided_reading_white);
            }

            String localesPath = ReaderEngineSettings.COMICS_SETTINGS.LOCALES_FILE_PATH;
            String panelingPath = ReaderEngineSettings.COMICS_SETTINGS.PANELING_FILE_PATH;
            String translationPath = ReaderEngineSettings.COMICS_SETTINGS.TRANSLATION_FILE_PATH;
            String languageId = ReaderEngineSettings.COMICS_SETTINGS.TRANSLATION_LANGUAGE_ID;

            JSONModelBuilder jsonModelBuilder = _document.getJSONModelBuilder();
            // initialize must run first with the language id. The locales, paneling and
            // translation files are then loaded only when their paths are non-null.
            jsonModelBuilder.initialize(languageId);

            if (localesPath != null)
                jsonModelBuilder.initializeLocales(localesPath);

            if (panelingPath != null)
                jsonModelBuilder.initializePaneling(panelingPath);

            if (translationPath != null)
                jsonModelBuilder.initializeTranslation(translationPath);

            if (HtmlTranslationRenderImpl.isInstanced()) {
                // languageId must exist in the loaded locales, or get returns null and this call
                // throws. For the origin language no translation render is needed, so the flag
                // turns true at once.
                if (jsonModelBuilder.getLocalesModelIssue().getLanguages().get(languageId).isOriginLanguage()) {
                    _isTranslationSystemInitialized.set(true);
                    if (_documentBuilt.get()) {
                        // This direct call runs on the build thread and fires only if
                        // _documentBuilt is already true. On a first build it is still false, and
                        // parseDocumentAsync reports success itself after the build returns.
                        performAVEDocumentParsedListener(true, _document);
                    }
                } else {
                    // For other languages, readiness comes later through isReady, which routes to
                    // comicsRendererReady.
                    HtmlTranslationRenderImpl.getInstance().initTranslationRender(new RenderListener() {
                        @Override
                        public void isReady() {
                            comicsRendererReady();
                        }

                        @Override
                        public void onRender(Bitmap map) {
                        }
                    }, panelingPath, translationPath, null, 1.0f);
                }
            } else {
                if (jsonModelBuilder.getLocalesModelIssue().getLanguages().get(languageId).isOriginLanguage()) {
                    // When no render instance exists yet, it is created with this context even for
                    // the origin language, so later callers can use it.
                    HtmlTranslationRenderImpl.getInstance(_context);
                    _isTranslationSystemInitialized.set(true);
                    if (_documentBuilt.get()) {
                        performAVEDocumentParsedListener(true, _document);
                    }
                } else {
                    HtmlTranslationRenderImpl.getInstance(_context).initTranslationRender(new RenderListener() {
                        @Override
                        public void isReady() {
                            comicsRendererReady();
                        }

                        @Override
                        public void onRender(Bitmap map) {
                        }
                    }, panelingPath, translationPath, null, 1.0f);
                }
            }
        } else {
            Log.d("AVEDocumentController", "Not using COMICS_SETTINGS.");
        }

        if (!_currentDocumentType.equals(Constants.AVEDocumentType.AVEDocumentTypeReflow)) {
            // Every non-reflow document must have at least one article with a layout and a page.
            // The transition of the very first page becomes the document-wide transition type.
            PageTransition.TransitionType transtionType = _document.getArticles().get(0).getLayouts().get(0).getPages().get(0).getTransition().getType();
            _document.setPageTransitionType(transtionType);
        }

        // Statistics
        List<StatSettings> listSettings = getStatSettings(null);
        _document.setStatsSettings(listSettings);
    }

    /**
     * Iterate the TocContents and add correspondance between readers.
     */
    private void fillReadersFromTocNextgen(List<Reader> readers, JsonTocNextgen tocNextgen) {

        // The TOC keys of the navigation are matched against reader ids. For each reader that has
        // its own TOC, two things happen. Against every other TOC, each of its leaves is linked to
        // that TOC's leaves with the same tocId. Its own TOC fills the reader's location-to-tocId
        // map. For example, A's leaf "c1" with locations [L1, L2] and B's leaf "c1" with default
        // location D give A the links L1 to [D] and L2 to [D] toward B.
        Map<String, List<JsonTocNextgenContent>> tocContentFlatedMap = flattenContents(tocNextgen);

        // Get this reader flated tocContent
        for (Reader reader : readers) {

            // Readers whose id is not a TOC key get neither links nor item ids.
            List<JsonTocNextgenContent> readerFlatedTocContentList = tocContentFlatedMap.get(reader.getId());

            // Get this reader flated tocContent
            if (readerFlatedTocContentList != null) {

                // Compare the reader flated tocContent with all other readers tocContent
                for (Map.Entry<String, List<JsonTocNextgenContent>> entry : tocContentFlatedMap.entrySet()) {

                    // excepted current readers tocContent
                    if (!entry.getKey().equals(reader.getId())) {

                        // One map per target reader. It is passed to addLinks even when no leaf
                        // matched and it stays empty.
                        Map<ReaderLocation, List<ReaderLocation>> toReaderLocationLinkedHashMap = new HashMap<ReaderLocation, List<ReaderLocation>>();

                        // For each tocContentList of other readers
                        for (JsonTocNextgenContent toReaderTocContent : entry.getValue()) {

                            // Get all fromReaders tocContentList that correspond to this toReader tocContent
                            List<JsonTocNextgenContent> correspondingTocContentList = getCorrespondingSourceContent(readerFlatedTocContentList, toReaderTocContent);

                            if (correspondingTocContentList != null && !correspondingTocContentList.isEmpty()) {

                                for (JsonTocNextgenContent fromReaderTocContent : correspondingTocContentList) {

                                    // Add link
                                    // For each location from this location [] add a link between fromReader and this Location
                                    for (JsonLocation key : fromReaderTocContent.getLocations()) {

                                        ReaderLocation tmpFromReaderLocation = ReaderLocation.createReaderLocationFromString(key.getType());
                                        tmpFromReaderLocation.setLocation(key.getLocation());
                                        tmpFromReaderLocation.setReaderId(reader.getId());

                                        // For the toReader, the default location always get a link
                                        ReaderLocation tmpToReaderLocation = ReaderLocation.createReaderLocationFromString(toReaderTocContent.getDefault_location().getType());
                                        tmpToReaderLocation.setLocation(toReaderTocContent.getDefault_location().getLocation());
                                        tmpToReaderLocation.setReaderId(entry.getKey());

                                        // Source locations that ReaderLocation treats as equal
                                        // share one list, so a location present in several
                                        // matching leaves collects several targets.
                                        List<ReaderLocation> portfolioTmpToReaderLocationList = toReaderLocationLinkedHashMap.get(tmpFromReaderLocation);

                                        if (portfolioTmpToReaderLocationList == null) {
                                            portfolioTmpToReaderLocationList = new ArrayList<ReaderLocation>();
                                            portfolioTmpToReaderLocationList.add(tmpToReaderLocation);
                                            toReaderLocationLinkedHashMap.put(tmpFromReaderLocation, portfolioTmpToReaderLocationList);
                                        } else {
                                            portfolioTmpToReaderLocationList.add(tmpToReaderLocation);
                                        }
                                    }
                                }
                            }
                        }

                        reader.addLinks(entry.getKey(), toReaderLocationLinkedHashMap);

                    } else {

                        // Add itemId to reader
                        // Get this reader flated tocContent
                        Map<ReaderLocation, List<String>> linkedHashMap = new HashMap<ReaderLocation, List<String>>();
                        // A reader's own TOC meets this branch exactly once, because only one key
                        // equals its id. The map built here replaces the reader's item ids through
                        // setItemIds.
                        for (JsonTocNextgenContent toReaderTocContent : entry.getValue()) {
                            // For each location from this location [] add a link between fromReader and this Location
                            for (JsonLocation key : toReaderTocContent.getLocations()) {

                                // Add link
                                ReaderLocation tmpToReaderLocation = ReaderLocation.createReaderLocationFromString(key.getType());
                                tmpToReaderLocation.setLocation(key.getLocation());
                                tmpToReaderLocation.setReaderId(entry.getKey());

                                List<String> tmpPortfolioItemIdsArray = linkedHashMap.get(tmpToReaderLocation);

                                // Leaves without a tocId add no entry. A location shared by
                                // several leaves collects every tocId in leaf order.
                                if (StringUtils.isNotEmpty(toReaderTocContent.getTocId())) {

                                    if (tmpPortfolioItemIdsArray == null) {
                                        tmpPortfolioItemIdsArray = new ArrayList<String>();
                                        tmpPortfolioItemIdsArray.add(toReaderTocContent.getTocId());
                                        linkedHashMap.put(tmpToReaderLocation, tmpPortfolioItemIdsArray);
                                    } else {
                                        tmpPortfolioItemIdsArray.add(toReaderTocContent.getTocId());
                                    }
                                }
                            }
                        }

                        reader.setItemIds(linkedHashMap);
                    }
                }
            }
        }
    }

    /**
     * Adds a layer of TocInformation based on the parsed jsonTocNextgen.
     */
    private void fillTocContentsFromTocNextgen(AVEDocument document, JsonTocNextgen jsonTocNextgen) {

        // TOC information already on the document is kept and added to. A navigation TOC with an
        // existing key replaces that entry.
        Map<String, TocInformation> tocInformationMap = document.getTocInformations();

        if(tocInformationMap == null ) {
            tocInformationMap = new HashMap<>();

            document.setTocInformations(tocInformationMap);
        }


        if (jsonTocNextgen.getNavigations() != null &&
            jsonTocNextgen.getNavigations().getTocs() != null) {

            for (Map.Entry<String, JsonTocNextgenData> mapEntry : jsonTocNextgen.getNavigations().getTocs().entrySet()) {

                TocContent tocContent = new TocContent(document.getDocumentPath());
                // Each navigation TOC becomes one TocInformation. Its root TocContent has one
                // child per top-level JSON entry, and its reader type comes from the entry's
                // reader_type string.
                TocInformation tocInformation = new TocInformation(mapEntry.getKey(),
                        Constants.ReaderType.getReaderType(mapEntry.getValue().getReader_type()),
                        tocContent);

                for(JsonTocNextgenContent jsonTocNextgenContent : mapEntry.getValue().getContent()) {

                    TocContent childTocContent = getTocContentFromJsonTocNextgenContent(document, jsonTocNextgenContent, mapEntry.getKey());

                    tocContent.addChildToc(childTocContent);

                }

                tocInformationMap.put(mapEntry.getKey(), tocInformation);
            }
        }
    }

    /**
     * Converts one JSON TOC entry and, recursively, its children, stamping readerId on every
     * location. A null entry yields an empty TocContent holding only the document path. The
     * default location is default_location if present, otherwise the first entry of locations.
     */
    private TocContent getTocContentFromJsonTocNextgenContent(AVEDocument document, JsonTocNextgenContent nextgenContent, String readerId){

        TocContent childTocContent = new TocContent(document.getDocumentPath());

        if (nextgenContent != null) {

            childTocContent.setTocId(nextgenContent.getTocId());
            childTocContent.setAuthor(nextgenContent.getAuthor());
            childTocContent.setPreview(nextgenContent.getPreview());
            childTocContent.setSubTitle(nextgenContent.getSubTitle());
            childTocContent.setTitle(nextgenContent.getTitle());

            if(nextgenContent.getDefault_location() != null) {

                ReaderLocation defaultReaderLocation = ReaderLocation.createReaderLocationFromString(nextgenContent.getDefault_location().getType());
                defaultReaderLocation.setLocation(nextgenContent.getDefault_location().getLocation());
                defaultReaderLocation.setReaderId(readerId);

                childTocContent.setReaderLocation(defaultReaderLocation);
            }

            if(nextgenContent.getLocations() != null && !nextgenContent.getLocations().isEmpty()) {

                List<ReaderLocation> locationList = new ArrayList<>();

                for (JsonLocation jsonLocation : nextgenContent.getLocations()) {

                    ReaderLocation readerLocation = ReaderLocation.createReaderLocationFromString(jsonLocation.getType());
                    readerLocation.setLocation(jsonLocation.getLocation());
                    readerLocation.setReaderId(readerId);

                    locationList.add(readerLocation);
                }

                childTocContent.setLocations(locationList);

                // Runs only when no default_location was applied above, so the first listed
                // location stands in as the entry's reader location.
                if(childTocContent.getDefaultLocation() == null && !locationList.isEmpty()) {
                    childTocContent.setReaderLocation(locationList.get(0));
                }
            }
        }

        // Check for children content
        if(nextgenContent != null && nextgenContent.getContent() != null && !nextgenContent.getContent().isEmpty()) {

            // Children are converted whether or not the parent has locations, so the full tree
            // shape is kept, unlike in flattenContents.
            for(JsonTocNextgenContent tocContent: nextgenContent.getContent()) {

                TocContent childTocContentTmp = getTocContentFromJsonTocNextgenContent(document, tocContent, readerId);

                childTocContent.addChildToc(childTocContentTmp);
            }
        }

        return childTocContent;
    }

    /**
     * Find in fromTocContentList the items corresponding to this toTocContent.
     */
    private List<JsonTocNextgenContent> getCorrespondingSourceContent(List<JsonTocNextgenContent> fromTocContentList, JsonTocNextgenContent toTocContent) {
        // Matching is by exact tocId equality. Source entries without a tocId never match, and all
        // matches are returned in source order. An empty list, never null, covers a missing target
        // tocId or an empty source list.
        List<JsonTocNextgenContent> tocContentArray = new ArrayList<JsonTocNextgenContent>();

        if (toTocContent == null || TextUtils.isEmpty(toTocContent.getTocId()) || fromTocContentList == null || fromTocContentList.isEmpty()) {
            return tocContentArray;
        }

        // Get the tocContent "toTocContent" corresponding item in fromTocContentList
        for (JsonTocNextgenContent fromTocContent : fromTocContentList) {

            if (!TextUtils.isEmpty(fromTocContent.getTocId())) {
                if (toTocContent.getTocId().equals(fromTocContent.getTocId())) {
                    tocContentArray.add(fromTocContent);
                }
            }
        }

        return tocContentArray;
    }

    /**
     * Maps each navigation TOC key to its leaves in depth-first order. Any exception is printed
     * and swallowed, returning the partial map, unless DEBUG_MODE is on, in which case it is
     * rethrown.
     */
    private Map<String, List<JsonTocNextgenContent>> flattenContents(JsonTocNextgen navigation) {
        Map<String, List<JsonTocNextgenContent>> contentsArray = new HashMap<String, List<JsonTocNextgenContent>>();

       if (navigation != null) {
            try {
                JsonTocNextgenNavigation navigations = navigation.getNavigations();

                if (navigations != null) {

                    Map<String, JsonTocNextgenData> tocs = navigations.getTocs();

                    if (tocs != null) {

                        for (Map.Entry<String, JsonTocNextgenData> entry : tocs.entrySet()) {
                            List<JsonTocNextgenContent> tmpFlatedContents = new ArrayList<JsonTocNextgenContent>();

                            // Each TOC must have a non-null content list; fillContent iterates it
                            // directly.
                            this.fillContent(entry.getValue().getContent(), tmpFlatedContents);

                            contentsArray.put(entry.getKey(), tmpFlatedContents);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Throw exception
                if (ReaderEngineConstants.DEBUG_MODE) {
                    throw e;
                }
            }
        }

        return contentsArray;
    }

    private void fillContent(List<JsonTocNextgenContent> content, List<JsonTocNextgenContent> contentList) {

        // Only leaves are collected; parents with children are left out. For example, [A[B, C], D]
        // flattens to [B, C, D].
        for (JsonTocNextgenContent c : content) {
            if (c.getContent() != null && !c.getContent().isEmpty()) {
                this.fillContent(c.getContent(), contentList);

            } else {
                contentList.add(c);
            }
        }
    }

    /**
     * Called from the renderer's isReady. If the async build has not finished yet, only the flag
     * is set, and parseDocumentAsync posts the success when the build returns.
     */
    private void comicsRendererReady() {
        _isTranslationSystemInitialized.set(true);
        if (_documentBuilt.get()) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    performAVEDocumentParsedListener(true, _document);
                }
            });
        }
    }

    //endregion LIFECYCLE




    //region ACCESSORS

    private AVEDocumentDescription getDocumentDescription(Document idocument) {
        // Stays null only when reading the descriptor fails before the description object is
        // created. Later failures return a partly filled description.
        AVEDocumentDescription newDocumentDescription;
        newDocumentDescription = null;

        try {
            Document document;

            if (idocument == null) {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                InputStream inputStream = null;

                try {
                    // With no DOM given, only documentInfo.proj is read, with no fallback to
                    // documentInfo.xml.
                    inputStream = InputStreamFactory.getInstance().createInputStream(_documentPath + "/documentInfo.proj");
                    document = builder.parse(inputStream);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            } else {
                document = idocument;
            }

            Element elem = document.getDocumentElement();
            NodeList nodeList = elem.getElementsByTagName("document");
            newDocumentDescription = new AVEDocumentDescription();

            if (nodeList.getLength() > 0) {
                // Only the first document element is read, and only its direct children with the
                // listed names; other tags are ignored. A repeated tag calls its setter again with
                // the later value.
                Node infoNode = nodeList.item(0);
                NodeList tagInfoNodeList = infoNode.getChildNodes();

                for (int i = 0; i < tagInfoNodeList.getLength(); i++) {

                    Node node = tagInfoNodeList.item(i);
                    String nodeName = node.getNodeName();
                    // getTextContent joins the text of any nested elements as well, not just the
                    // direct text.
                    String nodeValue = node.getTextContent();

                    if (nodeName.contentEquals("title")) {
                        newDocumentDescription.setTitle(nodeValue);
                    } else if (nodeName.contentEquals("cover")) {
                        newDocumentDescription.setCoverPath(nodeValue);
                    } else if (nodeName.contentEquals("author")) {
                        newDocumentDescription.setAuthor(nodeValue);
                    } else if (nodeName.contentEquals("bookId")) {
                        newDocumentDescription.setBookID(nodeValue);
                    } else if (nodeName.contentEquals("publisher")) {
                        newDocumentDescription.setPublisher(nodeValue);
                    } else if (nodeName.contentEquals("creator")) {
                        newDocumentDescription.setCreator(nodeValue);
                    } else if (nodeName.contentEquals("freeText")) {
                        newDocumentDescription.setFreeText(nodeValue);
                    }
                }
            }
        } catch (Exception e) {
            // TODO: Implement a warning alert.
            Log.e(LOG_TAG, "getDocumentDescription " + e.toString());
            e.printStackTrace();
        }

        return newDocumentDescription;
    }

    /**
     * Collects one StatSettings per stats element anywhere in the descriptor, in document order.
     * Elements without a type attribute, or with a type not in sMapStatSettings, are skipped. Any
     * failure returns the settings gathered so far.
     */
    private List<StatSettings> getStatSettings(Document iDocument) {
        List<StatSettings> listSettings = new ArrayList<StatSettings>();

        try {
            Document document;

            if (iDocument == null) {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                InputStream inputStream = null;

                try {
                    inputStream = InputStreamFactory.getInstance().createInputStream(_documentPath + "/documentInfo.proj");
                    document = builder.parse(inputStream);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            } else {
                document = iDocument;
            }

            Element elem = document.getDocumentElement();
            NodeList nodeList = elem.getElementsByTagName("stats");

            for (int i = 0; i < nodeList.getLength(); i++) {
                // getElementsByTagName returns only element nodes, so this cast holds.
                Element currentElement = (Element) nodeList.item(i);

                if (currentElement.hasAttribute("type")) {
                    String type = currentElement.getAttribute("type");

                    if (sMapStatSettings.containsKey(type)) {
                        ProcessSettings processSetting = sMapStatSettings.get(type);
                        StatSettings statSetting = processSetting.process(currentElement);

                        listSettings.add(statSetting);
                    }
                }
            }
        } catch (Exception e) {
            // TODO: Implement a warning alert.
            Log.e(LOG_TAG, "getStatDescription " + e.toString());
            e.printStackTrace();
        }

        return listSettings;
    }

    public AVEDocumentDescription getDocumentDescription() {
        // Reads documentInfo.proj from storage again on every call; no parsed state is cached.
        return getDocumentDescription(null);
    }

    public List<Reader> getReaders() {
        // Null until a folder build has run; after a build it holds the links and item ids added
        // from the navigation document.
        return _readers;
    }

    //endregion ACCESSORS

    //region INTERFACE

    // Called once the document parsing has ended, with the parsed document on success
    public interface OnAVEDocumentParsedListener
    {
        /**
         * Receives true and the built document on success, or false and null on failure.
         */
        void	onAVEDocumentParsed(boolean success, AVEDocument document);
    }

    public void	setOnDocumentParsedListener(OnAVEDocumentParsedListener listener) {
        _onAVEDocumentParsedListener = listener;
    }

    /**
     * Does nothing when no listener is set. The async paths call it through the handler, but the
     * origin-language branch of the build calls it directly on the calling thread.
     */
    public void	performAVEDocumentParsedListener(boolean success, AVEDocument document)	{
        if (_onAVEDocumentParsedListener != null) {
            _onAVEDocumentParsedListener.onAVEDocumentParsed(success, document);
            return;
        }
    }

    //endregion INTERFACE

    //region SETTERS

    /**
     * Set the path to the GUI.xml file. Default should be .../documentPath/gui.xml.
     * Override this location if needed.
     *
     * @param aGuiXmlPath the path to the gui to override parser information.
     */
    public void setGuiXmlPath(String aGuiXmlPath) {
        // Null or empty values are ignored, so an earlier path stays in place. It must be set
        // before a parse to take effect.
        if (!TextUtils.isEmpty(aGuiXmlPath))
            _guiXmlPath = aGuiXmlPath;
    }

    //endregion SETTERS

    public static class Options
    {
        /**
         * When true, no GUI file is parsed at all, not even one set through setGuiXmlPath.
         */
        public boolean ignoreGuiXML = false;
        /**
         * Created by the build when null, and its _currentReaderId is always overwritten with the
         * start reader's id.
         */
        public AVEDocumentParser.Options parserOptions = null;
    }
}
