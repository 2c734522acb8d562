/*
 * Builds an LESoundDescription from SAX events, calling the LEParser superclass first in each
 * handler. Playback settings come from the audio tag's attributes. The sound file comes from a
 * fileSource that is a direct child, and the activity id, name and activation come from
 * tincanAccess. Text goes to the description builder while an activityDescription is open, and to
 * the caption builder otherwise. Each builder's content is stored when its element ends.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESoundParser extends LEParser<LESoundDescription>
{

    /**
     * Collects every text event outside an activityDescription, including whitespace between tags.
     * That is why it is reset when simpleCaption opens.
     */
    private StringBuilder _captionBuilder = new StringBuilder("");
    private StringBuilder _descriptionBuilder = new StringBuilder("");
    /**
     * Picks the builder that characters writes into. It also makes the next end tag store the
     * description text.
     */
    private boolean _hasADescription = false;

    /**
     * Constructor of LESoundParser.
     */
    public LESoundParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public LESoundDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            // Created once with a fresh id. The cache directory set right after is the document
            // path, then the platform separator, then "_cache".
            _layoutElementDescription = new LESoundDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());

            // Init cacheDir path.
            _layoutElementDescription.setCacheDirPath(_aveDocument.getDocumentPath() + File.separator + "_cache");
        }
        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException
    {
        super.startElement(uri, name, qName, atts);

        if (name.contentEquals("audio"))
        {
            // Autoplay
            String autoPlayVal = atts.getValue("autoPlay");
            if (autoPlayVal != null)
            {
                // Only the value "1" turns autoplay on; any other value turns it off. An absent
                // attribute leaves the description's setting as it was.
                _layoutElementDescription.setAutoPlay(autoPlayVal.equals("1"));
            }

            // Duration
            String durationVal = atts.getValue("duration");
            // An absent duration is stored as 0. A non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            long duration = 0;
            if (durationVal != null)
            {
                duration = Long.parseLong(durationVal);
            }
            _layoutElementDescription.setDuration(duration);

            String caption = atts.getValue("caption");
            // This caption may be null. Non-empty simpleCaption text replaces it later.
            _layoutElementDescription.setCaption(caption);

            if (atts.getValue("autoPlayDelay") != null)
            {
                float autoPlayDelay = Float.parseFloat(atts.getValue("autoPlayDelay"));
                // The delay is read in seconds and stored in milliseconds, with the fraction cut
                // off by the cast. For example, "1.5" becomes 1500.
                _layoutElementDescription.setAutoPlayDelay((long) (autoPlayDelay * 1000));
                
            }
            
            if (atts.getValue("loop") != null)
            {
                _layoutElementDescription.setLoop(atts.getValue("loop").equals("1"));
            }

            if (atts.getValue("channel") != null)
            {
                _layoutElementDescription.setChannel(Integer.parseInt(atts.getValue("channel")));
            }
        }
        else if (name.contentEquals("fileSource") && isDirectChildNodeParsing())
        {
            // Only a fileSource directly under this element sets the sound file; nested ones are
            // skipped.
            FileSource fs = parserFileSource(atts);
            _layoutElementDescription.setFileSource(fs);
        }
        else if (name.contentEquals("simpleCaption"))
        {
            _captionBuilder.setLength(0);
        }
        else if (name.contentEquals("tincanAccess"))
        {
            _layoutElementDescription.setActivityId(atts.getValue("activityId"));
            _layoutElementDescription.setActivityName(atts.getValue("activityName"));

            _layoutElementDescription.setTincanActivated(Constants.parseBoolean(atts.getValue("activated")));
        }
        else if (name.contentEquals("activityDescription"))
        {
            _hasADescription = true;
        }
    }

    @Override
    public void endElement(String uri, String name, String qName) throws SAXException
    {
        super.endElement(uri, name, qName);

        // Non-empty simpleCaption text overrides the caption attribute; an empty simpleCaption
        // keeps the attribute.
        if (name.equals("simpleCaption") && _captionBuilder.length() > 0)
        {
            _layoutElementDescription.setCaption(_captionBuilder.toString());
            _captionBuilder.setLength(0);
        }
        else if (_hasADescription)
        {
            // While activityDescription is open, the first end tag that is not a non-empty
            // simpleCaption stores the collected text. It then gives the builder a fresh start and
            // clears the flag.
            _layoutElementDescription.setActivityDescription(_descriptionBuilder.toString());
            _descriptionBuilder = new StringBuilder("");
            _hasADescription = false;
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char ch[], int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        // While an actions parser is set, neither builder grows.
        if (_actionParser != null)
            return;

        if (_hasADescription)
            _descriptionBuilder.append(ch, start, length);
        else
            _captionBuilder.append(ch, start, length);
    }

    /**
     * Reports false whatever the parsing state.
     */
    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }
}
