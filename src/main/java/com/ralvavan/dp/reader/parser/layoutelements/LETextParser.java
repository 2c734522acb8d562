/*
 * Turns a richText or label element into three strings on an LETextDescription. The first is raw
 * markup keeping the span tags, attributes, text and br tags. The second is an HTML body where
 * spans become divs and text is escaped. The third is an HTML page built from a style header and
 * placeholder tokens. _currentAction holds the state: empty before the text element,
 * richTextAction inside it, and richTextActionInSpan inside a span, the only state that keeps
 * text.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LETextParser extends LEParser<LETextDescription>
{

    /**
     * Placeholder tokens written literally into the stored strings where a viewport tag, text
     * style, body style or body text belong; nothing in this class replaces them.
     */
    public static final String ADD_VIEWPORT = "--afdpaddviewport--";
    public static final String ADD_TEXT_STYLE_CSS = "--adfptextstylecss--";
    public static final String ADD_TEXT_STYLE_HTML = "--adfptextstylehtml--";
    public static final String ADD_BODY_STYLE = "--afdpbodystyle--";
    public static final String ADD_BODY_TEXT = "--afdpbodytext--";

    private static final String ACTION_PARSE_RICHTEXT = "richTextAction";
    private static final String ACTION_PARSE_RICHTEXT_SPAN = "richTextActionInSpan";

    /**
     * Starts empty, so span, br and text events are ignored until a richText or label tag is seen.
     */
    private String _currentAction = "";

    private boolean _parsingAlternateImage = false;

    private LEImageParser _imageParser = null;

    private TextStyle _currentTextStyle;

    /**
     * _brutContent holds the raw span markup, _htmlBodycontent the div body, _htmlHeader the head
     * and style block, and _formatedHTMLContent the page combining the header with the body-text
     * placeholder.
     */
    private StringBuilder _brutContent = new StringBuilder();
    private StringBuilder _formatedHTMLContent = new StringBuilder();
    private StringBuilder _htmlHeader = new StringBuilder();
    private StringBuilder _htmlBodycontent = new StringBuilder();

    private StringBuilder _tempBrutContent = new StringBuilder();
    private StringBuilder _tempFormatedHTMLContent = new StringBuilder();

    public LETextParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override
    public LETextDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LETextDescription();
            _layoutElementDescription.setUniqueID(this._aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        
        if (localName.contentEquals("richText") || localName.contentEquals("label")) //We can start a parsing only on richText or label element
        {
            _currentAction = ACTION_PARSE_RICHTEXT;

            // Clears the raw, body and header buffers and opens a style block that stays open
            // until the matching end tag.
            _brutContent.setLength(0);
            _htmlBodycontent.setLength(0);
            _htmlHeader.setLength(0);

            _htmlHeader.append("<html><head>");
            _htmlHeader.append(ADD_VIEWPORT);
            _htmlHeader.append("<meta charset=\"UTF-8\"> <style type=\"text/css\">");

            String style = attributes.getValue("textStyle");
            if (style != null)
            {
                parseTextStyle(style);
            }
            else
            {
                // Without a textStyle attribute the body rule holds only the body-style
                // placeholder, giving body{--afdpbodystyle--}.
                _htmlHeader.append("body{");
                _htmlHeader.append(ADD_BODY_STYLE);
                _htmlHeader.append("}");
            }
        }
        else if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT))
        {
            _currentTextStyle = null;

            _tempBrutContent.setLength(0);
            _tempFormatedHTMLContent.setLength(0);

            _tempBrutContent.append("<span");
            _tempFormatedHTMLContent.append("<div");


            // The raw span copies every attribute as-is. The div copies all except textStyle,
            // which becomes the text-style placeholder when the document knows the style and is
            // dropped otherwise. E.g. textStyle="s1" id="x" gives <span textStyle="s1" id="x">
            // and, if s1 exists, <div --adfptextstylehtml-- id="x">.
            for (int i = 0; i < attributes.getLength(); i++)
            {
                String name = attributes.getLocalName(i);
                String value = attributes.getValue(i);

                _tempBrutContent.append(" ");
                _tempBrutContent.append(name);
                _tempBrutContent.append("=\"");
                _tempBrutContent.append(value);
                _tempBrutContent.append("\"");

                if (name.equals("textStyle"))
                {
                    _currentTextStyle = _aveDocument.getTextStyles(value);

                    if ( _currentTextStyle != null)
                    {
                        // Font-face rules go into the shared header, so each styled span adds its
                        // declarations to the page's style block.
                        _htmlHeader.append(_currentTextStyle.getFontFaceCSSDeclaration());

                        _tempFormatedHTMLContent.append(" ");
                        _tempFormatedHTMLContent.append(ADD_TEXT_STYLE_HTML);
                    }
                }
                else
                {
                    _tempFormatedHTMLContent.append(" ");
                    _tempFormatedHTMLContent.append(name);
                    _tempFormatedHTMLContent.append("=\"");
                    _tempFormatedHTMLContent.append(value);
                    _tempFormatedHTMLContent.append("\"");
                }
            }

            _tempBrutContent.append(">");
            _tempFormatedHTMLContent.append(">");

            _brutContent.append(_tempBrutContent.toString());
            _htmlBodycontent.append(_tempFormatedHTMLContent.toString());

            _currentAction = ACTION_PARSE_RICHTEXT_SPAN;
        }
        else if(localName.contentEquals("br") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN))
        {
            // Line breaks go only into the raw content; the HTML body gets none.
            _brutContent.append("<br/>");
        }
        else if (localName.contentEquals("alternateImage"))
        {
            _parsingAlternateImage = true;
        }
        else if (localName.contentEquals("image") && _parsingAlternateImage)
        {
            // Created once with this parser as parent and given the image start tag; no other tags
            // are passed to it here.
            if (_imageParser == null)
            {
                _imageParser = new LEImageParser(_aveDocument);
                _imageParser.setParentParser(this);
                _imageParser.startElement(uri, localName, qName, attributes);
            }
        }
        else if (localName.contentEquals("textStyle") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT))
        {
            parseTextStyle(attributes.getValue("id"));
        }
    }

    /**
     * Looks up the style by id and, if found, stores it on the description and adds its font-face
     * rules. The body rule always gets the body-style placeholder and gets the text-style CSS
     * placeholder only for a found style.
     */
    private void parseTextStyle(String style)
    {
        String idTextStyle = style;
        _currentTextStyle = _aveDocument.getTextStyles(idTextStyle);
        if (_currentTextStyle  != null)
        {
            _layoutElementDescription.setTextStyle(_currentTextStyle);

            _htmlHeader.append(_currentTextStyle.getFontFaceCSSDeclaration());
            
        }
        _htmlHeader.append("body {");
        _htmlHeader.append(ADD_BODY_STYLE);
        if(_currentTextStyle != null)
        {
            _htmlHeader.append(ADD_TEXT_STYLE_CSS);
        }
        _htmlHeader.append("}");
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN))
        {
            _brutContent.append("</span>");
            _currentTextStyle = null;

            _htmlBodycontent.append("</div>");

            _currentAction = ACTION_PARSE_RICHTEXT;
        }
        else if (localName.contentEquals("richText") || localName.contentEquals("label"))
        {
            // The finished page holds the header followed by the body-text placeholder; the body
            // content itself is stored separately as the content text.
            _htmlHeader.append("</style></head><body style='background-color:transparent;'>");

            _formatedHTMLContent.append(_htmlHeader.toString());
            _formatedHTMLContent.append(ADD_BODY_TEXT);
            _formatedHTMLContent.append("</body></html>");

            _layoutElementDescription.setUserInteractionEnable(true);

            _layoutElementDescription.setContentText(_htmlBodycontent.toString());
            _layoutElementDescription.setBrutContent(_brutContent.toString());
            _layoutElementDescription.setHTMLContentWithStyle(_formatedHTMLContent.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (_currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN))
        {
            // Raw content keeps the text unchanged. The body copy turns U+202F narrow no-break
            // spaces into spaces and escapes & before < so the new entities are not escaped again,
            // e.g. "a<b & c" becomes "a&lt;b &amp; c".
            _brutContent.append(ch, start, length);

            String textContent = String.valueOf(ch, start, length);
            textContent = textContent.replace("\u202f", " ");
            textContent = textContent.replace("&", "&amp;").replace("<", "&lt;");
            _htmlBodycontent.append(textContent);
        }
    }

}
