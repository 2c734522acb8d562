package com.ralvavan.framework.utils.widgets.treelist;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

/**
 * Base implementation of @see ITreeAdapter which takes care
 * of all the children adapters (and caching thereof).
 * 
 * Extending classes have only to worry about how their custom item
 * is drawn, what the child adapters should look like.
 *
 * @param <T> The bean item type of the adapter
 */
public abstract class BaseTreeAdapter<T> implements ITreeAdapter {	
	/**
	 * Indent added per depth level, in dips, converted to pixels for each child adapter.
	 */
	public static final int DEPTH_OFFSET_DIPS = 15; 
	
	protected int _offsetX;
	protected List<T> _boundItems;
	protected Context _context;
	/**
	 * Child adapters are created once per position and cached, null results included, so nested
	 * adapters keep their own caches.
	 */
	protected SparseArray<BaseTreeAdapter<T>> _lazyChildAdapters = new SparseArray<BaseTreeAdapter<T>>(); 			

	/**
	 * Construct a tree adapter whose root is shown at the given offset
	 * 
	 * @param context The context that will be used to create the views for this adapter
	 * @param items The bean list that will act as the items
	 * @param offsetX The offset in pixels at which the root of this adapter should be shown (generally used to separate depth levels)
	 */
	public BaseTreeAdapter(Context context, List<T> items, int offsetX) {
		_context = context;
		_boundItems = items;
		_offsetX = offsetX;
	}
	
	/**
	 * Construct a tree adapter whose root is shown without offset
	 * 
	 * @param context The context that will be used to create the views for this adapter
	 * @param items The bean list that will act as the items
	 */
	public BaseTreeAdapter(Context context, List<T> items) {			
		this(context, items, 0);
	}
	
	@Override
	public ITreeAdapter getChildAdapter(int position) {		
		// indexOfKey is used instead of get() so that a cached null, meaning no children, is not
		// requested again.
		if (_lazyChildAdapters.indexOfKey(position) < 0) {
			_lazyChildAdapters.put(
				position, 
				abstractGetChildAdapter(
					position, 
					_offsetX + Pixels.convertDipsToPixels(DEPTH_OFFSET_DIPS))
				);
		}
		return _lazyChildAdapters.get(position);
	}

	@Override
	public View getView(int position, int positionInNode, View convertView, ViewGroup parent) {		
		final View view = abstractGetView(position, positionInNode, convertView, parent);
		// Only the left padding is replaced, so any top, right and bottom padding from the
		// subclass is kept.
		view.setPadding(_offsetX, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		return view;
	}

	@Override
	public int getCount() {
		return _boundItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _boundItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions inside this adapter, so they are not unique across the whole tree.
		return position;
	}	
	
	/**
	 * Should return a new or pooled (by reusing the convertView) view that must be shown at the
	 * given position. positionInNode is the position already translated to the backing collection 
	 * of the current view.
	 * 
	 */
	public abstract View abstractGetView(int position, int positionInNode, View convertView, ViewGroup parent);
	
	/**
	 * Should return the child adapter for the item at this position. If there is no child adapter aka. the item has no children,
	 * simply return null.
	 * 
	 * This item must be called on request and ONLY once for each position. Hence once the method returns an adapter
	 * for a certain position, it will never be called for that same position again.
	 * 
	 * You must implement this method otherwise you won't have any children in your list
	 * 
	 * @param position The position for which the adapter will be constructed.  
	 * @param offsetX The offset in pixels at which the root of this tree should be shown (generally used to separate depth levels)
	 * @return An ITreeAdapter or null if there is no child adapter for the given position
	 */
	public abstract BaseTreeAdapter<T> abstractGetChildAdapter(int position, int offsetX);
}
