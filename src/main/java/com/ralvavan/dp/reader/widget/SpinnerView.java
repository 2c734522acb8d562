package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Spinner that also notifies a listener when the selection is set from code.
 */
public class SpinnerView extends Spinner {

	private OnEachItemSelectedListener _onEachItemSelectedListener;

	public SpinnerView(Context context) {
		super(context);
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		// Fires even if the position is already selected; the adapter must be set before calling.
		performItemSelected(SpinnerView.this, getSelectedView(), position, getAdapter().getItemId(position));
	}

	/**
	 * Set a listener to receive a callback even when you set the selection
	 * item.
	 * 
	 * @param onEachItemSelectedListener
	 *            the listener to notify
	 */
	public void setOnEachItemSelectedListener(OnEachItemSelectedListener onEachItemSelectedListener) {
		this._onEachItemSelectedListener = onEachItemSelectedListener;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	public void performItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (this._onEachItemSelectedListener != null) {
			this._onEachItemSelectedListener.onItemSelected(parent, view, position, id);
		}
	}

	/**
	 * Interface used to listen to each item selection, even when the item is
	 * set programmatically.
	 */
	public interface OnEachItemSelectedListener {
		/**
		 * Callback method to be invoked when an item in this view has been
		 * selected.
		 * 
		 * @param parent
		 *            The AdapterView where the selection happened
		 * @param view
		 *            The child view which is the selection
		 * @param position
		 *            The position in the adapter associated with the selection
		 * @param id
		 *            the row id associated with the selection
		 */
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);
	}
}
