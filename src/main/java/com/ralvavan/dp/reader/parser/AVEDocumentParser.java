/*
 * Base SAX handler that reads a document's XML file into an AVEDocument, while subclasses handle
 * the element structure and track the current article and page. The constructor derives the
 * document folder from the XML path and loads every font file under its fonts subfolder into a map
 * keyed by file name; text style elements then resolve their font name against that map.
 * parseDocument opens the file through InputStreamFactory, runs a namespace-aware SAX parse with
 * this object as handler, and returns whatever AVEDocument was built, even if parsing failed
 * midway. It sits at the top of the parser chain, so nested parsers reach it through
 * getRootParser.
 */
package com.ralvavan.dp.reader.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AVEDocumentParser extends DefaultHandler implements ParserChainElement {

    /**
     * Created fresh in startDocument and null until a parse starts, so registerAnchor and
     * retrieveTextStyle work only during parsing.
     */
    protected AVEDocument _aveDocument = null;

    /**
     * Holds the application context rather than the one passed in, so the parser does not keep the
     * caller's context alive.
     */
    protected Context _context = null;
    private String _documentXMLPath = null;
    /**
     * Folder containing the XML file; the fonts folder and the AVEDocument are based on it.
     */
    protected String _documentPath = null;
    /**
     * Ends with a slash so file names can be appended directly; null when the fonts folder does
     * not exist.
     */
    protected String _fontFolderPath = null;
    /**
     * Null when there is no fonts folder, in which case getFontPath returns an empty string.
     */
    protected HashMap<String, Typeface> _fonts = null;
    protected boolean _parseTextStyles;

    protected Options _options;

    public abstract int getCurrentArticleIndex();

    public abstract int getCurrentPageInArticleIndex();

    public abstract Page getCurrentPage();

    public static class Options {
        public String _currentReaderId;
        public boolean uniformSizeInScreenFrame = false;
    }

    public AVEDocumentParser(Context context, final String aaveDocumentXMLPath, Options options) {

        _documentXMLPath = aaveDocumentXMLPath;

        File f = new File(_documentXMLPath);
        // getParent returns null for a bare file name, which makes the font folder "null/fonts/".
        _documentPath = f.getParent();
        _context = context.getApplicationContext();
        // A null options argument falls back to default Options.
        _options = options == null ? new Options() : options;

        loadFonts();
    }

    private void loadFonts() {
        _fontFolderPath = _documentPath + "/fonts/";

        File f = new File(_fontFolderPath);

        if (!f.exists()) {
            _fontFolderPath = null;
            return;
        }

        _fonts = new HashMap<String, Typeface>();

        String[] fontFiles = f.list();
        for (int i = 0; i < fontFiles.length; i++) {
            if (fontFiles[i] != null) {
                try {
                    // A font that fails to load is logged and left out of the map, so it can never
                    // be matched later.
                    Typeface tf = Typeface.createFromFile(_fontFolderPath + fontFiles[i]);
                    _fonts.put(fontFiles[i], tf);
                } catch (Exception e) {
                    Log.e("AveDocumentParser", "can not load font " + _fontFolderPath + fontFiles[i]);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gets the font path.
     *
     * @param fontName the font name
     * @return the font path
     */
    @SuppressLint("DefaultLocale")
    protected String getFontPath(String fontName) {
        if (_fonts == null) {
            return "";
        }
        String ret = "";
        List<String> textFonts = new ArrayList<String>();
        for (String fontPath : _fonts.keySet()) {
            String tmpName;
            // Strips known font extensions and "-Pro"/"-pro" so a file such as "Garamond-Pro.otf"
            // compares as "Garamond"; replace removes these strings anywhere in the name.
            tmpName = fontPath.replace(".ttf", "").replace(".otf", "").replace("-Pro", "").replace("-pro", "")
                    .replace(".ttc", "").replace(".pfb", "").replace(".pfm", "").replace(".dfont", "")
                    .replace(".pfa", "").replace(".afm", "");
            // An exact, case-insensitive match wins immediately.
            if (tmpName.equalsIgnoreCase(fontName)) {
                ret = _fontFolderPath + fontPath;
                break;
            }
            // Otherwise a prefix match in either direction, or any space-separated word of the
            // file name found inside the requested name, makes the file a candidate; for example,
            // requested "Helvetica Bold" matches "Helvetica.ttf" by prefix. A file can be added
            // more than once when several of its words match.
            if (tmpName.toLowerCase().startsWith(fontName.toLowerCase()) || fontName.toLowerCase().startsWith(tmpName.toLowerCase())) {
                textFonts.add(fontPath);
            } else {
                String[] tmpNameArray = tmpName.split(" ");
                for (String tmpString : tmpNameArray) {
                    if (fontName.toLowerCase().contains(tmpString.toLowerCase())) {
                        textFonts.add(fontPath);
                    }
                }
            }
        }

        // Without an exact match the first candidate in HashMap iteration order is used, so with
        // several candidates the choice does not follow file-name order.
        if (TextUtils.isEmpty(ret) && !textFonts.isEmpty()) {
            if (textFonts.size() == 1) {
                ret = _fontFolderPath + textFonts.get(0);
            } else {
                ret = _fontFolderPath + textFonts.get(0);
            }
        }

        return ret;
    }

    protected void retrieveTextStyle(Attributes attributes) {
        TextStyle aTextStyle = new TextStyle();
        aTextStyle.setName(attributes.getValue("name"));
        aTextStyle.setTextAlignment(attributes.getValue("textAlignment"));
        String textFont = attributes.getValue("textFont");
        // A missing textFont looks up "Arial" for the path while the style keeps the null font
        // name.
        aTextStyle.setTextFont(textFont, getFontPath((textFont != null) ? textFont : "Arial"));
        aTextStyle.setTextColor(attributes.getValue("textColor"));

        if (attributes.getValue("lineSpacing") != null) {
            aTextStyle.setLineSpacing(Constants.parseFloat(attributes.getValue("lineSpacing")));
        }
        // When both lineSpacing and leading are present, leading wins because it is applied
        // second.
        if (attributes.getValue("leading") != null) {
            aTextStyle.setLineSpacing(Constants.parseFloat(attributes.getValue("leading")));
        }

        if (attributes.getValue("textSize") != null) {
            aTextStyle.setTextSize(Constants.parseFloat(attributes.getValue("textSize")));
        }
        if (attributes.getValue("kern") != null) {
            aTextStyle.setKern(Constants.parseFloat(attributes.getValue("kern")));
        }
        // Styles are keyed by name, so a later style with the same name replaces an earlier one.
        _aveDocument.getTextStyles().put(aTextStyle.getName(), aTextStyle);

    }

    public AVEDocument parseDocument() {

        InputStream input = null;
        try {

            InputStreamFactory inputFactory = InputStreamFactory.getInstance();
            input = inputFactory.createInputStream(_documentXMLPath);

            return parseDocument(input);

        } finally {
            // Runs whether parsing returns or throws; closeQuietly ignores a null stream and
            // errors on close.
            IOUtils.closeQuietly(input);
        }
    }

    private AVEDocument parseDocument(InputStream input) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        try {
            SAXParser sp = spf.newSAXParser();
            // This object is the handler, so startDocument, the subclass element callbacks and the
            // error hooks all run here.
            sp.parse(input, this);
        } catch (Exception e) {
            // Any failure is logged as fatal and ends the parse; the partly built document is
            // still returned, or null if startDocument never ran.
            logError(0, e);
            e.printStackTrace();
        }

        return _aveDocument;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A new document per parse, so reusing this parser never mixes results from two parses.
        _aveDocument = new AVEDocument(_documentPath);
    }

    public void registerAnchor(Anchor anchor) {
        // Anchors are keyed by name, so a duplicate name replaces the earlier anchor.
        _aveDocument.getAnchors().put(anchor.getName(), anchor);
    }

    private Locator _locator;

    @Override
    public void setDocumentLocator(Locator locator) {
        super.setDocumentLocator(locator);

        // Kept so errors can report the current parse position.
        _locator = locator;
    }

    @Override
    public ParserChainElement getParentParser() {
        // A null parent marks this parser as the root of the chain.
        return null;
    }

    @Override
    public ParserChainElement getRootParser() {
        return this;
    }

    /**
     * Level 0 is fatal, 1 recoverable and 2 a warning; any other level gets no prefix. The
     * position is appended only when both line and column are positive, so the -1, -1 fallback
     * prints just the path.
     */
    void logError(int level, final Exception exception, final String uri, final int line, final int column) {

        StringBuilder builder = new StringBuilder();
        switch (level) {
            case 0:
                builder.append("Fatal error");
                break;

            case 1:
                builder.append("Recoverable error");
                break;

            case 2:
                builder.append("Warning");
                break;

            default:
        }
        builder.append(" while parsing document : ");
        builder.append(uri);

        if (line > 0 && column > 0) {
            builder.append(" line ");
            builder.append(line);
            builder.append(", column ");
            builder.append(column);
        }

        Log.e("AVEDocumentParser", builder.toString());

    }

    void logError(int level, final Exception exception) {
        // Prefers the locator's current position, then the exception's own position, then only the
        // file path.
        if (_locator != null) {
            logError(level, exception, _locator.getSystemId(), _locator.getLineNumber(), _locator.getColumnNumber());
        } else if (exception instanceof SAXParseException) {
            final SAXParseException parseException = (SAXParseException) exception;
            logError(level, exception, parseException.getSystemId(), parseException.getLineNumber(), parseException.getColumnNumber());
        } else {
            logError(level, exception, _documentXMLPath, -1, -1);
        }
    }


    @Override
    public void warning(SAXParseException saxParseException) throws SAXException {
        // Warnings and recoverable errors are logged only in debug mode and never rethrown, so
        // parsing continues; fatal errors keep DefaultHandler's behavior of rethrowing, which ends
        // the parse.
        if (ReaderEngineConstants.DEBUG_MODE)
            logError(2, saxParseException);
    }


    @Override
    public void error(SAXParseException saxParseException) throws SAXException {
        if (ReaderEngineConstants.DEBUG_MODE)
            logError(1, saxParseException);
    }

}
