/*
 * Holds the data for a sub-layout in which named items are tied to lists of spots, with an
 * optional marker file and two action lists: one run when finished, one on reset. Items are
 * compared by name alone, so both the item list and the item-to-spots map treat same-named items
 * as one. Spots from repeated calls for one item are merged into a single list.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LEWithHiddenThingsDescription extends LESubLayoutDescription{

    private FileSource _markerFile;
    /**
     * Keys are matched through HiddenThingItem equals and hashCode, which use only the name, so
     * two item objects with the same name share one entry.
     */
    private Map<HiddenThingItem, List<HiddenThingSpot>> _hiddenThings;
    private List<HiddenThingItem> _items;
    private List<AveActionDescription> _finishedActions;
    private List<AveActionDescription> _resetActions;

    public LEWithHiddenThingsDescription(){
        _hiddenThings=new HashMap<>();
        _items=new ArrayList<>();
        _finishedActions=new ArrayList<>();
        _resetActions=new ArrayList<>();
    }

    public List<AveActionDescription> getFinishedActions() {
        return _finishedActions;
    }

    public void addFinishedActions(List<AveActionDescription> finishedActions) {
        _finishedActions.addAll(finishedActions);
    }

    /**
     * The first list given for an item is stored as is, not copied, and later calls append into
     * that same list. For example, addSpots(a, L1) then addSpots(a, L2) leaves L1 holding the
     * spots of both.
     */
    public void addSpots(HiddenThingItem hiddenThing, List<HiddenThingSpot> spots){
        if(_hiddenThings.get(hiddenThing) == null) {
            _hiddenThings.put(hiddenThing, spots);
        } else {
            _hiddenThings.get(hiddenThing).addAll(spots);
        }
    }

    public Map<HiddenThingItem, List<HiddenThingSpot>> getHiddenThings() {
        return _hiddenThings;
    }

    /**
     * contains uses the name-based equals, so an item whose name is already present is ignored and
     * the first one added is kept.
     */
    public void addItem(HiddenThingItem ht){
        if(!_items.contains(ht))
            _items.add(ht);
    }

    public List<HiddenThingItem> getItems() {
        return _items;
    }

    public List<AveActionDescription> getResetActions() {
        return _resetActions;
    }

    /**
     * Unlike addFinishedActions, this replaces the held list with the given one instead of
     * appending to it.
     */
    public void addResetActions(List<AveActionDescription> resetActions) {
        _resetActions=resetActions;
    }

    public FileSource getMarker() {
        return _markerFile;
    }

    public void setMarkerFile(FileSource markerFile) {
        _markerFile=markerFile;
    }

    public static class HiddenThingItem{

        String _name;
        FileSource _image;
        List<AveActionDescription> _tapActions;

        public HiddenThingItem(String name){
            _name=name;
            _tapActions=new ArrayList<>();
            // The image starts as an empty FileSource rather than null, so getImage returns an
            // object even if setImage is never called.
            _image=new FileSource();
        }

        public FileSource getImage() {
            return _image;
        }

        public void setImage(FileSource image) {
            _image=image;
        }

        public List<AveActionDescription> getTapActions() {
            return _tapActions;
        }

        public void addActions(List<AveActionDescription> tapActions) {
            this._tapActions.addAll(tapActions);
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof HiddenThingItem)) return false;

            HiddenThingItem that = (HiddenThingItem) o;

            return _name.equals(that._name);
        }

        // Consistent with equals, items are used as map keys
        @Override
        public int hashCode() {
            return _name == null ? 0 : _name.hashCode();
        }

        public String toString(){
            return this._name;
        }
    }

    public static class HiddenThingSpot{

        String _reference;
        List<AveActionDescription> _tapActions;

        public HiddenThingSpot(){
            _tapActions=new ArrayList<>();
        }

        public void addActions(List<AveActionDescription> tapActions) {
            this._tapActions.addAll(tapActions);
        }

        public String getReference() {
            return _reference;
        }

        public void setReference(String reference) {
            this._reference = reference;
        }

        public List<AveActionDescription> getTapActions() {
            return _tapActions;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof HiddenThingSpot)) return false;

            HiddenThingSpot that = (HiddenThingSpot) o;

            // Equality rests on the reference alone, and this call needs _reference to be set on
            // the receiving spot.
            return _reference.equals(that._reference);
        }
    }
}
