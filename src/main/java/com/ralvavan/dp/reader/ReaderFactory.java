/*
 * Works out which reader a downloaded issue needs by checking which info files are in its
 * directory, and builds an Intent that launches the matching screen. A start call runs the check
 * on a new background thread through getReaderForDocumentPath, which calls a synchronous detector
 * and reports back through an EventsListener. start's own listener then sets the target class and
 * path extras on the shared _intent and passes that Intent on. The putExtra methods write into the
 * same _intent, so extras added before the detection callback fires travel with the launched
 * screen. For comics, ComicInfoParser reads the device types listed in the comic info file, and
 * that list decides between the animated and the screen player.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.reader.engine.DocumentHistoryEntry;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;
import com.ralvavan.utils.web.stream.ZaveStreamManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class which allows to get the correct activity for a given issue
 */
public class ReaderFactory extends IReaderFactory {

    /**
     * The single Intent that every putExtra method and both start variants write into, so values
     * set on one factory add up across calls.
     */
    private Intent _intent = new Intent();

    private Context _context;
    private String _docPath;
    private Bundle _extras;



    /**
     * Instantiates a new ReaderFactory
     *
     * @param context     The current context
     * @param docPath     The path of the document
     */
    public ReaderFactory(Context context, String docPath) {
        // The document path and context are only stored here; nothing touches the file system
        // until start or getReaderForDocumentPath runs.
        super();

        this._context = context;
        this._docPath = docPath;

        // Starts empty and is merged into the Intent after a reader type is chosen, so its entries
        // are added next to the type-specific extras.
        _extras = new Bundle();
    }

    @Override
    public void getReaderForDocumentPath(final Context context,
                                         final String docPath, final EventsListener<Reader> listener) {
        // Each call starts a new thread, so both listener callbacks run off the caller's thread,
        // and the caller must switch threads itself before touching UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the synchronous check, including a missing directory or
                    // info file, goes to onDocTypeDeterminationException instead of
                    // onDocTypeDetermined.
                    listener.onDocTypeDetermined(getReaderForDocumentPathSynchronous(context, docPath));
                } catch (Exception e) {
                    listener.onDocTypeDeterminationException(e);
                }
            }
        }).start();
    }

    @Override
    public void getReaderForDocumentPath(final Context context,
                                         final String docPath, final EventsListener<Reader> listener,
                                         final String sourceUrl, final SourceInfo.SourceKind type,
                                         final String zaveId) {
        // Same threading as the local overload, but detection also checks remote presence through
        // the source URL, source kind and id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onDocTypeDetermined(getReaderForDocumentPathSynchronous(context, docPath, sourceUrl, type, zaveId));
                } catch (Exception e) {
                    listener.onDocTypeDeterminationException(e);
                }
            }
        }).start();
    }

    @Override
    public void start(final EventsListener<Intent> listener) {
        //on check le type de doc a lancer
        getReaderForDocumentPath(_context, _docPath, new EventsListener<Reader>() {

            // Runs on the detection thread; it fills the shared _intent and always notifies the
            // outer listener, even when type is null, in which case the Intent goes out without a
            // target class.
            @Override
            public void onDocTypeDetermined(Reader type) {
                //on a le type du doc
                if (type != null) {
                    //on lance l'activity correspondante

                    switch (type) {

                        case MAGAZINES:
                            try {
                                // The magazine screen is looked up by class name at run time, and
                                // the document path is put under a different key from the one the
                                // comic players read.
                                _intent.setClass(_context, Class.forName("com.ralvavan.dp.reader.ReaderActivity"));
                            } catch (Exception e) {
                            }
                            _intent.putExtra("ExtraDocumentPath", _docPath);
                            break;

                        case COMICS_ANIME:
                            // Both comic players receive the document path under the same key, and
                            // they differ only in the activity class chosen.
                            _intent.setClass(_context, MainPlayerGL.class);
                            _intent.putExtra("AvePath", _docPath);
                            _intent.putExtra("UserID", "reader@publisher.example");
                            break;

                        case COMICS_SCREEN:
                            _intent.setClass(_context, PlayerScreenActivity.class);
                            _intent.putExtra("AvePath", _docPath);
                            _intent.putExtra("UserID", "reader@publisher.example");
                            break;
                    }

                    // Extras from the bundle are added last, so a key in the bundle replaces a
                    // same-named extra set in the switch.
                    _intent.putExtras(_extras);
                }

                //on notifie
                listener.onDocTypeDetermined(_intent);
            }

            @Override
            public void onDocTypeDeterminationException(Exception e) {
                listener.onDocTypeDeterminationException(e);
            }
        });
    }

    @Override
    public void start(final EventsListener<Intent> listener,
                      String sourceUrl, SourceInfo.SourceKind type, String zaveId) {
        //on check le type de doc a lancer
        getReaderForDocumentPath(_context, _docPath, new EventsListener<Reader>() {

            // Behaves like the local start callback; only the detection call that feeds it
            // differs.
            @Override
            public void onDocTypeDetermined(Reader type) {
                //on a le type du doc
                if (type != null) {
                    //on lance l'activity correspondante

                    switch (type) {

                        case MAGAZINES:
                            try {
                                _intent.setClass(_context, Class.forName("com.ralvavan.dp.reader.ReaderActivity"));
                            } catch (Exception e) {
                            }
                            _intent.putExtra("ExtraDocumentPath", _docPath);
                            break;

                        case COMICS_ANIME:
                            _intent.setClass(_context, MainPlayerGL.class);
                            _intent.putExtra("AvePath", _docPath);
                            _intent.putExtra("UserID", "reader@publisher.example");
                            break;

                        case COMICS_SCREEN:
                            _intent.setClass(_context, PlayerScreenActivity.class);
                            _intent.putExtra("AvePath", _docPath);
                            _intent.putExtra("UserID", "reader@publisher.example");
                            break;
                    }

                    _intent.putExtras(_extras);
                }

                //on notifie
                listener.onDocTypeDetermined(_intent);
            }

            @Override
            public void onDocTypeDeterminationException(Exception e) {
                listener.onDocTypeDeterminationException(e);
            }
        }, sourceUrl, type, zaveId);
    }

    /**
     * Determines the type of the issue from its local info files. Throws an exception if impossible to determine the type
     *
     * @param context : application context
     * @param docPath : issue path
     * @return the type of the current issue
     */
    @Override
    protected Reader getReaderForDocumentPathSynchronous(Context context, String docPath) throws Exception {
        // The stream manager is initialized from the context alone before any file check, because
        // this overload has no source URL.
        ZaveStreamManager.initializePoorInstance(context);

        // This default holds only for comics whose device list is neither empty nor a single
        // Screen entry; magazines and screen comics overwrite it below.
        Reader result = Reader.COMICS_ANIME;
        Boolean foundInfoFile = false;

        File docFile = new File(docPath);

        // A missing path and a plain file both fail here with a localized message, before any info
        // file is looked for.
        if (!docFile.exists() || !docFile.isDirectory()) {
            throw new IllegalArgumentException(context.getString(R.string.afdpreaderengine_fatal_error_cant_find_document));
        }

        // documentInfo.proj is checked before documentInfo.xml, and either one marks the issue as
        // a magazine without parsing it.
        File tmp = new File(docPath, "documentInfo.proj");
        if (tmp.exists()) {
            result = Reader.MAGAZINES;
            foundInfoFile = true;
        } else {
            tmp = new File(docPath, "documentInfo.xml");
            if (tmp.exists()) {
                result = Reader.MAGAZINES;
                foundInfoFile = true;
            }

            if (!foundInfoFile) {
                //ci non on regarde comicInfo.proj et comicInfo.xml
                tmp = new File(docPath, "comicInfo.proj");
                if (!tmp.exists()) {
                    tmp = new File(docPath, "comicInfo.xml");
                    if (!tmp.exists()) {
                        // Reached only when none of the four info file names exists in the
                        // directory.
                        throw new FileNotFoundException(context.getString(R.string.afdpreaderengine_fatal_error_cant_parse_document) + " " + docPath);
                    }
                }
                //on le parse
                ComicInfoParser parser = new ComicInfoParser();
                try {
                    SAXParserFactory f = SAXParserFactory.newInstance();
                    SAXParser sp = f.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    try {
                        // Turns off the loading of external general and parameter entities; a
                        // parser that does not support a feature throws SAXException, which is
                        // ignored so parsing still goes ahead.
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // feature not supported by this parser
                    }
                    xr.setContentHandler(parser);
                    // The chosen info file, .proj ahead of .xml, is read through a file URI built
                    // from its absolute path.
                    xr.parse(new InputSource("file://" + tmp.getAbsolutePath()));
                } catch (Exception e) {
                    // A parse error is only printed, and the result then rests on whatever devices
                    // were collected before the failure; with none collected the rule below picks
                    // COMICS_SCREEN.
                    e.printStackTrace();
                }

                //si on a pas precise de device compatible, on considere forcement qu'il s'agit de screen
                if (parser.getCompatibleDevices().size() == 0) {
                    // An empty device list counts as a screen comic. For example, a file with no
                    // devices element, or one whose device elements all lack a type, gives size 0
                    // and COMICS_SCREEN.
                    result = Reader.COMICS_SCREEN;
                }

                //si on a explicitement dit qu'il etait compatible screen
                if (parser.getCompatibleDevices().size() == 1) {
                    // Only a list of exactly one entry equal to Screen (case-sensitive) switches
                    // to the screen player; a list of Screen and one other type, two entries,
                    // stays COMICS_ANIME.
                    if (parser.getCompatibleDevices().get(0).equals("Screen")) {
                        result = Reader.COMICS_SCREEN;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Determines the type of the issue from its local or remote info files. Throws an exception if impossible to determine the type
     *
     * @param context : application context
     * @param docPath : issue path
     * @return the type of the current issue
     */
    @Override
    protected Reader getReaderForDocumentPathSynchronous(final Context context,
                                                         final String docPath, String sourceUrl,
                                                         final SourceInfo.SourceKind type,
                                                         String zaveId) throws Exception {

        // The last argument is true for every source kind except MULTI_PART, and the returned
        // manager answers the remote existence checks below.
        ZaveStreamManager manager = ZaveStreamManager.initialize(context, sourceUrl, docPath, type != SourceInfo.SourceKind.MULTI_PART);

        Reader result = Reader.COMICS_ANIME;
        Boolean foundInfoFile = false;

        File docFile = new File(docPath);

        if (!docFile.exists() || !docFile.isDirectory()) {
            // Unlike the local overload, a missing directory is created rather than reported, so
            // detection can carry on with remote checks alone.
            docFile.mkdirs();
        }

        File tmp = new File(docPath, "documentInfo.proj");
        // An info file counts as present when it exists locally or the stream manager reports it
        // remotely, with the local path passed as the key.
        if (tmp.exists() || manager.remoteFileExists(tmp.getPath())) {
            result = Reader.MAGAZINES;
            foundInfoFile = true;
        }

        if (!foundInfoFile) {
            tmp = new File(docPath, "documentInfo.xml");
            if (tmp.exists() || manager.remoteFileExists(tmp.getPath())) {
                result = Reader.MAGAZINES;
                foundInfoFile = true;
            }

            if (!foundInfoFile) {
                //ci non on regarde comicInfo.proj et comicInfo.xml
                tmp = new File(docPath, "comicInfo.proj");
                // comicInfo.proj is kept only when it exists both locally and remotely; otherwise
                // comicInfo.xml is tried, and that one is accepted when it exists in either place.
                if (tmp.exists() && manager.remoteFileExists(tmp.getPath())) {
                } else {
                    tmp = new File(docPath, "comicInfo.xml");
                    if (tmp.exists() || manager.remoteFileExists(tmp.getPath())) {
                    } else {
                        // Thrown when neither comic info file passes its check, after both
                        // magazine info files have also been ruled out.
                        throw new FileNotFoundException(
                                context.getString(R.string.afdpreaderengine_fatal_error_cant_parse_document)
                                        + " " + docPath);
                    }
                }

                //on le parse
                ComicInfoParser parser = new ComicInfoParser();
                try {
                    SAXParserFactory f = SAXParserFactory.newInstance();
                    SAXParser sp = f.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    try {
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // feature not supported by this parser
                    }
                    xr.setContentHandler(parser);
                    // The parse reads the local path of the chosen file, even when only the remote
                    // check found it.
                    xr.parse(new InputSource("file://" + tmp.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //si on a pas precise de device compatible, on considere forcement qu'il s'agit de screen
                if (parser.getCompatibleDevices().size() == 0) {
                    // Same device rules as the local overload: no entries gives COMICS_SCREEN, a
                    // single Screen entry gives COMICS_SCREEN, and anything else stays
                    // COMICS_ANIME.
                    result = Reader.COMICS_SCREEN;
                }

                //si on a explicitement dit qu'il etait compatible screen
                if (parser.getCompatibleDevices().size() == 1) {
                    if (parser.getCompatibleDevices().get(0).equals("Screen")) {
                        result = Reader.COMICS_SCREEN;
                    }
                }
            }
        } else {
            // Reached when documentInfo.proj was found by the first check.
            result = Reader.MAGAZINES;
        }

        return result;
    }

    /**
     * Add a log debug parameter
     *
     * @param logFile log file
     */
    @Override
    public void putExtraDebug(String logFile) {
        // Turns logging on and names the log file as two separate extras.
        _intent.putExtra("ExtraOptionLogEnable", true);
        _intent.putExtra("ExtraOptionLogFile", logFile);
    }

    /**
     * Add a location parameter
     *
     * @param readerLocation reading location
     */
    @Override
    public void putExtraLocation(ReaderLocation readerLocation) {
        // Stored under the key that putReadingHistoryData reads back to decide whether a location
        // was already given.
        _intent.putExtra("readerLocation", readerLocation);
    }

    /**
     * Add integrity info
     *
     * @param androidHash android hash
     * @param issueId     issue id
     */
    @Override
    public void putExtraIntegrityInfo(String androidHash, String issueId) {
        // The hash and the issue id go in as two separate string extras.
        _intent.putExtra("ExtraAndroidHash", androidHash);
        _intent.putExtra("ExtraIssueID", issueId);
    }

    /**
     * Add history entry
     *
     * @param entry history entry
     */
    @Override
    public void putExtraHistoryEntry(DocumentHistoryEntry entry) {
        _intent.putExtra("ExtraHistoryEntry", entry);
    }

    @Override
    public void putExtra(String name, String value) {
        // Each overload passes straight to Intent.putExtra, so a repeated name replaces the
        // earlier value of the same key.
        _intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, boolean value) {
        _intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, long value) {
        _intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, int value) {
        _intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, double value) {
        _intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, Serializable value) {
        _intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, Parcelable value) {
        _intent.putExtra(name, value);
    }

    /**
     * Registers custom stats operations
     *
     * @param factory  the stats operation factory
     * @param settings the stats settings
     */
    @Override
    public void registerCustomStats(StatOperationFactory factory, StatSettings settings) {
        // The factory and settings go into the launch Intent under two separate keys.
        _intent.putExtra("ExtraStatsFactory", factory);
        _intent.putExtra("ExtraStatsSettings", settings);
    }

    /**
     * Adds the default glasspane bars to the reader
     */
    @Override
    public void enableGlasspane() {
        // Passes the default bars held by Glasspane rather than a list given by the caller.
        _intent.putExtra("ExtraGlasspaneBars", Glasspane.defaultBars);
    }

    /**
     * Add reading history data
     *
     * @param readingHistoryData reading history data
     */
    @Override
    public void putReadingHistoryData(@NonNull ReadingHistoryData readingHistoryData) {
        // The history data is always stored; a location is derived from it only when no explicit
        // location has been set yet.
        _intent.putExtra("ExtraOptionReadingHistoryData", readingHistoryData);
        ReaderLocation readerLocation = null;
        // The extras are read back so that a location already set through putExtraLocation takes
        // precedence over the one in the history data.
        if (_intent.getExtras() != null)
            readerLocation = (ReaderLocation) _intent.getExtras().get("readerLocation");

        if (readingHistoryData.getLocation() != null) {
            // Adds a location only for a non-empty location string whose type is position in any
            // letter case; for example type POSITION with location 12 becomes a
            // PagePositionLocation built from the stored reader and 12. A putExtraLocation call
            // made after this one still replaces it.
            if (readerLocation == null
                    && !TextUtils.isEmpty(readingHistoryData.getLocation()._location) && readingHistoryData.getLocation()._type != null &&
                    readingHistoryData.getLocation()._type.equalsIgnoreCase("position")) {
                putExtraLocation(new PagePositionLocation(readingHistoryData.getLocation()._reader, readingHistoryData.getLocation()._location));
            }
        }
    }

    /**
     * Parser to get compatible devices
     */
    private static class ComicInfoParser extends DefaultHandler {

        /**
         * boolean indicating we are in devices of file
         */
        private boolean _inDevices;

        /**
         * list of compatible devices
         */
        private List<String> _devices;

        /**
         * Instantiates a new ComicInfo parser
         */
        public ComicInfoParser() {
            // Collects device types from a comic info document; its state is filled only through
            // SAX callbacks, so read it after parse returns.
            super();
            // Starts empty, so a file without usable device entries yields size 0.
            _devices = new ArrayList<String>();
        }

        /**
         * Gets the compatible devices
         *
         * @return the compatible devices
         */
        public List<String> getCompatibleDevices() {
            // Returns the internal list itself, in document order, duplicates included.
            return _devices;
        }

        /**
         * Uses the local name, falling back to the qualified name as noted below, to find device
         * elements that sit inside a devices element.
         */
        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            // Matches on localName, which for the default SAX parser may be empty unless namespace
            // awareness is on; in that case the qualified name is used instead.
            String name = localName.length() > 0 ? localName : qName;
            if (name.equals("devices")) {
                // From here until the matching end tag, each device element adds to the list;
                // device elements outside a devices block are ignored.
                _inDevices = true;
            } else if (_inDevices && name.equals("device")) {
                // A device without a type attribute is skipped, and duplicate types are kept, so
                // two Screen devices give size 2 and leave the comic as COMICS_ANIME.
                if (attributes.getValue("type") != null) {
                    _devices.add(attributes.getValue("type"));
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            // Uses the same name fallback as startElement, so the in-devices flag is cleared
            // whichever name form the parser supplies.
            if ((localName.length() > 0 ? localName : qName).equals("devices")) {
                _inDevices = false;
            }
        }
    }

}
