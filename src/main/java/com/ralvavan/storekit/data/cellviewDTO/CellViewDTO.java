package com.ralvavan.storekit.data.cellviewDTO;

import android.support.annotation.NonNull;

/**
 * Base cellviewDTO handled by StoreKit
 */
public class CellViewDTO {

	/**
	 * Ratio and layout size are not part of equals or hashCode; only the id is.
	 */
	protected float _ratio;

	protected int _layoutWidth;

	protected int _layoutHeight;

	protected String _id;

	/**
	 * Constructor.
	 *
	 * @param id          the item id
	 */
	public CellViewDTO(@NonNull final String id) {
		// The id is the equality key for this class and the base of every subclass hash.
		_id = id;
	}

	@NonNull
	public String getId() {
		return _id;
	}

    public void setId(@NonNull String id) {
        _id = id;
	}

	/**
	 * @return the ratio used to create the item layout
	 */
	public float getRatio() {
		return _ratio;
	}

	/**
	 * @param ratio the ratio to set
	 */
	public void setRatio(float ratio) {
		_ratio = ratio;
	}

	/**
	 * @return the layout height used to create the item layout
	 */
	public int getLayoutHeight() {
		return _layoutHeight;
	}

	/**
	 * @param layoutHeight the layout height to set
	 */
	public void setLayoutHeight(int layoutHeight) {
		_layoutHeight = layoutHeight;
	}

	/**
	 * @return the layout width used to create the item layout
	 */
	public int getLayoutWidth() {
		return _layoutWidth;
	}

	/**
	 * @param layoutWidth the layout width to set
	 */
	public void setLayoutWidth(int layoutWidth) {
		_layoutWidth = layoutWidth;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Exact class match, so a subclass instance never equals a base instance with the same id.
		if (o == null || getClass() != o.getClass())
			return false;

		CellViewDTO that = (CellViewDTO) o;

		// Equal when both ids are null or the ids are equal.
		return !(_id != null ? !_id.equals(that._id) : that._id != null);
	}

	@Override
	public int hashCode() {
		int result = _id != null ? _id.hashCode() : 0;
		return result;
	}
}
