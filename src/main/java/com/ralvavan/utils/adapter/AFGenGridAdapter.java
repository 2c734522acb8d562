/*
 * Feeds the rows of a grid to AFGridItem views, where each element of the data list is one row
 * holding that row's column values. getView builds a row view by reflection when none is recycled,
 * then sets its row position and the shared click listener. It then hands the view the row list,
 * from which AFGridItem takes its column count.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Adapter generic pour l'utilisation des {@link AFGridItem}
 */
@SuppressFBWarnings("REC_CATCH_EXCEPTION")
public class AFGenGridAdapter<T> extends BaseAdapter {

	private Context _context;

	/**
	 * The outer list holds rows and each inner list holds the cells of one row; rows may differ in
	 * length, since each AFGridItem takes its column count from its own list.
	 */
	private List<List<T>> _dataItems;

	private Class<?> _classItem;

	private AFGridItem.OnGridItemClickListener _onGridItemClickListener;

	/**
	 * CTOR
	 * 
	 * @param context
	 *            le context
	 * @param dataItems
	 *            les données à afficher
	 * @param classItem
	 *            le type des items à créer
	 * @param onGridItemClickListener
	 *            le Listener des click sur un item
	 */
	public AFGenGridAdapter(Context context, List<List<T>> dataItems, Class<?> classItem,
			AFGridItem.OnGridItemClickListener onGridItemClickListener) {
		super();
		_context = context;
		_dataItems = dataItems;
		_classItem = classItem;
		_onGridItemClickListener = onGridItemClickListener;
	}

	@Override
	public int getCount() {
		return _dataItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _dataItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@SuppressFBWarnings("NP_LOAD_OF_KNOWN_NULL_VALUE")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView = convertView;

		// Unlike AFGenAdapter, any non-null recycled view is reused without checking its type.
		if (convertView == null) {
			try {
				Constructor<?> constructor = _classItem.getConstructor(Context.class);
				retView = (View) constructor.newInstance(_context);
			} catch (Exception e) {
				Log.e("AFGenAdapter", "Error when creating item : " + e.getMessage());
			}
		}
		if (retView instanceof AFGridItem<?>) {
			AFGridItem<T> item = (AFGridItem<T>) retView;
			// Positions are counted in rows: with 2 rows, row 0 is First and row 1 is Last.
			if (position == 0 && position == getCount() - 1) {
				item.setItemPosition(AFGridItem.ItemPosition.Alone, position);
			} else if (position == 0) {
				item.setItemPosition(AFGridItem.ItemPosition.First, position);
			} else if (position == getCount() - 1) {
				item.setItemPosition(AFGridItem.ItemPosition.Last, position);
			} else {
				item.setItemPosition(AFGridItem.ItemPosition.Middle, position);
			}
			// The listener is set on every bind, so a recycled row always carries this adapter's
			// listener.
			item.setOnGridItemClickListener(_onGridItemClickListener);
			item.updateModel(_dataItems.get(position));
		} else {
			throw new ClassFormatError(retView.getClass().getName() + " is not supported in "
					+ AFGenGridAdapter.class.getSimpleName() + ".");
		}
		return retView;
	}

}
