/*
 * Converts between absolute coordinates and fractions of a reference width and height, so a
 * position can be stored independently of the rendered page size and rebuilt for another size.
 * Ratio and its two subclasses wrap a PointF or RectF to give read access to its coordinates by
 * string key.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnnotationDrawingHelper {

	/**
	 * A non-positive referential gives 0 instead of a division by zero. For example, referential
	 * 200 and value 50 give 0.25.
	 */
	public static float getRatioFrom(float referential, float value) {
		if (referential <= 0) {
			return 0;
		}else {
			return value / referential;
		}
	}

	public static PointF getPointFRatio(float refWidth, float x,
			float refHeight, float y) {
		float xRatio = getRatioFrom(refWidth, x);
		float yRatio = getRatioFrom(refHeight, y);

		return new PointF(xRatio, yRatio);
	}

	/**
	 * Only the reference's size is used, not its offset. With reference (100,100,300,500), width
	 * is 200 and height 400, so a left of 150 becomes 0.75 and a top of 200 becomes 0.5.
	 */
	public static RectF getRatioFrom(RectF reference, RectF rect) {
		float left = getRatioFrom(reference.right - reference.left, rect.left);
		float top = getRatioFrom(reference.bottom - reference.top, rect.top);
		float right = getRatioFrom(reference.right - reference.left,
				rect.right);
		float bottom = getRatioFrom(reference.bottom - reference.top,
				rect.bottom);

		return new RectF(left, top, right, bottom);
	}

	public static RectF[] getRatiosFrom(RectF reference, RectF[] rects) {
		// A null or empty input returns null, not an empty array.
		if (rects == null || rects.length <= 0) {
			return null;
		}

		RectF[] ratios = new RectF[rects.length];

		int i = 0;
		for (RectF rect : rects) {
			ratios[i++] = getRatioFrom(reference, rect);
		}

		return ratios;
	}

	/**
	 * Inverse of the ratio conversion, measured from the origin rather than from the reference's
	 * left and top. For example, width 200 × 0.75 gives 150.
	 */
	public static RectF getRectFromRatio(RectF reference, RectF ratio) {
		float left = (reference.right - reference.left) * ratio.left;
		float right = (reference.right - reference.left) * ratio.right;
		float top = (reference.bottom - reference.top) * ratio.top;
		float bottom = (reference.bottom - reference.top) * ratio.bottom;


		return new RectF(left, top, right, bottom);
	}

	public static RectF[] getRectFromRatios(RectF reference, RectF[] ratios) {

		// ratios must be non-null here, because no null guard comes before the length read.
		RectF[] rects = new RectF[ratios.length];
		
		int i =0;
		for(RectF rect : ratios) {
			rects[i++] = getRectFromRatio(reference, rect);
		}
		
		return rects;
	}
	
	
	public static abstract class Ratio<T> {
		protected T _structure;
		protected List<String> _keys;

		/**
		 * provideKeys runs inside the base constructor, before subclass field initialisers run, so
		 * implementations must not depend on subclass state.
		 */
		Ratio(T structure) {
			_structure = structure;
			_keys = provideKeys();
		}

		protected abstract List<String> provideKeys();

		public T getStructure() {
			return _structure;
		}

		public abstract float get(String key);

		/**
		 * Returns true only when every key is known; with no keys it returns true.
		 */
		public boolean contain(String... keys) {
			for (String key : keys) {
				if (!_keys.contains(key)) {
					return false;
				}
			}
			return true;
		}
		
		public abstract Ratio<T> deepCopy();
	}

	public static class PointFRatio extends Ratio<PointF> {

		public PointFRatio(PointF structure) {
			super(structure);
		}

		@Override
		public float get(String key) {

			if (key.equals("x")) {
				return _structure.x;

			} else if (key.equals("y")) {
				return _structure.y;
			} else {
				// Any key other than "x" or "y" yields -1f.
				return -1f;
			}

		}

		@Override
		protected List<String> provideKeys() {
			return new ArrayList<String>(Arrays.asList("x", "y"));
		}

		@Override
		public Ratio<PointF> deepCopy() {
			// Copies into a new PointF, so changing the copy leaves the original structure
			// untouched.
			return new PointFRatio(new PointF(getStructure().x, getStructure().y));
		}
	}

	public static class RectFRatio extends Ratio<RectF> {

		public RectFRatio(RectF structure) {
			super(structure);
		}

		@Override
		public float get(String key) {

			if (key.equals("left")) {
				return _structure.left;

			} else if (key.equals("top")) {
				return _structure.top;

			} else if (key.equals("right")) {
				return _structure.right;

			} else if (key.equals("bottom")) {
				return _structure.bottom;
			} else {
				return -1f;
			}

		}

		@Override
		public List<String> provideKeys() {
			return new ArrayList<String>(Arrays.asList("left", "top", "right",
					"bottom"));
		}

		@Override
		public Ratio<RectF> deepCopy() {
			return new RectFRatio(new RectF(getStructure().left, getStructure().top, getStructure().right, getStructure().bottom));
		}
	}

}
