/*
 * Fills one layout element description from the XML subtree that starts at the element's own tag,
 * as a SAX handler that subclasses extend. startElement tracks nesting depth in _elementsInc. The
 * first tag read at depth zero supplies frame, id, colour, flags and other common attributes.
 * Nested animation and action tags are handed to AVEAnimationParser and AVEActionParser until they
 * close, and actions/scrollActions wrappers set the trigger type given to each finished action.
 * Subclasses create the description in getLayoutElementDescription, which the constructor calls,
 * and report through isParsingChildLayoutElement when this class should ignore tags; isDone turns
 * true once depth is back to zero.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import static com.ralvavan.dp.reader.model.Constants.parseBoolean;
import static com.ralvavan.dp.reader.model.Constants.parseFloat;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AnimationDescription;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.FileSourceType;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.parser.AVEActionParser;
import com.ralvavan.dp.reader.parser.AVEAnimationParser;
import com.ralvavan.dp.reader.parser.AVEDocumentParser;
import com.ralvavan.dp.reader.parser.ParserChainElement;
import com.ralvavan.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class LEParser<T extends LayoutElementDescription> extends DefaultHandler implements ParserChainElement
{
    /**
     * Set through setParentParser; getParentSize and getRootParser follow it to find the page this
     * element sits on.
     */
    protected ParserChainElement _parentParser;
    protected AVEDocument _aveDocument;
    protected T _layoutElementDescription;
    protected AVEAnimationParser _animationParser;
    protected AVEActionParser _actionParser;
    /**
     * Local name of the first tag seen; null until then, which is how startElement tells the
     * element's own tag from nested ones.
     */
    private String _rootElement;

    private boolean _rootElementParsed;
    /**
     * Current nesting depth in this subtree: 1 while inside the root tag, 2 for its direct
     * children; every start tag adds one and every end tag removes one.
     */
    protected int _elementsInc;

    /**
     * Trigger type applied to all actions parsed for this layout element.
     */
    protected AveActionDescription.TriggerType _actionTriggerType;

    /**
     * Raw x, y, width and height from the root tag; a clone goes to the description, so this
     * object keeps the values as read.
     */
    private Rect _absoluteBounds;

    /**
     * Java runs this before any subclass field initializer, so getLayoutElementDescription may
     * only rely on fields set here, such as _aveDocument, which is assigned before the call.
     */
    public LEParser(AVEDocument aveDocument)
    {
        _aveDocument = aveDocument;
        _rootElement = null;
        _rootElementParsed = false;
        _elementsInc = 0;
        _actionTriggerType = AveActionDescription.TriggerType.Click;

        getLayoutElementDescription();
    }

    /**
     * Follows parent links until one has none; returns this parser when no parent was set.
     */
    @Override
    public ParserChainElement getRootParser()
    {
        ParserChainElement parserChainElement = this;
        while (parserChainElement.getParentParser() != null)
        {
            parserChainElement = parserChainElement.getParentParser();
        }
        return parserChainElement;
    }

    @Override
    public ParserChainElement getParentParser()
    {
        return _parentParser;
    }

    public void setParentParser(ParserChainElement parentParser)
    {
        _parentParser = parentParser;
    }

    public abstract T getLayoutElementDescription();

    public void setLayoutElementDescription(T layoutElementDescription)
    {
        _layoutElementDescription = layoutElementDescription;
    }

    /**
     * Boolean used when the parser parse LayoutElement at the root of LayoutElementDescription (and not children layout elements).
     */
    protected boolean isDirectChildNodeParsing()
    {
        // Example: for <frame><action>, depth is 1 after <frame> and 2 after <action>, so only
        // tags directly under the root match.
        return _elementsInc == 2;
    }

    /**
     * Boolean indicating each LEParser subclass to know if it currently parsing a child layout element.
     */
    public abstract boolean isParsingChildLayoutElement();

    /**
     * Takes the current page size from whichever parser owns the page; returns null when the
     * parent is unset or of another type.
     */
    protected Size getParentSize()
    {
        Size parentSize = null;

        if (_parentParser instanceof AVEDocumentParser)
        {
            parentSize = ((AVEDocumentParser) _parentParser).getCurrentPage().getSize();
        } else if (_parentParser instanceof LESubLayoutParser)
        {
            parentSize = ((LESubLayoutParser) _parentParser).getCurrentPage().getSize();
        } else if (_parentParser instanceof LEParser)
        {
            // A nested LEParser does not own a page, so the size comes from the root of the chain,
            // which this cast requires to be an AVEDocumentParser.
            parentSize = ((AVEDocumentParser) getRootParser()).getCurrentPage().getSize();
        }
        return parentSize;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, name, attributes);

        // Entering at depth 0 starts a new root element, so the done flag and root name are
        // cleared. That lets one instance parse again after it has finished.
        if (_elementsInc == 0)
        {
            _rootElementParsed = false;
            _rootElement = null;
        }

        // Depth counts every tag, even ones inside child elements that are skipped below, so the
        // decrement in endElement stays matched.
        _elementsInc++;
        if(!isParsingChildLayoutElement())
        {
            // While a nested parser is open it receives every tag until endElement closes it; an
            // open animation parser takes precedence over an action parser.
            if (_animationParser != null)
            {
                _animationParser.startElement(uri, localName, name, attributes);
            } else if (_actionParser != null)
            {
                _actionParser.startElement(uri, localName, name, attributes);
            } else if (_rootElement == null)
            {
                // layout element
                float x = parseFloat(attributes.getValue("x"));
                float y = parseFloat(attributes.getValue("y"));
                float w = parseFloat(attributes.getValue("width"));
                float h = parseFloat(attributes.getValue("height"));

                _absoluteBounds = new Rect(x, y, w, h);

                // The parent page size, which may be null, is passed with the frame so the
                // description can relate its bounds to the page.
                _layoutElementDescription.setFrame((Rect) _absoluteBounds.clone(), getParentSize());
                _layoutElementDescription.setId(attributes.getValue("id"));
                // Unlike hidden and isPersistent, keepPagePreview and userInteractionEnabled are
                // given explicit defaults here: false and true.
                _layoutElementDescription.setKeepPagePreview(parseBoolean(attributes.getValue("keepPagePreview"), false));


                String backgroundColor = attributes.getValue("backgroundColor");
                if (!TextUtils.isEmpty(backgroundColor))
                {
                    _layoutElementDescription.setBackgroundColorFromRGBA(backgroundColor);
                }
                _layoutElementDescription.setTypeID(attributes.getValue("typeId"));
                _layoutElementDescription.setDisplayName(attributes.getValue("_displayName"));
                _layoutElementDescription.setHidden(parseBoolean(attributes.getValue("hidden")));
                _layoutElementDescription.setUserInteractionEnable(parseBoolean(attributes.getValue("userInteractionEnabled"), true));
                _layoutElementDescription.setPersistent(parseBoolean(attributes.getValue("isPersistent")));

                // Stat tag
                String statsValue = null;
                // statsInfo wins over stat; the tag is null when neither attribute exists.
                statsValue = attributes.getValue("statsInfo");
                if(statsValue == null)
                {
                    statsValue = attributes.getValue("stat");
                }
                _layoutElementDescription.setStatTag(statsValue);

                String groupIds = attributes.getValue("groupIds");
                if (groupIds != null)
                {
                    _layoutElementDescription.addGroupIDs(groupIds);
                }

                String channelStr = attributes.getValue("channel");
                if (!TextUtils.isEmpty(channelStr))
                {
                    // Integer.parseInt throws NumberFormatException on a non-numeric channel,
                    // which leaves startElement uncaught.
                    _layoutElementDescription.setChannel(Integer.parseInt(channelStr));
                }

                // Memorize the name of this element to detect the end of parsing
                _rootElement = localName;
            } else if (localName.contentEquals("animation"))
            {
                if (_animationParser == null)
                {
                    // A fresh animation parser gets the opening tag here; its later tags go
                    // through the first branch.
                    _animationParser = new AVEAnimationParser();
                }
                _animationParser.startElement(uri, localName, name, attributes);
            } else if (localName.contentEquals("action"))
            {

                // An action tag reads userInteractionEnabled again, so the value on the last
                // action tag, true when absent, replaces the one from the root tag.
                _layoutElementDescription.setUserInteractionEnable(parseBoolean(attributes.getValue("userInteractionEnabled"), true));

                if (_actionParser == null)
                {
                    _actionParser = new AVEActionParser(_aveDocument);
                    _actionParser.setParentParser(this);
                    _actionParser.startElement(uri, localName, name, attributes);
                }
            } else if (localName.contentEquals("actions"))
            {
                // Update the default trigger type
                _actionTriggerType = AveActionDescription.TriggerType.Click;
                String aveactionsId = attributes.getValue("id");
                if (aveactionsId != null)
                {
                    if (aveactionsId.contentEquals("finished"))
                    {
                        _actionTriggerType = AveActionDescription.TriggerType.FinishedMedia;
                    }
                }
            } else if (localName.contentEquals("scrollActions"))
            {

                // Update the default trigger type
                _actionTriggerType = AveActionDescription.TriggerType.Scroll;

            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException
    {
        // Decrementing before the check means depth 0 marks the close of the root tag itself.
        _elementsInc--;

        if (_elementsInc == 0)
        {
            _rootElementParsed = true;
        }

        if(!isParsingChildLayoutElement())
        {
            // Storing the animation and dropping the parser lets the next animation tag start a
            // new one.
            if (localName.contentEquals("animation") && _animationParser != null)
            {
                _animationParser.endElement(uri, localName, name);

                AnimationDescription animation = _animationParser.getAnimation();
                _layoutElementDescription.setAnimation(animation);

                _animationParser = null;
            } else if (localName.contentEquals("action") && _actionParser != null)
            {
                _actionParser.endElement(uri, localName, name);
                // An action may contain nested action tags, so the action is only attached once
                // its parser reports done; until then it keeps receiving end tags.
                if (_actionParser.isDone())
                {
                    AveActionDescription actionDescription = _actionParser.getAction();

                    // Apply the action trigger type
                    actionDescription.setTriggerType(_actionTriggerType);

                    addActionToLayoutElement(actionDescription);
                    _actionParser = null;
                }
            } else if (_animationParser != null)
            {
                _animationParser.endElement(uri, localName, name);
            } else if (_actionParser != null)
            {
                _actionParser.endElement(uri, localName, name);
            } else if (localName.contentEquals("actions"))
            {
                _actionTriggerType = AveActionDescription.TriggerType.Click;
            } else if (localName.contentEquals("scrollActions"))
            {
                _actionTriggerType = AveActionDescription.TriggerType.Click;
            }
        }

        super.endElement(uri, localName, name);
    }

    /**
     * Subclasses can override this to send finished actions somewhere other than the description.
     */
    protected void addActionToLayoutElement(AveActionDescription actionDescription)
    {
        _layoutElementDescription.addAveAction(actionDescription);
    }

    public Rect getAbsoluteBounds()
    {
        return _absoluteBounds;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        // Only the action parser receives text; animation parsing uses attributes alone.
        if (_actionParser != null)
        {
            _actionParser.characters(ch, start, length);
        }
    }

    /**
     * Builds a FileSource from path and dataprovider and resolves its absolute path through the
     * document; returns null when the document cannot resolve it, so callers must check. Example:
     * dataprovider="12" gives id 12, "URL" gives 853, and an unlisted name such as "abc" leaves -1
     * for getFileSourceType.
     */
    protected FileSource parserFileSource(Attributes attributes)
    {
        FileSource fileSource = new FileSource();

        String path = attributes.getValue("path");
        fileSource.setRelativePath(path);
        if (attributes.getValue("dataprovider") != null)
        {
            int id = -1;
            if (StringUtils.isNumeric(attributes.getValue("dataprovider")))
            {
                id = Constants.parseInt(attributes.getValue("dataprovider"));
            }
            if (id == -1)
            {
                if (attributes.getValue("dataprovider").contentEquals("FILE"))
                {
                    id = 851;
                } else if (attributes.getValue("dataprovider").contentEquals("URL"))
                {
                    id = 853;
                } else if (attributes.getValue("dataprovider").contentEquals("MEDIALIST"))
                {
                    id = 852;
                }
            }
            fileSource.setType(FileSourceType.getFileSourceType(id));
        } else
        {
            // Without a dataprovider attribute the source is a plain file.
            fileSource.setType(FileSourceType.File);
        }

        String absolutePath = _aveDocument.getPathForFileSource(fileSource);

        if (absolutePath == null)
        {
            fileSource = null;
        } else
        {
            fileSource.setAbsoluteFilePath(absolutePath);
        }

        return fileSource;
    }

    /**
     * True from the close of the root tag until a new start tag arrives at depth zero.
     */
    public boolean isDone()
    {
        return _rootElementParsed;
    }

}
