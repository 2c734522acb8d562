/*
 * Parses a hideAndSeek or spotDifferences element into a one-page sublayout description. The page
 * holds each nested subLayout, along with the items to find, their spots, a marker image, and tap,
 * finished and reset actions. Most events also go to the LESubLayoutParser superclass, except
 * elements whose names start with "layout" and anything inside an id-less marker. Public _in flags
 * track which items, item, image, spot and inner spot elements are open. The temporary item, spot
 * list and spot are attached to the description when their elements end, and each action block is
 * read by a nested AVEActionsParser.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEWithHiddenThingsParser extends LESubLayoutParser {

    /**
     * Set by a marker without an id. While it is set, events skip the superclass and only the
     * marker's fileSource is read.
     */
    public boolean _inMarker = false;
    public boolean _inItems = false;
    public boolean _inItem = false;
    public boolean _inImage = false;
    public boolean _inSpot = false;
    /**
     * True inside a spot nested in another spot, where an objectReference gives the outer spot's
     * reference.
     */
    public boolean _inSpotSpot = false;
    private AVEActionsParser<LEHideAndSeekDescription> _aveActionsParser;
    private LEWithHiddenThingsDescription.HiddenThingItem _tempItem;
    private LEWithHiddenThingsDescription.HiddenThingSpot _tempSpot;

    /**
     * Created at a spots start and handed over at an item end or a subLayout end, then cleared.
     */
    private ArrayList<LEWithHiddenThingsDescription.HiddenThingSpot> _tempSpots;
    private boolean _isDone = false;
    /**
     * Re-read from splitOrientation on every element passed to the superclass. At the root it
     * therefore holds the root's own value when the page's scroll direction is set.
     */
    boolean isVertical;
    /**
     * -1 means no ordering. findInOrder starts it at 0, so spot groups outside an item get
     * numbered items "0", "1" and so on.
     */
    private int _itemVirtualIndex = -1;

    public LEWithHiddenThingsParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) throws SAXException {
        // Only a marker without an id enters marker mode. The check runs before forwarding, so the
        // marker element itself also skips the superclass.
        if (localName.contentEquals("marker") && attributes.getValue("id") == null){
            _inMarker = true;
        }

        if(!localName.startsWith("layout") && !_inMarker){
            super.startElement(namespaceUri, localName, qName, attributes);
            isVertical = Constants.parseBoolean(attributes.getValue("splitOrientation"));
            if (_aveActionsParser != null) _aveActionsParser.startElement(namespaceUri, localName, qName, attributes);
        }

        if (localName.contentEquals("hideAndSeek") || localName.contentEquals("spotDifferences")) {
            // Called for its side effect before the description is written below; its return value
            // is unused.
            getLayoutElementDescription();

            String value = attributes.getValue("findInOrder");
            if (value != null && Constants.parseBoolean(value)){
                _itemVirtualIndex = 0;
            }

            _alreadyParsed = true;
            _currentPage = new LESubLayoutPageDescription();
            _currentPage.setLayoutDescriptions(_aveDocument.getLayoutDesc());
            _currentPage.setReaderSettings(_aveDocument.getReaderSettings());
            _currentPage.setStatTag(attributes.getValue("statsInfo"));

            float srcWidth = Constants.parseFloat(attributes.getValue("width"));
            float srcHeight = Constants.parseFloat(attributes.getValue("height"));
            _currentPage.setSize(new Constants.Size(srcWidth, srcHeight));
            _currentPage.setFadeSize(5);
            // The direction is 1 when splitOrientation parses true and 2 otherwise.
            _currentPage.setScrollDirection(isVertical ? 1 : 2);
            _currentPage.setPageContentMode(0);
            _currentPage.setAlignmentPosition(0);
            _layoutElementDescription.setPageNavigationMode(0);
            _layoutElementDescription.setScrollBarShown(false);
            _layoutElementDescription.setArrowsShown(false);
            _layoutElementDescription.setScrollPropagated(true);

            _layoutElementDescription.setUserInteractionEnable(true);
        } else if (localName.equals("subLayout")) {
            // Applies only when the superclass's current child parser is a sublayout parser. Its
            // frame then covers the whole page: relative rect 0,0,1,1 against the page size.
            if (_layoutElementParser instanceof LESubLayoutParser) {
                LESubLayoutDescription sublayoutDescription = (LESubLayoutDescription) _layoutElementParser.getLayoutElementDescription();
                sublayoutDescription.setScaleGestureEnable(true);
                sublayoutDescription.setFrame(new Constants.Rect(0.0, 0.0, 1.0, 1.0), _currentPage.getSize());
            }
        } else if (localName.equals("items")) {
            _inItems = true;

        } else if (localName.equals("item") && _inItems) {
            _inItem = true;
            _tempItem = new LEWithHiddenThingsDescription.HiddenThingItem(attributes.getValue("title"));
        } else if (localName.equals("image") && _inItem) {
            _inImage = true;
        } else if (localName.equals("fileSource")) {
            // A fileSource inside an item's image becomes that item's picture, and one inside the
            // marker becomes the marker file. This class ignores any other fileSource here.
            if (_inImage) {
                _tempItem.setImage(parserFileSource(attributes));
            } else if(_inMarker) {
                ((LEWithHiddenThingsDescription)_layoutElementDescription).setMarkerFile(parserFileSource(attributes));
            }
        } else if (localName.equals("spots")) {
            _tempSpots = new ArrayList<>();
        } else if (localName.equals("spot")) {
            // A spot inside an open spot only sets the inner flag; the outer spot is the one kept.
            if (_inSpot) {
                _inSpotSpot = true;
            } else {
                _inSpot = true;
                _tempSpot = new LEWithHiddenThingsDescription.HiddenThingSpot();
            }
        } else if (localName.equals("objectReference")) {
            if (_inSpotSpot) {
                _tempSpot.setReference(attributes.getValue("id"));
            }
        } else if (localName.equals("tapActions")) {
            // Each action block gets a fresh parser with this class as its owner, and the parser
            // also sees this start tag.
            _aveActionsParser = new AVEActionsParser<>(_aveDocument, this);
            _aveActionsParser.startElement(namespaceUri, localName, qName, attributes);
        } else if (localName.equals("finishedActions")) {
            _aveActionsParser = new AVEActionsParser<>(_aveDocument, this);
            _aveActionsParser.startElement(namespaceUri, localName, qName, attributes);
        } else if (localName.equals("resetActions")) {
            _aveActionsParser = new AVEActionsParser<>(_aveDocument, this);
            _aveActionsParser.startElement(namespaceUri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String namespaceUri, String localName, String qName) throws SAXException {
        if(!localName.startsWith("layout") && !_inMarker){
            super.endElement(namespaceUri, localName, qName);
            if (_aveActionsParser != null) _aveActionsParser.endElement(namespaceUri, localName, qName);
        }

		// The root's end tag marks the parser done and adds the single page; _currentPage is null
		// afterwards.
		if (localName.contentEquals("hideAndSeek") || localName.contentEquals("spotDifferences")) {
            _isDone = true;
            _layoutElementDescription.addPage(_currentPage);
            _currentPage = null;
        }
		else
        if (localName.contentEquals("subLayout")) {

            // Spots collected outside any item are stored when their subLayout ends. With
            // findInOrder a numbered item is made, so the first two such groups give items "0" and
            // "1"; otherwise they are stored under a null item.
            if(_tempItem == null && _tempSpots != null) {
                if(_itemVirtualIndex != -1) {
                    LEWithHiddenThingsDescription.HiddenThingItem item = new LEWithHiddenThingsDescription.HiddenThingItem(String.valueOf(_itemVirtualIndex));
                    ((LEWithHiddenThingsDescription)_layoutElementDescription).addSpots(item, _tempSpots);
                    ((LEWithHiddenThingsDescription)_layoutElementDescription).addItem(item);
                    _itemVirtualIndex++;
                } else {

                    ((LEWithHiddenThingsDescription)_layoutElementDescription).addSpots(null, _tempSpots);
                    ((LEWithHiddenThingsDescription)_layoutElementDescription).addItem(null);
                }
                _tempSpots = null;
            }

            // Each subLayout's description is added to the current page in document order.
            if (_layoutElementParser != null) {
                _currentPage.add(_layoutElementParser.getLayoutElementDescription());
            }
        }
        // This check is not part of the chain above, so it is evaluated after every end tag.
        if (localName.contentEquals("marker") && _inMarker) {
            _inMarker = false;
        }
        else
        if (localName.equals("items") && _inItems) {
            _inItems = false;
        }
        else
        if (localName.equals("item")) {
            // The spots and the item are both added even when the item had no spots element, in
            // which case the spot list passed is null.
            _inItem = false;
            ((LEWithHiddenThingsDescription)_layoutElementDescription).addSpots(_tempItem, _tempSpots);
            ((LEWithHiddenThingsDescription)_layoutElementDescription).addItem(_tempItem);
            _tempItem = null;
            _tempSpots = null;
        }
        else
        if (localName.equals("image")) {
            _inImage = false;
        }
        else
        if (localName.equals("spot")) {
            if (_inSpotSpot) {
                _inSpotSpot = false;
            } else {
                // A top-level spot is added to the list created at the spots start, so it must sit
                // inside a spots element.
                _inSpot = false;
                _tempSpots.add(_tempSpot);
            }
        }
        else
        if (localName.equals("tapActions")) {
            // Actions go to the open spot first, then to the open item; with neither open they are
            // dropped.
            _aveActionsParser.endElement(namespaceUri, localName, qName);
            if (_inSpot) {
                _tempSpot.addActions(_aveActionsParser.getAveActions());
            } else if(_inItem) {
                _tempItem.addActions(_aveActionsParser.getAveActions());
            }
            _aveActionsParser = null;
        }
        else
        if (localName.equals("finishedActions")) {
            _aveActionsParser.endElement(namespaceUri, localName, qName);
            ((LEWithHiddenThingsDescription)_layoutElementDescription).addFinishedActions(_aveActionsParser.getAveActions());
            _aveActionsParser = null;
        }
        else
        if (localName.equals("resetActions")) {
            _aveActionsParser.endElement(namespaceUri, localName, qName);
            ((LEWithHiddenThingsDescription)_layoutElementDescription).addResetActions(_aveActionsParser.getAveActions());
            _aveActionsParser = null;
        }
    }

    /**
     * Attaches actions by the same rule as a tapActions end: the open spot first, else the open
     * item, else nothing.
     */
    public void addActions(List<AveActionDescription> actions) {
        if (_inSpot) {
            _tempSpot.addActions(actions);
        } else if(_inItem) {
            _tempItem.addActions(actions);
        }
    }

    @Override
    public boolean isDone() {
        return _isDone;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text goes to the superclass and to any open action parser.
        super.characters(ch, start, length);
        if (_aveActionsParser != null) _aveActionsParser.characters(ch, start, length);
    }
}
