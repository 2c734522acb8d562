/*
 * Feeds thumbnail bitmaps to a gallery spinner, one ImageView per item. The list fills through
 * BitmapWrapper callbacks: a valid bitmap adds its wrapper once, an invalid one removes it, and
 * each callback notifies every registered observer so the gallery can rebuild.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.ArrayList;
import java.util.List;

class ThumbsAdapter implements SpinnerAdapter, BitmapWrapper.BitmapWrapperListener
{
	Context _context;
	/**
	 * Holds only wrappers whose bitmap loaded, in the order their callbacks arrived, so positions
	 * follow load order.
	 */
	List<BitmapWrapper> _thumbs = new ArrayList<BitmapWrapper>();
	List<DataSetObserver> _observers = new ArrayList<DataSetObserver>();

	ThumbsAdapter(Context context)
	{
		_context = context;
	}

	@Override
	public int getCount()
	{
		return _thumbs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _thumbs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = this.createView();

		// The size check covers the empty list; with items present, the position must be within
		// range.
		if (_thumbs.size() > 0)
			((ImageView) convertView).setImageBitmap(_thumbs.get(position).get());

		return convertView;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		return _thumbs.isEmpty();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// Drop-down rows reuse the same ImageView layout as the gallery items.
		return this.getView(position, convertView, parent);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		_observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		_observers.remove(observer);
	}

	@Override
	public void onValidBitmap(BitmapWrapper origin, Bitmap loadedBitmap)
	{
		// The contains check keeps a wrapper that reports success twice from appearing twice,
		// while observers are still notified.
		if (!_thumbs.contains(origin))
			_thumbs.add(origin);

		this.notifyDataSetChanged();
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper origin, Throwable e)
	{
		// Removing a wrapper that was never added changes nothing, but observers are notified
		// anyway.
		_thumbs.remove(origin);
		this.notifyDataSetChanged();
	}

	private void notifyDataSetChanged()
	{
		for (DataSetObserver observer : _observers)
			observer.onChanged();
	}

	private View createView()
	{
		ImageView img = new ImageView(_context);
		img.setLayoutParams(new GalleryAbsSpinner.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
		// Caps each thumbnail at 128 dp in both directions; with adjustViewBounds the view keeps
		// the bitmap's aspect ratio inside that box.
		img.setMaxWidth(Pixels.convertDipsToPixels(128));
		img.setMaxHeight(Pixels.convertDipsToPixels(128));
		img.setAdjustViewBounds(true);
		return img;
	}
}
