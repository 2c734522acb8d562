/*
 * Displays one gallery thumbnail with a drop shadow, sized by its gallery scale relative to the
 * largest scale, and reports double taps to registered listeners. updateModel computes the item
 * size and sets the layout params at once. It then loads the thumbnail on a background Task, from
 * the bitmap cache or by sampling the file, and shows it with a shadow in postExecute. While that
 * load runs, isLayoutRequested reports a pending layout. Touches go through a GestureDetector; a
 * double tap stores the item's position in GalleryControler before notifying listeners, who can
 * read the item's size and screen offset from the getters.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryItem extends LinearLayout implements IGenItemObserver<LEImageDescription>, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	List<GalleryItemListener> _galleryItemListeners;

	/**
	 * Shadow margin of 10 dp in pixels; each constructor call overwrites this shared static.
	 */
	public static int ITEM_SHADOW_SIZE;
	
	/** Position of the potential item clicked. */
	private int _itemPosition;
	
	/** Detecteur des gesture. */
	private GestureDetector _gestureScanner;

	private LEImageDescription _model;
	private ImageView _imageView;
	private float _imageWidth;
	private float _imageHeight;

	/**
	 * Measured by the first updateModel of any instance and reused by all later ones, with 0
	 * meaning not yet measured.
	 */
	private static float MAX_ITEM_WIDTH; // not recalculate each getView

	/** Reports a pending layout while the thumbnail is loading **/
	private boolean _requestLayoutdisable = false;

	/** Source bitmap shown (with shadow) by the {@link ImageView} */
	public Bitmap _imageBitmap;

	public ImageGalleryItem(Context context) {
		super(context);
		_gestureScanner = new GestureDetector(context, this);
		this._galleryItemListeners = new ArrayList<GalleryItemListener>();

		ImageGalleryItem.ITEM_SHADOW_SIZE = Pixels.convertDipsToPixels(10);

		buildUI();

	}

	/**
	 * Adds this view's left offset to each ancestor's, stopping at the view whose parent is the
	 * root view. For example, a view at left 15 inside a list at left 40 whose parent is the root
	 * gives 55.
	 */
	private static int getRelativeLeft(final View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	private static int getRelativeTop(final View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	/**
	 * Returns a bitmap taller by margin, with the source drawn at its top-left over a rectangle
	 * inset by margin on left, top and right. That rectangle casts a blurred shadow of that
	 * radius. Returns null for a null or recycled bitmap.
	 */
	public static Bitmap addBottomShadow(Bitmap bmp, int margin, int shadowColor) {

		Bitmap dest = null;

		if (bmp != null && !bmp.isRecycled()) {

			int height = bmp.getHeight();
			int width = bmp.getWidth();
			dest = Bitmap.createBitmap(width, height + margin, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas();
			canvas.setBitmap(dest);

			Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			shadowPaint.setShadowLayer(margin, 0, 0, shadowColor);
			Rect rect = new Rect(margin, margin, width - margin, height);

			canvas.drawRect(rect, shadowPaint);
			canvas.drawBitmap(bmp, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
		}
		return dest;
	}

	public void buildUI() {
		_imageView = new ImageView(getContext());
		this.addView(_imageView);

		this.setGravity(Gravity.CENTER);
	}

	@Override
	public void updateModel(LEImageDescription imageDescription) {

		this._model = imageDescription;

		// The width scales with the image's gallery scale. With a maximum width of 600 px, a scale
		// of 2 and a largest scale of 4, the item is 600 * (2 / 4) = 300 px wide.
		MAX_ITEM_WIDTH = MAX_ITEM_WIDTH == 0 ? GalleryControler.measureMaxItemWidth(this.getContext()) : MAX_ITEM_WIDTH;

		// calculate the current image width
		this._imageWidth = MAX_ITEM_WIDTH * (this._model.getGalleryScale() / GalleryControler.getInstance().getMaxGalleryScale());

		// get the height of the image from the thumb source
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding bounds only fills outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(_model.getThumbSource().getAbsoluteFilePath(), options);
		
		// The height keeps the thumbnail's aspect ratio: an 800x600 thumb at width 300 gives 600 /
		// (800 / 300) = 225.
		this._imageHeight = ((float) options.outHeight / ((float) options.outWidth / this._imageWidth));

		try {
			final LEImageDescription requestedModel = imageDescription;

			Task<String, Bitmap> task = new Task<String, Bitmap>(this._model.getThumbSource().getAbsoluteFilePath()) {

				/** show the loaded thumbnail */
				@Override
				public void postExecute(Bitmap result) {

					// If the item was given another model before the load finished, the stale
					// result is dropped so it can't replace the newer thumbnail.
					if (ImageGalleryItem.this._model != requestedModel)
						return;

					_imageView.setImageBitmap(result);
					_imageView.setBackgroundColor(Color.TRANSPARENT);
					
					// Ends the pending-layout state set just before the task started.
					ImageGalleryItem.this._requestLayoutdisable = false;
					ImageGalleryItem.this._imageView.invalidate();
					ImageGalleryItem.this.invalidate();
				}

				@Override
				public Bitmap doInBackground() {
					// _data serves both as the cache key and as the file path to sample.
					String key = _data;

					_imageBitmap = BitmapCache.getInstance(ImageGalleryItem.this.getContext()).get(key);
					// On a cache miss the file is sampled to the computed size and stored, so
					// later loads of the same path reuse it.
					if (_imageBitmap == null) {

						_imageBitmap = BitmapUtils.getSampledBitmap(this._data, (int) _imageWidth, (int) _imageHeight);
						BitmapCache.getInstance(ImageGalleryItem.this.getContext()).put(key, _imageBitmap, null);

					}

					// Returns the source with a shadow of ITEM_SHADOW_SIZE on every side, while
					// _imageBitmap keeps the source without it.
					return BitmapUtils.addAllAroundShadow(_imageBitmap, new Rect(ITEM_SHADOW_SIZE, ITEM_SHADOW_SIZE, ITEM_SHADOW_SIZE,
							ITEM_SHADOW_SIZE), Color.BLACK);

				}
			};
			// A light grey placeholder shows the item's size until postExecute sets the thumbnail
			// and a transparent background.
			this._imageView.setBackgroundColor(Color.LTGRAY);
			this._imageView.setLayoutParams(new LinearLayout.LayoutParams((int) this._imageWidth, (int) this._imageHeight + ITEM_SHADOW_SIZE));

			// The container is 30 px wider than the image, and CENTER gravity leaves 15 px on each
			// side; that is the offset getImageMarginLeft adds.
			this.setLayoutParams(new ViewGroup.LayoutParams((int) this._imageWidth + 30, (int) this._imageHeight + ITEM_SHADOW_SIZE));

			// Set just before the task starts, so a layout is reported as pending until
			// postExecute clears it.
			this._requestLayoutdisable = true;
			task.execute();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * While the thumbnail loads, reports a layout as pending whatever the superclass says.
	 */
	@Override
	public boolean isLayoutRequested() {
		if (_requestLayoutdisable)
			return true;
		else
			return super.isLayoutRequested();
	}

	/**
	 * Hands every touch to the gesture detector. onDown returning true lets it keep receiving the
	 * gesture and detect double taps.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		return this._gestureScanner.onTouchEvent(e);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {

		// The position is looked up by display name and saved in the controller before the
		// listeners run, so they can read it there.
		_itemPosition = GalleryControler.getInstance().getPositionOf(this._model.getDisplayName());
		GalleryControler.getInstance().setItemPosition(_itemPosition);
		
		for (GalleryItemListener galleryItemListener : _galleryItemListeners) {
			galleryItemListener.onGalleryItemDoubleTapPressed(this);
		}

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// not implemented
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// not implemented
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// not implemented
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// not implemented
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// not implemented
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// not implemented
		return false;
	}
	
	// Listener
	public void addGalleryItemListeners(List<GalleryItemListener> galleryItemListeners) {
		// Adds each listener not already registered, so no listener is notified twice for one
		// double tap.
		for (GalleryItemListener galleryItemListener : galleryItemListeners) {
			if (!this._galleryItemListeners.contains(galleryItemListener)) {
				this._galleryItemListeners.add(galleryItemListener);
			}
		}
	}

	public void addGalleryItemListener(GalleryItemListener galleryItemListener) {
		if (!this._galleryItemListeners.contains(galleryItemListener)) {
			this._galleryItemListeners.add(galleryItemListener);
		}
	}

	public void removeGalleryItemListeners(List<GalleryItemListener> galleryItemListeners) {
		// A null list is ignored.
		if (galleryItemListeners != null) {
			this._galleryItemListeners.removeAll(galleryItemListeners);
		}
	}

	public void removeGalleryItemListener(GalleryItemListener galleryItemListener) {
		this._galleryItemListeners.remove(galleryItemListener);
	}

	/* GETTER */
	public float getImageWidth() {
		return _imageWidth;
	}

	public float getImageHeight() {
		return _imageHeight;
	}

	public float getImageMarginLeft() {
		// 15 px is the gap left of the image inside the 30 px wider, centred container.
		return getRelativeLeft(this) + 15;
	}

	public float getImageMarginTop() {
		return getRelativeTop(this);
	}

	/**
	 * The last bitmap the background load set, without the shadow.
	 */
	public Bitmap getImageBitmap() {
		return this._imageBitmap;
	}

}
