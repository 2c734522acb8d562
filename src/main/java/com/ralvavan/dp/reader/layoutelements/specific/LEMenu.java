/*
 * Shows a blot image on the page that, when tapped through its gesture listener, opens a dialog
 * with a summary button and a collection button. Each button fires an action and then dismisses
 * the dialog; a tap elsewhere in the dialog content also dismisses it. Three bitmaps are always
 * loaded, plus one chosen by BayardType: a bitmap background for JL, or a close icon over a tinted
 * rounded drawable for other types. The element reports Loading in onPreload and Loaded once every
 * wrapper needed for its type holds a bitmap. onLoad, onUnload and onDestroy dereference wrappers
 * created in onPreload, so preload must come first.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;

/**
 * <p>
 * This class extends an {@link LayoutElement} and provides a way to declare its specific behavior.
 * <p>
 * <span style="text-decoration: underline;">Aims:</span><br/>
 * - Represent a menu LayoutElement
 * 
 */
public class LEMenu extends LayoutElement<LEMenuDescription> implements BitmapWrapper.BitmapWrapperListener
{

	// ////////////////////////
	// // Constants
	// ////////////////////////

	private static final int CLOSE_PADDING_DIPS = 6;

	// ////////////////////////
	// // Members
	// ////////////////////////

	/**
	 * {@link BitmapWrapper} of the popup background
	 */
	private BitmapWrapper _popupBackgroundBitmapWrapper;

	/**
	 * {@link BitmapWrapper} of the close
	 */
	private BitmapWrapper _closeImageWrapper;

	/**
	 * {@link BitmapWrapper} of the summary button
	 */
	private BitmapWrapper _summaryBitmapWrapper;

	/**
	 * {@link BitmapWrapper} of the collec button
	 */
	private BitmapWrapper _colecBitmapWrapper;

	/**
	 * Besides filling the blot view, this bitmap sets the blot view's size in setFactorScale and
	 * is exposed through getBlotBitmap.
	 */
	private BitmapWrapper _blotBitmapWrapper;

	/**
	 * {@link LinearLayout} which provides the contents buttons
	 */
	private LinearLayout _popupButtonsContents;

	/**
	 * Root of the dialog content; a click that reaches it dismisses the popup.
	 */
	private FrameLayout _popupContents;

	/**
	 * {@link ImageView} of the summary button
	 */
	private ImageView _summaryImageView;

	/**
	 * {@link ImageView} of the collec button
	 */
	private ImageView _colecImageView;

	/**
	 * {@link ImageView} of the close
	 */
	private ImageView _closeImageView;

	/**
	 * {@link Dialog} used to display the popup
	 */
	private Dialog _popup;

	/**
	 * Kept GONE until its bitmap decodes, so it takes no space before then.
	 */
	private ImageView _blotImageView;

	// ////////////////////////
	// // Constructors
	// ////////////////////////

	/**
	 * Builds the {@link LEMenu}
	 * 
	 * @param context :
	 *            {@link Context} of the application
	 */
	public LEMenu(Context context)
	{
		super(context);
		buildUI();
		// The popup views are built once per element, while the Dialog itself is created later on
		// the handler.
		buildPopup();
	}

	/**
	 * Builds the UI of the {@link LEMenu}
	 */
	private void buildUI()
	{
		_blotImageView = new ImageView(getContext());
		_blotImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// FIT_XY stretches the bitmap to whatever width and height setFactorScale assigns.
		_blotImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		_blotImageView.setVisibility(View.GONE);
		addView(_blotImageView);
	}

	/**
	 * Prebuild the popup
	 */
	private void buildPopup()
	{
		_popupContents = new FrameLayout(getContext());
		_popupButtonsContents = new LinearLayout(getContext());

		// The button row fills the content frame and is centered in it.
		FrameLayout.LayoutParams contentsFrameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentsFrameLayoutParams.gravity = Gravity.CENTER;
		_popupButtonsContents.setLayoutParams(contentsFrameLayoutParams);

		// Both buttons share this LayoutParams instance.
		LinearLayout.LayoutParams imageLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		_summaryImageView = new ImageView(getContext());
		_summaryImageView.setLayoutParams(imageLinearLayoutParams);
		_summaryImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The action is fired before the dialog closes.
				gotoSummary();
				_popup.dismiss();
			}
		});

		_colecImageView = new ImageView(getContext());
		_colecImageView.setLayoutParams(imageLinearLayoutParams);
		_colecImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoCollec();
				_popup.dismiss();
			}
		});

		// Clicks that neither button consumes reach this frame and close the popup.
		_popupContents.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_popup.dismiss();
			}
		});

		_popupButtonsContents.addView(_summaryImageView);
		_popupButtonsContents.addView(_colecImageView);
		_popupContents.addView(_popupButtonsContents);

		// The Dialog is created in a posted Runnable, so _popup stays null until it runs;
		// showPopup and the click handlers rely on it having run.
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				_popup = new Dialog(getContext());
				// requestFeature has to be called before setContentView, which is why these calls
				// keep this order.
				_popup.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				// A transparent window background leaves only the content's own drawables visible.
				_popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				_popup.setContentView(_popupContents);
			}
		});

	}

	// //////////////////////
	// // Implements IOnEventListener
	// //////////////////////

	/**
	 * This member stores the listener dedicated to the {@link ITouchEventWell}
	 */
	private LEMenuEventWellListener _eventWell = new LEMenuEventWellListener(this);

	/**
	 * Returns the instance created when the field was initialized, the same one on every call, so
	 * a caller can register and later remove it by identity.
	 */
	@Override
	public LayoutElementEventWellListener<LEMenu> getEventWellListener()
	{
		return _eventWell;
	}

	// //////////////////////
	// // Overrides AbstractLayoutElement
	// //////////////////////

	@Override
	public void onPreload()
	{
		_blotBitmapWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_tache, this);
		_blotBitmapWrapper.preload();

		_summaryBitmapWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_home, this);
		_summaryBitmapWrapper.preload();

		_colecBitmapWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_macollec, this);
		_colecBitmapWrapper.preload();

		// This same type test is repeated in onLoad, onUnload, onDestroy, onValidBitmap and
		// bitmapWrappersLoaded, so the type must not change between preload and destroy.
		if (_layoutElementDescription.getType() == BayardType.JL)
		{
			_popupBackgroundBitmapWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_background_menu, this);
			_popupBackgroundBitmapWrapper.preload();
		}
		else
		{
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.afdpreaderengine_shadowed_rounded_rect50);
			// SRC_ATOP tints only the pixels the drawable already paints, keeping its rounded,
			// shadowed outline.
			drawable.setColorFilter(0xaaee0000, PorterDuff.Mode.SRC_ATOP);
			AQViewUtils.setBackgroundDrawable(_popupButtonsContents, drawable);

			_closeImageView = new ImageView(getContext());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
			// Right and top margins both get the same 6 dip converted to pixels.
			layoutParams.rightMargin = layoutParams.topMargin = Pixels.convertDipsToPixels(CLOSE_PADDING_DIPS);
			_closeImageView.setLayoutParams(layoutParams);

			_closeImageWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_close_menu_single, this);
			_closeImageWrapper.preload();

			_popupContents.addView(_closeImageView);
		}

		// Loading is set after every wrapper has started preloading; onValidBitmap switches it to
		// Loaded.
		setLoadContentState(Status.LoadState.Loading);
	}

	@Override
	public void onLoad()
	{
		_blotBitmapWrapper.load();
		_summaryBitmapWrapper.load();
		_colecBitmapWrapper.load();

		if (_layoutElementDescription.getType() == BayardType.JL)
			_popupBackgroundBitmapWrapper.load();
		else
			_closeImageWrapper.load();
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
		_blotBitmapWrapper.unload();

		_summaryBitmapWrapper.unload();
		_colecBitmapWrapper.unload();

		if (_layoutElementDescription.getType() == BayardType.JL)
			_popupBackgroundBitmapWrapper.unload();
		else
			_closeImageWrapper.unload();
	}

	@Override
	public void onDestroy()
	{
		_blotBitmapWrapper.destroy();
		_summaryBitmapWrapper.destroy();
		_colecBitmapWrapper.destroy();

		if (_layoutElementDescription.getType() == BayardType.JL)
			_popupBackgroundBitmapWrapper.destroy();
		else
			_closeImageWrapper.destroy();

	}

	/**
	 * Package-private hook, called when the blot bitmap arrives, so a subclass can react to the
	 * blot size.
	 */
	void onBlotDecoded()
	{
		_blotImageView.setVisibility(View.VISIBLE);
	}

	Bitmap getBlotBitmap()
	{
		return _blotBitmapWrapper.get();
	}

	@Override
	public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap)
	{
		// Wrappers are matched by identity; only the blot also triggers onBlotDecoded.
		if (wrapper == _blotBitmapWrapper)
		{
			_blotImageView.setImageBitmap(bitmap);
			onBlotDecoded();
		}
		else if (wrapper == _summaryBitmapWrapper)
		{
			_summaryImageView.setImageBitmap(bitmap);
		}
		else if (wrapper == _colecBitmapWrapper)
		{
			_colecImageView.setImageBitmap(bitmap);
		}

		// The type-specific wrapper is checked separately from the chain above, and each wrapper
		// matches at most one branch.
		if (_layoutElementDescription.getType() == BayardType.JL)
		{
			if (wrapper == _popupBackgroundBitmapWrapper)
				AQViewUtils.setBackgroundDrawable(_popupContents, new BitmapDrawable(getContext().getResources(), bitmap));
		}
		else
		{
			if (wrapper == _closeImageWrapper)
				_closeImageView.setImageBitmap(bitmap);
		}

		// Checked after every callback, so Loaded is set by whichever of the four required bitmaps
		// arrives last.
		if (bitmapWrappersLoaded())
			setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error)
	{
		if (wrapper == _blotBitmapWrapper)
		{
			_blotImageView.setImageResource(android.R.color.transparent);

			// Only BitmapUnloadedException triggers a reload; other errors leave the transparent
			// placeholder in place.
			if (error instanceof BitmapWrapper.BitmapUnloadedException)
				_blotBitmapWrapper.load();
		}
		else if (wrapper == _summaryBitmapWrapper)
		{
			_summaryImageView.setImageResource(android.R.color.transparent);

			if (error instanceof BitmapWrapper.BitmapUnloadedException)
				_summaryBitmapWrapper.load();
		}
		else if (wrapper == _colecBitmapWrapper)
		{
			_colecImageView.setImageResource(android.R.color.transparent);

			if (error instanceof BitmapWrapper.BitmapUnloadedException)
				_colecBitmapWrapper.load();
		}

		if (_layoutElementDescription.getType() == BayardType.JL)
		{
			if (wrapper == _popupBackgroundBitmapWrapper)
			{
				// A ColorDrawable with value 0 is fully transparent, clearing the popup
				// background.
				AQViewUtils.setBackgroundDrawable(_popupContents, new ColorDrawable(0));

				if (error instanceof BitmapWrapper.BitmapUnloadedException)
					_popupBackgroundBitmapWrapper.load();
			}

		}
		else
		{
			if (wrapper == _closeImageWrapper)
			{
				_closeImageView.setImageResource(android.R.color.transparent);

				if (error instanceof BitmapWrapper.BitmapUnloadedException)
					_closeImageWrapper.load();
			}
		}
	}

	@Override
	public void setFactorScale(double scale)
	{
		super.setFactorScale(scale);

		// Runs only once the blot is loaded; the size is the bitmap size times getParentScale(),
		// for example 200 by 100 px at 0.5 gives 100 by 50.
		if (_blotImageView != null && _blotBitmapWrapper != null && _blotBitmapWrapper.loaded())
		{
			_blotImageView.getLayoutParams().width = (int) (_blotBitmapWrapper.get().getWidth() * getParentScale());
			_blotImageView.getLayoutParams().height = (int) (_blotBitmapWrapper.get().getHeight() * getParentScale());
		}
	}

	// //////////////////////
	// // LEMenu
	// //////////////////////

	/**
	 * Shows the popup
	 */
	public void showPopup()
	{
		// Depends on the Dialog created by the Runnable posted in buildPopup.
		_popup.show();
	}

	private boolean bitmapWrappersLoaded()
	{
		// Starts true and is ANDed with the three common wrappers and then with the one wrapper
		// for this type.
		boolean ret = true;
		ret &= _blotBitmapWrapper.loaded() && _summaryBitmapWrapper.loaded() && _colecBitmapWrapper.loaded();

		if (_layoutElementDescription.getType() == BayardType.JL)
			ret &= _popupBackgroundBitmapWrapper.loaded();
		else
			ret &= _closeImageWrapper.loaded();

		return ret;
	}

	private void gotoCollec()
	{
		// Sends an action built from a fixed id through performOnAveAction; gotoSummary uses a
		// different id.
		performOnAveAction(new AveActionDescription(-25));
	}

	private void gotoSummary()
	{
		performOnAveAction(new AveActionDescription(-24));
	}

}
