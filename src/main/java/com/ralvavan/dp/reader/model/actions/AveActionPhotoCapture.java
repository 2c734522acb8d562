/*
 * Camera capture action (code 832) that maps integer orientation keys to float ratios in a
 * SparseArray.
 */
package com.ralvavan.dp.reader.model.actions;

import android.util.SparseArray;

public class AveActionPhotoCapture extends AveActionDescription {

	private static final long serialVersionUID = 1L;

	private SparseArray<Float> _orientationRatio;

	public AveActionPhotoCapture() {
		super(AveActionDescription.ACTION_TYPE_CAPTURE);
		_orientationRatio = new SparseArray<Float>();
	}

	public void addOrientationRatio(int orientation, Float ratio){
		_orientationRatio.put(orientation, ratio);
	}

	/**
	 * Callers must add a ratio for the orientation first. Otherwise get returns null and unboxing
	 * it throws NullPointerException.
	 */
	public float getOrientationRatio(int orientation){
		return _orientationRatio.get(orientation).floatValue();
	}
}
