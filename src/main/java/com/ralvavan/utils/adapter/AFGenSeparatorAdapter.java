/*
 * Extends AFGenAdapter with separator rows: positions registered as separators are reported as
 * disabled. The First, Middle, Last or Alone tags are worked out per block between separators
 * instead of over the whole list. Row views are built by reflection as in the parent, reused
 * whenever one is recycled, and bound through the same chain of type checks.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@SuppressFBWarnings("REC_CATCH_EXCEPTION")
public class AFGenSeparatorAdapter<T> extends AFGenAdapter<T> {

	/**
	 * Positions index the data list; duplicates are allowed, and removeSeparator drops one
	 * occurrence.
	 */
	private List<Integer> _separatorPositions = new ArrayList<Integer>();

	public AFGenSeparatorAdapter(Context context, List<T> dataItems, Class<?> classItem) {
		super(context, dataItems, classItem);
	}

	public void addSeparator(int position) {
		_separatorPositions.add(position);
	}

	/**
	 * Taking an Integer makes List.remove remove that value, not the element at that index.
	 */
	public void removeSeparator(Integer position) {
		_separatorPositions.remove(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !_separatorPositions.contains(position);
	}

	@SuppressWarnings("unchecked")
	@SuppressFBWarnings("NP_LOAD_OF_KNOWN_NULL_VALUE")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView = convertView;

		if (convertView == null) {
			try {
				Constructor<?> constructor = _classItem.getConstructor(Context.class);
				retView = (View) constructor.newInstance(_context);
			} catch (Exception e) {
				Log.e("AFGenAdapter", "Error when creating item : " + e.getMessage());
			}
		}
		if (retView instanceof AFItem<?>) {
			AFItem<T> item = (AFItem<T>) retView;
			// An item right after a separator starts a block, and one right before a separator
			// ends it. With 6 elements and a separator at 2: 0 is First, 1 Last, 2 Middle, 3
			// First, 4 Middle, 5 Last.
			if ((position == 0 || _separatorPositions.contains(position - 1))
					&& (position == getCount() - 1 || _separatorPositions.contains(position + 1))) {
				item.setItemPosition(AFItem.ItemPosition.Alone, position);
			} else if (position == 0 || _separatorPositions.contains(position - 1)) {
				item.setItemPosition(AFItem.ItemPosition.First, position);
			} else if (position == getCount() - 1 || _separatorPositions.contains(position + 1)) {
				item.setItemPosition(AFItem.ItemPosition.Last, position);
			} else {
				item.setItemPosition(AFItem.ItemPosition.Middle, position);
			}
			item.updateModel(_dataItems.get(position));
		} else if (retView instanceof AFItemOptimized<?>) {
			AFItemOptimized<T> item = (AFItemOptimized<T>) retView;
			if ((position == 0 || _separatorPositions.contains(position - 1))
					&& (position == getCount() - 1 || _separatorPositions.contains(position + 1))) {
				item.setItemPosition(AFItemOptimized.ItemPosition.Alone, position);
			} else if (position == 0 || _separatorPositions.contains(position - 1)) {
				item.setItemPosition(AFItemOptimized.ItemPosition.First, position);
			} else if (position == getCount() - 1 || _separatorPositions.contains(position + 1)) {
				item.setItemPosition(AFItemOptimized.ItemPosition.Last, position);
			} else {
				item.setItemPosition(AFItemOptimized.ItemPosition.Middle, position);
			}
			item.updateModel(_dataItems.get(position));
		} else if (retView instanceof IGenItemObserver<?>) {
			IGenItemObserver<T> item = (IGenItemObserver<T>) retView;
			item.updateModel(_dataItems.get(position));
		} else {
			throw new ClassFormatError(retView.getClass().getName() + " is not supported in "
					+ AFGenSeparatorAdapter.class.getSimpleName() + ".");
		}
		return retView;
	}

}
