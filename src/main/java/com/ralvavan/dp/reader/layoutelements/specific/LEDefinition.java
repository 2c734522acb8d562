/*
 * Shows a card with a word, its definition and an optional image, plus a close icon drawn over the
 * card's top-right corner. The constructor builds the view tree once. onPreload fills the text
 * from the description, applies fixed styling and starts preloading the close icon and, when
 * enabled, the image. It also inserts the image view to the left of the text or above it. onLoad,
 * onUnload and onDestroy pass the same steps to those bitmap wrappers, and decoded bitmaps come
 * back through the listener callbacks, which pick the target view by wrapper identity.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.media.BitmapWrapper;

/**
 * <p>
 * This class extends a {@link LayoutElement}.<br/>
 * <span style="text-decoration: underline;">Aims:</span><br/>
 * - Represent a definition layoutElement
 * 
 */
public class LEDefinition extends LayoutElement<LEDefinitionDescription> implements BitmapWrapper.BitmapWrapperListener
{
	// ///////////////////////
	// // Constants
	// ///////////////////////

	private static final int SEPARATOR_DIP = 15;
	/**
	 * Shared by every instance and computed on the first buildUI call; a value of 0 means it has
	 * not been converted yet.
	 */
	private static int _separator_px = 0;

	// ///////////////////////
	// // Members
	// ///////////////////////

	private TextView _wordTextView;
	private TextView _definitionTextView;
	/**
	 * The vertical layout stacks an optional top image, then the word and the definition; the
	 * horizontal layout is the rounded card holding an optional left image followed by the
	 * vertical layout.
	 */
	private LinearLayout _vertialLayout;
	private LinearLayout _horizontalLayout;
	private ImageView _imageView;
	private ImageView _closeImageView;
	/**
	 * Stays null when the description disables the image or gives no path, which is why the other
	 * lifecycle methods null-check it.
	 */
	private BitmapWrapper _imageBitmapWrapper;
	private BitmapWrapper _closeBitmapWrapper;

	// //////////////////////
	// // Constructors
	// //////////////////////

	/**
	 * Builds the {@link LEDefinition}
	 * 
	 * @param context :
	 *            {@link Context} of the application
	 */
	public LEDefinition(Context context)
	{
		super(context);
		buildUI();
	}

	// //////////////////////
	// // Implements IOnEventListener
	// //////////////////////

	@Override
	public LayoutElementEventWellListener<LEDefinition> getEventWellListener()
	{
		// No gesture listener is exposed for this element.
		return null;
	}

	// //////////////////////
	// // UI
	// //////////////////////

	/**
	 * Build the ui of the LayoutElement
	 */
	private void buildUI()
	{
		if (_separator_px == 0)
			_separator_px = Pixels.convertDipsToPixels(SEPARATOR_DIP);

		// One LayoutParams instance is shared by the word, definition and image views, so changing
		// it affects all three.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.gravity = Gravity.CENTER;

		_wordTextView = new TextView(getContext());
		_wordTextView.setLayoutParams(linearLayoutParams);
		_wordTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		_wordTextView.setEllipsize(null);

		_definitionTextView = new TextView(getContext());
		_definitionTextView.setLayoutParams(linearLayoutParams);
		// Top padding of twice the separator, for example 15 dip gives 30 dip worth of pixels
		// between word and definition.
		_definitionTextView.setPadding(0, _separator_px * 2, 0, 0);
		_definitionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		_definitionTextView.setTextColor(Color.BLACK);

		_imageView = new ImageView(getContext());
		_imageView.setLayoutParams(linearLayoutParams);

		_vertialLayout = new LinearLayout(getContext());
		// Weight 1 lets the text column take the width left over beside a left-positioned image.
		_vertialLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		_vertialLayout.setOrientation(LinearLayout.VERTICAL);
		_vertialLayout.addView(_wordTextView);
		_vertialLayout.addView(_definitionTextView);

		_horizontalLayout = new LinearLayout(getContext());
		_horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		_horizontalLayout.setPadding(_separator_px * 2, _separator_px * 2, _separator_px * 2, _separator_px * 2);
		// Card width is three quarters of the display width, for example 1080 px gives 810 px; the
		// 30 margins below are raw pixels, not dips.
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(DeviceUtils.getDisplaySize(getContext()).x * 3 / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
		frameLayoutParams.setMargins(30, 30, 30, 30);
		_horizontalLayout.setLayoutParams(frameLayoutParams);
		_horizontalLayout.setGravity(Gravity.CENTER);

		int separator_px = _separator_px;
		// Eight radii, an x and y pair for each of the four corners, all equal to the separator,
		// so every corner has the same rounding; a null inset makes the shape solid.
		float[] roundRect = new float[] { separator_px, separator_px, separator_px, separator_px, separator_px, separator_px, separator_px, separator_px };
		RoundRectShape roundRectShape = new RoundRectShape(roundRect, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		shapeDrawable.getPaint().setColor(Color.WHITE);
		AQViewUtils.setBackgroundDrawable(_horizontalLayout, shapeDrawable);

		_closeImageView = new ImageView(getContext());
		// The close icon is a sibling of the card in this frame and is anchored top-right, so it
		// overlaps the card.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		_closeImageView.setLayoutParams(layoutParams);

		_horizontalLayout.addView(_vertialLayout);
		addView(_horizontalLayout);
		addView(_closeImageView);
	}

	// //////////////////////
	// // Overrides AbstractLayoutElement
	// //////////////////////

	@Override
	public void onPreload()
	{
		// Requires the description to be set before preload.
		_wordTextView.setText(_layoutElementDescription.getWord());
		_definitionTextView.setText(_layoutElementDescription.getDefinition());
		applyTheme(_layoutElementDescription.getType());
		_closeBitmapWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_close_definition, this);
		_closeBitmapWrapper.preload();

		// Both conditions must hold; otherwise no image wrapper is created and the image view is
		// never attached.
		if (_layoutElementDescription.isImageEnabled() && !TextUtils.isEmpty(_layoutElementDescription.getImagePath()))
		{
			_imageBitmapWrapper = new BitmapWrapper(getContext(), _layoutElementDescription.getImagePath(), this);
			_imageBitmapWrapper.setMaxSize(100);
			_imageBitmapWrapper.preload();

			if (_layoutElementDescription.getImagePosition() == LEDefinitionDescription.ImagePosition.LEFT)
			{
				// Index 0 places the image before the text column, to its left.
				_horizontalLayout.addView(_imageView, 0);
			}
			else if (_layoutElementDescription.getImagePosition() == LEDefinitionDescription.ImagePosition.TOP)
			{
				_vertialLayout.addView(_imageView, 0);
				// Pushes the word down so it does not touch an image placed above it.
				_wordTextView.setPadding(0, _separator_px, 0, 0);
			}
		}
	}

	@Override
	public void onLoad()
	{
		// The close wrapper is created in onPreload, so this call depends on preload having run
		// first.
		_closeBitmapWrapper.load();

		if (_imageBitmapWrapper != null)
			_imageBitmapWrapper.load();
	}

	@Override
	public void onStart()
	{

	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onUnload()
	{
		if (_imageBitmapWrapper != null)
			_imageBitmapWrapper.unload();
		if (_closeBitmapWrapper != null)
			_closeBitmapWrapper.unload();
	}

	@Override
	public void onDestroy()
	{
		if (_imageBitmapWrapper != null)
			_imageBitmapWrapper.destroy();
		if (_closeBitmapWrapper != null)
			_closeBitmapWrapper.destroy();
	}

	// //////////////////////
	// // Implements BitmapWrapperListener
	// //////////////////////

	@Override
	public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap)
	{
		// Wrappers are compared by identity to send each bitmap to its own view.
		if (wrapper == _imageBitmapWrapper)
			_imageView.setImageBitmap(bitmap);
		else if (wrapper == _closeBitmapWrapper)
			_closeImageView.setImageBitmap(bitmap);
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error)
	{
		// On any failure the view is cleared to transparent instead of keeping an old bitmap.
		if (wrapper == _imageBitmapWrapper)
			_imageView.setImageResource(android.R.color.transparent);
		else if (wrapper == _closeBitmapWrapper)
			_closeImageView.setImageResource(android.R.color.transparent);
	}

	/**
	 * Fixed bold word, word and definition colors and sizes are applied whatever the type;
	 * setTextSize uses scaled-pixel units, 30 for the word and 20 for the definition.
	 */
	private void applyTheme(BayardType bayardType)
	{
		_wordTextView.setTypeface(Typeface.DEFAULT_BOLD);
		_wordTextView.setTextColor(-4187373);

		_definitionTextView.setTextSize(20);
		_wordTextView.setTextSize(30);
		switch (bayardType) {
		case JL:
			break;
		case MPJL:
			break;
		}
	}
}
