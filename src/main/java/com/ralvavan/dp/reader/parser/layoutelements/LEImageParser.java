/*
 * Builds an LEImageDescription from SAX events for an image or tile layout element and the
 * elements nested in it. startElement reads attributes into the description and sets mode flags
 * for Ken Burns, audioFiles, data and caption blocks. characters collects text into one shared
 * builder, and endElement stores that text in the field that matches the closing element, then
 * clears the flags. Whenever the base class holds a non-null _actionParser, each callback returns
 * right after delegating to super. startElement and endElement use _layoutElementDescription
 * directly, so it must already be non-null when they run.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEImageParser extends LEParser<LEImageDescription>
{
    /**
     * Used only by the colour conversion error; the Ken Burns curve messages log under their own
     * literal tag.
     */
    private static final String LOG_TAG = "LEImageParser";

    /**
     * True from the opening to the closing kenBurns element; while it is set, startElement handles
     * only startFrame and endFrame and skips every other element.
     */
    private boolean _parsingKenBurnsEffet;
    /**
     * One builder shared by all caption-like elements; each of them clears it when it opens, so
     * only the text read since then is stored when it closes.
     */
    private StringBuilder _captionBuilder = new StringBuilder();
    /**
     * Filled from simpleCaption attributes and applied when simpleCaption closes.
     */
    private boolean _captionForFullScreen = false;
    private boolean _captionForPictureInLayout = false;
    /**
     * Set when a caption-like element opens and cleared when it closes; endElement requires it, so
     * a closing tag with no matching opening stores nothing.
     */
    private boolean _isCaptionParsing=false;
    /**
     * While true, startElement ignores nested elements until the matching audioFiles end tag.
     */
    private boolean _parsingAudioFiles = false;
    /**
     * The title, author, description and date elements are captured only while this is true, that
     * is, inside a data block.
     */
    private boolean _isDataParsing = false;

    /**
     * Create a parser for an {@link AVEDocument}
     */
    public LEImageParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public LEImageDescription getLayoutElementDescription()
    {
        // Lazy creation: the first call makes the description and gives it a unique id from the
        // document, and later calls return that same instance.
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEImageDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Super runs first; if an action parser is active afterwards, the element belongs to that
        // action and this parser does not touch it.
        super.startElement(uri, localName, qName, attributes);

        if (_actionParser != null)
        {
            return;
        }

        if (_parsingKenBurnsEffet)
        {
            if (localName.contentEquals("startFrame"))
            {
                // Three attribute forms are tried in order: absolute x, relative and content; only
                // the first one present is used. Width and height become edges, e.g. x=10, y=20,
                // width=100, height=50 gives left 10, top 20, right 110, bottom 70.
                if (attributes.getValue("x") != null)
                {
                    RectF rect = new RectF();

                    rect.left = Constants.parseFloat(attributes.getValue("x"));
                    rect.top = Constants.parseFloat(attributes.getValue("y"));
                    rect.right = Constants.parseFloat(attributes.getValue("width")) + rect.left;
                    rect.bottom = Constants.parseFloat(attributes.getValue("height")) + rect.top;

                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsStartFrame(rect);
                }
                else if (attributes.getValue("relativeX") != null)
                {
                    RectF rect = new RectF();

                    // Relative offsets are negated before use, e.g. relativeX 0.2 with
                    // relativeWidth 1.5 gives left -0.2 and right 1.3. The result is stored in the
                    // separate relative start frame.
                    rect.left = Constants.parseFloat(attributes.getValue("relativeX")) * -1;
                    rect.top = Constants.parseFloat(attributes.getValue("relativeY")) * -1;
                    rect.right = Constants.parseFloat(attributes.getValue("relativeWidth")) + rect.left;
                    rect.bottom = Constants.parseFloat(attributes.getValue("relativeHeight")) + rect.top;

                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsRelStartFrame(rect);
                }
                else if (attributes.getValue("contentX") != null)
                {
                    RectF rect = new RectF();

                    // The content form is negated like the relative form, but it is stored through
                    // the same absolute setter as the x form, so it replaces any absolute start
                    // frame.
                    rect.left = Constants.parseFloat(attributes.getValue("contentX")) * -1;
                    rect.top = Constants.parseFloat(attributes.getValue("contentY")) * -1;
                    rect.right = Constants.parseFloat(attributes.getValue("contentWidth")) + rect.left;
                    rect.bottom = Constants.parseFloat(attributes.getValue("contentHeight")) + rect.top;

                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsStartFrame(rect);
                }
            }
            else if (localName.contentEquals("endFrame"))
            {
                // Same three forms and the same conversions as startFrame, stored as the end
                // frame.
                if (attributes.getValue("x") != null)
                {
                    RectF rect = new RectF();

                    rect.left = Constants.parseFloat(attributes.getValue("x"));
                    rect.top = Constants.parseFloat(attributes.getValue("y"));
                    rect.right = Constants.parseFloat(attributes.getValue("width")) + rect.left;
                    rect.bottom = Constants.parseFloat(attributes.getValue("height")) + rect.top;

                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsEndFrame(rect);
                }
                else if (attributes.getValue("relativeX") != null)
                {
                    RectF rect = new RectF();

                    rect.left = Constants.parseFloat(attributes.getValue("relativeX")) * -1;
                    rect.top = Constants.parseFloat(attributes.getValue("relativeY")) * -1;
                    rect.right = Constants.parseFloat(attributes.getValue("relativeWidth")) + rect.left;
                    rect.bottom = Constants.parseFloat(attributes.getValue("relativeHeight")) + rect.top;

                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsRelEndFrame(rect);
                }
                else if (attributes.getValue("contentX") != null)
                {
                    RectF rect = new RectF();

                    rect.left = Constants.parseFloat(attributes.getValue("contentX")) * -1;
                    rect.top = Constants.parseFloat(attributes.getValue("contentY")) * -1;
                    rect.right = Constants.parseFloat(attributes.getValue("contentWidth")) + rect.left;
                    rect.bottom = Constants.parseFloat(attributes.getValue("contentHeight")) + rect.top;

                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsEndFrame(rect);
                }

            }
        }
        else
        {
            // Elements inside an audioFiles block are ignored
            if (!_parsingAudioFiles)
            {
                // Image and tile elements share all attribute handling; they differ only in the
                // default cell background set below.
                if (localName.contentEquals("image") || localName.contentEquals("tile"))
                {
                    if (attributes.getValue("isButton") != null)
                    {
                        _layoutElementDescription.setIsButton(Constants.parseBoolean(attributes.getValue("isButton")));
                    }

                    if (attributes.getValue("fullScreen") != null)
                    {
                        _layoutElementDescription.setFullScreen(Constants.parseBoolean(attributes.getValue("fullScreen")));
                    }

                    if (attributes.getValue("transparentInLayout") != null)
                    {
                        _layoutElementDescription.setTransparentInLayout(Constants.parseBoolean(attributes.getValue("transparentInLayout")));
                    }

                    if (attributes.getValue("fileName") != null)
                    {
                        // The file name is resolved against the document path; a prefix attribute
                        // further down on the same element replaces it.
                        _layoutElementDescription.setFileName(_aveDocument.getDocumentPath(), attributes.getValue("fileName"));
                    }

                    if (attributes.getValue("_displayName") != null)
                    {
                        _layoutElementDescription.setDisplayName(attributes.getValue("_displayName"));
                    }


                    if (attributes.getValue("galleryScale") != null)
                    {
                        _layoutElementDescription.setGalleryScale(Constants.parseInt(attributes.getValue("galleryScale")));
                    }

                    String plainColor = attributes.getValue("cellBackgroundColor");
                    if (plainColor != null)
                    {
                        // The RGBA string is reordered to ARGB before Color.parseColor; if either
                        // step throws, the error is logged and the colour keeps its previous
                        // value.
                        try
                        {
                            _layoutElementDescription.setCellBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(plainColor)));
                        }
                        catch (Exception e)
                        {
                            Log.e(LOG_TAG, "Problem color conversion : " + plainColor);
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        if (localName.contentEquals("image"))
                        {
                            // An image without cellBackgroundColor gets semi-transparent dark grey
                            // (alpha 150, RGB 50,50,50); a tile keeps whatever colour it already
                            // had.
                            _layoutElementDescription.setCellBackgroundColor(Color.argb(150, 50, 50, 50));
                        }
                    }


                    if (attributes.getValue("panZoom") != null)
                    {
                        boolean isPanZoom = Constants.parseBoolean(attributes.getValue("panZoom"));
                        _layoutElementDescription.setPanZoom(isPanZoom);
                    }

                    // This reads the stored flag, not the attribute, so when the element omits
                    // panZoom the value already on the description decides whether the pan-zoom
                    // attributes are read.
                    if (_layoutElementDescription.isPanZoom())
                    {
                        if (attributes.getValue("maxWidth") != null)
                        {
                            _layoutElementDescription.setPZMaxWidth(Constants.parseInt(attributes.getValue("maxWidth")));
                        }

                        if (attributes.getValue("tileWidth") != null)
                        {
                            _layoutElementDescription.setPZTileWidth(Constants.parseInt(attributes.getValue("tileWidth")));
                        }

                        if (attributes.getValue("imageFormat") != null)
                        {
                            _layoutElementDescription.setPZImageFormat(attributes.getValue("imageFormat"));
                        }

                        if (attributes.getValue("realImageFormat") != null)
                        {
                            _layoutElementDescription.setPZReelImageFormat(attributes.getValue("realImageFormat"));
                        }


                        if (attributes.getValue("realWidth") != null)
                        {
                            _layoutElementDescription.setPZRealWidth(Constants.parseInt(attributes.getValue("realWidth")));
                        }

                        if (attributes.getValue("realHeight") != null)
                        {
                            _layoutElementDescription.setPZRealHeight(Constants.parseInt(attributes.getValue("realHeight")));
                        }
                    }

                    if (attributes.getValue("prefix") != null)
                    {
                        // Tile extension: if the extension attribute is missing, it falls back to
                        // the stored realImageFormat, which is set only in pan-zoom mode. For
                        // example, prefix "tiles/p" with extension "jpg" gives the file name
                        // "tiles/p.jpg".
                        String tileExtension = attributes.getValue("extension");
                        if (tileExtension == null)
                        {
                            tileExtension = _layoutElementDescription.getPZReelImageFormat();
                        }
                        _layoutElementDescription.setTilesExtension(tileExtension);
                        _layoutElementDescription.setFileName(_aveDocument.getDocumentPath(), attributes.getValue("prefix") + "." + tileExtension);
                    }

                }
                else if (localName.contentEquals("audioFiles"))
                {
                    _parsingAudioFiles = true;
                }
                else if (localName.contentEquals("fileSource") && isDirectChildNodeParsing())
                {
                    // fileSource counts only when it is a direct child of the element being
                    // parsed, while thumbSource is taken at any depth.
                    _layoutElementDescription.setFileSource(parserFileSource(attributes));
                }
                else if (localName.contentEquals("thumbSource"))
                {
                    _layoutElementDescription.setThumbSource(parserFileSource(attributes));
                }
                else if (localName.contentEquals("kenBurns"))
                {
                    _parsingKenBurnsEffet = true;
                    // Each kenBurns element replaces the Ken Burns description with a new one, and
                    // its startFrame and endFrame children then fill it. Delay, duration and
                    // amplitude are parsed even when their attributes are missing.
                    _layoutElementDescription.setKenBurnsDescription(_layoutElementDescription.new KenBurnsDescription());
                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsDelay(Constants.parseFloat(attributes.getValue("delay")));
                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsDuration(Constants.parseFloat(attributes.getValue("duration")));
                    // An invalid curve is logged, and the mode and amplitude after it are still
                    // applied.
                    try
                    {
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsCurve(attributes.getValue("curve"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        Log.i("ImageLEParse", "KenBurns setCurve() param was : " + attributes.getValue("curve"));
                        Log.w("ImageLEParse", "KenBurns setCurve() : " + e.toString());
                    }

                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsMode(attributes.getValue("kenBurnsMode"));
                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsAmplitude(Constants.parseFloat(attributes.getValue("amplitude")));
                }
                else if (localName.contentEquals("content"))
                {
                    String relWidthString = attributes.getValue("relativeWidth");
                    String relHeightString = attributes.getValue("relativeHeight");
                    // Offsets are negated, and the sizes are passed to Rect unchanged rather than
                    // added to the offsets. For example, relativeX 0.1, relativeY 0.2,
                    // relativeWidth 1.2, relativeHeight 1.4 gives Rect(-0.1, -0.2, 1.2, 1.4).
                    float relativeX = Constants.parseFloat(attributes.getValue("relativeX")) * -1;
                    float relativeY = Constants.parseFloat(attributes.getValue("relativeY")) * -1;
                    float contentWidth = Constants.parseFloat(relWidthString);
                    float contentHeight = Constants.parseFloat(relHeightString);
                    // A size of zero or less in either direction falls back to a unit rect at the
                    // origin, so the stored transform never has a non-positive size.
                    if (contentWidth <= 0 || contentHeight <= 0)
                    {
                        contentWidth = 1;
                        contentHeight = 1;
                        relativeY = 0;
                        relativeX = 0;
                    }
                    _layoutElementDescription.setRelativeTransformRect(new Constants.Rect(relativeX, relativeY, contentWidth, contentHeight));

                }
                else if (localName.contentEquals("simpleCaption"))
                {
                    // The two flags are parsed with different second arguments: false for the
                    // in-layout caption and true for the full-screen caption.
                    _captionForPictureInLayout =  Constants.parseBoolean(attributes.getValue("showCaption"), false);
                    _captionForFullScreen = Constants.parseBoolean(attributes.getValue("showCaptionFullScreen"), true);
                    // Clearing the builder drops any text collected before this element, such as
                    // whitespace between tags.
                    _captionBuilder.setLength(0);
                    _isCaptionParsing=true;
                }
                else if(localName.contentEquals("data"))
                {
                    _isDataParsing=true;
                }
                else if(localName.contentEquals("title") && _isDataParsing)
                {
                    // Each data child clears the builder in the same way, so the stored value
                    // holds only that child's text.
                    _captionBuilder.setLength(0);
                    _isCaptionParsing=true;
                }
                else if(localName.contentEquals("author") && _isDataParsing)
                {
                    _captionBuilder.setLength(0);
                    _isCaptionParsing=true;
                }
                else if(localName.contentEquals("description") && _isDataParsing)
                {
                    _captionBuilder.setLength(0);
                    _isCaptionParsing=true;
                }
                else if(localName.contentEquals("date") && _isDataParsing)
                {
                    _captionBuilder.setLength(0);
                    _isCaptionParsing=true;
                }
                else if(localName.contentEquals("htmlCaption"))
                {
                    _captionBuilder.setLength(0);
                    _isCaptionParsing=true;
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // Delegates to super before the action check, as startElement does.
        super.endElement(uri, localName, qName);

        if (_actionParser != null)
        {
            return;
        }

        if (localName.contentEquals("kenBurns"))
        {
            // Ends frame mode, so elements after kenBurns go through the normal branch again.
            _parsingKenBurnsEffet = false;
        }
        else if (localName.contentEquals("audioFiles"))
        {
            _parsingAudioFiles = false;
        }
        else if(localName.equals("simpleCaption") && _isCaptionParsing)
        {
            // The caption holds all text read since simpleCaption opened, including text from any
            // nested elements, because characters appends without checking which element it is in.
            _layoutElementDescription.setShowedCaption(_captionForPictureInLayout);
            _layoutElementDescription.setShowedCaptionFullScreen(_captionForFullScreen);
            _layoutElementDescription.setCaption(_captionBuilder.toString());
            // The full-screen caption is set only when showCaptionFullScreen resolved to true;
            // otherwise that field is not touched.
            if (_captionForFullScreen)
                _layoutElementDescription.setFullScreenCaption(_captionBuilder.toString());
            _isCaptionParsing=false;

        }
        else if(localName.equals("title") && _isCaptionParsing && _isDataParsing)
        {
            _layoutElementDescription.setDataTitle(_captionBuilder.toString());
            _isCaptionParsing=false;
        }
        else if(localName.equals("author") && _isCaptionParsing && _isDataParsing)
        {
            _layoutElementDescription.setDataAuthor(_captionBuilder.toString());
            _isCaptionParsing=false;
        }
        else if(localName.equals("description") && _isCaptionParsing  && _isDataParsing)
        {
            _layoutElementDescription.setDataDescription(_captionBuilder.toString());
            _isCaptionParsing = false;
        }
        else if(localName.equals("htmlCaption") && _isCaptionParsing)
        {
            _layoutElementDescription.setHtmlCaption(_captionBuilder.toString());
            _isCaptionParsing = false;
        }
        else if(localName.equals("date") && _isCaptionParsing  && _isDataParsing)
        {
            try {
                // Expects the text as year, month and day separated by slashes; text that does not
                // parse prints a stack trace and leaves the date unset.
                _layoutElementDescription.setDataDate(new SimpleDateFormat("yyyy/MM/dd").parse(_captionBuilder.toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Cleared even when parsing fails, so the next caption-like element starts cleanly.
            _isCaptionParsing= false;

        }
        else if(localName.equals("data") && _isDataParsing)
        {
            // After this, title, author, description and date elements are no longer captured.
            _isDataParsing = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        if (_actionParser != null)
        {
            return;
        }
        // SAX may split text across several calls, so every chunk is appended. No flags are
        // checked here, so stray text also collects, but it is dropped at the next clear of the
        // builder.
        _captionBuilder.append(ch, start, length);
    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        // Always false: this parser never reports that it is parsing a child layout element.
        return false;
    }
}
