/*
 * Reads a marker element's channel, color and name, and sorts its actions into those run on
 * activation and those run on leaving the marker. A named marker also produces an Anchor of type
 * SublayoutMarker that carries the marker's relative frame, and getAnchor returns it. The
 * activateActions and deactivateActions tags set a flag, which addActionToLayoutElement reads as
 * each action is delivered.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEMarkerParser extends LEParser<LEMarkerDescription>
{
    /**
     * Starts false, so actions delivered before any activateActions tag go to the on-leave list.
     */
    private boolean _parsingActivatedAction = false;
    private Anchor _anchor = null;

    public LEMarkerParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override
    public LEMarkerDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEMarkerDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    /**
     * Null when the marker had no name attribute.
     */
    public Anchor getAnchor()
    {
        return _anchor;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        
        if (localName.contentEquals("marker"))
        {
            String channelId = attributes.getValue("channelId");
            // A missing or empty channelId falls back to "ChannelDefault".
            if (TextUtils.isEmpty(channelId))
            {
                _layoutElementDescription.setChannelID("ChannelDefault");
            }
            else
            {
                _layoutElementDescription.setChannelID(channelId);
            }
            String colorString = attributes.getValue("color");
            String valueColor;
            // The color attribute wins; backgroundColor is used when color is missing or empty,
            // and no color is set when backgroundColor is also absent.
            if (TextUtils.isEmpty(colorString))
            {
                valueColor = attributes.getValue("backgroundColor");
            }
            else
            {
                valueColor = colorString;
            }

            if(valueColor != null)
            {
                String sColor = Constants.RGBAtoARGB(valueColor);
                _layoutElementDescription.setColor(Color.parseColor(sColor));
            }

            if(attributes.getValue("name") != null)
            {
                _anchor = new Anchor(attributes.getValue ("name") );
                _anchor.setAnchorType(Anchor.AnchorType.SublayoutMarker);
                // The anchor takes the relative frame as it stands when the marker tag is read.
                _anchor.setFrameInElement(_layoutElementDescription.getRelativeFrame());
                _layoutElementDescription.setMarkerName(attributes.getValue("name"));
            }

        }
        else if (localName.contentEquals("activateActions"))
        {
            _parsingActivatedAction = true;
        }
        else if (localName.contentEquals("deactivateActions"))
        {
            _parsingActivatedAction = false;
        }

    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
    }

    @Override
    protected void addActionToLayoutElement(AveActionDescription actionDescription)
    {
        // Actions go to the activation list after activateActions and to the on-leave list after
        // deactivateActions.
        if (_parsingActivatedAction)
        {
            _layoutElementDescription.addAveAction(actionDescription);
        }
        else
        {
            _layoutElementDescription.addOnLeaveMarkerActions(actionDescription);
        }
    }
}
