/*
 * Binds a list of data objects to list rows, building each row view by reflection from a given
 * class and then feeding it the element for its position. getView reuses a recycled view only if
 * it is one of the three supported row types; otherwise it builds a new one through
 * initializeView. It tags AFItem and AFItemOptimized rows with their place in the list (First,
 * Middle, Last or Alone) and passes the element to updateModel. Any other view type makes getView
 * throw.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Adapter generic pour l'utilisation des {@link AFItem}
 * 
 */
@SuppressFBWarnings("REC_CATCH_EXCEPTION")
public class AFGenAdapter<T> extends BaseAdapter {

	/** Context */
	protected Context _context;

	/** Liste des données a afficher */
	protected List<T> _dataItems;

	/** Classe utilisée pour les items */
	protected Class<?> _classItem;

	/**
	 * CTOR
	 *
	 * @param context le context
	 * @param dataItems les données à afficher
	 * @param classItem le type des items à créer
	 */
	public AFGenAdapter(Context context, List<T> dataItems, Class<?> classItem) {
		super();
		_context = context;
		_dataItems = dataItems;
		// The item class needs a public constructor taking a single Context, because
		// initializeView looks up that constructor.
		_classItem = classItem;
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
		// The id is just the position, so an element's id changes when the list is reordered.
		return position;
	}

	@SuppressWarnings("unchecked")
	@SuppressFBWarnings("NP_LOAD_OF_KNOWN_NULL_VALUE")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView = convertView;
		// A recycled view of an unsupported type is dropped so that a fresh instance of the item
		// class is built instead.
		if ((retView != null) && (!isHandled(retView))) {
			retView = null;
		}

		if (retView == null) {
			retView = initializeView(retView);
		}
        // AFItem and AFItemOptimized both implement IGenItemObserver, so they must be tested
        // first, or they would get their model but never their position.
        if (retView instanceof AFItem<?>) {
			AFItem<T> item = (AFItem<T>) retView;
			// With 3 elements, positions 0, 1 and 2 give First, Middle and Last; with one element,
			// position 0 is both first and last and gives Alone.
			if (position == 0 && position == getCount() - 1) {
				item.setItemPosition(AFItem.ItemPosition.Alone, position);
			} else if (position == 0) {
				item.setItemPosition(AFItem.ItemPosition.First, position);
			} else if (position == getCount() - 1) {
				item.setItemPosition(AFItem.ItemPosition.Last, position);
			} else {
				item.setItemPosition(AFItem.ItemPosition.Middle, position);
			}

			item.updateModel(_dataItems.get(position));
		} else if (retView instanceof AFItemOptimized<?>) {
			AFItemOptimized<T> item = (AFItemOptimized<T>) retView;
			if (position == 0 && position == getCount() - 1) {
				item.setItemPosition(AFItemOptimized.ItemPosition.Alone, position);
			} else if (position == 0) {
				item.setItemPosition(AFItemOptimized.ItemPosition.First, position);
			} else if (position == getCount() - 1) {
				item.setItemPosition(AFItemOptimized.ItemPosition.Last, position);
			} else {
				item.setItemPosition(AFItemOptimized.ItemPosition.Middle, position);
			}

			if (position > -1 && position < _dataItems.size()) {
				item.updateModel(_dataItems.get(position));
			}
		} else if (retView instanceof IGenItemObserver<?>) {
			IGenItemObserver<T> item = (IGenItemObserver<T>) retView;
			item.updateModel(_dataItems.get(position));
		} else {
			throw new ClassFormatError(retView.getClass().getName() + " is not supported in " + AFGenAdapter.class.getSimpleName() + ".");
		}
		return retView;
	}

	/**
	 * Determine si la vue est traitée par le adapter.
	 * 
	 * @param view
	 * @return
	 */
	private boolean isHandled(View view) {
		return (view instanceof AFItem<?>) || (view instanceof AFItemOptimized<?>) || (view instanceof IGenItemObserver<?>);
	}

	/**
	 * Initialise la vue affichée.
	 * 
	 * @param retView
	 * @return la vue
	 */
	protected View initializeView(final View retView) {
		// If the constructor lookup or the construction throws, the error is only logged and the
		// argument comes back unchanged, which is null when called from getView.
		View view = retView;

		try {
			Constructor<?> constructor = _classItem.getConstructor(Context.class);
			view = (View) constructor.newInstance(_context);
		} catch (Exception e) {
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, "AFGenAdapter", "Error when creating item : ", e);
		}

		return view;
	}

}
