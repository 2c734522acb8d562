/*
 * Places two handle views on a PDF text annotation, one at the bottom-left of its first enclosing
 * rectangle and one at the bottom-right of its last, and turns a touch-down on either handle into
 * a backward or forward selection direction reported to a CursorListener. showCarets positions,
 * scales and attaches the handles. On the first show it also calls manage, which checks there are
 * exactly two handles, assigns their ids and sets the touch listener; later shows only refresh the
 * excerpt indexes. Index 0 of the array is always the backward handle and index 1 the forward one.
 * Touches are ignored after desactivate until activate is called, and ACTION_UP always ends
 * expansion.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextSelector.SelectionDirection;

import java.security.InvalidParameterException;

public class SimpleCursorManager implements View.OnTouchListener, CursorManager {

	public enum CursorPosition {

		BOTTOM_LEFT, BOTTOM_RIGHT;
	}

	/**
	 * Plain holder pairing a reference point with width and height ratios, all of them mutable
	 * through setters.
	 */
	public static class CursorInfo {

		Point _reference;
		float _ratioWidth;
		float _ratioHeigh;

		public CursorInfo(Point reference, float ratioWidth, float ratioHeigh) {
			super();
			this._reference = reference;
			this._ratioWidth = ratioWidth;
			this._ratioHeigh = ratioHeigh;
		}

		public Point getReference() {
			return _reference;
		}

		public void setReference(Point reference) {
			this._reference = reference;
		}

		public float getRatioWidth() {
			return _ratioWidth;
		}

		public void setRatioWidth(float ratioWidth) {
			this._ratioWidth = ratioWidth;
		}

		public float getRatioHeigh() {
			return _ratioHeigh;
		}

		public void setRatioHeigh(float ratioHeigh) {
			this._ratioHeigh = ratioHeigh;
		}

	}

	/**
	 * True from a touch-down on a handle until stopSelection; while it is set, further touch-downs
	 * do not change the direction.
	 */
	private boolean _expanding;
	private SelectionDirection _currentDirection = SelectionDirection.FORWARD;
	/**
	 * These ids are assigned in bindCursors but compared as the literals 1 and 2 in onTouch, so
	 * both places must change together.
	 */
	private static final int FORWARD_CURSOR_ID = 2;
	private static final int BACWARD_CURSOR_ID = 1;
	private SelectionCursor[] _cursors;
	private CursorListener _cursorListener;
	/**
	 * Absolute start and end indexes of the managed excerpt, rebuilt by each changeIndex call.
	 */
	private int[] indexes;
	private boolean _fadeOut;
	private boolean activated;
	/**
	 * Set to true by showCarets after its first manage call, so later shows only refresh the
	 * indexes.
	 */
	private boolean _managed;

	/**
	 * The array is not checked here; the two-handle rule is enforced only when manage runs.
	 */
	public SimpleCursorManager(SelectionCursor[] cursors, CursorListener cursorListener) {
		_cursorListener = cursorListener;
		_cursors = cursors;
		_fadeOut = false;
		activated = true;
	}

	/**
	 * Square FrameLayout around an image handle whose side is naturalSize times the scale, clamped
	 * to the range from min to max.
	 */
	public static class SelectionCursor extends FrameLayout {

		private float _surfaceYMarginRatio;
		private float _surfaceXMarginRatio;
		private Point _reference;
		private View _handle;
		private int _cursorGravity;
		private float _handleRatio;
		private float _scale = 0;
		private int _max, _min, _size, _naturalSize;

		/**
		 * The size argument is clamped, e.g. min 40, max 120, size 200 gives a 120 px square;
		 * _scale starts at 0, so the first setScale with a nonzero scale always resizes.
		 */
		public SelectionCursor(Context context, int min, int max, int size, int naturalSize) {
			super(context);
			_max = max;
			_min = min;
			_size = size;
			_naturalSize = naturalSize;
			_size = getWanted(_min, _max, size);
			setLayoutParams(new FrameLayout.LayoutParams(_size, _size));
		}

		/**
		 * Width and height are only known after layout, so handle sizing and the margin wait for
		 * the next global layout; the listener removes itself so it runs once per call.
		 */
		public void resizeSurface() {
			final View self = this;
			this.setLayoutParams(new FrameLayout.LayoutParams(_size, _size));
			this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					removeOnGlobalLayoutListener(self, this);
					resizeHandle();
					setMargin();
				}
			});
		}

		public void setReference(Point point) {
			_reference = point;
		}

		/**
		 * Shifts the surface so the point at the ratio offsets inside it lands on the reference,
		 * e.g. reference x 100, width 80, x ratio 0.5 gives a left margin of 60; setReference must
		 * have been called first.
		 */
		private void setMargin() {
			FrameLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
			lp.setMargins((_reference.x - (int) (getWidth() * _surfaceXMarginRatio)), (_reference.y - (int) (getHeight() * _surfaceYMarginRatio)), 0, 0);
			setLayoutParams(lp);
		}

		/**
		 * _scale keeps the effective scale after clamping, e.g. natural 50, min 40, scale 0.5
		 * gives 25 < 40, so the size becomes 40 and _scale 0.8.
		 */
		public void setScale(float scale) {
			if (_scale == scale)
				return;
			if (_naturalSize * scale < _min) {
				_size = _min;
				_scale = (float) _min / (float) _naturalSize;
				resizeSurface();
			} else if (_naturalSize * scale > _max) {
				_size = _max;
				_scale = (float) _max / (float) _naturalSize;
				resizeSurface();
			}
			else {
				_scale = scale;
				_size = (int) (_naturalSize * _scale);
				resizeSurface();
			}
		}

		/**
		 * Before the first layout getWidth is 0, so the handle starts at zero size until a later
		 * resizeSurface pass sizes it; the method returns this for chaining.
		 */
		public SelectionCursor cursor(int drawable, float handleRatio, int gravity) {
			_cursorGravity = gravity;
			ImageView im = new ImageView(getContext());
			im.setImageDrawable(im.getResources().getDrawable(drawable));
			_handle = im;
			_handleRatio = handleRatio;
			resizeHandle();
			this.addView(_handle);
			return this;
		}

		public void resizeHandle() {
			// The handle is the surface size times _handleRatio, anchored inside the surface by
			// the stored gravity.
			FrameLayout.LayoutParams l = new FrameLayout.LayoutParams((int) (getWidth() * _handleRatio), (int) (getHeight() * _handleRatio), _cursorGravity);
			_handle.setLayoutParams(l);
		}

		/**
		 * Stores the ratios that setMargin uses to align the surface with its reference; returns
		 * this for chaining.
		 */
		public SelectionCursor positionSurface(float surfaceXRatio, float surfaceYRatio) {
			_surfaceXMarginRatio = surfaceXRatio;
			_surfaceYMarginRatio = surfaceYRatio;
			return this;
		}

		/**
		 * Values at or below min give min, values at or above max give max, and anything between
		 * passes through.
		 */
		private int getWanted(int min, int max, int recommended) {
			return recommended > min ? (recommended >= max ? max : recommended) : min;
		}
	}

	/**
	 * Builds a red square frame of the clamped size holding the base drawable, scaled and anchored
	 * at the requested bottom corner.
	 */
	public static View getBasicCursorView(Context context, int min, int max, int size, int base, float scale, CursorPosition cursorPosition) {

		int wantedSize = getWanted(min, max, size);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wantedSize, wantedSize);
		FrameLayout out = new FrameLayout(context);
		out.setLayoutParams(lp);
		out.setBackgroundColor(Color.RED);
		ImageView in = new ImageView(context);
		in.setImageDrawable(context.getResources().getDrawable(base));

		return position(out, in, wantedSize, scale, cursorPosition);
	}

	private static View position(FrameLayout parent, ImageView child, int wantedSize, float scale, CursorPosition cursorPosition) {

		int gravity;

		if (cursorPosition == CursorPosition.BOTTOM_RIGHT) {
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
		} else {
			gravity = Gravity.BOTTOM | Gravity.LEFT;
		}

		// E.g. wantedSize 100 and scale 0.6 give a 60 px child.
		int finalScale = (int) ((float) wantedSize * scale);
		child.setLayoutParams(new FrameLayout.LayoutParams(finalScale, finalScale, gravity));

		parent.addView(child);
		return parent;
	}

	private static int getWanted(int min, int max, int recommended) {

		return recommended > min ? (recommended >= max ? max : recommended) : min;
	}

	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
		// Below API 16 only the older removeGlobalOnLayoutListener name exists.
		if (Build.VERSION.SDK_INT < 16) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	/**
	 * Resets the expansion flags, throws unless there are exactly two handles, records the excerpt
	 * bounds, then binds ids and the touch listener.
	 */
	public void manage(TextExcerpt excerpt) {
		_expanding = false;
		_managed = false;
		assertValid();
		changeIndex(excerpt);
		bindCursors();
	}

	private void bindCursors() {
		_cursors[0].setId(BACWARD_CURSOR_ID);
		_cursors[1].setId(FORWARD_CURSOR_ID);
		_cursors[0].setOnTouchListener(this);
		_cursors[1].setOnTouchListener(this);
	}

	private void assertValid() {
		if (_cursors == null || _cursors.length != 2) {
			throw new InvalidParameterException("Manager need two cursors");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (!activated)
			return false;

		// ACTION_UP stops the selection and notifies the listener even when no expansion was
		// started.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			stopSelection();
			return false;
		}

		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return false;

		// A direction is chosen only on ACTION_DOWN while not already expanding, so the first
		// handle pressed keeps control until release.
		if (v.getId() == 1 && !_expanding) {
			_currentDirection = SelectionDirection.BACKWARD;
			_expanding = true;
			_cursorListener.onCursorSelected(this);
			return false;
		}

		if (v.getId() == 2 && !_expanding) {
			_currentDirection = SelectionDirection.FORWARD;
			_expanding = true;
			_cursorListener.onCursorSelected(this);
			return false;
		}

		return false;
	}

	public void setFadeOut(boolean fadeOut) {
		_fadeOut = fadeOut;
	}

	public void changeIndex(TextExcerpt e) {
		indexes = new int[] { e.getAbsoluteStartIndex(), e.getAbsoluteEndIndex() };
	}

	public void stopSelection() {
		_expanding = false;
		_cursorListener.onCursorLostFocus(this);
	}

	public boolean isExpanding() {
		return _expanding;
	}

	public SelectionDirection getExpandingDirection() {
		return _currentDirection;
	}

	@Override
	public SelectionDirection getDirection() {
		return _currentDirection;
	}

	@Override
	public void setCursorListener(CursorListener cursorListener) {
		_cursorListener = cursorListener;
	}

	@Override
	public View[] showCarets(PDFTextAnnotation annotation, ViewGroup parent, PDFTextHelper pdfTextHelper, DisplayContext displayContext) {

		// With no first rectangle the method returns null and nothing is shown.
		RectF rect = getFirstRect(annotation);
		if (rect == null)
			return null;

		_cursors[0].setReference(new Point((int) rect.left, (int) rect.bottom));
		_cursors[0].setScale(displayContext.getScaleX());
		// This margin uses the current size; the layout pass queued by setScale moves the handle
		// again once its new size is known.
		_cursors[0].setMargin();

		// Each handle is added to the parent only once, and later calls reuse the attached view.
		if (_cursors[0].getParent() == null)
			parent.addView((View) _cursors[0]);

		rect = getLastRect(annotation);
		// Without a last rectangle the array comes back with only the backward handle positioned
		// and manage not yet run.
		if (rect == null)
			return _cursors;
		_cursors[1].setReference(new Point((int) rect.right, (int) rect.bottom));
		_cursors[1].setScale(displayContext.getScaleX());
		if (_cursors[1].getParent() == null)
			parent.addView((View) _cursors[1]);

		if (!_managed) {
			manage(annotation.getExcerpt());
			_managed = true;
		} else {
			changeIndex(annotation.getExcerpt());
		}

		_cursors[1].setMargin();

		_cursors[0].setVisibility(View.VISIBLE);
		_cursors[1].setVisibility(View.VISIBLE);

		// Raising both handles keeps them above the other children of the parent.
		_cursors[0].bringToFront();
		_cursors[1].bringToFront();

		return _cursors;
	}

	private RectF getFirstRect(PDFTextAnnotation annotation) {
		RectF[] rects = getRectFs(annotation);
		if (rects == null || rects.length <= 0)
			return null;
		return rects[0];
	}

	private RectF[] getRectFs(PDFTextAnnotation annotation) {
		if (annotation == null)
			return null;
		return annotation.getEnclosingRects();
	}

	private RectF getLastRect(PDFTextAnnotation annotation) {
		RectF[] rects = getRectFs(annotation);
		if (rects == null || rects.length <= 0)
			return null;
		return rects[rects.length - 1];
	}

	@Override
	public void hideCarets(PDFTextAnnotation annotation, ViewGroup parent, PDFTextHelper pdfTextHelper) {
		// Handles stay attached to the parent, so a later showCarets only makes them visible
		// again.
		for (int i = 0; i < _cursors.length; i++) {
			if (_fadeOut)
				fadeOut((View) _cursors[i]);
			else
				_cursors[i].setVisibility(View.GONE);
		}
	}

	@Override
	public void desactivate() {
		activated = false;
	}

	public void activate() {
		activated = true;
	}

	/**
	 * Fades the view out over 300 ms and sets it to GONE only when the animation ends.
	 */
	private void fadeOut(final View v) {
		Animation anim = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_out);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});
		v.startAnimation(anim);
	}

	private void fadeIn(View cursor) {
		Animation anim = AnimationUtils.loadAnimation(cursor.getContext(), android.R.anim.fade_in);
		anim.setDuration(300);
		cursor.startAnimation(anim);
	}
}
