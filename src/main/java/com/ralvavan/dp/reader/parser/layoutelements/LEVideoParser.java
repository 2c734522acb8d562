/*
 * Builds an LEVideoDescription from the SAX events of a video element. startElement reads the
 * video's attributes and child elements into the description, characters collects text into a
 * caption buffer or an activity-description buffer, and endElement commits that text. While an
 * alternate image is being read, events go to a nested LEImageParser until it reports done, and
 * its result becomes the alternate image description. Each handler also calls the LEParser
 * superclass. A video that ends without a fileSource leaves the description null.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEVideoParser extends LEParser<LEVideoDescription>
{
	
	/**
	 * Nested parser for the image inside alternateImage. It is non-null from that image's start
	 * until the end event at which it reports done, and while it is set it receives every start
	 * event.
	 */
	private LEImageParser _imageParser;
	/**
	 * Collects simpleCaption text. It also receives any character data outside an activity
	 * description, so a simpleCaption start clears it before collecting.
	 */
	private StringBuilder _captionBuilder;
	
	private StringBuilder _descriptionBuilder;
	/**
	 * True from an activityDescription start until the next end event that reaches the description
	 * branch of endElement. While it is true, characters go to _descriptionBuilder instead of the
	 * caption buffer.
	 */
	private boolean _hasADescription;
	
	/**
	 * Set between the alternateImage start and end. This keeps a fileSource inside it from being
	 * taken as the video's own source, and lets an image inside it start the nested parser.
	 */
	private boolean _parsingAlternateImage;
	
	public LEVideoParser(AVEDocument aveDocument)
	{
		super(aveDocument);
		_captionBuilder = new StringBuilder();
		_imageParser = null;
		_descriptionBuilder = new StringBuilder();
		_hasADescription = false;
		_parsingAlternateImage = false;
	}
	
	/**
	 * Creates the description lazily, with a unique id from the document. After a video without a
	 * fileSource nulls it, the next call creates a new empty description with a new id.
	 */
	@Override
	public LEVideoDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEVideoDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}
	
	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

	@Override
	public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// The superclass runs first, so its state, such as the _actionParser checked below,
		// already reflects this element.
		super.startElement(namespaceUri, localName, qName, attributes);
		if (_imageParser != null) {
            _imageParser.startElement(namespaceUri, localName, qName, attributes);
        } else {
            if (localName.contentEquals("video")) {
                // These flags are true only for the exact string "1", so "true" sets false. An
                // absent attribute leaves the description's value as it was.
                String autoPlay = attributes.getValue("autoPlay");
                if (autoPlay != null)
                {
                    _layoutElementDescription.setAutoPlay(autoPlay.equals("1"));
                }

                String closeAtEnd = attributes.getValue("closeAtEnd");
                if(closeAtEnd != null){
                    _layoutElementDescription.setCloseAtEnd(closeAtEnd.equals("1"));
                }

                String fullScreenOnly = attributes.getValue("fullScreenOnly");
                if(fullScreenOnly != null){
                    _layoutElementDescription.setFullScreenOnly(fullScreenOnly.equals("1"));
                }

                String alternateImage = attributes.getValue("alternateImage");
                if (alternateImage != null)
                {
                    FileSource alternateImageFileSource = new FileSource();
                    alternateImageFileSource.setType(Constants.FileSourceType.File);
                    alternateImageFileSource.setRelativePath(attributes.getValue("alternateImage"));
                    alternateImageFileSource.setAbsoluteFilePath(_aveDocument.getDocumentPath() + File.separator + attributes.getValue("alternateImage"));
                    _layoutElementDescription.setAlternateImageFileSource(alternateImageFileSource);
                }

                if (attributes.getValue("fullscreen") != null)
                {
                    _layoutElementDescription.setCanGoFullScreen(attributes.getValue("fullscreen").equals("1"));
                }

                // Written even when the attribute is absent, giving null. A simpleCaption child
                // with text overrides it at its end tag.
                _layoutElementDescription.setCaption(attributes.getValue("caption"));

                if (attributes.getValue("autoPlayDelay") != null)
                {
                    // The delay is given in seconds and stored in milliseconds, truncated by the
                    // cast: "1.5" gives 1500 and "0.0004" gives 0. A non-numeric value throws
                    // NumberFormatException.
                    float delay = Float.parseFloat(attributes.getValue("autoPlayDelay"));
                    _layoutElementDescription.setAutoPlayDelay((long) (delay * 1000));
                }

                // Unlike the flags above, this one is always written, with false when the
                // attribute is absent.
                boolean isHidden = false;
                if (attributes.getValue("hiddenControlBar") != null)
                    isHidden = Constants.parseBoolean(attributes.getValue("hiddenControlBar"));
                _layoutElementDescription.setHiddenControlBar(isHidden);

                // Only "1" enables looping; other values never reset it to false.
                if (attributes.getValue("loop") != null)
                {
                    if (attributes.getValue("loop").equals("1"))
                        _layoutElementDescription.setLoop(true);
                }

                if (attributes.getValue("channel") != null)
                    _layoutElementDescription.setChannel(Integer.parseInt(attributes.getValue("channel")));

                String durationTag = attributes.getValue("duration");

                // An absent duration is stored as 0; a non-numeric value throws
                // NumberFormatException.
                long duration = 0;

                if(durationTag != null) duration = Long.parseLong(durationTag);

                _layoutElementDescription.setDuration(duration);
            }
            else
            if (localName.contentEquals("fileSource") && isDirectChildNodeParsing() && !_parsingAlternateImage && _actionParser == null) {
                _layoutElementDescription.setFileSource(parserFileSource(attributes));
            }
            else
            if (localName.contentEquals("simpleCaption"))
            {
                _captionBuilder.setLength(0);
            }
            else
            if (localName.contentEquals("alternateImage")) {
                _parsingAlternateImage = true;
            }
            else
            if (localName.contentEquals("image") && _parsingAlternateImage) {
                if (_imageParser == null) {
                    // The nested parser receives this image start itself, so it sees its own root
                    // element, and it reports this parser as its parent.
                    _imageParser = new LEImageParser(_aveDocument);
                    _imageParser.setParentParser(this);
                    _imageParser.startElement(namespaceUri, localName, qName, attributes);
                }
            }
            else
            if (localName.contentEquals("tincanAccess")) {
                _layoutElementDescription.setActivityId(attributes.getValue("activityId"));
                _layoutElementDescription.setActivityName(attributes.getValue("activityName"));
                boolean isActivated = Constants.parseBoolean(attributes.getValue("activated"));
                _layoutElementDescription.setTincanActivated(isActivated);
            }
            else if(localName.contentEquals("activityDescription")) {
                // From here on, characters go to _descriptionBuilder.
                _hasADescription = true;
            }
        }
	}
	
	@Override
	public void endElement(String namespaceUri, String localName, String qName) throws SAXException
	{
		// An empty simpleCaption keeps the caption from the attribute, and its end tag then falls
		// through to the remaining branches.
		if (localName.equals("simpleCaption") && _captionBuilder.length() > 0)
		{
			_layoutElementDescription.setCaption(_captionBuilder.toString());
			_captionBuilder.setLength(0);
		}
        else if (_imageParser != null)
		{
			_imageParser.endElement(namespaceUri, localName, qName);
			if (_imageParser.isDone())
			{
				_layoutElementDescription.setAlternateImageDescription(_imageParser.getLayoutElementDescription());
				_imageParser = null;
			}
		}
        else if (localName.equals("alternateImage"))
		{
			_parsingAlternateImage = false;
		}
        else if (localName.equals("video") && _layoutElementDescription.getFileSource() == null)
		{
			// Without a file source the video is dropped. The description is nulled here, before
			// the superclass sees the end tag.
			Log.w("DEBUG", "LEVideo parsing critical error: no fileSource!");
			_layoutElementDescription = null;
		}
        else if (_hasADescription){
            _layoutElementDescription.setActivityDescription(_descriptionBuilder.toString());
            _descriptionBuilder = new StringBuilder();
            _hasADescription = false;
        }
		// The superclass sees each end tag after this parser's own handling.
		super.endElement(namespaceUri, localName, qName);
	}

    @Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
        // Text inside an action handled by the superclass is kept out of both buffers.
        if (_actionParser != null) return;
        if(_hasADescription){
            _descriptionBuilder.append(ch, start, length);
        }
        else _captionBuilder.append(ch, start, length);

	}

}
