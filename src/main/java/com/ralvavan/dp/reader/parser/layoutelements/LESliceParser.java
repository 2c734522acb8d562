/*
 * Builds an LESliceDescription from SAX events, passing each event to the LEParser superclass
 * first. The slice tag gives the orientation. fileSource tags under imageArray and image are
 * gathered into a temporary image list. Attributed settings tags under an attribute-less settings
 * wrapper become SliceGameSettings entries in a second temporary list. Each list is handed to the
 * description when its imageArray or gameSettings tag closes. An objectReference id goes to the
 * chronometer, model or score slot, depending on which of those tags is open. finishedActions,
 * didSaveScoreActions and loseActions blocks are each parsed by a fresh AVEActionsParser, whose
 * actions are stored when the block closes.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESliceParser extends LEParser<LESliceDescription> {

	/**
	 * Set only between the opening and closing tag of an action block; it also receives the text
	 * inside that block.
	 */
	private AVEActionsParser<LESliceDescription> _actionParser;
	private boolean _inElementChronometer = false;
	private boolean _inElementModel = false;
	private boolean _inElementScore = false;
	private boolean _inElementImageArray = false;
	private boolean _inElementImage = false;
	private boolean _inElementGameSettings = false;
	private boolean _inElementSettings = false;
	private boolean _inSingleElementSettings = false;
	/**
	 * Temporary lists, filled while their enclosing tag is open and passed to the description at
	 * its closing tag.
	 */
	private List<FileSource> tempImageList = new ArrayList<FileSource>();
	private List<LESliceDescription.SliceGameSettings> tempGameSettings = new ArrayList<LESliceDescription.SliceGameSettings>();

	/**
	 * Constructor of LESliceParser.
	 */
	public LESliceParser(AVEDocument document) {
		super(document);
	}

	@Override
	public LESliceDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LESliceDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}

		return _layoutElementDescription;
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
		super.startElement(uri, name, qName, atts);

		// Tags inside an action block are forwarded here. There is no return, so the checks below
		// still run for them too.
		if (_actionParser != null) {
			_actionParser.startElement(uri, name, qName, atts);
		}

		if (name.contentEquals("slice")) {
			int orientation = Constants.parseInt(atts.getValue("sliceOrientation"));
			_layoutElementDescription.setOrientation(orientation);
		}

		if (name.contentEquals("imageArray")) {
			_inElementImageArray = true;
		}

		if (name.contentEquals("image")) {
			_inElementImage = true;
		}

		// Both flags must be set, so a fileSource that is not inside an image within an imageArray
		// is not added.
		if (name.contentEquals("fileSource") && _inElementImage && _inElementImageArray) {

			tempImageList.add(parserFileSource(atts));
		}

		if (name.contentEquals("gameSettings")) {
			_inElementGameSettings = true;
			int defaultIndex = Constants.parseInt(atts.getValue("defaultIndex"));
			_layoutElementDescription.setDefaultSettingsIndex(defaultIndex);
		}

		// The attribute count tells the two kinds of settings tag apart. One with no attributes
		// opens the wrapper. One with attributes is a single entry, kept only while the wrapper is
		// open.
		if (name.contentEquals("settings") && atts.getLength() == 0) {
			_inElementSettings = true;
		}

		if (name.contentEquals("settings") && atts.getLength() > 0) {
			if (_inElementSettings) {
				_inSingleElementSettings = true;

				// SliceGameSettings is an inner class, so each entry is created bound to this
				// description instance.
				LESliceDescription.SliceGameSettings slice = _layoutElementDescription.new SliceGameSettings();
				String id = atts.getValue("id");
				int maxGameIt = Constants.parseInt(atts.getValue("maxGameIteration"));
				float timeScale = Constants.parseFloat(atts.getValue("timeScale"));
				float maxTimeScale = Constants.parseFloat(atts.getValue("maxTimeScale"));
				int sliceNumber = Constants.parseInt(atts.getValue("sliceNumber"));
				int maxSliceNumber = Constants.parseInt(atts.getValue("maxSliceNumber"));
				int sliceMode = Constants.parseInt(atts.getValue("sliceMode"));
				int imageCount = Constants.parseInt(atts.getValue("imageCount"));
				int maxImageCount = Constants.parseInt(atts.getValue("maxImageCount"));
				String typeId = atts.getValue("typeId");
				slice.setId(id);
				slice.setMaxGameIt(maxGameIt);
				slice.setTimeScale(timeScale);
				slice.setMaxTimeScale(maxTimeScale);
				slice.setSliceNumber(sliceNumber);
				slice.setMaxSliceNumber(maxSliceNumber);
				slice.setSliceMode(sliceMode);
				slice.setImageCount(imageCount);
				slice.setMaxImageCount(maxImageCount);
				slice.setGameType(typeId);
				tempGameSettings.add(slice);
			}
		}

		if (name.contentEquals("chronometer")) {
			_inElementChronometer = true;
		}

		if (name.contentEquals("model")) {
			_inElementModel = true;
		}

		if (name.contentEquals("score")) {
			_inElementScore = true;
		}

		if (name.contentEquals("objectReference")) {
			// If several of these tags are open at once, chronometer wins over model, and model
			// wins over score.
			if (_inElementChronometer) {
				_layoutElementDescription.setChronometer(atts.getValue("id"));
			} else if (_inElementModel) {
				_layoutElementDescription.setModel(atts.getValue("id"));
			} else if (_inElementScore) {
				_layoutElementDescription.setScore(atts.getValue("id"));
			}
		}

		if (name.contentEquals("finishedActions")) {
			// When no block was already open, the forwarding at the top of this method ran while
			// the field was still null. So this opening tag is the new child's first event.
			_actionParser = new AVEActionsParser<LESliceDescription>(_aveDocument, this);
			_actionParser.startElement(uri, name, qName, atts);
		}

		if (name.contentEquals("didSaveScoreActions")) {
			_actionParser = new AVEActionsParser<LESliceDescription>(_aveDocument, this);
			_actionParser.startElement(uri, name, qName, atts);
		}

		if (name.contentEquals("loseActions")) {
			_actionParser = new AVEActionsParser<LESliceDescription>(_aveDocument, this);
			_actionParser.startElement(uri, name, qName, atts);
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) throws SAXException {
		super.endElement(uri, name, qName);

		// End tags inside an action block reach the child here, before the checks below run.
		if (_actionParser != null) {
			_actionParser.endElement(uri, name, qName);
		}

		if (name.contentEquals("imageArray")) {
			_inElementImageArray = false;

			_layoutElementDescription.setImages(tempImageList);

			tempImageList.clear();
		}

		if (name.contentEquals("image")) {
			_inElementImage = false;
		}

		if (name.contentEquals("gameSettings")) {
			_inElementGameSettings = false;

			_layoutElementDescription.setGameSettings(tempGameSettings);

			tempGameSettings.clear();
		}

		// End tags carry no attributes, so the entry flag decides which settings tag is closing.
		// With a wrapper settings tag open and an entry settings tag inside it, the first closing
		// settings tag clears _inSingleElementSettings and the second clears _inElementSettings.
		if (name.contentEquals("settings")) {
			if (_inSingleElementSettings) {
				_inSingleElementSettings = false;
			} else {
				_inElementSettings = false;
			}
		}

		if (name.contentEquals("chronometer")) {
			_inElementChronometer = false;
		}

		if (name.contentEquals("model")) {
			_inElementModel = false;
		}

		if (name.contentEquals("score")) {
			_inElementScore = false;
		}

		if (name.contentEquals("finishedActions")) {
			_actionParser.endElement(uri, name, qName);
			// The block's actions are collected and stored. The child is then dropped so later
			// tags are no longer forwarded.
			_layoutElementDescription.addFinishedActions(_actionParser.getAveActions());
			_actionParser = null;
		}

		if (name.contentEquals("didSaveScoreActions")) {
			_actionParser.endElement(uri, name, qName);
			_layoutElementDescription.addDidSaveScoreActions(_actionParser.getAveActions());
			_actionParser = null;
		}

		if (name.contentEquals("loseActions")) {
			_actionParser.endElement(uri, name, qName);
			_layoutElementDescription.addLoseActions(_actionParser.getAveActions());
			_actionParser = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (_actionParser != null) {
			_actionParser.characters(ch, start, length);
		}
	}

	/**
	 * Reports false whatever the parsing state.
	 */
	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}
}
