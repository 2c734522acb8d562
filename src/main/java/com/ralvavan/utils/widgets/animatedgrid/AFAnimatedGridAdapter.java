/*
 * Grid adapter with a two-stage delete. Items can be pulled out of the list for a while, kept with
 * their old positions, and then either put back or dropped for good. A separate list of checked
 * positions sets the checked state of Checkable item views. _dataTamp holds pulled items newest
 * first, and checkedPosition keeps _positionChecked in descending order; validateDelete relies on
 * that order to remove checked items without shifting the ones still waiting. Most mutators leave
 * the refresh to the caller, while cancelDelete, updateModel and selectAllItems call
 * notifyDataSetChanged themselves.
 */
package com.ralvavan.utils.widgets.animatedgrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AFAnimatedGridAdapter<T> extends AFGenAdapter<T>{
    
    /**
     * Only stored and read back through setActivated and isActivated; nothing else in this adapter
     * reads it.
     */
    boolean _isActivated = false;
    
    /*
     * Elements removed temporarily, and the checked positions
     */
    List<TampElement> _dataTamp = new ArrayList<TampElement>();
    /**
     * checkedPosition inserts in descending order, so the largest position sits at the front.
     */
    List<Integer> _positionChecked = new ArrayList<Integer>();
    
    public AFAnimatedGridAdapter(Context pContext, List<T> pData,
            Class<?> pClassView) {
        super(pContext, pData, pClassView);
    }

    public void updateModel(List<T> pItems){
    	// Only the list reference is swapped; pulled items and checked positions are kept, so
    	// their positions now refer to the new list.
    	this._dataItems = pItems;
    	this.notifyDataSetChanged();
    }
    
    public void deleteItem(int pPosition) {
        // Removes by index and does not notify the grid; a caller must call notifyDataSetChanged
        // for the grid to show the change.
        this._dataItems.remove(pPosition);
    }

    public void deleteTamporarily(int pPosition) {
        // Inserting at the front keeps _dataTamp newest first. Example: with items A,B,C,D,
        // pulling 1 leaves A,C,D with B stored at 1; pulling 2 then leaves A,C with D stored at 2,
        // ahead of B.
        _dataTamp.add(0, new TampElement(pPosition, _dataItems.get(pPosition)));
        this._dataItems.remove(pPosition);
    }
    
    public void swapItems(int pFirstPosition, int pScondPosition) {
        Collections.swap(this._dataItems, pFirstPosition, pScondPosition);
    }
    
    public void cancelDelete(){
        // Putting items back newest first undoes the removals in reverse. Continuing the example,
        // D goes back at 2 giving A,C,D, then B at 1 giving A,B,C,D; the stored positions are only
        // valid in this order.
        for(TampElement tampElement : _dataTamp){
            this._dataItems.add(tampElement._position, tampElement._data);
        }
        _dataTamp.clear();
        _positionChecked.clear();
        this.notifyDataSetChanged();
    }
    
    /**
     * Puts back the single pulled item whose stored position equals position and builds its view,
     * or returns null when no pulled item has that position; other pulled items stay in _dataTamp.
     */
    public View getViewRecycled(int position, View pConvertView, ViewGroup pParent){
        TampElement elementRecycled = null;
        for(TampElement tampElement : _dataTamp){
            if(tampElement._position == position){
                elementRecycled = tampElement;
                break;
            }
        }
        if(elementRecycled != null){
            _dataTamp.remove(elementRecycled);
            this._dataItems.add(elementRecycled._position, elementRecycled._data);
            return getView(position, pConvertView, pParent);
        }
        return null;
    }
    
    /**
     * Pulled items are forgotten, then checked positions are removed from highest to lowest, so
     * each removal leaves the lower indices still waiting unchanged; positions at or past the
     * current size are skipped.
     */
    public void validateDelete(){        
        _dataTamp.clear();
        for(Integer obj : _positionChecked){
            //To make sure their is elements outer collection.
            if(this._dataItems.size() > obj)
                this.deleteItem(obj);
        }        
        _positionChecked.clear();
    }
    
    @Override
    public View getView(int position, View pConvertView, ViewGroup pParent) {
        View result = super.getView(position, pConvertView, pParent);
        // Only Checkable views get a checked state, and it is set on every bind so a recycled view
        // does not keep the state of its previous position.
        if (result instanceof Checkable) {            
            ((Checkable) result).setChecked(_positionChecked.contains(position));
        }
        return result;
    }
    
    public int[] getPositionToRecycled(){
        // Positions come out in _dataTamp order, newest pull first.
        int[] array = new int[_dataTamp.size()];
        int i = 0;
        for(TampElement obj : _dataTamp){
            array[i] = obj._position;
            i++;
        }
        return array;
    }
    
    public class TampElement{
        TampElement(int pPosition, T pData) {
            this._position = pPosition;
            this._data = pData;
        }
        int _position;
        T _data;
    }

    public void checkedPosition(int pPosition) {
        int index = 0;
        // Skips every entry larger than pPosition, so the list stays descending. Example: with
        // 7,4,1, checking 5 stops at index 1 and gives 7,5,4,1; checking a position already
        // present inserts a second copy.
        while(index < _positionChecked.size() && pPosition < _positionChecked.get(index)){
        	index++;
        }
        _positionChecked.add(index, Integer.valueOf(pPosition));
    }

	public void selectAllItems() {
		// Walking up from index 0 and always inserting at the front leaves the list
		// descending (n-1..0). Any positions checked earlier remain in the list behind these.
		for(int i = 0; i < getCount(); i++){
            _positionChecked .add(0, i);
		}
		this.notifyDataSetChanged();
	}
    
    public void uncheckedPosition(Integer pPosition) {
        // The Integer parameter selects List.remove(Object), so this removes the first entry equal
        // to the value, not the entry at that index.
        this._positionChecked.remove(pPosition);
    }

    public int[] getCheckedElement() {
        final int[] result = new int[_positionChecked.size()];
        for(int index = 0; index < _positionChecked.size(); index++){
            result[index] = _positionChecked.get(index);
        }
        return result;
    }

    public boolean isActivated() {
        return _isActivated;
    }
    
    public void setActivated(boolean pIsactivated){
        this._isActivated = pIsactivated;
    }

    public boolean isAllItemSelected() {
        // Compares counts only; it does not check which positions are in the list.
        return this._positionChecked.size() >= this._dataItems.size();
    }
}
