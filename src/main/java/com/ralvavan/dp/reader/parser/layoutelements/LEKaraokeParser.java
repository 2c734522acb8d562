/*
 * Builds a karaoke layout element from SAX events. The outer parser reads the audio tracks, the
 * highlight styling and a word-timing file reference, and it hands the nested pdf and words
 * sections to an LEPDFParser and an LEHighlightParser in turn. `_currentType` records which
 * section is open, and `_currentLEParser` holds the delegate that receives every start, end and
 * character event until its closing tag. The word-timing file is parsed at once by a second SAX
 * pass with KtpParser, which appends time codes to the description. When karaoke closes, the
 * collected PDF and highlight descriptions are placed together on one sub-layout page, so both
 * sections must come before that tag.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LEKaraokeParser extends LEParser<LEKaraokeDescription>
{
    /**
     * Section currently open inside the karaoke element; it decides how fileSource and styling
     * tags are routed, and Pdf or Words also means a delegate parser is active.
     */
    private enum ParameterNameType
    {
        Pdf, Audio, Highlight, Words, WordTiming
    }

    /**
     * Set when the pdf section closes; added to the page as the first layer.
     */
    private LEPDFDescription _LayoutElementPdf;
    /**
     * Produced by the words delegate; sized to the page and added on top of the PDF.
     */
    private LEHighlightDescription _highlightDescription;
    private StringBuilder _captionBuilder = new StringBuilder();
    /**
     * Created when highlight opens, filled by the styling tags, and attached to
     * `_highlightDescription` when the page is built.
     */
    private LEKaraokeDescription.HighlightDetails _highlightDetails;
    /**
     * Set at gradientColors and not cleared afterwards, so later direction and color tags under
     * highlight are read as gradient data.
     */
    private boolean _isParsingColors;
    /**
     * Delegate for the open pdf or words section; null when neither is open.
     */
    private LEParser _currentLEParser;
    private ParameterNameType _currentType;
    /**
     * Absolute bounds of the pdf delegate, captured at its end tag; they give the page size.
     */
    private Constants.Rect _pdfBounds;

    public LEKaraokeParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }

    @Override
    public LEKaraokeDescription getLayoutElementDescription()
    {
        // Created lazily on first request, with a unique id and a cache folder named "_cache"
        // under the document path.
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEKaraokeDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
            _layoutElementDescription.setCacheDirPath(_aveDocument.getDocumentPath() + File.separator + "_cache");
        }

        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        
        if (_currentLEParser != null)
        {
            _currentLEParser.startElement(uri, localName, qName, attributes);
        }

		 // If the version is not managed by the library, we stop the parsing
		 if (!_layoutElementDescription.isVersionManaged())
			 return;

         // channel is read with Integer.parseInt, which throws NumberFormatException when the
         // attribute is absent or not a number.
         if (localName.contentEquals("karaoke"))
         {
             _layoutElementDescription.setAutoPlay(Constants.parseBoolean(attributes.getValue("autoPlay"), false));
             _layoutElementDescription.setChannel(Integer.parseInt(attributes.getValue("channel")));
             _layoutElementDescription.setVersion(attributes.getValue("version"));
         }
         else if (localName.contentEquals("audio"))
         {
             _currentType = ParameterNameType.Audio;
         }
         else if (localName.contentEquals("fileSource") && _currentType != null && _currentType.equals(ParameterNameType.Audio))
         {
             FileSource fileSource = parserFileSource(attributes);
             _layoutElementDescription.addAudioTracks(fileSource);
         }
         else if (localName.contentEquals("fileSource") && _currentType != null && _currentType.equals(ParameterNameType.WordTiming))
         {
             FileSource fileSource = parserFileSource(attributes);

			 // KtpParser writes straight into the description's highlight time list, so the time
			 // codes exist before karaoke closes.
			 KtpParser ktpParser = new KtpParser(_layoutElementDescription);

			 _layoutElementDescription.setWordTimingPath(fileSource.getAbsoluteFilePath());

             FileInputStream fis = null;

             try
			 {
                 // The timing file is opened and fully parsed inside this callback by a second,
                 // nested SAX parser; namespace awareness makes sure KtpParser receives filled
                 // localName values.
                 fis = new FileInputStream(fileSource.getAbsoluteFilePath());

                 SAXParserFactory factory = SAXParserFactory.newInstance();
                 factory.setNamespaceAware(true);
                 SAXParser saxParser = factory.newSAXParser();
                 saxParser.parse(fis, ktpParser);
			 }
             catch (IOException e) {}
             catch (ParserConfigurationException e) {}
             finally
             {
                 // closeQuietly also accepts a null stream, which covers the case where opening
                 // the file failed.
                 IOUtils.closeQuietly(fis);
             }
         }
         else if (localName.contentEquals("highlight"))
         {
             _currentType = ParameterNameType.Highlight;
             // A fresh details object is created per highlight tag, and the styling tags that
             // follow fill it.
             _highlightDetails = _layoutElementDescription.createHighlightDetails();
         }
         else if (localName.contentEquals("wordTiming"))
         {
             _currentType = ParameterNameType.WordTiming;
         }
         else if (localName.contentEquals("words"))
         {
             _currentType = ParameterNameType.Words;
             _currentLEParser = new LEHighlightParser(_aveDocument);
             if (_currentLEParser != null)
             {
                 _currentLEParser.setParentParser(this);
             }
             // The delegate is created after the forwarding step above, so its own opening tag is
             // passed here explicitly and it sees its root element.
             _currentLEParser.startElement(uri, localName, qName, attributes);
         }
         else if (localName.contentEquals("pdf"))
         {
             _currentType = ParameterNameType.Pdf;
             _currentLEParser = new LEPDFParser(_aveDocument);
             if (_currentLEParser != null)
             {
                 _currentLEParser.setParentParser(this);
             }
             _currentLEParser.startElement(uri, localName, qName, attributes);
         }
         else if (_currentType != null && _currentType.equals(ParameterNameType.Highlight) && _highlightDetails != null)
         {
             if (localName.contentEquals("animation"))
             {
                 _highlightDetails.setApparitionDuration(Constants.parseInt(attributes.getValue("apparitionDuration")));
                 _highlightDetails.setFadeDuration(Constants.parseInt(attributes.getValue("fadeDuration")));
                 _highlightDetails.setMargin(Constants.parseInt(attributes.getValue("margin")));
             }
             else if (localName.contentEquals("border"))
             {
                 _highlightDetails.setCornerRadius(Constants.parseInt(attributes.getValue("cornerRadius")));
             }
             else if (localName.contentEquals("solidColor"))
             {
                 // The color attribute goes through Constants.RGBAtoARGB before Color.parseColor.
                 String color = Constants.RGBAtoARGB(attributes.getValue("color"));
                 _highlightDetails.setMainColor(Color.parseColor(color));
             }
             else if (localName.contentEquals("gradientColors"))
             {
                 _isParsingColors = true;
                 _highlightDetails.setUseGradientColors(true);
             }
             else if (_isParsingColors)
             {
                 if (localName.contentEquals("direction"))
                 {
                     int xBegin = Constants.parseInt(attributes.getValue("xBegin"));
                     int xEnd = Constants.parseInt(attributes.getValue("xEnd"));
                     int yBegin = Constants.parseInt(attributes.getValue("yBegin"));
                     int yEnd = Constants.parseInt(attributes.getValue("yEnd"));
                     _highlightDetails.setGradientDirection(xBegin, yEnd, xEnd, yBegin);
                 }
                 else if (localName.contentEquals("color"))
                 {
                     // Main color counts as unset while it equals -1, so the first gradient color
                     // fills it; every later color overwrites the second color, and with three
                     // colors the third one wins.
                     if (_highlightDetails.getMainColor() == -1)
                     {
                         String color = Constants.RGBAtoARGB(attributes.getValue("color"));
                         _highlightDetails.setMainColor(Color.parseColor(color));
                     }
                     else
                     {
                         String color = Constants.RGBAtoARGB(attributes.getValue("color"));
                         _highlightDetails.setSecondColor(Color.parseColor(color));
                     }
                 }
             }
         }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // Unlike startElement, the version check here runs before the delegate is called.
        super.endElement(uri, localName, qName);

		 // If the version is not managed by the library, we stop the parsing
		 if (!_layoutElementDescription.isVersionManaged())
			 return;
        
        // Closing tags reach the delegate first, so it finishes its description before the words
        // and pdf branches below read it.
        if (_currentLEParser != null)
             _currentLEParser.endElement(uri, localName, qName);

        // Each section end clears `_currentType`, so later fileSource and styling tags are not
        // routed to a closed section.
        if (localName.contentEquals("audio") && _currentType.equals(ParameterNameType.Audio))
        {
            _currentType = null;
        }
        else if (localName.contentEquals("highlight") && _currentType.equals(ParameterNameType.Highlight) && _highlightDetails != null)
        {
            _currentType = null;
        }
        else if (localName.contentEquals("wordTiming") && _currentType.equals(ParameterNameType.WordTiming))
        {
            _currentType = null;
        }
        else if (localName.contentEquals("words") && _currentType.equals(ParameterNameType.Words) && _currentLEParser != null)
        {
            _currentType = null;
            // The delegate's result is kept and the delegate is released, so later events stop
            // reaching it.
            _highlightDescription = (LEHighlightDescription)_currentLEParser.getLayoutElementDescription();
            _currentLEParser = null;
        }
        else if (localName.contentEquals("pdf") && _currentType.equals(ParameterNameType.Pdf) && _currentLEParser != null)
        {
            _currentType = null;
            _LayoutElementPdf = (LEPDFDescription) _currentLEParser.getLayoutElementDescription();
            _pdfBounds = _currentLEParser.getAbsoluteBounds();
            _currentLEParser = null;
        }
        else if (localName.contentEquals("karaoke"))
        {
            // Building the page reads `_pdfBounds`, `_LayoutElementPdf` and
            // `_highlightDescription`, so the pdf and words sections must both have closed
            // earlier.
            createPageInLayoutElement();
        }
    }

    /**
     * Builds the single page, index "0", holding the PDF with the highlight layer over it. The
     * frame is moved to 0,0 and its height is the larger of the karaoke's own height and the
     * PDF's: a PDF 800 high in a karaoke 600 high gives 800, and a PDF 400 high gives 600.
     */
    private void createPageInLayoutElement()
    {
        LESubLayoutPageDescription les = new LESubLayoutPageDescription();
        les.setPageIndex("0");
        les.setLayoutDescriptions(_aveDocument.getLayoutDesc());
        les.setReaderSettings(_aveDocument.getReaderSettings());
        les.setScrollDirection(1);
        _layoutElementDescription.addPage(les);

        Constants.Rect frame = new Constants.Rect(_pdfBounds);
        frame.origin.x = 0;
        frame.origin.y= 0;
        frame.size.height = Math.max(this.getAbsoluteBounds().size.height, frame.size.height);

        les.setSize(frame.size.clone());

        les.add(_LayoutElementPdf);
        // The highlight overlay covers the whole page, from 0,0 to the page width and height, with
        // the page size as its reference size.
        _highlightDescription.setFrame(new Constants.Rect(0, 0, les.getSize().width, les.getSize().height), les.getSize().clone());
        _highlightDescription.setHighlightDetails(_highlightDetails);
        les.add(_highlightDescription);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        
        if (_currentLEParser != null)
        {
            // Text is passed on to an open delegate so nested sections receive their character
            // data.
            _currentLEParser.characters(ch, start, length);
        }
        _captionBuilder.append(ch, start, length);
    }

    /**
     * SAX handler for the word-timing file. Each Timecodes element becomes one TimeCodes entry,
     * and the text of its Time and SweepTime children is parsed as integers.
     */
    public class KtpParser extends DefaultHandler
    {

        private LEKaraokeDescription _karaokeDesc = null;
        private List<LEKaraokeDescription.TimeCodes> _timeCodes;
        private LEKaraokeDescription.TimeCodes _currentTimeCodes = null;
        private StringBuilder _captionBuilderKtp;
        /**
         * True between any start tag and the next end tag, so text after a child closes, up to the
         * next start tag, is not buffered.
         */
        private Boolean _elementOn = false;

        public KtpParser(LEKaraokeDescription desc)
        {
            _karaokeDesc = desc;
            _timeCodes = _karaokeDesc.getHighlightTimes();
            _captionBuilderKtp = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            _elementOn = true;
            // A Timecodes start is ignored while an entry is already open, so only the outer one
            // creates an entry.
            if (localName.equals("Timecodes") && _currentTimeCodes == null)
            {
                // The entry starts with time and sweep time 0 until its children set them.
                _currentTimeCodes = _karaokeDesc.createTimeCodes(0,0);
            }
            else if (localName.equals("Time") && _currentTimeCodes != null)
            {
                // The buffer is cleared at each Time or SweepTime start, so it holds only that
                // element's text: `<Time>1500</Time>` yields 1500.
                _captionBuilderKtp.setLength(0);
            }
            else if (localName.equals("SweepTime") && _currentTimeCodes != null)
            {
                _captionBuilderKtp.setLength(0);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            _elementOn = false;
            if (localName.equals("Timecodes"))
            {
                // The entry is appended when Timecodes closes and then cleared, so the next
                // Timecodes starts a new entry.
                _timeCodes.add(_currentTimeCodes);
                _currentTimeCodes = null;
            }
            else if (localName.equals("Time") && _currentTimeCodes != null)
            {
                int timeCodes = Constants.parseInt(_captionBuilderKtp.toString());
                _currentTimeCodes.setTime(timeCodes);
            }
            else if (localName.equals("SweepTime") && _currentTimeCodes != null)
            {
                int timeCodes = Constants.parseInt(_captionBuilderKtp.toString());
                _currentTimeCodes.setSweepTime(timeCodes);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException
        {
            super.characters(ch, start, length);
            if (_elementOn)
            {
                _captionBuilderKtp.append(ch, start, length);
            }
        }
    }
}
