package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter to fill a {@link ClippingFileItem} from a {@link ClippingFile}
 */
public class ClippingAdapter extends BaseAdapter
{
	protected List<ClippingFile> _documentsData;
	protected int _width;
	protected int _height;
	protected Context _context;
	
	protected OnInitClippingItemListener _onInitClippingItemListener;
	
	/**
	 * Width and height are applied only to item views built after this point; views already
	 * recycled keep the size they were created with.
	 */
	public ClippingAdapter( Context context , int width , int height )
	{
		super();
		
		_documentsData = new ArrayList<ClippingFile>();
		_context = context;
		_width = width;
		_height = height;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount()
	{
		return _documentsData.size();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem( int position )
	{
		return _documentsData.get( position );
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId( int position )
	{
		// Ids come from ClippingFile.hashCode(), so the stable ids declared by hasStableIds() hold
		// only while an item's hash does not change.
		return getItem( position ).hashCode();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// A listener must be set before the first view is built; it is called once per new item
		// view, never again when a view is recycled.
		if ( convertView == null )
		{
			ClippingFileItem clippingFileItem = new ClippingFileItem( _context );
			
			// Size
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams( this._width, this._height );
			clippingFileItem.setLayoutParams( layoutParams );
			
			// Listener
			_onInitClippingItemListener.onInitClippingItem( clippingFileItem );
			
			convertView = clippingFileItem;
		}
		
		((ClippingFileItem) convertView).updateModel( _documentsData.get( position ) );
		
		return convertView;
	}
	
	/**
	 * Remove an item from the list by it position
	 * 
	 * @param position
	 * @param hasAlreadyBeenRemoved
	 */
	public void remove( int position, boolean hasAlreadyBeenRemoved )
	{
		ClippingFile clippingFile = (ClippingFile) getItem( position );
		if ( hasAlreadyBeenRemoved == false )
		{
			_documentsData.remove( position );
		}
	}
	
	/**
	 * Remove a group of items from the list
	 * 
	 * @param positions
	 * @param hasAlreadyBeenRemoved
	 * @return the items found at the given positions
	 */
	public List<ClippingFile> removeRange( List<Integer> positions, boolean hasAlreadyBeenRemoved )
	{
		List<ClippingFile> returnList = new ArrayList<ClippingFile>();
		
		for ( Integer position : positions )
		{
			// Items are collected first and removed by equality rather than by index, so the order
			// of positions does not matter and earlier removals cannot shift later indexes.
			returnList.add( (ClippingFile) getItem( position ) );
		}
		
		if ( hasAlreadyBeenRemoved == false )
		{
			_documentsData.removeAll( returnList );
		}
		
		return returnList;
	}
	
	/**
	 * Sort the items with the comparator
	 * 
	 * @param comparator
	 */
	public void sort( Comparator<ClippingFile> comparator )
	{
		Collections.sort( _documentsData, comparator );
		notifyDataSetChanged();
	}
	
	public void addData( List<ClippingFile> newDataList )
	{
		_documentsData.addAll( newDataList );
		notifyDataSetChanged();
	}
	
	public void updateData( List<ClippingFile> newDataList )
	{
		// The caller's list is kept as is, so later add and remove calls change that same list.
		_documentsData = newDataList;
		notifyDataSetChanged();
	}
	
	/**
	 * Every item is assumed to hash differently from the others; see getItemId().
	 */
	@Override
	public boolean hasStableIds()
	{
		return true;
	}
	
	public void setWidth( int width )
	{
		this._width = width;
	}
	
	public void setHeight( int height )
	{
		this._height = height;
	}
	
	/**
	 * @return the onInitClippingItemListener
	 */
	public OnInitClippingItemListener getOnInitClippingItemListener()
	{
		return _onInitClippingItemListener;
	}
	
	/**
	 * @param onInitClippingItemListener
	 *            the onInitClippingItemListener to set
	 */
	public void setOnInitClippingItemListener( OnInitClippingItemListener onInitClippingItemListener )
	{
		this._onInitClippingItemListener = onInitClippingItemListener;
	}
	
	public interface OnInitClippingItemListener
	{
		public void onInitClippingItem( ClippingFileItem clippingFileItem );
	}
}
