/*
 * Turns one generic action's XML into at most one DrawAction. A SAX handler sets the action type
 * from the action element's name attribute, then fills type-specific fields from later actionData
 * elements. A brush element hands every nested element to an LEDraw brush parser, built from the
 * layout element's description, until the matching end tag stores the brush on the action.
 * doInBackground returns an empty list when parsing fails or when no known action name was seen.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.GenActionParserTask;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.DrawAction;
import com.ralvavan.dp.reader.parser.layoutelements.LEDrawParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A parser for actions DrawAction actions.
 * Parse an actionXML and populate the DrawAction's properties.
 */
public class LEDrawGenActionParser extends GenActionParserTask<DrawAction> {

    /**
     * The parentLayoutElement, it will be needed by linked parsers.
     */
    private LEDraw _layoutElement;

    /**
     * Constructor of LEDrawGenActionParser
     *
     * @param layoutElement the layoutElement
     * @param data          the genaction to parse
     */
    public LEDrawGenActionParser(final LEDraw layoutElement, final AveGenAction data) {
        super(data);
        // The element is kept so the handler can build brush parsers from its description.
        _layoutElement = layoutElement;
    }

    /**
     * @see GenActionParserTask#doInBackground()
     */
    @Override
    public List<DrawAction> doInBackground() {
        List<DrawAction> result = new ArrayList<DrawAction>();

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            DrawActionsHandler drawActionsHandler = new DrawActionsHandler();

            /** Parse the xml file **/
            sp.parse(IOUtils.toInputStream(_data.getActionXml()), drawActionsHandler);
            // The handler always returns its DrawAction. A null type means no action name was
            // recognized, and such an action is dropped.
            DrawAction action = drawActionsHandler.getResult();

            if (action != null && action.getType() != null) {
                result.add(action);
            }

        } catch (Exception e) {
            // Any configuration or parse error is printed and swallowed, so callers get an empty
            // list instead of an exception.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Simple Sax handler for DrawActions
     */
    class DrawActionsHandler extends DefaultHandler {

        /**
         * A single DrawAction is filled in as elements arrive; a second action element overwrites
         * the type set by the first.
         */
        private DrawAction _result = new DrawAction();

        /**
         * This is non-null only between a brush start tag and its end tag, and while it is set it
         * receives the nested events.
         */
        private LEDrawParser.BrushParser _brushParser = null;

        /**
         * External entities are never resolved.
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Returning an empty source makes every external entity resolve to no content, rather
            // than reading a file or URL.
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            // Delegation is checked first, so elements nested inside a brush are never read as
            // action or actionData.
            if (_brushParser != null) {
                _brushParser.startElement(uri, localName, qName, attributes);
            } else if (localName.equals("action")) {
                // An action element without a name attribute makes getValue return null, and the
                // equals call then throws, which doInBackground catches. Unknown names leave the
                // type unset.
                if (attributes.getValue("name").equals("changeBrushAction")) {
                    _result.setType(DrawAction.Type.CHANGE_BRUSH);
                } else if (attributes.getValue("name").equals("changeColor") || attributes.getValue("name").equals("changeColorAction")) {
                    _result.setType(DrawAction.Type.CHANGE_COLOR);
                } else if (attributes.getValue("name").equals("eraserAction")) {
                    _result.setType(DrawAction.Type.ERASER);
                } else if (attributes.getValue("name").equals("fillAction")) {
                    _result.setType(DrawAction.Type.FILL);
                } else if (attributes.getValue("name").equals("nextModelAction")) {
                    _result.setType(DrawAction.Type.NEXT);
                } else if (attributes.getValue("name").equals("previousModelAction")) {
                    _result.setType(DrawAction.Type.PREVIOUS);
                } else if (attributes.getValue("name").equals("snapshot")) {
                    _result.setType(DrawAction.Type.SNAPSHOT);
                } else if (attributes.getValue("name").equals("resetCurrentDraw")) {
                    _result.setType(DrawAction.Type.RESET);
                } else if (attributes.getValue("name").equals("resetAll")) {
                    _result.setType(DrawAction.Type.RESET_ALL);
                } else if (attributes.getValue("name").equals("modelAtIndexAction")) {
                    _result.setType(DrawAction.Type.CHOOSE_OVERLAY);
                }
            } else if (localName.equals("actionData") && _result.getType() == DrawAction.Type.SNAPSHOT) {
                _result.setTitle(attributes.getValue("alertTitle"));
                _result.setMessage(attributes.getValue("alertMessage"));
            } else if (localName.equals("actionData") && _result.getType() == DrawAction.Type.CHOOSE_OVERLAY) {
                // A non-numeric index makes parseInt throw, which ends the parse with an empty
                // result.
                _result.setOverlayIndex(Integer.parseInt(attributes.getValue("index")));
            } else if (localName.equals("actionData") && _result.getType() == DrawAction.Type.CHANGE_COLOR) {
                _result.setColor(Constants.parseColor(attributes.getValue("color"), Color.BLACK));
            } else if (localName.equals("brush")) {
                // The brush element's own attributes go to the constructor; only the elements
                // nested inside it are forwarded after this.
                _brushParser = new LEDrawParser.BrushParser(_layoutElement.getLayoutElementDescription(), attributes);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);

            // The brush end tag is handled before delegation, so the brush parser never sees its
            // own closing tag.
            if (localName.equals("brush")) {
                _result.setBrush(_brushParser.getResult());
                _brushParser = null;
            } else if (_brushParser != null) {
                _brushParser.endElement(uri, localName, qName);
            }
        }

        /**
         * Return the DrawAction generated.
         *
         * @return the DrawAction generated
         */
        public DrawAction getResult() {
            return _result;
        }

    }

}
