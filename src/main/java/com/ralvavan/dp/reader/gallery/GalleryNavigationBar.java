/*
 * Builds a 40 dp tall transparent bar of four image buttons for a gallery shown in one of three
 * display types: quit on the left, and gallery, fullscreen and detail grouped on the right. The
 * three-argument constructor reads the button image paths from the gallery description and starts
 * one BitmapWrapper per button. The wrapper callbacks then set each icon once it loads, or a
 * transparent image if loading fails. The display type picks which button is greyed as the current
 * mode and left without listeners. Clicks on the other buttons become calls on the listener given
 * to setListener, which must be set before any click.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryDescription;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;

public class GalleryNavigationBar extends FrameLayout implements BitmapWrapper.BitmapWrapperListener {

	private GalleryNavigationBarListener _galleryNavigationBarListener;

	private AVEGalleryDescription _galleryDescription;

	private ImageView _quitButton;
	private ImageView _galleryButton;
	private ImageView _fullscreenButton;
	private ImageView _detailButton;

	private BitmapWrapper _quitWrapper;
	private BitmapWrapper _detailWrapper;
	private BitmapWrapper _galleryWrapper;
	private BitmapWrapper _fullscreenWrapper;

	/**
	 * Display type: 0 gallery, 1 fullscreen, 2 detail, as mapped by getButtonOfTypeDisplay. It
	 * decides which button is greyed, which button gets no listeners, and whether the bar gets the
	 * darker type 1 background.
	 */
	private int _typeDisplay = 0;

	/**
	 * Press feedback shared by the detail, fullscreen and gallery buttons: tints the icon light
	 * grey on touch down and clears the tint on touch up. Returning false leaves the event
	 * unconsumed, so the view still handles it and the click listener fires.
	 */
	View.OnTouchListener _buttonListener = new View.OnTouchListener() {

		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((ImageView) view).setColorFilter(Color.LTGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
				break;
			case MotionEvent.ACTION_UP:
				((ImageView) view).setColorFilter(null);
				break;
			}
			return false;
		}
	};

	/**
	 * Construcor for layout XML
	 * 
	 * @param context
	 * @param attrs
	 */
	public GalleryNavigationBar(Context context, AttributeSet attrs) {
		// Only calls the superclass, so no buttons, wrappers or listeners are built and the bar is
		// empty when inflated from XML.
		super(context, attrs);
	}

	/**
	 * Construcor for layout XML
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public GalleryNavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Use this construcor to build the navigation bar
	 * 
	 * @param context
	 * @param gallery
	 * @param typeDisplay
	 */
	public GalleryNavigationBar(Context context, AVEGallery gallery, int typeDisplay) {
		// buildUI must run before buildListeners because it creates the button views that the
		// listeners attach to; the gallery's description supplies every image path.
		super(context);

		this._galleryDescription = gallery.getGalleryDescription();
		this._typeDisplay = typeDisplay;

		buildUI();
		buildListeners();
	}

	/**
	 * Creates a wrapper that reports back to this bar, caps it with setMaxSize(128) and starts the
	 * load. The result arrives in onValidBitmap or onInvalidBitmap, which match it by reference
	 * against the stored wrapper fields.
	 */
	private BitmapWrapper initAndLoadWrapper(String filePath) {
		BitmapWrapper wrapper = new BitmapWrapper(getContext(), filePath, this);
		wrapper.setMaxSize(128);
		wrapper.load();
		return wrapper;
	}

	/**
	 * Build UI (the icon are invisible untill the picture are loaded)
	 */
	public void buildUI() {

		// layoutLeft holds only the quit button, while layoutRigth fills the width and
		// right-aligns the other three. Both sit in the same FrameLayout, so quit stays at the
		// left edge.
		LinearLayout layoutLeft = new LinearLayout(getContext());
		LinearLayout layoutRigth = new LinearLayout(getContext());

		/** SET ALL LAYOUT PARAMS */
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels((40))));
		layoutLeft.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layoutRigth.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		this.setBackgroundColor(Color.TRANSPARENT);
		layoutLeft.setBackgroundColor(Color.TRANSPARENT);
		layoutRigth.setBackgroundColor(Color.TRANSPARENT);
		
		/**
		 * INIT UI ELEMENTS
		 */
		this._quitButton = new ImageView(getContext());
		this._galleryButton = new ImageView(getContext());
		this._fullscreenButton = new ImageView(getContext());
		this._detailButton = new ImageView(getContext());

		// One 40x40 dp params object is shared by all four buttons, so each is a square filling
		// the 40 dp bar height.
		LinearLayout.LayoutParams modeSet = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(40),Pixels.convertDipsToPixels(40));
		
		this._quitButton.setLayoutParams(modeSet);
		this._quitButton.setBackgroundColor(Color.TRANSPARENT);
		this._galleryButton.setLayoutParams(modeSet);
		this._galleryButton.setBackgroundColor(Color.TRANSPARENT);
		this._fullscreenButton.setLayoutParams(modeSet);
		this._fullscreenButton.setBackgroundColor(Color.TRANSPARENT);
		this._detailButton.setLayoutParams(modeSet);
		this._detailButton.setBackgroundColor(Color.TRANSPARENT);
		
		// The tags carry each button's action; ButtonListener reads them back to choose which
		// listener method to call.
		this._quitButton.setTag(buttonAction.QUIT);
		this._galleryButton.setTag(buttonAction.OPEN_GALLERY);
		this._fullscreenButton.setTag(buttonAction.OPEN_FULL_SCREEN);
		this._detailButton.setTag(buttonAction.OPEN_DETAILS);

		this._quitWrapper = initAndLoadWrapper(this._galleryDescription.getImageQuitButton());
		this._detailWrapper = initAndLoadWrapper(this._galleryDescription.getImageDetailButton());
		this._fullscreenWrapper = initAndLoadWrapper(this._galleryDescription.getFullScreenButtonImage());
		this._galleryWrapper = initAndLoadWrapper(this._galleryDescription.getImageGalleryButton());

		int padding = Pixels.convertDipsToPixels((5));
		
		// 5 dp padding on top, bottom and left for each button. Only the detail button, last in
		// the right group, also gets right padding, keeping its icon off the bar's right edge.
		this._quitButton.setPadding(padding, padding, 0, padding);
		this._detailButton.setPadding(padding, padding, padding, padding);
		this._fullscreenButton.setPadding(padding, padding, 0, padding);
		this._galleryButton.setPadding(padding, padding, 0, padding);
		
		this.setForegroundGravity(Gravity.LEFT);
		layoutLeft.setGravity(Gravity.LEFT);
		layoutRigth.setGravity(Gravity.RIGHT);

		layoutLeft.addView(this._quitButton);
		layoutRigth.addView(_galleryButton);
		layoutRigth.addView(_fullscreenButton);
		layoutRigth.addView(_detailButton);

		// Selected Button feedback
		getButtonOfTypeDisplay(this._typeDisplay).setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
		// Type 1 also gets a black background at alpha 50 of 255, darkening the bar behind the
		// icons.
		if (this._typeDisplay == 1)
			this.setBackgroundColor(Color.argb(50, 0, 0, 0));

		this.addView(layoutLeft);
		this.addView(layoutRigth);
	}

	/**
	 * Add all views as click listener
	 */
	private void buildListeners() {
		// QUIT BUTON
		this._quitButton.setOnClickListener(new ButtonListener());

		// DETAIL BUTTON
		if (this._typeDisplay != 2)
		{
			// Each button except the current mode's gets a click listener and the press tint: type
			// 2 leaves detail unwired, type 1 leaves fullscreen and type 0 leaves gallery. The
			// quit button always gets a click listener but no press tint.
			this._detailButton.setOnClickListener(new ButtonListener());
			this._detailButton.setOnTouchListener(this._buttonListener);
		}

		// FULL SCREEN BUTTON
		if (this._typeDisplay != 1) {
			this._fullscreenButton.setOnClickListener(new ButtonListener());
			this._fullscreenButton.setOnTouchListener(this._buttonListener);
		}

		// GALLERY BUTTON
		if (this._typeDisplay != 0) {
			this._galleryButton.setOnClickListener(new ButtonListener());
			this._galleryButton.setOnTouchListener(this._buttonListener);
		}

	}

	public void setListener(GalleryNavigationBarListener listener) {
		this._galleryNavigationBarListener = listener;
	}

	/**
	 * The result depends only on _typeDisplay: 0 gives the gallery button, 1 fullscreen and 2
	 * detail, and any other value returns null.
	 */
	public ImageView getButtonOfTypeDisplay(int typeFlag) {
		switch (this._typeDisplay) {
		case 0:
			return this._galleryButton;
		case 1:
			return this._fullscreenButton;
		case 2:
			return this._detailButton;
		}
		return null;
	}

	/** Listener for classic buttons */
	class ButtonListener implements View.OnClickListener {
		public void onClick(View view) {

			// The tag set in buildUI maps the clicked view to its action, and each case calls the
			// matching method of the listener given to setListener.
			buttonAction action = (buttonAction) view.getTag();

			switch (action) {
			case QUIT:
				_galleryNavigationBarListener.onQuitButtonPressed();
				break;

			case OPEN_DETAILS:
				_galleryNavigationBarListener.onDetailButtonPressed();
				break;
			case OPEN_FULL_SCREEN:
				_galleryNavigationBarListener.onFullscreenButtonPressed();
				break;
			case OPEN_GALLERY:
				_galleryNavigationBarListener.onGalleryButtonPressed();
				break;
			}
		}
	}

	/**
	 * One value per button, stored as that button's view tag.
	 */
	enum buttonAction {
		QUIT, OPEN_GALLERY, OPEN_FULL_SCREEN, OPEN_DETAILS
	}

	@Override
	public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {

		// Routes the bitmap to the button whose wrapper delivered it, comparing the wrappers by
		// reference.
		if (bitmapWrapper == this._quitWrapper)
			this._quitButton.setImageBitmap(bitmap);

		if (bitmapWrapper == this._detailWrapper)
			this._detailButton.setImageBitmap(bitmap);

		if (bitmapWrapper == this._fullscreenWrapper)
			this._fullscreenButton.setImageBitmap(bitmap);

		if (bitmapWrapper == this._galleryWrapper)
			this._galleryButton.setImageBitmap(bitmap);
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable throwable) {
		// On failure the matching button shows a transparent image, so it keeps its 40 dp size but
		// appears blank.
		if (bitmapWrapper == this._quitWrapper)
			this._quitButton.setImageResource(android.R.color.transparent);

		if (bitmapWrapper == this._detailWrapper)
			this._detailButton.setImageResource(android.R.color.transparent);

		if (bitmapWrapper == this._fullscreenWrapper)
			this._fullscreenButton.setImageResource(android.R.color.transparent);

		if (bitmapWrapper == this._galleryWrapper)
			this._galleryButton.setImageResource(android.R.color.transparent);

		// A BitmapUnloadedException is not logged; any other failure prints its stack trace.
		if (!(throwable instanceof BitmapWrapper.BitmapUnloadedException)) {
			throwable.printStackTrace();
		}
	}

}
