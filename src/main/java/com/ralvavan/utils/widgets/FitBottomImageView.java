/*
 * Chooses the scale type from the aspect ratios of the bitmap and of the padded view: wider
 * bitmaps are drawn with FIT_END, others with FIT_CENTER. The choice is recomputed when the view
 * is resized, when a bitmap is set and when the feature is toggled, and is skipped until both
 * ratios are known.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * This imageView will scale the bitmap to FitEnd if it's ratio is greater than this imageview's
 * ratio, to FitCenter otherwise
 */
public class FitBottomImageView extends AsyncImageView
{
	private int _thisImgMaxWidth;
	private int _thisImgMaxHeight;
	/**
	 * -1 means no bitmap has been set yet, so refreshScaleType does nothing.
	 */
	private float _imgRatio = -1f;
	private boolean _enableFitBottom = true;

	/**
	 * Default contructor
	 * 
	 * @param context
	 */
	public FitBottomImageView(Context context)
	{
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		_thisImgMaxWidth = w - getPaddingLeft() - getPaddingRight();
		_thisImgMaxHeight = h - getPaddingTop() - getPaddingBottom();
		refreshScaleType();
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		// A null bitmap keeps the previous ratio.
		if (bm != null)
		{
			_imgRatio = bm.getWidth() * (1.0f / bm.getHeight());
		}
		refreshScaleType();
		super.setImageBitmap(bm);
	}

	private void refreshScaleType()
	{
		if (!_enableFitBottom || _imgRatio == -1 || _thisImgMaxWidth <= 0 || _thisImgMaxHeight <= 0)
		{
			return;
		}

		float configRatio = _thisImgMaxWidth * 1f / _thisImgMaxHeight;
		// For example, a 400x200 bitmap (ratio 2.0) in a 300x300 padded area (ratio 1.0) gets
		// FIT_END.
		if (_imgRatio > configRatio)
		{
			if (!getScaleType().equals(ScaleType.FIT_END))
			{
				setScaleType(ScaleType.FIT_END);
			}
		}
		else
		{
			if (!getScaleType().equals(ScaleType.FIT_CENTER))
			{
				setScaleType(ScaleType.FIT_CENTER);
			}
		}
	}

	@Override
	public boolean isEnableFitBottom()
	{
		return _enableFitBottom;
	}

	@Override
	public void setEnableFitBottom(boolean enableFitBottom)
	{
		_enableFitBottom = enableFitBottom;
		refreshScaleType();
	}
}
