/*
 * Builds a motion composer description from SAX events: the motionComposer element sets source
 * rectangles and flags, fileSource and url set the content location, and richText with its span
 * and br children is rebuilt as an HTML string. _currentAction selects which text lands in the
 * shared StringBuilder. An image inside alternateImage is handed to an LEImageParser, and
 * compositionActions or willAppearActions to an AveActionListsParser; each child gets events until
 * isDone, then its result is stored and the child cleared.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.dp.reader.parser.AveActionListsParser;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for motionComposer description<br/>
 */
public class LEMotionComposerParser extends LEParser<LEMotionComposerDescription> {
	
	/** action used for the xml url parser*/
	private static final String ACTION_PARSE_URL = "urlAction";
	/**
	 * Values of _currentAction: collecting rich text outside a span, inside a span, and after a
	 * url closes, when nothing is collected.
	 */
	private static final String ACTION_PARSE_RICHTEXT = "richTextAction";
	private static final String ACTION_PARSE_RICHTEXT_SPAN = "richTextActionInSpan";
	
	private static final String ACTION_DEFAULT = "defaultAction";
	
	/** an action to parse*/
	private String _currentAction = "";
	
/**
 * Set by alternateImage and not cleared here; lets a later image element start the child image
 * parser.
 */
private boolean _parsingAlternateImage=false;
	
	/** the image parser, used as a child parser for the alternate image*/
	private LEImageParser _imageParser=null;
	
	/**
	 * Action lists child; while set it takes every start tag except motionComposer.
	 */
	private AveActionListsParser _actionListsParser;

	/**
	 * Shared buffer for url text and rebuilt rich text HTML, emptied when a url or richText
	 * element opens.
	 */
	private StringBuilder _stringBuilder;

	/**
	 * Constructor
	 * @param aveDocument the parent document
	 */
	public LEMotionComposerParser(AVEDocument aveDocument) {
		super(aveDocument);

		_stringBuilder = new StringBuilder();
	}
	
	/**
	 * Method used to get object of view description
	 *
	 * @return LEMotionComposerDescription
	 */
	@Override
	public LEMotionComposerDescription getLayoutElementDescription() {
		// Creates the description on first call with an id from the document and returns the same
		// instance afterwards.
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEMotionComposerDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// An active image parser takes every start tag.
		if(_imageParser != null){
			_imageParser.startElement(uri, localName, qName, attributes);
		}
		else{
			if (localName.contentEquals("motionComposer")) {
				float relX, relY, relWidth,relHeight;
		
				relX = Constants.parseFloat(attributes.getValue("relativeX"));
				relY = Constants.parseFloat(attributes.getValue("relativeY"));
				relWidth = Constants.parseFloat(attributes.getValue("relativeWidth"));
				relHeight = Constants.parseFloat(attributes.getValue("relativeHeight"));				
				_layoutElementDescription.setSrcRectRelative(new Constants.Rect(relX, relY, relWidth, relHeight));
		
				float x, y, width,height;
				
				x = Constants.parseFloat(attributes.getValue("x"));
				y = Constants.parseFloat(attributes.getValue("y"));
				width = Constants.parseFloat(attributes.getValue("width"));
				height = Constants.parseFloat(attributes.getValue("height"));
				_layoutElementDescription.setSrcRect(new Constants.Rect(x, y, width, height));

				// The online flag decides at the url end tag whether the path is used as a URL or
				// resolved as a file.
				_layoutElementDescription.setContentOnline(Constants.parseBoolean(attributes.getValue("online")));
				_layoutElementDescription.setCanScroll(Constants.parseBoolean(attributes.getValue("canScroll"), false));
				_layoutElementDescription.setCanScale(Constants.parseBoolean(attributes.getValue("canScale"), false));
				_layoutElementDescription.setBackgroundTransparent(Constants.parseBoolean(attributes.getValue("backgroundTransparent")));
				// Interaction is set only when the attribute is present, so the description's own
				// default otherwise stays.
				if (attributes.getValue("interaction") != null) {
					_layoutElementDescription.setUserInteractionEnable(Constants.parseBoolean(attributes.getValue("interaction")));
				}
			} else if(_actionListsParser!=null){
				_actionListsParser.startElement(uri, localName, qName, attributes);

			} else if(localName.contentEquals("fileSource")) {
				// Only the first fileSource is used; the html file name is added to its paths.
				if(_layoutElementDescription.getFileSource()==null){
					FileSource fS = parserFileSource(attributes);
					addFileNameToFileSource(fS);
					_layoutElementDescription.setFileSource(fS);
				}
				
			} else if(localName.contentEquals("url")){
				FileSource fS = _layoutElementDescription.getFileSource();
				if (fS == null) {
					fS = new FileSource();
				}
				
				// A Flux source ignores url text; otherwise collection starts.
				if (fS.getType() != Constants.FileSourceType.Flux) {
					_layoutElementDescription.setFileSource(fS);
					_currentAction = ACTION_PARSE_URL;
					_stringBuilder.setLength(0);
				}
			} else if(localName.contentEquals("richText")){
				_currentAction = ACTION_PARSE_RICHTEXT;
				_stringBuilder.setLength(0);
			}
			else if(localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT)){

				// Rebuilds the start tag with its attributes, e.g. class="a" gives <span class="a"
				// >. Only text inside spans is kept, since characters appends only in url or span
				// mode.
				_stringBuilder.append("<span");
				for(int i = 0; i < attributes.getLength(); i++){
					_stringBuilder.append(" " + attributes.getLocalName(i) + "=\"" + attributes.getValue(i) + "\" ");
				}
				_stringBuilder.append(" >");
				_currentAction = ACTION_PARSE_RICHTEXT_SPAN;
			}
			else if(localName.contentEquals("br") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT)){
				// A br nested inside a span is not matched, because the span switches the mode.
				_stringBuilder.append("<br/>");
			}
			else if(localName.contentEquals("alternateImage")){
				_parsingAlternateImage=true;
			}
			else if(localName.contentEquals("image") && _parsingAlternateImage){
				// Created once, given the parent parser and its own opening tag.
				if(_imageParser == null){
					_imageParser = new LEImageParser(_aveDocument);
					_imageParser.setParentParser(_parentParser);
					_imageParser.startElement(uri, localName, qName, attributes);
				}
			}
			else if(localName.contentEquals("compositionActions")){
				if(_actionListsParser == null){
					_actionListsParser = new AveActionListsParser(_aveDocument, this);
					_actionListsParser.startElement(uri, localName, qName, attributes);
				}
			}
			else if(localName.contentEquals("willAppearActions")){
				if(_actionListsParser == null){
					_actionListsParser = new AveActionListsParser(_aveDocument, this);
					_actionListsParser.startElement(uri, localName, qName, attributes);
				}
			}
		}
	}

	/**
	 * {@inheritDoc} 
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Offline, document path /d and text a.html give absolute path /d + separator + a.html;
		// online, both paths are the raw text.
		if(localName.contentEquals("url") && _currentAction.contentEquals(ACTION_PARSE_URL)) {
			FileSource fS = _layoutElementDescription.getFileSource();
			
			String relativePath = _stringBuilder.toString();
			String absolutePath = _stringBuilder.toString();
			
			if (_layoutElementDescription.isContentOnline()){
				fS.setType(Constants.FileSourceType.URL);
			} else {
				fS.setType(Constants.FileSourceType.File);
				absolutePath = _aveDocument.getDocumentPath() + File.separator + relativePath;
			}
			fS.setRelativePath(relativePath);
			fS.setAbsoluteFilePath(absolutePath);
			_currentAction = ACTION_DEFAULT;
		} else if(localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)){
			_stringBuilder.append("</span>");
			// Returning to rich text mode lets further spans and br elements follow.
			_currentAction = ACTION_PARSE_RICHTEXT;
			
		} else if(localName.contentEquals("richText")){
			_layoutElementDescription.setHtmlContent(_stringBuilder.toString());
			
		} else if(_imageParser != null){
			_imageParser.endElement(uri, localName, qName);
			if(_imageParser.isDone()){
				_layoutElementDescription.setAlternateImageDescription(_imageParser.getLayoutElementDescription());
				_imageParser=null;
			}
		} else if(localName.contentEquals("compositionActions") && _actionListsParser !=null){
			_actionListsParser.endElement(uri, localName, qName);

			if(_actionListsParser.isDone()){
				_layoutElementDescription.setCompositionActionLists(_actionListsParser.getLists());
				_actionListsParser=null;
			}
		} else if(localName.contentEquals("willAppearActions") && _actionListsParser !=null){
			_actionListsParser.endElement(uri, localName, qName);

			if(_actionListsParser.isDone()){
				_layoutElementDescription.setWillAppearActionLists(_actionListsParser.getLists());
				_actionListsParser=null;
			}
		} else if(_actionListsParser != null) {
			_actionListsParser.endElement(uri, localName, qName);
		} else if (localName.contentEquals("motionComposer")) {
			// An alpha below 5 out of 255 is treated as a transparent background.
			int alpha = Color.alpha(_layoutElementDescription.getBackgroundColor());
			if (alpha < 5) {
				_layoutElementDescription.setBackgroundTransparent(true);
			}
		}
	}
	
	@Override
	public void characters(char ch[], int start, int length) {
		
		if(_currentAction.contentEquals(ACTION_PARSE_URL) || _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
			_stringBuilder.append(ch, start, length);
		}
		if(_actionListsParser != null){
			// Child parser errors are printed rather than thrown, since this override declares no
			// exception.
			try {
				_actionListsParser.characters(ch, start, length);
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends "motionComposerElement.html" to both paths with a slash if needed, e.g. "a/b"
	 * becomes "a/b/motionComposerElement.html"; skipped when the absolute path already ends with
	 * that name.
	 */
	private void addFileNameToFileSource(FileSource fileSource) {
		if (!fileSource.getAbsoluteFilePath().endsWith("motionComposerElement.html")) {
			String absolutePath = fileSource.getAbsoluteFilePath();
			String relativePath = fileSource.getRelativePath();

			if (!absolutePath.endsWith("/")) {
				absolutePath += "/";
			}
			if (!relativePath.endsWith("/")) {
				relativePath += "/";
			}

			absolutePath += "motionComposerElement.html";
			relativePath += "motionComposerElement.html";

			fileSource.setRelativePath(relativePath);
			fileSource.setAbsoluteFilePath(absolutePath);
		}
	}
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public boolean isParsingChildLayoutElement() {
		// Always false; the only child handled here is the image parser.
		return false;
	}
	
}
