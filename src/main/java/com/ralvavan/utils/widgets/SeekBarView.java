package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ralvavan.framework.utils.view.Pixels;

/**
 * Wraps a SeekBar centred in a layout that fills its parent. Its look comes either from a whole
 * progress drawable or from image files for the thumb, background, progress and secondary
 * progress.
 */
public class SeekBarView extends LinearLayout
{
	private String _background;
	private String _secondaryProgressPath;
	private int _height;
	private String _progressPath;
	private String _cursorPath;
	private LayerDrawable _seekBarLayer;
	private Drawable _seekBarStyle;
	private SeekBar _seekBar;
	private int _width;

	public SeekBarView(Context context)
	{
		super(context);
		_seekBar = new SeekBar(context);
		buildUi();
	}

	public SeekBarView(Context context, Drawable seekBarStyle)
	{
		super(context);
		_seekBar = new SeekBar(context);
		_seekBarStyle = seekBarStyle;
		buildUi();
	}

	public SeekBarView(Context context, String cursorPath, String progressPath, String secondaryProgressPath, String background)
	{
		super(context);
		_seekBar = new SeekBar(context);
		_cursorPath = cursorPath;
		_progressPath = progressPath;
		_secondaryProgressPath = secondaryProgressPath;
		_background = background;
		_seekBarStyle = null;
		buildUi();
	}

	/**
	 * Order matters: the whole style is applied first because setSeekBarStyle replaces
	 * _seekBarLayer. The path setters then replace layers inside whichever LayerDrawable is
	 * current.
	 */
	private void buildUi()
	{
		// Get the layer from the progress style and register in _seekBarLayer the appearance of the SeekBar
		Drawable drawable = _seekBar.getProgressDrawable();

		if (drawable instanceof LayerDrawable)
		{
			_seekBarLayer = (LayerDrawable) drawable;
		}
		else
		{
			_seekBarLayer = new LayerDrawable(new Drawable[] {});
		}

		// This runs before the path setters so their images go into this style's layers rather
		// than the default ones.
		if (_seekBarStyle != null)
		{
			setSeekBarStyle(_seekBarStyle);
		}

		if (_background != null)
		{
			setSeekBarBackgroundPath(_background);
		}

		if (_cursorPath != null)
		{
			setSeekBarCursorPath(_cursorPath);
		}

		if (_progressPath != null)
		{
			setSeekBarProgressPath(_progressPath);
		}

		if (_secondaryProgressPath != null)
		{
			setSeekBarSecondaryProgressPath(_secondaryProgressPath);
		}

		_seekBar.setThumbOffset(4);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setGravity(Gravity.CENTER);
		addView(_seekBar);
	}

	/**
	 * Create a BitmapDrawable with a cursor image in argument and set this image in the cursor.
	 * 
	 * @param cursor
	 *            (String) The drawable path (/System/...)
	 */
	public void setSeekBarCursorPath(String cursor)
	{
		_cursorPath = cursor;

		// decodeFile returns null when the file is missing or cannot be decoded, and a
		// BitmapDrawable with a null bitmap draws nothing.
		Bitmap b = BitmapFactory.decodeFile(_cursorPath);
		BitmapDrawable bmDraw;

		bmDraw = new BitmapDrawable(this.getResources(), b);

		_seekBar.setThumb(bmDraw);
		this.invalidate();
	}

	/**
	 * Create a BitmapDrawable with the image at the given path and set this image as the background layer.
	 * 
	 * @param background
	 *            (String) The drawable path (/System/...)
	 */
	public void setSeekBarBackgroundPath(String background)
	{
		_background = background;

		Bitmap b = BitmapFactory.decodeFile(_background);
		BitmapDrawable bmDraw;

		bmDraw = new BitmapDrawable(this.getResources(), b);

		// setDrawableByLayerId only replaces a layer that already has this id. It never adds one,
		// so a layer drawable without a background layer is left unchanged.
		_seekBarLayer.setDrawableByLayerId(android.R.id.background, bmDraw);
		this.invalidate();
	}

	/**
	 * Create a BitmapDrawable with the image at the given path and set this image in the progress style.
	 * 
	 * @param progression
	 *            (String) The drawable path (/System/...)
	 */
	public void setSeekBarProgressPath(String progression)
	{
		_progressPath = progression;

		Bitmap b = BitmapFactory.decodeFile(_progressPath);
		BitmapDrawable bmDraw;
		ClipDrawable clip;

		bmDraw = new BitmapDrawable(this.getResources(), b);

		// Horizontal clipping by level shows only the part of the image that matches the current
		// progress.
		clip = new ClipDrawable(bmDraw, 2, ClipDrawable.HORIZONTAL);

		_seekBarLayer.setDrawableByLayerId(android.R.id.progress, clip);
		this.invalidate();
	}

	/**
	 * Create a BitmapDrawable with the image at the given path and set this image in the secondary progress style.
	 * 
	 * @param secondaryProgress
	 *            (String) The drawable path (/System/...)
	 */
	public void setSeekBarSecondaryProgressPath(String secondaryProgress)
	{
		_secondaryProgressPath = secondaryProgress;

		Bitmap b = BitmapFactory.decodeFile(_secondaryProgressPath);
		BitmapDrawable bmDraw;
		ClipDrawable clip;

		bmDraw = new BitmapDrawable(this.getResources(), b);

		clip = new ClipDrawable(bmDraw, 2, ClipDrawable.HORIZONTAL);

		_seekBarLayer.setDrawableByLayerId(android.R.id.secondaryProgress, clip);
		this.invalidate();
	}
	

	/**
	 * Method that sets the whole SeekBar progress style.
	 * 
	 * @param seekBarStyle
	 *            (Drawable) The progress drawable, expected to be a LayerDrawable
	 */
	public void setSeekBarStyle(Drawable seekBarStyle)
	{
		_seekBarStyle = seekBarStyle;
		_seekBar.setProgressDrawable(_seekBarStyle);

		// The cast needs the given style to be a LayerDrawable, or it throws ClassCastException.
		// Keeping this reference makes later path setters edit this style's layers.
		_seekBarLayer = (LayerDrawable) _seekBar.getProgressDrawable();
		this.invalidate();
	}

	/**
	 * Method to set the seek bar size.
	 * 
	 * @param width
	 * @param height
	 */
	public void setSeekBarSize(int width, int height)
	{
		// Sizes are taken in dips. A dimension that converts to 0 or less falls back to
		// WRAP_CONTENT, so setSeekBarSize(0, 20) gives a wrap-content width with a height of 20dp
		// converted to pixels.
		_height = Pixels.convertDipsToPixels(height);
		_width = Pixels.convertDipsToPixels(width);
		_seekBar.setLayoutParams(new LinearLayout.LayoutParams(_width > 0 ? _width : LayoutParams.WRAP_CONTENT, _height > 0 ? _height : LayoutParams.WRAP_CONTENT));
		this.invalidate();
	}
	
	public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener changeListener){
		_seekBar.setOnSeekBarChangeListener(changeListener);
	}

	public void setSeekBarProgress(int progress){
		_seekBar.setProgress(progress);
		this.invalidate();
	}
	
	public void setSeekBarSecondaryProgress(int progress){
		_seekBar.setSecondaryProgress(progress);
		this.invalidate();
	}
}
