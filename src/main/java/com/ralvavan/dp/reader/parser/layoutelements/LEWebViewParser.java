/*
 * Builds an LEWebViewDescription from the SAX events of a web view element whose name is held in
 * _tagName. The root element's attributes give the frames and display flags. Child elements give
 * the content: a fileSource, a url whose text is resolved at its end tag, or richText turned into
 * an HTML string. The string _currentAction decides which text characters collects into the shared
 * _stringBuilder. While an alternate image or a webActions block is open, events go to a nested
 * LEImageParser or AveActionListsParser, and each result is added once that parser reports done.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.os.Build;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.parser.AveActionListsParser;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEWebViewParser extends LEParser<LEWebViewDescription>
{
    /**
     * These are the values of _currentAction: url mode collects the url text, richText mode waits
     * for spans, span mode collects span text, and defaultAction ends url collection. The field
     * starts empty, so nothing is collected before a url or richText start.
     */
    private static final String ACTION_PARSE_URL = "urlAction";
	private static final String ACTION_PARSE_RICHTEXT = "richTextAction";
	private static final String ACTION_DEFAULT = "defaultAction";
    private static final String ACTION_PARSE_RICHTEXT_SPAN = "richTextActionInSpan";

    private String _currentAction = "";

    private boolean _parsingAlternateImage;
	private LEImageParser _imageParser;

    /**
     * Non-null from a webActions start until that parser reports done at a webActions end.
     * Meanwhile it gets every start event and all character data.
     */
    private AveActionListsParser _actionListsParser;
	
	/**
	 * Shared buffer for url text and rich-text HTML; a url or richText start clears it.
	 */
	private StringBuilder _stringBuilder;	
	/**
	 * Element name matched as the web view root, at both start and end.
	 */
	protected String _tagName = "webView";
	
	/**
	 * Constructor of LEWebViewParser
	 * @param aveDocument used by the parser
	 */
	public LEWebViewParser(AVEDocument aveDocument)
	{
		super(aveDocument);
		_parsingAlternateImage = false;
		_imageParser = null;
		_stringBuilder = new StringBuilder();
	}
	
	/**
	 * Creates the description lazily, with a unique id from the document.
	 */
	@Override
	public LEWebViewDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEWebViewDescription();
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
		// The superclass runs first. Nested parsers take precedence over every branch below, so an
		// element inside an alternate image or an action list is never read as this view's own
		// child.
		super.startElement(namespaceUri, localName, qName, attributes);
		if (_imageParser != null)
            _imageParser.startElement(namespaceUri, localName, qName, attributes);
        else if (_actionListsParser != null) {
            _actionListsParser.startElement(namespaceUri, localName, qName, attributes);
        }
        else if (localName.contentEquals(_tagName))
		{

            // relative frame
            float xRelative = Constants.parseFloat(attributes.getValue("relativeX"));
			float yRelative = Constants.parseFloat(attributes.getValue("relativeY"));
			float widthRelative = Constants.parseFloat(attributes.getValue("relativeWidth"));
			float heightRelative = Constants.parseFloat(attributes.getValue("relativeHeight"));
			Constants.Rect relative = new Constants.Rect(xRelative, yRelative, widthRelative, heightRelative);
            _layoutElementDescription.setSrcRectRelative(relative);


            // frame in pixels
            float x = Constants.parseFloat(attributes.getValue("x"));
            float y = Constants.parseFloat(attributes.getValue("y"));
            float width = Constants.parseFloat(attributes.getValue("width"));
            float height = Constants.parseFloat(attributes.getValue("height"));

            _layoutElementDescription.setSrcRect(new Constants.Rect(x, y, width, height));

            _layoutElementDescription.setContentOnline(Constants.parseBoolean(attributes.getValue("online")));

            // canScroll and canScale default to true when absent.
            _layoutElementDescription.setCanScroll(Constants.parseBoolean(attributes.getValue("canScroll"), true));

            _layoutElementDescription.setCanScale(Constants.parseBoolean(attributes.getValue("canScale"), true));

            _layoutElementDescription.setBackgroundTransparent(Constants.parseBoolean(attributes.getValue("backgroundTransparent")));

            // Here canScroll defaults to false, unlike setCanScroll above. With canScroll absent
            // the view still scrolls, but scroll content is enabled only when both attributes are
            // given and parse true.
            boolean canScroll = Constants.parseBoolean(attributes.getValue("canScroll"),false);
            boolean hasScrollableZones = Constants.parseBoolean(attributes.getValue("hasScrollableZones"),false);

            _layoutElementDescription.enableScrollContent(canScroll && hasScrollableZones);

            // Only on API 19 and up; on older devices the requested preload is never set here.
            if(Build.VERSION.SDK_INT >= 19)
            {
                boolean preload = Constants.parseBoolean(attributes.getValue("preload"),false);
                _layoutElementDescription.setRequestedPreload(preload);
            }

            // Written only when the attribute is present, so the description's default stands
            // otherwise.
            if(attributes.getValue("interaction") != null) {
                boolean isInteractive = Constants.parseBoolean(attributes.getValue("interaction"));
                _layoutElementDescription.setUserInteractionEnable(isInteractive);
            }
        }
		else
		if (localName.contentEquals("fileSource") && isDirectChildNodeParsing())
		{
            // Only the first direct fileSource is kept; later ones are ignored.
            if (_layoutElementDescription.getFileSource() == null) {
                _layoutElementDescription.setFileSource(parserFileSource(attributes));
            }
        }
		else
		if (localName.contentEquals("url"))
		{
            FileSource fileSource = _layoutElementDescription.getFileSource();
            // A url reuses the source from an earlier fileSource, or else a fresh one. With a Flux
            // source the url is ignored and _currentAction is left as it was, so the url starts no
            // text collection.
            if (fileSource == null) {
                fileSource = new FileSource();
            }
            if (fileSource.getType() != Constants.FileSourceType.Flux) {
                _layoutElementDescription.setFileSource(fileSource);
                _currentAction = ACTION_PARSE_URL;
                _stringBuilder.setLength(0);
            }
        }
		else
		if (localName.contentEquals("richText"))
		{
			_currentAction = ACTION_PARSE_RICHTEXT;
            _stringBuilder.setLength(0);
		}
        else
		if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT))
		{
            _stringBuilder.append("<span");
            for (int i = 0; i < attributes.getLength(); i++)
                _stringBuilder.append(" " + attributes.getLocalName(i) + "=\"" + attributes.getValue(i) + "\" ");
            _stringBuilder.append(" >");
            _currentAction = ACTION_PARSE_RICHTEXT_SPAN;
		}
        else
		if (localName.contentEquals("br") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT))
		{
			_stringBuilder.append("<br/>");
		}
        else
        if (localName.contentEquals("alternateImage")) {
            _parsingAlternateImage = true;
        }
        else
        if (localName.contentEquals("image") && _parsingAlternateImage) {
            if (_imageParser == null) {
                _imageParser = new LEImageParser(_aveDocument);
                // The nested image parser gets this parser's own parent, not this parser.
                _imageParser.setParentParser(_parentParser);
                _imageParser.startElement(namespaceUri, localName, qName, attributes);
            }
        }
        else {

            if (localName.contentEquals("webActions") && _actionListsParser == null)
            {
                // Passing the start tag on lets the action-list parser see its own root element.
                _actionListsParser = new AveActionListsParser(_aveDocument, this);
                _actionListsParser.startElement(namespaceUri, localName, qName, attributes);
            }
            else if(localName.contentEquals("scrollableZone")) {


                // Each scrollableZone is built from its own attributes and appended in document
                // order.
                LEWebViewDescription.ScrollableZone scrollableZone = LEWebViewDescription.ScrollableZone.createFromAttributes(attributes);
                _layoutElementDescription.addScrollableZone(scrollableZone);
            }

        }

	}
	
	@Override
	public void endElement(String namespaceUri, String localName, String qName) throws SAXException
	{
		// The superclass sees each end tag before this parser's own handling.
		super.endElement(namespaceUri, localName, qName);
		// Runs only when the url start branch collected text; a url skipped for a Flux source or
		// handled by the action-list parser is left untouched here.
		if (localName.contentEquals("url") && _currentAction.contentEquals(ACTION_PARSE_URL))
		{
            // Completes the source set at the url start. Online content uses the raw text as both
            // the relative and absolute path, with URL type. Otherwise the absolute path is the
            // document directory plus the text: document path /book and text page.html give
            // /book/page.html. The text is used untrimmed.
            FileSource fs = _layoutElementDescription.getFileSource();
			String url = _stringBuilder.toString();
            String path = _stringBuilder.toString();
            if(_layoutElementDescription.isContentOnline()) {
                fs.setType(Constants.FileSourceType.URL);
            } else {
                fs.setType(Constants.FileSourceType.File);
                path = _aveDocument.getDocumentPath()+ File.separator + url;
            }
            fs.setRelativePath(url);
            fs.setAbsoluteFilePath(path);
            // defaultAction stops characters from appending any further url text.
            _currentAction = ACTION_DEFAULT;
		}
        else if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN))
		{
            _stringBuilder.append("</span>");
            // Returns to richText mode so that following spans and br tags are handled.
            _currentAction = ACTION_PARSE_RICHTEXT;
		}
		else if (localName.contentEquals("richText"))
		{
			// The HTML built from spans and br tags becomes the content; a richText without spans
			// gives an empty string.
			_layoutElementDescription.setHtmlContent(_stringBuilder.toString());
		}
		else if(_imageParser != null) {
			_imageParser.endElement(namespaceUri, localName, qName);
			if (_imageParser.isDone())
			{
				_layoutElementDescription.setAlternateImageDescription(_imageParser.getLayoutElementDescription());
				_imageParser = null;
			}
		}
        else if (localName.contentEquals("webActions") && _actionListsParser != null) {
            _actionListsParser.endElement(namespaceUri, localName, qName);
            if (_actionListsParser.isDone()) {
                _layoutElementDescription.addAveActionsLists(_actionListsParser.getLists());
                _actionListsParser = null;
            }
        }
        else if (_actionListsParser != null)
        {
            _actionListsParser.endElement(namespaceUri, localName, qName);
        }
        else if (localName.contentEquals(_tagName) && Color.alpha(_layoutElementDescription.getBackgroundColor()) < 5){
            _layoutElementDescription.setBackgroundTransparent(true);
        }
	}

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // There is no superclass call here. Text goes to the buffer only in url or span mode, and,
        // independently, to the action-list parser whenever one is open.
        if (_currentAction.contentEquals(ACTION_PARSE_URL))
            _stringBuilder.append(ch, start, length);
        else if (_currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
            _stringBuilder.append(ch, start, length);
        }
        if (_actionListsParser != null)
        {
            _actionListsParser.characters(ch, start, length);
        }
    }

}
