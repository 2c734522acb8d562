/*
 * Holds the setup of a multiple drag-and-drop element: a question, score bounds, maps of target
 * zones and source items, and one data record per zone/item pair kept in a two-level map keyed
 * first by zone id, then by drag item id. The ActionZonesDataMap is created by a field
 * initializer, and its constructor assigns new LinkedHashMaps to the outer _targetZones and
 * _sourceItems. Those two maps therefore start empty rather than null and keep insertion order
 * until the setters replace them. addData forwards to the nested map. Each ActionZoneDragItemData
 * carries the zone type, score, correctness, highlight settings and actions for one pairing.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Description for LEMultipleDragDropDescription
 */
public class LEMultipleDragDropDescription extends LayoutElementDescription
{
    private static final String LOG_TAG = "LEMultipleDragDrop";

    /**
     * Built while the fields are initialized; its constructor also fills in _targetZones and
     * _sourceItems, which have no initializer of their own.
     */
    private ActionZonesDataMap _actionZonesDataMap = new ActionZonesDataMap();
    /**
     * Starts as the empty LinkedHashMap assigned by ActionZonesDataMap's constructor;
     * setTargetZones swaps in the caller's map.
     */
    private Map<String, String> _targetZones;
    private Map<String, String> _sourceItems;
    private String _question;
    /**
     * Both bounds stay at 0f until their setters are called; nothing here checks that the minimum
     * is below the maximum.
     */
    private float _maxScore;
    private float _minScore;

    /**
     * Integer codes read from XML: 0 is HOOVER, 1 is DROP, and UNDEFINED carries -1.
     */
    public enum ZoneType
    {
        UNDEFINED(-1),
        HOOVER(0),
        DROP(1);

        private int _value;

        ZoneType(int value)
        {
            _value = value;
        }

        /**
         * Switches on literal codes rather than on each constant's _value. For example,
         * decodeXML(1) gives DROP, while decodeXML(5) and decodeXML(-1) both give UNDEFINED.
         */
        public static ZoneType decodeXML(int integerValue)
        {
            ZoneType result;
            switch (integerValue)
            {
                case 0:
                    result = HOOVER;
                    break;
                case 1:
                    result = DROP;
                    break;
                default:
                    result = UNDEFINED;
                    break;
            }
            return result;
        }

        public int getRawValue()
        {
            return _value;
        }

        /**
         * Writes to the enum constant itself, which is one shared instance, so the new value is
         * seen everywhere that constant is used. decodeXML is not affected because it matches
         * literal codes.
         */
        public void setRawValue(int value)
        {
            _value = value;
        }
    }


    /**
     * Non-static inner class, so each instance is bound to an enclosing
     * LEMultipleDragDropDescription and can reach its fields.
     */
    public class ActionZonesDataMap
    {
        private static final String LOG_TAG = "ActionZonesDataMap";

        private HashMap<String, HashMap<String, ActionZoneDragItemData>> _data;

        /**
         * Besides creating its own map, it assigns new empty LinkedHashMaps to the enclosing
         * description's _targetZones and _sourceItems, so every construction resets those two
         * outer maps.
         */
        public ActionZonesDataMap()
        {
            _data = new HashMap<String, HashMap<String, ActionZoneDragItemData>>();
            _targetZones = new LinkedHashMap<>();
            _sourceItems = new LinkedHashMap<>();
        }

        public HashMap<String, HashMap<String, ActionZoneDragItemData>> getMap()
        {
            return _data;
        }

        /**
         * Creates the inner map for a zone on first use. For example, adding (z1, a) and then (z1,
         * b) leaves one zone map with two entries, and adding (z1, a) again replaces the first
         * record.
         */
        public void addActionZoneDragItemData(String zoneId, String dragItemId, ActionZoneDragItemData data)
        {
            if (_data == null)
            {
                _data = new HashMap<String, HashMap<String, ActionZoneDragItemData>>();
            }
            if (!_data.containsKey(zoneId))
            {
                _data.put(zoneId, new HashMap<String, ActionZoneDragItemData>());
            }
            _data.get(zoneId).put(dragItemId, data);
        }

        /**
         * Gives null when the outer map is empty, when the zone has no map or an empty one, or
         * when the item id is absent from that zone.
         */
        public ActionZoneDragItemData getActionZoneDragItemData(String actionZoneId, String dragItemId)
        {
            ActionZoneDragItemData result = null;
            if (_data != null && !_data.isEmpty())
            {
                if (_data.get(actionZoneId) != null && !_data.get(actionZoneId).isEmpty())
                {
                    result = _data.get(actionZoneId).get(dragItemId);
                }
            }
            return result;
        }

    }

    public class ActionZoneDragItemData
    {
        private static final String LOG_TAG = "ActionZoneDragItemData";

        private String _dragItemId = null;
        private String _actionZoneId = null;
        private ZoneType _type;
        private float _score;
        private boolean _isCorrect;
        private List<AveActionDescription> _aveActionDescriptions;
        private int _highlightColor;
        private boolean _hasHighlight;

        private String _itemName;
        private String _zoneName;

        /**
         * Defaults are an UNDEFINED zone, a score of 0, not correct, no highlight, and a highlight
         * colour of opaque yellow in Android's #AARRGGBB form.
         */
        public ActionZoneDragItemData()
        {
            setZoneType(ZoneType.UNDEFINED);
            setScore(0f);
            setCorrect(false);
            setHasHighlight(false);
            setHighlightColor(Color.parseColor("#FFFFFF00"));
            _aveActionDescriptions = new ArrayList<AveActionDescription>();
        }

        public String getDragItemId()
        {
            return _dragItemId;
        }

        public void setDragItemId(String dragItemId)
        {
            _dragItemId = dragItemId;
        }

        public String getActionZoneId()
        {
            return _actionZoneId;
        }

        public void setActionZoneId(String actionZoneId)
        {
            _actionZoneId = actionZoneId;
        }

        public ZoneType getZoneType()
        {
            return _type;
        }

        public void setZoneType(ZoneType type)
        {
            _type = type;
        }

        public float getScore()
        {
            return _score;
        }

        public void setScore(float score)
        {
            _score = score;
        }

        public boolean isCorrect()
        {
            return _isCorrect;
        }

        public void setCorrect(boolean isCorrect)
        {
            _isCorrect = isCorrect;
        }

        public int getHighlightColor()
        {
            return _highlightColor;
        }

        public void setHighlightColor(int highlightColor)
        {
            _highlightColor = highlightColor;
        }

        public boolean hasHighlight()
        {
            return _hasHighlight;
        }

        public void setHasHighlight(boolean hasHighlight)
        {
            _hasHighlight = hasHighlight;
        }

        /**
         * Recreates the list if it is null, so adding always succeeds.
         */
        public void addAveActionDescription(AveActionDescription description)
        {
            if (_aveActionDescriptions == null)
            {
                _aveActionDescriptions = new ArrayList<AveActionDescription>();
            }
            _aveActionDescriptions.add(description);
        }

        public List<AveActionDescription> getAveActionDescriptions()
        {
            return _aveActionDescriptions;
        }

        /**
         * Copies the elements into this object's own list instead of keeping the caller's list, so
         * later changes to the argument are not seen. Passing the list obtained from
         * getAveActionDescriptions empties it, because clear runs on that same list before addAll.
         */
        public void setAveActionDescription(List<AveActionDescription> aveActionDescriptions)
        {
            if (_aveActionDescriptions == null)
            {
                _aveActionDescriptions = new ArrayList<AveActionDescription>(aveActionDescriptions);
            } else
            {
                _aveActionDescriptions.clear();
                _aveActionDescriptions.addAll(aveActionDescriptions);
            }
        }

        public String getItemName()
        {
            return _itemName;
        }

        public void setItemName(String itemName)
        {
            _itemName = itemName;
        }

        public String getZoneName()
        {
            return _zoneName;
        }

        public void setZoneName(String zoneName)
        {
            _zoneName = zoneName;
        }


        /**
         * Example output: DragItemId=d1 (name:Cat), Zone=z2 (name:Box), isCorrect=true,
         * hasHighlight=false (color:-256). The colour is printed as the signed ARGB int.
         */
        @Override
        public String toString()
        {
            return "DragItemId=" + _dragItemId + " (name:" + _itemName + "), Zone=" + _actionZoneId + " (name:" + _zoneName + "), isCorrect=" + _isCorrect + ", hasHighlight=" + _hasHighlight + " (color:" + _highlightColor + ")";
        }
    }


    public ActionZonesDataMap getActionZonesDataMap()
    {
        return _actionZonesDataMap;
    }

    /**
     * Same zone and item ids replace the earlier record, because the inner map is keyed by drag
     * item id.
     */
    public void addData(String zoneId, String dragItemId, ActionZoneDragItemData data)
    {
        _actionZonesDataMap.addActionZoneDragItemData(zoneId, dragItemId, data);
    }

    public String getQuestion()
    {
        return _question;
    }

    public void setQuestion(String question)
    {
        _question = question;
    }

    public float getMaxScore()
    {
        return _maxScore;
    }

    public void setMaxScore(float maxScore)
    {
        _maxScore = maxScore;
    }

    public float getMinScore()
    {
        return _minScore;
    }

    public void setMinScore(float minScore)
    {
        _minScore = minScore;
    }

    public Map<String, String> getTargetZones()
    {
        return _targetZones;
    }

    /**
     * Stores the given reference, replacing the LinkedHashMap created at construction; a null
     * argument leaves the getter returning null.
     */
    public void setTargetZones(Map<String, String> targetZones)
    {
        _targetZones = targetZones;
    }

    public Map<String, String> getSourceItems()
    {
        return _sourceItems;
    }

    public void setSourceItems(Map<String, String> sourceItems)
    {
        _sourceItems = sourceItems;
    }
}
