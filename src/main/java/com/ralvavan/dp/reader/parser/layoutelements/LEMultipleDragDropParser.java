/*
 * Turns a drag-and-drop exercise's SAX events into an LEMultipleDragDropDescription, keeping
 * per-item state in fields between callbacks. Inside each dragItem, an objectReference under
 * cursor gives the drag item id. Each following actionZone fills a pending ActionZoneDragItemData,
 * an objectReference outside cursor gives that zone its id, and the data is stored when the zone
 * ends. Score bounds are folded into totals one item late, and a last time when dragItems ends,
 * which also stores the id-to-title maps. While an actions block is open, events go to a nested
 * AVEActionsParser.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEMultipleDragDropParser extends LEParser<LEMultipleDragDropDescription> {

    /**
     * Non-null only from the start to the end of an actions element; while set, startElement hands
     * every element to it and returns early.
     */
    private AVEActionsParser<?> _actionsParser = null;
    private LEMultipleDragDropDescription.ActionZoneDragItemData _tmpData = null;

    /**
     * Set by the objectReference inside cursor and cleared when dragItem ends, so cursor must come
     * before the item's actionZones, which copy it.
     */
    private String _tmpDragItemId = null;
    private String _tmpActionZoneId = null;
    private List<String> _tmpActionZonesIdList = new ArrayList<>();
    private String _currentItemName;
    private String _currentZoneName;
    private boolean _parsingCursor = false;
    private boolean _haveAQuestion = false;
    private StringBuilder _questionContent = new StringBuilder();

    /**
     * Running totals across items; the per-item pair holds the best correct score and lowest
     * incorrect score, both starting at 0, so an incorrect zone lowers the minimum only when its
     * score is negative.
     */
    private float _minScore = 0;
    private float _maxScore = 0;
    private float _itemMinScore = 0;
    private float _itemMaxScore = 0;

    /**
     * Insertion-ordered maps from id to title; an id seen again gets the new title appended after
     * a comma, e.g. titles Red then Blue under one id give "Red, Blue".
     */
    private Map<String, String> _targetZones = new LinkedHashMap<>();
    private Map<String, String> _sourceItems = new LinkedHashMap<>();

    public LEMultipleDragDropParser(AVEDocument aveDocument) {
        super(aveDocument);
    }
    
    @Override
    public boolean isParsingChildLayoutElement() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (_actionsParser != null) {
            _actionsParser.startElement(uri, localName, qName, attributes);
            return;
        }

        if (localName.contentEquals("question")) {
            _haveAQuestion = true;
        } else if (localName.contentEquals("cursor")) {
            _parsingCursor = true;
        } else if (localName.contentEquals("objectReference")) {

            // Inside cursor the reference names the drag item; elsewhere it names the action zone
            // being parsed, whose title was read at that zone's start.
            if (_parsingCursor) {
                _tmpDragItemId = attributes.getValue("id");

                String itemList = _sourceItems.get(_tmpDragItemId);

                if (!TextUtils.isEmpty(itemList)) {
                    _sourceItems.put(_tmpDragItemId, itemList + ", " + _currentItemName); // It could be null
                } else {
                    _sourceItems.put(_tmpDragItemId, _currentItemName);
                }
            } else {
                _tmpActionZoneId = attributes.getValue("id");
                _tmpActionZonesIdList.add(_tmpActionZoneId);

                String zoneList = _targetZones.get(_tmpActionZoneId);

                if (!TextUtils.isEmpty(zoneList)) {
                    _targetZones.put(_tmpActionZoneId, zoneList + ", " + _currentZoneName); // It could be null
                } else {
                    _targetZones.put(_tmpActionZoneId, _currentZoneName);
                }
            }
        } else if (localName.contentEquals("dragItem")) {
            // Starting an item first adds the previous item's bounds to the totals and zeroes
            // them; the last item's bounds are added when dragItems ends.
            _currentItemName = attributes.getValue("title");
            _tmpData = _layoutElementDescription.new ActionZoneDragItemData();
            _tmpData.setItemName(_currentItemName);
            _minScore += _itemMinScore;
            _maxScore += _itemMaxScore;
            _itemMinScore = 0;
            _itemMaxScore = 0;
        } else if (localName.contentEquals("actionZone")) {
            float score = Constants.parseFloat(attributes.getValue("score"));
            boolean isCorrect = Constants.parseBoolean(attributes.getValue("isCorrect"));
            _currentZoneName = attributes.getValue("title");
            _tmpData.setDragItemId(_tmpDragItemId);
            _tmpData.setZoneType(LEMultipleDragDropDescription.ZoneType.decodeXML(Constants.parseInt(attributes.getValue("mode"))));
            _tmpData.setScore(score);
            _tmpData.setCorrect(isCorrect);
            _tmpData.setZoneName(_currentZoneName);

            // Example: correct zones scored 3 and 5 and an incorrect one scored -1 give item max
            // 5, min -1; a next item with one correct zone of 2 brings totals to max 7, min -1.
            if (isCorrect) {
                _itemMaxScore = Math.max(_itemMaxScore, score);
            } else {
                _itemMinScore = Math.min(score, _itemMinScore);
            }

            String hasHighlight = attributes.getValue("highlight");
            if (!TextUtils.isEmpty(hasHighlight)) {
                boolean highlight = Constants.parseBoolean(hasHighlight);
                _tmpData.setHasHighlight(highlight);

                // Color.parseColor throws IllegalArgumentException for an unrecognised colour
                // string, which propagates out of startElement.
                if (highlight) {
                    int nColor = Color.parseColor(attributes.getValue("highlightColor"));
                    _tmpData.setHighlightColor(nColor);
                }
            }
        } else if (localName.contentEquals("actions")) {
            if (_actionsParser == null) {
                _actionsParser = new AVEActionsParser<>(_aveDocument, this);
                _actionsParser.startElement(uri, localName, qName, attributes);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // The closing actions tag is forwarded before the parser is dropped, and its actions
        // attach to the pending zone data when there is any.
        if (_actionsParser != null && localName.contentEquals("actions")) {
            _actionsParser.endElement(uri, localName, qName);
            if (_tmpData != null)
                _tmpData.setAveActionDescription(_actionsParser.getAveActions());
            _actionsParser = null;
        } else if (_actionsParser != null) {
            _actionsParser.endElement(uri, localName, qName);
        } else if (localName.contentEquals("actionZone")) {

            // add new datas and reset :
            if (_tmpData != null) {
                // Stored under both zone and drag item id; a new empty instance takes the next
                // zone's fields, and the zone id is cleared so it cannot carry over.
                _tmpData.setActionZoneId(_tmpActionZoneId);
                _layoutElementDescription.addData(_tmpActionZoneId, _tmpDragItemId, _tmpData);
                _tmpData = _layoutElementDescription.new ActionZoneDragItemData();
            }

            _tmpActionZoneId = null;
        } else if (_tmpDragItemId != null && localName.contentEquals("cursor")) {
            _parsingCursor = false;
        } else if (_tmpDragItemId != null && localName.contentEquals("dragItem")) {
            _tmpDragItemId = null;
            _tmpActionZonesIdList = new ArrayList<>();
        } else if (localName.contentEquals("question")) {
            // Text gathered by characters since the question opened becomes the question, and a
            // fresh buffer serves any later one.
            _layoutElementDescription.setQuestion(_questionContent.toString());
            _questionContent = new StringBuilder();
            _haveAQuestion = false;
        } else if (localName.contentEquals("dragItems")) {
            // Adds the last item's bounds, which no later dragItem start will fold in.
            _minScore += _itemMinScore;
            _maxScore += _itemMaxScore;
            _layoutElementDescription.setMinScore(_minScore);
            _layoutElementDescription.setMaxScore(_maxScore);
            _layoutElementDescription.setTargetZones(_targetZones);
            _layoutElementDescription.setSourceItems(_sourceItems);
        }
    }

    @Override
    public LEMultipleDragDropDescription getLayoutElementDescription() {
        if (_layoutElementDescription == null) {
            _layoutElementDescription = new LEMultipleDragDropDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        if (_actionsParser != null)
            _actionsParser.characters(ch, start, length);

        if (_haveAQuestion) {
            _questionContent.append(ch, start, length);
        }
    }
}
