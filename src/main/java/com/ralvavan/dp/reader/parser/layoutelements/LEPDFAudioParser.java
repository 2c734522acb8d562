/*
 * Builds an LEKaraokeDescription for a PDF page paired with audio tracks, from one pdfAudio
 * element. The pdfAudio start sets defaults and creates the shared highlight details plus a PDF
 * description and a highlight description held in fields. Nested fileSource, content, audioFiles,
 * audioZone and rect elements then fill those objects and the description's track list, so
 * pdfAudio must open first. When pdfAudio ends, a fallback highlight is added if no zone was read,
 * and createPageInLayoutElement wraps the PDF and highlights in one sub-layout page added to the
 * description.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses an XML that defines a layout element for a PDF with one or many audio tracks.
 */
public class LEPDFAudioParser extends LEParser<LEKaraokeDescription> {

    LEKaraokeDescription.HighlightDetails _highlightDetails;
    LEPDFDescription _lePDFDescription;
    LEHighlightDescription _leHighlightDescription;

    /**
     * True between audioFiles tags, so a fileSource there is read as an audio track rather than as
     * the PDF's file.
     */
    boolean _inAudioFiles = false;
    /** Track id, expecting a number. */
    int _curTrack = 0;
    /**
     * Replaced at each audioZone start, filled by its rect elements and handed with _curTrack to
     * the highlight description when the zone ends.
     */
    List<Rect> _curZones;

    public LEPDFAudioParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    @Override
    public LEKaraokeDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEKaraokeDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.contentEquals("pdfAudio")) {

            // Initializes the description:
            //  - default values
            //  - fields that we found in the XML.
            _layoutElementDescription.setAutoPlay(false);
            _layoutElementDescription.setChannel(-1);
            _layoutElementDescription.setVersion("2.0");
            _layoutElementDescription.enablePDFAudioCompat(true);

            // Details of the highlight:
            _highlightDetails = _layoutElementDescription.createHighlightDetails();
            // Gradient is off and the second colour copies the main one, so highlights use a
            // single colour; the main colour comes from highlightColor with Color.RED as the
            // fallback value.
            _highlightDetails.setUseGradientColors(false);
            _highlightDetails.setMainColor(Constants.parseColor(attributes.getValue("highlightColor"), Color.RED));
            _highlightDetails.setSecondColor(_highlightDetails.getMainColor());
            _highlightDetails.setApparitionDuration(250);
            _highlightDetails.setCornerRadius(5);
            _highlightDetails.setFadeDuration(250);
            _highlightDetails.setGradientDirection(0, 0, 1, 1);

            // Temporary LEPDFDescription with the essentials fields:
            _lePDFDescription = new LEPDFDescription();
            // This frame uses the element's own bounds; createPageInLayoutElement later replaces
            // it with one at the page origin.
            _lePDFDescription.setFrame(getAbsoluteBounds(), getParentSize());
            // Child ids derive from the element id, e.g. id e1 gives e1__pdf__ here and
            // e1__highlights__ below, keeping the two distinct.
            _lePDFDescription.setId(attributes.getValue("id") + "__pdf__");
            _lePDFDescription.setUniqueID(_aveDocument.createUniqueId());
            _lePDFDescription.setPageIndex(Constants.parseInt(attributes.getValue("pageIndex"), 0));

            // And its highlight:
            _leHighlightDescription = new LEHighlightDescription();
            _leHighlightDescription.setFrame(new Rect(getAbsoluteBounds()), getParentSize());
            _leHighlightDescription.setId(attributes.getValue("id") + "__highlights__");
            _leHighlightDescription.setUniqueID(_aveDocument.createUniqueId());
            _leHighlightDescription.setHighlightDetails(_highlightDetails);
            // Note that the highlights and the FileSourceDescription are added to the description at the end of the parsing, when creating the Pages.

        } else if (localName.contentEquals("fileSource") && !_inAudioFiles) {
            _lePDFDescription.setFileSource(parserFileSource(attributes));

        } else if (localName.contentEquals("content")) {

            // Relative rectangle to crop:
            float relX, relY, relWidth, relHeight;
            relX = Constants.parseFloat(attributes.getValue("relativeX"));
            relY = Constants.parseFloat(attributes.getValue("relativeY"));
            relWidth = Constants.parseFloat(attributes.getValue("relativeWidth"));
            relHeight = Constants.parseFloat(attributes.getValue("relativeHeight"));
            // Each rectangle is stored only when its width and height are both positive, so a zero
            // size leaves that rectangle unset.
            if (relWidth > 0 && relHeight > 0)
                _lePDFDescription.setSrcRectRelative(new Rect(relX, relY, relWidth, relHeight));

            // Size of the PDF (original one)
            float absX, absY, absWidth, absHeight;
            absX = Constants.parseFloat(attributes.getValue("x"));
            absY = Constants.parseFloat(attributes.getValue("y"));
            absWidth = Constants.parseFloat(attributes.getValue("width"));
            absHeight = Constants.parseFloat(attributes.getValue("height"));
            if (absWidth > 0 && absHeight > 0)
                _lePDFDescription.setSrcRect(new Rect(absX, absY, absWidth, absHeight));

        } else if (localName.contentEquals("audioFiles")) {
            _inAudioFiles = true;
        } else if (localName.contentEquals("fileSource") && _inAudioFiles) {
            _layoutElementDescription.addAudioTracks(parserFileSource(attributes));
        } else if (localName.contentEquals("audioZone")) {
            _curZones = new ArrayList<>();
            // audioFileId picks the track this zone's highlights follow, with 0 as the fallback
            // value.
            _curTrack = Constants.parseInt(attributes.getValue("audioFileId"), 0);
        } else if (localName.contentEquals("rect")) {
            float x, y, width, height;
            x = Constants.parseFloat(attributes.getValue("x"));
            y = Constants.parseFloat(attributes.getValue("y"));
            width = Constants.parseFloat(attributes.getValue("width"));
            height = Constants.parseFloat(attributes.getValue("height"));
            _curZones.add(new Rect(x, y, width, height));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.contentEquals("audioFiles")) {
            _inAudioFiles = false;
        } else if (localName.contentEquals("audioZone")) {
            _leHighlightDescription.addHighlights(_curZones, _curTrack);
        } else if (localName.contentEquals("pdfAudio")) {
            if (_leHighlightDescription.getHighlights().isEmpty()) {
                // When no audioZones are defined, the sound is played but the PDF is not highlighted.
                // We can create an highlight on the same size/position as the PDF:
                if (_layoutElementDescription.getAudioTracks().size() > 0) {
                    _curZones = new ArrayList<>();
                    // Example: a source rect at (40, 60) sized 500 by 700 gives a highlight at (0,
                    // 0) sized 500 by 700, tied to track 0.
                    Rect r = new Rect(_lePDFDescription.getSrcRect());
                    r.origin.x = 0;
                    r.origin.y = 0;
                    _curZones.add(r);
                    _leHighlightDescription.addHighlights(_curZones, 0);
                } else {
                    // The page is still built below, just without highlights.
                    Log.d("LEPDFAudioParser", "Invalid description, the enrichment has no audio tracks nor audio zones.");
                }
            }
            createPageInLayoutElement();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

    }

    /**
     * Creates a LESubLayoutPageDescription, hosting the PDF and the highlights.
     */
    private void createPageInLayoutElement() {
        // The page uses the string "0" as index and takes the document's layout descriptions and
        // reader settings.
        LESubLayoutPageDescription leSubLayoutPDFPage = new LESubLayoutPageDescription();

        leSubLayoutPDFPage.setPageIndex("0");
        leSubLayoutPDFPage.setLayoutDescriptions(_aveDocument.getLayoutDesc());
        leSubLayoutPDFPage.setReaderSettings(_aveDocument.getReaderSettings());
        leSubLayoutPDFPage.setScrollDirection(1);

        // The page rect is the element's bounds moved to the origin, so its size equals the
        // element size and children sit in page coordinates.
        Rect aPageAbsRect = new Rect(getAbsoluteBounds());
        aPageAbsRect.origin.x = 0;
        aPageAbsRect.origin.y = 0;
        aPageAbsRect.size.height = Math.max(getAbsoluteBounds().size.height, aPageAbsRect.size.height );
        leSubLayoutPDFPage.setSize(aPageAbsRect.size.clone());

        // Replaces the frame set at pdfAudio start with the page-relative one; the PDF is added
        // before the highlight layer, which is listed after it.
        _lePDFDescription.setFrame(aPageAbsRect, getParentSize());
        leSubLayoutPDFPage.add(_lePDFDescription);

        // The highlight layer spans the whole page and gets a copy of the page size as its parent
        // size.
        _leHighlightDescription.setFrame(new Rect(0, 0, leSubLayoutPDFPage.getSize().width, leSubLayoutPDFPage.getSize().height), leSubLayoutPDFPage.getSize().clone());
        leSubLayoutPDFPage.add(_leHighlightDescription);

        _layoutElementDescription.addPage(leSubLayoutPDFPage);
    }
}
