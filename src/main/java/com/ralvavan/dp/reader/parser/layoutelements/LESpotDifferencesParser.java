/*
 * Parses a spot-the-difference element on top of the hidden-things parser. The superclass handlers
 * receive every tag except those whose names start with "layout". When the layout tag opens, each
 * sub-layout already on the current page is given a half-size frame, offset in the direction
 * chosen by splitOrientation. Each closing subLayout tag names and records the sub-layout
 * description just parsed. An objectReference inside diffCount sets the difference-counter
 * reference. When spotDifferences closes, the parser marks itself done and clones every
 * hidden-thing spot found in one sub-layout's first page into the other's.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESpotDifferencesParser extends LEWithHiddenThingsParser
{

    /**
     * Typed handle to the same object as the inherited description field. It is used for the
     * diff-count reference and the id prefix.
     */
    private LESpotDifferencesDescription _actualLEDesc;
    private boolean _isDone = false;
    /**
     * Counts closed sub-layouts. It is incremented before use, so ids end in -LAYOUT1, -LAYOUT2
     * and so on.
     */
    private int _subLayoutIndex = 0;

    private boolean _inDiffCount = false;
    
    /**
     * Sub-layout descriptions in the order they closed. The first two are the sides that spots are
     * copied between.
     */
    private List<LESubLayoutDescription> _subLayouts = new ArrayList<LESubLayoutDescription>();
    
    /**
     * Constructor of LESpotDifferencesParser.
     * 
     * @param document the document.
     */
    public LESpotDifferencesParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public LEWithHiddenThingsDescription getLayoutElementDescription()
    {
        // Created once with a fresh document id and stored both here and in _actualLEDesc. The
        // declared return type is the hidden-things description, but the object created is an
        // LESpotDifferencesDescription.
        if (_layoutElementDescription == null)
        {
            _actualLEDesc = new LESpotDifferencesDescription();
            _actualLEDesc.setUniqueID(_aveDocument.createUniqueId());
            _layoutElementDescription = _actualLEDesc;
        }

        return (LESpotDifferencesDescription) _layoutElementDescription;
    }

    /**
     * This method is call at the start of each elements.
     * 
     * @param uri the namespace URI.
     * @param name the local name of the element.
     * @param qName the qualified name of the element.
     * @param atts the Attibutes attached to the element.
     */
    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException
    {
        // Names beginning with "layout", the layout tag included, are kept from the superclass
        // handlers.
        if (!name.startsWith("layout"))
            super.startElement(uri, name, qName, atts);

        if (name.contentEquals("layout"))
        {
            String splitOrientationString = atts.getValue("splitOrientation");
            boolean splitVertical = Constants.parseBoolean(splitOrientationString);
            Constants.parseInt(atts.getValue("margin"));

            // Only sub-layouts already added to the current page when the layout tag opens get
            // frames. With a vertical split the offset starts at 0.5 and doubles for each
            // sub-layout. The first Rect's first coordinate is then 0, the second's 0.5, and a
            // third's would be 1.5.
            if (splitVertical)
            {
                float currentX = 0.5f;
                Constants.Rect frame;
                for (LayoutElementDescription led : _currentPage.getLayoutElements())
                {
                    if (led instanceof LESubLayoutDescription)
                    {
                          frame = new Constants.Rect(currentX - 0.5, 0, 0.5, 1);
                          led.setFrame(frame, _currentPage.getSize());
                        currentX *= 2.0f;
                    }
                }
            }
            else
            {
                // The same doubling applies along the second coordinate: 0 for the first
                // sub-layout and 0.5 for the second.
                float currentY = 0.5f;
                Constants.Rect frame;
                for (LayoutElementDescription led : _currentPage.getLayoutElements())
                {
                    if (led instanceof LESubLayoutDescription)
                    {
                          frame = new Constants.Rect(0, currentY - 0.5, 1, 0.5);
                          led.setFrame(frame, _currentPage.getSize());
                        currentY *= 2.0f;
                    }
                }
            }
        }
        else if (name.contentEquals("diffCount"))
        {
            _inDiffCount = true;
        }
        else if (name.equals("objectReference"))
        {
            if (_inDiffCount)
            {
                String referenceId = atts.getValue("id");
                // Only an objectReference inside diffCount is kept here; the superclass handler
                // has already seen it as well.
                _actualLEDesc.setDiffCountReference(referenceId);
            }
        }
    }

    @Override
    public void endElement(String uri, String name, String qName) throws SAXException
    {

        // The child parser is read before super.endElement handles this tag. Only a child whose
        // description is an LESubLayoutDescription is counted.
        if (name.contentEquals("subLayout"))
        {
            if (_layoutElementParser != null &&
                    _layoutElementParser.getLayoutElementDescription() instanceof LESubLayoutDescription)
            {
                _subLayoutIndex++;
                
                LESubLayoutDescription subLayout = (LESubLayoutDescription) _layoutElementParser.getLayoutElementDescription();
                // With a description id "SD", the first sub-layout becomes "SD-LAYOUT1" and the
                // second "SD-LAYOUT2".
                subLayout.setId(_actualLEDesc.getID() + "-LAYOUT" + _subLayoutIndex);
                _subLayouts.add(subLayout);
            }
        }

        if (!name.startsWith("layout"))
            super.endElement(uri, name, qName);

        if (name.contentEquals("spotDifferences"))
        {
            // Set before copying; isDone reports true from then on.
            _isDone = true;
            copySpotsToOtherSubLayout();
            return;
        }

        if (name.equals("diffCount"))
        {
            _inDiffCount = false;
            return;
        }
    }

    @Override
    public boolean isDone()
    {
        return _isDone;
    }

    /**
     * Finds spots by matching each element id on a sub-layout's first page against the references
     * of every hidden-thing spot in the description's map. Elements from the first recorded
     * sub-layout go to one list, and those from all later sub-layouts go to a second list. Each
     * element is then cloned into the first page of the other side. For example, a spot "star" on
     * side one adds "star-CLONE" to side two. Every sub-layout needs at least one page, and once
     * any spot exists two sub-layouts are needed, or get throws IndexOutOfBoundsException.
     */
    private void copySpotsToOtherSubLayout()
    {
        List<LayoutElementDescription> spotsFromSubLayout1 = new ArrayList<LayoutElementDescription>();
        List<LayoutElementDescription> spotsFromSubLayout2 = new ArrayList<LayoutElementDescription>();

        LEWithHiddenThingsDescription.HiddenThingSpot spot;
        int index = 0;
        for (LESubLayoutDescription subLayout : _subLayouts)
        {
            Page page = subLayout.getPages().get(0);

            for (LayoutElementDescription led : page.getLayoutElements())
            {
                spot = new LEWithHiddenThingsDescription.HiddenThingSpot();
                spot.setReference(led.getID());

                Collection<List<LEWithHiddenThingsDescription.HiddenThingSpot>> collectionList = _actualLEDesc.getHiddenThings().values();

                for (List<LEWithHiddenThingsDescription.HiddenThingSpot> listLeDesc : collectionList)
                {
                    for (LEWithHiddenThingsDescription.HiddenThingSpot hiddenSpot : listLeDesc)
                    {
                        if (hiddenSpot.getReference().equals(led.getID()))
                        {
                            // Index 0 is the first recorded sub-layout; every later one shares the
                            // second list.
                            if (index == 0)
                            {
                                spotsFromSubLayout1.add(led);
                            }
                            else
                            {
                                spotsFromSubLayout2.add(led);
                            }
                            break;
                        }
                    }
                }
            }
            index++;
        }

        List<List<LayoutElementDescription>> spotsListByLayoutList = new ArrayList<List<LayoutElementDescription>>();
        spotsListByLayoutList.add(spotsFromSubLayout1);
        spotsListByLayoutList.add(spotsFromSubLayout2);

        //SPOTS FROM SUB LAYOUT IN ANOTHER LAYOUT
        List<LayoutElementDescription> spotsListFromIndex;
        LayoutElementDescription clonedLED;
        // The outer index picks the source list and the inner index each other list. With two
        // lists, this swaps spots between the sides.
        for (int i = 0; i < spotsListByLayoutList.size(); i++) 
        {
            spotsListFromIndex = spotsListByLayoutList.get(i);
            for (LayoutElementDescription led : spotsListFromIndex)
            {
                for (int k=0 ; k< spotsListByLayoutList.size() ; k++)
                {
                    if (k != i)
                    {
                        clonedLED = (LayoutElementDescription) led.clone();
                        // The suffix keeps the copy's id distinct from its source's id.
                        clonedLED.setId(clonedLED.getID() + "-CLONE");
                        
                        _subLayouts.get(k).getPages().get(0).add(clonedLED);
                    }
                }
            }
        }
    }
}
