/*
 * Builds the Intent that opens a document in one of three player activities. Builder setters write
 * each option into a Bundle under the public key constants. A few fields (context, document path,
 * stream url and kind) stay on the builder and are read only by the constructor. build calls the
 * private constructor, which copies the Bundle into the intent and then asks
 * getReaderForDocumentPath which Reader fits the document. It sets the target class and path
 * extras to match. That choice depends on which descriptor file exists in the document folder,
 * locally or remotely when streaming, and for comics on the device types ComicInfoParser reads
 * from the descriptor.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.reader.OnReaderBackPressed;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.endofreading.EndOfReadingViewInterface;
import com.ralvavan.dp.reader.engine.share.ReaderShareListener;
import com.ralvavan.dp.reader.glasspane.GlassPaneBarArray;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.fanga.ComicsSettings;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.overlay.OverlayView;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.stream.ZaveStreamManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ReaderIntent extends Intent {

    /**
     * Extras are read back by these exact strings, so a renamed value no longer matches what the
     * receiving side looks up.
     */
    public static final String READER_EXTRA_OPTION_LOG_ENABLE = "ExtraOptionLogEnable";
    public static final String READER_EXTRA_OPTION_LOG_FILE_NAME = "ExtraOptionLogFile";
    public static final String READER_EXTRA_OPTION_LOADING = "ExtraOptionLoading";
    public static final String READER_EXTRA_OPTION_GUI = "ExtraOptionGui";
    public static final String READER_EXTRA_OPTION_IGNORE_GUIXML = "ExtraIgnoreGUIXML";
    public static final String READER_EXTRA_OPTION_FORCE_SCREEN_FRAME = "ExtraForceScreenFrame";
    public static final String READER_EXTRA_OPTION_DEBUG = "ExtraDebug";
    public static final String READER_EXTRA_OPTION_SHARE_LISTENER_CLASS = "ExtraShareListener";
    public static final String READER_EXTRA_OPTION_READING_HISTORY_DATA = "ExtraOptionReadingHistoryData";
    public static final String READER_EXTRA_OPTION_OVERLAY_FACTORIES = "ExtraOverlayFactories";
    public static final String READER_EXTRA_OPTION_GLASSPANE_BARS = "ExtraGlasspaneBars";
    public static final String READER_EXTRA_OPTION_QUIZZ_REQUEST_CONTROLLER = "ExtraQuizzRequestController";
    public static final String READER_EXTRA_OPTION_QUIZZ_CONNECTION_MODEL = "ExtraQuizzConnectionModel";
    public static final String READER_EXTRA_OPTION_ANNOTATION_CONNECTION_MODEL = "ExtraAnnotationConnectionModel";
    public static final String READER_EXTRA_HISTORY_ENTRY = "ExtraHistoryEntry";
    public static final String READER_EXTRA_OPTION_CLIPPING_ACTIVITY = "ExtraOptionClippingActivity";
    public static final String READER_EXTRA_OPTION_CLIPPING_GESTURE_ENABLE = "ExtraOptionClippingGestureEnable";
    public static final String READER_EXTRA_OPTION_OLD_ZOOM_MAX = "ExtraOptionOldZoomMax";
    public static final String READER_EXTRA_OPTION_FIT_IN_BEST_LAYOUT = "ExtraOptionFitInBestLayout";
    public static final String READER_EXTRA_OPTION_PAGE_DISPLAY = "ExtraOptionPageDisplay";
    public static final String READER_EXTRA_DECRYPT_KEY = "ExtraDecryptKey";
    public static final String READER_EXTRA_ANDROID_HASH = "ExtraAndroidHash";
    public static final String READER_EXTRA_ISSUE_ID = "ExtraIssueID";
    public static final String READER_EXTRA_UNIQUE_ZAVE_ID = "ExtraUniqueZaveID";
    public static final String READER_EXTRA_DOCUMENT_PATH = "ExtraDocumentPath";
    public static final String READER_EXTRA_OPTION_BACK_PRESSED_LISTENER = "ExtraOnBackPressedListener";
    public static final String READER_EXTRA_OPTION_END_OF_READING_VIEW = "ExtraEndOfReadingView";
    public static final String READER_EXTRA_OPTION_STATS_FACTORY = "ExtraStatsFactory";
    public static final String READER_EXTRA_OPTION_STATS_SETTINGS = "ExtraStatsSettings";
    public static final String READER_EXTRA_OPTION_USER_SCALABLE = "ExtraOptionUserScalable";
    /**
     * This key has no Extra prefix; setReadingHistoryData reads it back from the Bundle to see
     * whether a location was already set.
     */
    public static final String READER_EXTRA_GO_TO_LOCATION = "readerLocation";
    public static final String READER_EXTRA_OPTION_USER_DATA = "ExtraUserData";
    public static final String READER_EXTRA_OPTION_ISSUE_DATA = "ExtraIssueData";
    public static final String READER_EXTRA_OPTION_READER_THEME = "ExtraOptionReaderTheme";
    public static final String READER_EXTRA_OPTION_READER_BARS_THEME = "ExtraOptionReaderBarsTheme";
    public static final String READER_EXTRA_DOC_TITLE = "ExtraDocTitle";
    public static final String READER_EXTRA_COMICS_SETTINGS = "ExtraComicsSettings";
    public static final String READER_EXTRA_DEEP_LINK_HANDLER = "ExtraDeepLinkHandler";

    public static final String READER_CLASS_NAME = "com.ralvavan.dp.reader.ReaderActivity";
    /**
     * Loaded through Class.forName in the MAGAZINES case instead of a class literal, so the
     * activity is looked up only at run time; if it can't be found, the intent gets no target
     * class.
     */
    public static final String READER_PRIVATE_CLASS_NAME = "com.ralvavan.dp.reader.ReaderPrivateActivity";

    /**
     * Collects options without touching the file system; the document path is inspected only in
     * build, which may throw.
     */
    public static class Builder {
        private Context _context;
        private Bundle _extras;
        /**
         * The path the constructor inspects and puts on the intent; it is separate from any value
         * passed to setdocumentPath, which only goes into the Bundle.
         */
        private String _docPath;

        //stream attribute
        String _sourceUrl = null;
        /**
         * Set together by enableStream; streaming mode is chosen only when both this and
         * _sourceUrl are non-null.
         */
        SourceInfo.SourceKind _sourceKind = null;

        /**
         * Keeps every overlay class name added so far, because addOverlayBar rewrites the whole
         * array extra on each call.
         */
        private ArrayList<String> _overlays = new ArrayList<>();

        public Builder(Context context, String docPath) {
            _context = context;
            _docPath = docPath;
            _extras = new Bundle();
        }

        /**
         * For the MAGAZINES reader, the constructor writes the builder's own path under this same
         * key after copying the Bundle, so that value replaces this one.
         */
        public Builder setdocumentPath(String documentPath) {
            _extras.putString(READER_EXTRA_DOCUMENT_PATH, documentPath);
            return this;
        }

        public Builder setIssueId(String issueId) {
            _extras.putString(READER_EXTRA_ISSUE_ID, issueId);
            return this;
        }

        public Builder setUniqueZaveId(String uniqueZaveId) {
            _extras.putString(READER_EXTRA_UNIQUE_ZAVE_ID, uniqueZaveId);
            return this;
        }

        public Builder setDecryptKey(String decryptKey) {
            _extras.putString(READER_EXTRA_DECRYPT_KEY, decryptKey);
            return this;
        }

        public Builder setAndroidHash(String androidHash) {
            _extras.putString(READER_EXTRA_ANDROID_HASH, androidHash);
            return this;
        }

        /**
         * A location set here wins over one that setReadingHistoryData would derive, as long as
         * this is called before that method.
         */
        public Builder setLocation(ReaderLocation readerLocation) {
            _extras.putSerializable(READER_EXTRA_GO_TO_LOCATION, readerLocation);
            return this;
        }

        public Builder setHistoryEntry(DocumentHistoryEntry documentHistoryEntry) {
            _extras.putSerializable(READER_EXTRA_HISTORY_ENTRY, documentHistoryEntry);
            return this;
        }

        public Builder setLoading(int loadingMode) {
            _extras.putInt(READER_EXTRA_OPTION_LOADING, loadingMode);
            return this;
        }

        public Builder setDocTitle(String docTitle) {
            _extras.putString(READER_EXTRA_DOC_TITLE, docTitle);
            return this;
        }

        public Builder enableLog(boolean enable) {
            _extras.putBoolean(READER_EXTRA_OPTION_LOG_ENABLE, enable);
            return this;
        }

        public Builder setLogFileName(String logFileName) {
            _extras.putString(READER_EXTRA_OPTION_LOG_FILE_NAME, logFileName);
            return this;
        }

        /**
         * Stores only the class name as a string; passing null throws a NullPointerException from
         * getName.
         */
        public Builder setClippingActivity(Class<? extends ClippingToolActivity> clippingToolActivityClass) {
            _extras.putString(READER_EXTRA_OPTION_CLIPPING_ACTIVITY, clippingToolActivityClass.getName());
            return this;
        }

        public Builder enableClippingGesture(boolean enable) {
            _extras.putBoolean(READER_EXTRA_OPTION_CLIPPING_GESTURE_ENABLE, enable);
            return this;
        }

        /**
         * lst must be non-null; its bars are flattened into a String array by
         * getGlassPaneBarArray.
         */
        public Builder setGlassPaneBars(GlassPaneBarArray lst) {
            _extras.putStringArray(READER_EXTRA_OPTION_GLASSPANE_BARS, lst.getGlassPaneBarArray());
            return this;
        }

        /**
         * Each call appends and then republishes the full list, so calls with classes A and B
         * leave the extra as a two-element array of their names; adding the same class twice
         * stores it twice.
         */
        public Builder addOverlayBar(Class<? extends OverlayView.OverlayController> clazz) {
            _overlays.add(clazz.getName());

            String baseOverlays[] = new String[_overlays.size()];
            for (int i = 0; i < _overlays.size(); i++) {
                baseOverlays[i] = _overlays.get(i);
            }
            _extras.putStringArray(READER_EXTRA_OPTION_OVERLAY_FACTORIES, baseOverlays);

            return this;
        }

        public Builder setEndOfReadingView(Class<? extends EndOfReadingViewInterface> endOfReadingViewClass) {
            _extras.putString(READER_EXTRA_OPTION_END_OF_READING_VIEW, endOfReadingViewClass.getName());
            return this;
        }

        public Builder setQuizzRequestController(Class<? extends QuizzWebServerControllerListener> controllerClass) {
            _extras.putString(READER_EXTRA_OPTION_QUIZZ_REQUEST_CONTROLLER, controllerClass.getName());
            return this;
        }

        public Builder setQuizzConnectionModel(QuizzConnectionData model) {
            _extras.putSerializable(READER_EXTRA_OPTION_QUIZZ_CONNECTION_MODEL, model);
            return this;
        }

        public Builder setAnnotationConnectionModel(AnnotationsSettings settings) {
            _extras.putSerializable(READER_EXTRA_OPTION_ANNOTATION_CONNECTION_MODEL, settings);
            return this;
        }

        public Builder setUserData(UserData data) {
            _extras.putSerializable(READER_EXTRA_OPTION_USER_DATA, data);
            return this;
        }

        public Builder setIssueData(IssueData data) {
            _extras.putSerializable(READER_EXTRA_OPTION_ISSUE_DATA, data);
            return this;
        }

        public Builder enableUserScalable(boolean enable) {
            _extras.putBoolean(READER_EXTRA_OPTION_USER_SCALABLE, enable);
            return this;
        }

        public Builder setZoomMax(boolean zoomMax) {
            _extras.putBoolean(READER_EXTRA_OPTION_OLD_ZOOM_MAX, zoomMax);
            return this;
        }

        /**
         * Always stores the history data, then may derive a starting location from it.
         */
        public Builder setReadingHistoryData(@NonNull ReadingHistoryData readingHistoryData) {
            _extras.putSerializable(READER_EXTRA_OPTION_READING_HISTORY_DATA, readingHistoryData);

            // Reads back what setLocation stored; within this builder only setLocation writes this
            // key, so the cast sees a ReaderLocation or null.
            ReaderLocation readerLocation = (ReaderLocation) _extras.get(READER_EXTRA_GO_TO_LOCATION);

            // A location is derived only when none was set yet, the history location is present
            // with non-empty text, and its type equals "position" ignoring case. For example, type
            // "POSITION" with a non-empty location becomes a PagePositionLocation built from its
            // reader and location fields; any other type leaves the location unset.
            if (readingHistoryData.getLocation() != null && readerLocation == null
                    && !TextUtils.isEmpty(readingHistoryData.getLocation()._location)
                    && readingHistoryData.getLocation()._type != null
                    && readingHistoryData.getLocation()._type.equalsIgnoreCase("position")) {
                setLocation(new PagePositionLocation(readingHistoryData.getLocation()._reader, readingHistoryData.getLocation()._location));
            }

            return this;
        }

        public Builder setBackPressedListener(Class<? extends OnReaderBackPressed> onReaderBackPressedClass) {
            _extras.putString(READER_EXTRA_OPTION_BACK_PRESSED_LISTENER, onReaderBackPressedClass.getName());
            return this;
        }

        public Builder setGui(String gui) {
            _extras.putString(READER_EXTRA_OPTION_GUI, gui);
            return this;
        }

        public Builder enableIgnoreGuiXML(boolean ignore) {
            _extras.putBoolean(READER_EXTRA_OPTION_IGNORE_GUIXML, ignore);
            return this;
        }

        public Builder enableForceScreenFrame(boolean force) {
            _extras.putBoolean(READER_EXTRA_OPTION_FORCE_SCREEN_FRAME, force);
            return this;
        }

        public Builder enableDebug(boolean debug) {
            _extras.putBoolean(READER_EXTRA_OPTION_DEBUG, debug);
            return this;
        }

        public Builder setStatOperationFactory(StatOperationFactory factory) {
            _extras.putSerializable(READER_EXTRA_OPTION_STATS_FACTORY, factory);
            return this;
        }

        public Builder setStatsettings(StatSettings settings) {
            _extras.putSerializable(READER_EXTRA_OPTION_STATS_SETTINGS, settings);
            return this;
        }

        /**
         * Puts the Class object itself as a Serializable, unlike the other class options here,
         * which store only getName().
         */
        public Builder setShareListenerClass(Class<? extends ReaderShareListener> shareClass) {
            _extras.putSerializable(READER_EXTRA_OPTION_SHARE_LISTENER_CLASS, shareClass);
            return this;
        }

        /**
         * ComicsSettings goes in as a Parcelable rather than a Serializable.
         */
        public Builder setComicsSettings(ComicsSettings comicsSettings) {
            _extras.putParcelable(READER_EXTRA_COMICS_SETTINGS, comicsSettings);
            return this;
        }
        
        public Builder setDeeplinkHandler(Class<? extends DeepLinkHandlerInterface> deeplinkHanderClass) {
            _extras.putString(READER_EXTRA_DEEP_LINK_HANDLER, deeplinkHanderClass.getName());
            return this;
        }

        /**
         * The boolean is autoboxed to Boolean and stored with putSerializable rather than
         * putBoolean.
         */
        public Builder setFitInBestLayout(boolean fitInBestLayout) {
            _extras.putSerializable(READER_EXTRA_OPTION_FIT_IN_BEST_LAYOUT, fitInBestLayout);
            return this;
        }

        public Builder setPageDisplay(int pageDisplay) {
            _extras.putInt(READER_EXTRA_OPTION_PAGE_DISPLAY, pageDisplay);
            return this;
        }

        public Builder setReaderTheme(UserInterfaceService.Theme theme) {
            _extras.putSerializable(READER_EXTRA_OPTION_READER_THEME, theme);
            return this;
        }

        public Builder setReaderBarsTheme(HashMap<Integer, UserInterfaceService.Theme> barsTheme) {
            _extras.putSerializable(READER_EXTRA_OPTION_READER_BARS_THEME, barsTheme);
            return this;
        }

        /**
         * Just build the reader intent
         *
         * @return the intent
         * @throws FileNotFoundException
         */
        public ReaderIntent build() throws FileNotFoundException {
            // May throw FileNotFoundException when no descriptor is found, or
            // IllegalArgumentException when a local document folder is missing; both come from
            // getReaderForDocumentPath through the constructor.
            return new ReaderIntent(this);
        }

        //------------------------------------------------------------------------------------------------------------
        // Convenience methods
        //------------------------------------------------------------------------------------------------------------

        /**
         * Prepare Stuff and register in the intent
         *
         * [sub] convenience method.
         *
         * @param androidHash the hash of the document
         * @param issueId the id of the issue
         * @return Adapted Builder object
         */
        public Builder setExtraIntegrityInfo(String androidHash, String issueId) {
            setAndroidHash(androidHash);
            setIssueId(issueId);
            return this;
        }

        /**
         * Just enable logs and set the name file
         *
         * @param logfileName name of the log file
         * @return the builder
         */
        public Builder setExtraDebug(String logfileName) {
            enableLog(true);
            setLogFileName(logfileName);

            return this;
        }

        /**
         * Just build and add default glasspane
         *
         * [sub] convenience method.
         *
         * @return the builder
         */
        public Builder enableDefaultGlasspane() {
            //Set the glass pane bar
            setGlassPaneBars(new GlassPaneBarArray.Builder().buildWithDefaultBars());
            return this;
        }

        /**
         * Just register the stat settings inside the intent
         *
         * [sub] convenience method.
         *
         * @param statOperationFactory the factory to build the link
         * @param settings the settings
         * @return the builder
         */
        public Builder registerCustomStats(StatOperationFactory statOperationFactory, StatSettings settings) {
            setStatOperationFactory(statOperationFactory);
            setStatsettings(settings);

            return this;
        }

        /**
         * Just register the source url and kind inside the builder
         *
         * @param sourceUrl the url
         * @param kind the kind enum
         * @return the builder
         */
        public Builder enableStream(String sourceUrl, SourceInfo.SourceKind kind){
            // Only stores the values; the stream manager is created during build, and streaming is
            // used only if both arguments are non-null.
            _sourceUrl = sourceUrl;
            _sourceKind = kind;
            return this;
        }
    }

    /**
     * The numeric type from getType is 1, 2 or 3 in declaration order; the activity choice below
     * switches on the constant, not on this number.
     */
    public enum Reader {
        COMICS_SCREEN(1), COMICS_ANIME(2), MAGAZINES(3);

        private int _type;

        Reader(int type) {
            _type = type;
        }

        public int getType() {
            return _type;
        }
    }

    /**
     * Extras from the Bundle are copied first and the reader-specific ones are added afterwards,
     * so a path written here overrides a Bundle value under the same key.
     */
    private ReaderIntent(Builder builder) throws FileNotFoundException {

        //Set the options
        putExtras(builder._extras);

        //Create the intent toward the good activity
        Reader reader = getReaderForDocumentPath(builder._context, builder._docPath, builder._sourceKind, builder._sourceUrl);

        // reader is never null: getReaderForDocumentPath either returns one of the three values or
        // throws.
        switch (reader) {

            // Both comic players get the path under "AvePath" and a fixed UserID value, not under
            // READER_EXTRA_DOCUMENT_PATH.
            case COMICS_SCREEN:
                setClass(builder._context, PlayerScreenActivity.class);
                putExtra("AvePath", builder._docPath);// Defines Full path to Zave
                putExtra("UserID", "reader@vendor.example");// Defines the user identifier
                break;

            case COMICS_ANIME:
                setClass(builder._context, MainPlayerGL.class);
                putExtra("AvePath", builder._docPath);// Defines Full path to Zave
                putExtra("UserID", "reader@vendor.example");// Defines the user identifier
                break;

            case MAGAZINES:
                // If the class can't be loaded, the trace is printed and the intent keeps no
                // target class, but the path extra is still added.
                try {
                    setClass(builder._context, Class.forName(READER_PRIVATE_CLASS_NAME));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                putExtra(READER_EXTRA_DOCUMENT_PATH, builder._docPath);
                break;

        }
    }

    /**
     * Checks descriptor files in a fixed order: documentInfo.proj, then documentInfo.xml, either
     * of which means MAGAZINES. After those come comicInfo.proj, then comicInfo.xml, whose device
     * list picks between the two comic players.
     */
    private Reader getReaderForDocumentPath(final Context context, final String documentPath, final @Nullable SourceInfo.SourceKind sourceKind, final @Nullable String sourceUrl) throws FileNotFoundException {
        // Streaming needs both a kind and a url; with only one of them the document is treated as
        // local.
        boolean isStream = (sourceKind != null && sourceUrl != null);

        ZaveStreamManager zaveStreamManager;

        // The last argument is true for every source kind except MULTI_PART.
        if(isStream){
            zaveStreamManager = ZaveStreamManager.initialize(context, sourceUrl, documentPath, sourceKind != SourceInfo.SourceKind.MULTI_PART);
        }
        else{
            // A stream manager is still set up for local documents, but the remote checks below
            // are skipped because each one is guarded by isStream.
            zaveStreamManager = ZaveStreamManager.initializePoorInstance(context);
        }

        // Default for comics whose device list is anything other than empty or a single "Screen"
        // entry.
        Reader reader = Reader.COMICS_ANIME;

        File documentPathFile = new File(documentPath);

        // A local document must be an existing directory, or the method throws
        // IllegalArgumentException rather than FileNotFoundException; for a stream, the folder is
        // created with mkdirs and its result is not checked.
        if (!documentPathFile.exists() || !documentPathFile.isDirectory()) {
            if(!isStream) {
                throw new IllegalArgumentException(context.getString(R.string.afdpreaderengine_fatal_error_cant_find_document));
            }
            else{
                documentPathFile.mkdirs();
            }
        }

        File documentInfoFileProj = new File(documentPath, "documentInfo.proj");

        File documentInfoFile;
        // A file counts as present when it exists locally or, only in stream mode, when
        // remoteFileExists reports it for the local path string.
        if (!documentInfoFileProj.exists() && (!isStream || !zaveStreamManager.remoteFileExists(documentInfoFileProj.getPath()))) {
            documentInfoFile = new File(documentPath, "documentInfo.xml");
            if (!documentInfoFile.exists() && (!isStream || !zaveStreamManager.remoteFileExists(documentInfoFile.getPath()))) {
                File comicInfoFile = new File(documentPath, "comicInfo.proj");

                if (!comicInfoFile.exists() && (!isStream || !zaveStreamManager.remoteFileExists(comicInfoFile.getPath()))) {
                    // comicInfoFile switches to the .xml name only when the .proj is absent, so
                    // the parse below reads the .proj whenever that one was found.
                    comicInfoFile = new File(documentPath, "comicInfo.xml");

                    if (!comicInfoFile.exists() && (!isStream || !zaveStreamManager.remoteFileExists(comicInfoFile.getPath()))) {
                        // Reached only when none of the four descriptors is found locally or, when
                        // streaming, remotely; the message ends with the document path.
                        throw new FileNotFoundException(context.getString(R.string.afdpreaderengine_fatal_error_cant_parse_document) + " " + documentPath);
                    }
                }

                //TODO: if we have a comicInfo.proj, the file would have to be unprojected here, so this wouln't work ...
                ComicInfoParser p = new ComicInfoParser();
                // Any parsing failure is printed and leaves the parser with whatever devices it
                // had collected so far. This includes a local file that is absent because only the
                // remote check found it.
                try {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    // Namespace awareness makes the SAX reader fill localName, which
                    // ComicInfoParser compares against; without it localName may be empty and no
                    // element would match.
                    factory.setNamespaceAware(true);
                    SAXParser parser = factory.newSAXParser();
                    XMLReader xr = parser.getXMLReader();
                    // Do not resolve external entities; ignore parsers that don't support these features
                    try {
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                    }
                    xr.setContentHandler(p);
                    // The absolute path is turned into a file URI string used as the InputSource
                    // system id.
                    xr.parse(new InputSource("file://" + comicInfoFile.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty device list selects COMICS_SCREEN, including a list left empty by a
                // failed parse.
                if (p.getCompatibleDevices().size() == 0) {
                    reader = Reader.COMICS_SCREEN;
                }
                // Exactly one entry equal to "Screen" (case-sensitive) also selects COMICS_SCREEN;
                // a list such as Screen plus another type, or Screen twice, keeps COMICS_ANIME.
                if ((p.getCompatibleDevices().size() == 1) &&
                        (p.getCompatibleDevices().get(0).equals("Screen"))) {
                    reader = Reader.COMICS_SCREEN;
                }
            } else {
                reader = Reader.MAGAZINES;
            }
        } else {
            reader = Reader.MAGAZINES;
        }

        return reader;
    }

    /**
     * Streams the comic descriptor and keeps the type attribute of each device element found
     * between a devices start tag and end tag, in document order and with duplicates.
     */
    private static class ComicInfoParser extends DefaultHandler {

        /**
         * A flag, not a depth counter: the first devices end tag turns collection off.
         */
        private boolean _inDevices;
        private List<String> _devices;

        public ComicInfoParser() {
            super();
            _devices = new ArrayList<>();
        }

        public List<String> getCompatibleDevices() {
            return _devices;
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            // Matches on localName regardless of namespace prefix; a device without a type
            // attribute is skipped, as is any device outside a devices element.
            if (localName.equals("devices")) {
                _inDevices = true;
            } else if (_inDevices && localName.equals("device") && attributes.getValue("type") != null) {
                _devices.add(attributes.getValue("type"));
            }
        }

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            if (localName.equals("devices")) {
                _inDevices = false;
            }
        }

    }
}
