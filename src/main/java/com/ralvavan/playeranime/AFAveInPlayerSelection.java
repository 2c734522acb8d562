/*
 * Builds, entirely in code, a white panel showing one comic's details: a cover on the left and,
 * beside it, title, artists, publisher, a five-star rating, language, page and size info, then a
 * buy row or a next button, with back and close buttons underneath. The constructor only creates
 * and wires the views. setSelection stores the comic and language, and displaySelection must
 * follow to fill the views and choose which action row is visible. Every click handler casts the
 * hosting context to MainPlayerGL, so the panel must live inside that activity. The cover is
 * fetched off the UI thread by DownloadImageTask and set when it arrives.
 */
package com.ralvavan.playeranime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.playeranime.globalization.AFLocalizedStrings;
import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.xml.zave.AFAveDevice;

import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;

public class AFAveInPlayerSelection extends LinearLayout {
	
	/**
	 * An instance field, not static; it only gates the log line in the constructor.
	 */
	public final boolean	DEBUG	= true;
	
	/**
	 * Shared by the back and close buttons: darkens their background while pressed and clears the
	 * filter when the touch ends, is cancelled or leaves the view.
	 */
	public static final View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				// 0x77 alpha black drawn with SRC_ATOP tints only the opaque pixels of the button
				// image, so its transparent corners stay clear.
				v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
				v.setBackgroundDrawable(v.getBackground());
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE){
				v.getBackground().setColorFilter(null);
				v.setBackgroundDrawable(v.getBackground());
			}
			// Returning false leaves the event unconsumed, so the view's click listener still
			// fires.
			return false;
		}
	};
	
	/**
	 * Used by the buy and next buttons: orange text while pressed, white again only on ACTION_UP.
	 */
	public static View.OnTouchListener myTextButtonTL = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				((TextView)v).setTextColor(Color.parseColor("#FFB200"));
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				((TextView)v).setTextColor(Color.WHITE);
			}
			// False keeps the touch flowing to the click listeners.
			return false;
		}
	};
	private ImageView		  cover;
	public LinearLayout		  mainView			= null;
	/**
	 * Set by setSelection; the back and next click handlers read it at click time, not when they
	 * were created.
	 */
	private AFAvePlayerComic	currentComic;
	/**
	 * Holds whatever setSelection received as languageCode and is shown verbatim in the language
	 * line.
	 */
	private String				currentLanguageName	= "";
	
	private TextView		_titleTextView;
	private TextView		_artistTextView;
	private TextView		_publisherTextView;
	private TableRow		_ratingTableRow;
	private TextView		_languageTextView;
	private TextView		_pageTextView;
	private LinearLayout	buyLayout;
	private TextView		_priceTextView;
	private TextView	  buyButton;
	private TextView	  nextButton;
	private TextView          backButton;
	private TextView          closeButton;

        AlertDialog tmpAlertPayment;
	
	/**
	 * The five rating images in _ratingTableRow, switched on or off by displaySelection.
	 */
	private ImageView[]	  _IVStars;
	
	// Constructor
	public AFAveInPlayerSelection(Context context) {
		// Only mainView is added to this layout at the end; everything else hangs under mainView.
		super(context);
		
		if (DEBUG) {
			Log.d("PlayerAnime", "Image InPlayerSelection instanciation.");
		}

		// Main structure
		this.mainView = new LinearLayout(context);
		FrameLayout.LayoutParams lpMain = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(lpMain);
		mp.setMargins(10, 10, 10, 10);
		mainView.setLayoutParams(mp);
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setBackgroundColor(Color.WHITE);
		// Std structure of the view
		LinearLayout totalParent = new LinearLayout(context);
		totalParent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		totalParent.setOrientation(LinearLayout.HORIZONTAL);
		totalParent.setGravity(Gravity.CENTER_VERTICAL);
		totalParent.setPadding(10, 10, 10, 10);
		
		// Cover
		this.cover = new ImageView(context);
		this.cover.setLayoutParams(new LinearLayout.LayoutParams(130, 180));
		this.cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Placeholder shown until displaySelection supplies a cover path.
		this.cover.setImageDrawable(ResourceUtils.getDrawable(context, this.getClass(), "com/ralvavan/playeranime/ressources/wait133.png", 0));
		this.cover.setPadding(5, 5, 0, 0);
		
		LinearLayout regParent = new LinearLayout(context);
		// Weight 1 lets the text column take all width left beside the fixed 130 x 180 cover.
		regParent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		regParent.setOrientation(LinearLayout.VERTICAL);
		regParent.setPadding(10, 0, 0, 0);
		
		// Title
		this._titleTextView = new TextView(context);
		this._titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		this._titleTextView.setTextColor(0xFF0D2E4A);
		this._titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		this._titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
		this._titleTextView.setGravity(Gravity.LEFT);

		// Author
		this._artistTextView = new TextView(context);
		this._artistTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this._artistTextView.setTextColor(0xFF477EAD);
		this._artistTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		this._artistTextView.setGravity(Gravity.LEFT);
		
		//Publisher
		this._publisherTextView = new TextView(context);
		this._publisherTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this._publisherTextView.setTextColor(0xFF000000);
		this._publisherTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		this._publisherTextView.setGravity(Gravity.LEFT);
		
		// Rating
		int starsWidth = (int) (Math.min(AFAveDevice.screenWidth, 320) * 0.4f);
		this._ratingTableRow = new TableRow(context);
		// Fixed at 128, the star width reached on screens 320 px and wider.
		this._ratingTableRow.setLayoutParams(new LinearLayout.LayoutParams(128, LayoutParams.WRAP_CONTENT));
		this._ratingTableRow.setBackgroundColor(Color.TRANSPARENT);
		
		// language
		this._languageTextView = new TextView(context);
		this._languageTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this._languageTextView.setTextColor(0xFF000000);
		this._languageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		this._languageTextView.setGravity(Gravity.LEFT);
		
		// Page Information (nb of pages)
		this._pageTextView = new TextView(context);
		this._pageTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this._pageTextView.setTextColor(0xFF000000);
		this._pageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		this._pageTextView.setGravity(Gravity.LEFT);
		
		// Buy Button
		this.buyLayout = new LinearLayout(context);
		this.buyLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.buyLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.buyLayout.setGravity(Gravity.CENTER_VERTICAL);
		this.buyLayout.setPadding(5, 10, 5, 5);
		
		this._priceTextView = new TextView(context);
		// Weight 1 makes the price fill the space left of the buy button, centred in it.
		this._priceTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		this._priceTextView.setTextColor(0xFF477EAD);
		this._priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		this._priceTextView.setTypeface(Typeface.DEFAULT_BOLD);
		this._priceTextView.setGravity(Gravity.CENTER);
		
		buyButton = new TextView(context);
		buyButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		buyButton.setTextColor(Color.WHITE);
		buyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		buyButton.setTypeface(Typeface.DEFAULT_BOLD);
		buyButton.setShadowLayer(1.2f, 1.2f, 1.2f, Color.BLACK);
		buyButton.setGravity(Gravity.CENTER);
		buyButton.setPadding(5, 3, 10, 3);
		buyButton.setOnTouchListener(myTextButtonTL);
		// One bitmap object per button here; the next button instead gets its drawable from
		// getDrawable.
		Bitmap buyBMP = ResourceUtils.getBitmap(context, this.getClass(), "com/ralvavan/playeranime/ressources/button_blue.png");
		buyButton.setBackgroundDrawable(new BitmapDrawable(buyBMP));
		
		buyButton.setText(AFLocalizedStrings.getInstance().getString("inSelection_buy_button"));
		
		buyLayout.addView(_priceTextView);
		buyLayout.addView(buyButton);
		
		// Next Button
		nextButton = new TextView(context);
		nextButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		nextButton.setTextColor(Color.WHITE);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		nextButton.setTypeface(Typeface.DEFAULT_BOLD);
		nextButton.setShadowLayer(1.2f, 1.2f, 1.2f, Color.BLACK);
		nextButton.setGravity(Gravity.CENTER);
		nextButton.setPadding(3, 3, 3, 3);
		nextButton.setOnTouchListener(myTextButtonTL);
		nextButton.setText(AFLocalizedStrings.getInstance().getString("inSelection_display_next"));
		nextButton.setBackgroundDrawable(ResourceUtils.getDrawable(context, this.getClass(), "com/ralvavan/playeranime/ressources/button_blue.png", 0));
		// Leaves the player for the library with RESULT_FIRST_USER + 1 and the follow-up comic's
		// id; displaySelection only shows this button when that id is set.
		nextButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainPlayerGL) AFAveInPlayerSelection.this.getContext()).setResult(Activity.RESULT_FIRST_USER + 1);
				((MainPlayerGL) AFAveInPlayerSelection.this.getContext()).backToLibrary(currentComic.getFollowComic());
			}
		});
		
		
		regParent.addView(_titleTextView);
		regParent.addView(_artistTextView);
		regParent.addView(_publisherTextView);
		regParent.addView(_ratingTableRow);
		regParent.addView(_languageTextView);
		regParent.addView(_pageTextView);
		regParent.addView(buyLayout);
		regParent.addView(nextButton);
		
		totalParent.addView(cover);
		totalParent.addView(regParent);
		
		LinearLayout buttonParent = new LinearLayout(context);
		buttonParent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		buttonParent.setOrientation(LinearLayout.HORIZONTAL);
		buttonParent.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonParent.setPadding(10, 10, 10, 10);
		
		AFLocalizedStrings.getInstance().getString("inSelection_back_librairy");
		this.backButton = new TextView(context);
		this.backButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.backButton.setTextColor(0xFF0D2E4A);
		this.backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		this.backButton.setTypeface(Typeface.DEFAULT_BOLD);
		this.backButton.setGravity(Gravity.CENTER);
		this.backButton.setPadding(3, 3, 3, 3);
		this.backButton.setText(AFLocalizedStrings.getInstance().getString("inSelection_back_librairy"));
		this.backButton.setOnTouchListener(buttonOnTouchListener);
		Bitmap btnBitmap = ResourceUtils.getBitmap(context, this.getClass(), "com/ralvavan/playeranime/ressources/button_white.png");
		this.backButton.setBackgroundDrawable(new BitmapDrawable(btnBitmap));

		this.closeButton = new TextView(context);
		this.closeButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.closeButton.setTextColor(0xFF0D2E4A);
		this.closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		this.closeButton.setTypeface(Typeface.DEFAULT_BOLD);
		this.closeButton.setGravity(Gravity.CENTER);
		this.closeButton.setPadding(3, 3, 3, 3);
		this.closeButton.setText(AFLocalizedStrings.getInstance().getString("inSelection_close_window"));
		this.closeButton.setOnTouchListener(buttonOnTouchListener);
		btnBitmap = ResourceUtils.getBitmap(context, this.getClass(), "com/ralvavan/playeranime/ressources/button_white.png");
		this.closeButton.setBackgroundDrawable(new BitmapDrawable(btnBitmap));
		
		buttonParent.addView(backButton);
		buttonParent.addView(closeButton);
		
		mainView.addView(totalParent);
		mainView.addView(buttonParent);

		// Two spaces on each side widen the button around its label; it must run after setText,
		// because it reads the current text back.
		closeButton.setText("  " + closeButton.getText() + "  ");
		// Only hides the panel; unlike the other buttons it sets no activity result.
		this.closeButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainPlayerGL) getContext()).hideSelection();
			}
		});
		
		//Button text
		backButton.setText("  " + backButton.getText() + "  ");
		// Returns to the library with RESULT_CANCELED and the current comic's id.
		this.backButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainPlayerGL) getContext()).setResult(Activity.RESULT_CANCELED);
				((MainPlayerGL) getContext()).backToLibrary(currentComic.getComicId());
			}
		});
		
		// Screens narrower than 320 px get extra room below the smaller stars.
		if (AFAveDevice.screenWidth < 320) {
			this._ratingTableRow.setPadding(0, 0, 0, 33);
		}
		
		this._IVStars = new ImageView[5];
		for (int i = 0; i < 5; i++) {
			this._IVStars[i] = new ImageView(context);
			// Integer division: 128 / 5 gives 25 px squares, 96 / 5 gives 19 px.
			this._IVStars[i].setLayoutParams(new TableRow.LayoutParams(starsWidth / 5, starsWidth / 5));
			this._ratingTableRow.addView(_IVStars[i]);
		}
		this.addView(this.mainView);
	}
	
	// Methods
	public void setSelection(AFAvePlayerComic c, String languageCode) {
		// Only stores the values; nothing is shown until displaySelection runs.
		this.currentComic = c;
		this.currentLanguageName = languageCode;
	}

	
	/**
	 * Fills the panel from the comic given to setSelection; returns false when there is none, true
	 * once the views are set.
	 */
	public boolean displaySelection() {
		
		if (this.currentComic == null) {
			return false;
		}
		
		// Restores white text in case an earlier press ended without ACTION_UP, which
		// myTextButtonTL leaves orange.
		buyButton.setTextColor(Color.WHITE);
		
		// With no main product the panel is hidden, but the method does not return, so the views
		// below are still filled.
		if (this.currentComic == null || this.currentComic.getMainProductId() == null) {
			Log.w("displaySelection", "comic :" + currentComic + ", main product must be null...");
			((MainPlayerGL) mainView.getContext()).hideSelection();
		}
	    
		mainView.setClickable(true);
		
		AFAvePlayerComic _currentComic = this.currentComic;
		if (_currentComic == null) {
			((MainPlayerGL) mainView.getContext()).hideSelection();
			return false;
		}
		mainView.setClickable(true);
		buyButton.setClickable(true);
		
		float rating = _currentComic.getRating();
		
		if (_currentComic.get_imagePath() != null) {
			// A new task runs on each call; the cover changes only when that download finishes.
			new DownloadImageTask(cover).execute(_currentComic.get_imagePath());

		} else {
			cover.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/wait133.png", 0));
		}
		
		this._titleTextView.setText(_currentComic.getTitle());
		this._languageTextView.setText(currentLanguageName);
		this._artistTextView.setText(_currentComic.getArtists());
		this._publisherTextView.setText(_currentComic.publisherName);
		
		String text = "";
		// Example: 48 pages and zaveLength 12500000 give "48" plus the localized "pages" word,
		// then " - " and "12.5Mo" (the decimal sign follows the default locale).
		if (_currentComic.getNbPages() > 0) {
			text = "" + _currentComic.getNbPages() + " " + AFLocalizedStrings.getInstance().getString("pages");
		}
		if (currentComic.zaveLength > 0) {
			if (text.length() > 0) {
				text += " - ";
			}
			NumberFormat formater = NumberFormat.getInstance();
			// Caps the integer part at three digits; NumberFormat then drops the higher digits, so
			// 1234.5 would print as 234.5.
			formater.setMaximumIntegerDigits(3);
			text += formater.format(currentComic.zaveLength / 1000000f) + "Mo";
		}
		this._pageTextView.setText(text);
		
		
		// Mode 1 shows the price and buy button; any other mode hides the buy row and shows next
		// only when a follow-up comic exists.
		if (((MainPlayerGL) mainView.getContext()).currentPlayerMode == 1) {
			this._priceTextView.setText(currentComic.localizedPrice);
			buyLayout.setVisibility(VISIBLE);
			nextButton.setVisibility(GONE);
			// A fresh listener on each call; it returns RESULT_FIRST_USER and the comic id to the
			// library.
			buyButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((MainPlayerGL) AFAveInPlayerSelection.this.getContext()).setResult(Activity.RESULT_FIRST_USER);
					((MainPlayerGL) AFAveInPlayerSelection.this.getContext()).backToLibrary(currentComic.getComicId());
				}
			});
			buyButton.setClickable(true);			
		} 
		else {
			buyLayout.setVisibility(GONE);
			nextButton.setVisibility(GONE);
			// Treats null, empty and the literal text "null" alike as no follow-up comic.
			if(currentComic.getFollowComic() != null && !currentComic.getFollowComic().equals("") && !currentComic.getFollowComic().equals("null")){
				nextButton.setVisibility(VISIBLE);
			}
		}

		this._ratingTableRow.setOnTouchListener(null);
		for (int i = 0; i < 5; i++) {
			// Star i is lit when i + 1 <= rating, so the fractional part is dropped: rating 3.5
			// lights stars 0 to 2 (3 <= 2.5 fails for i = 3), and 0 or less lights none.
			if (i <= rating - 1) {
				this._IVStars[i].setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/star_jaune_on.png", 0));
			} else {
				this._IVStars[i].setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/star_jaune_off.png", 0));
			}
		}
		return true;
	}
	
	/**
	 * Downloads a bitmap from a URL on a background thread and puts it into the given ImageView.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView	bmImage;
		
		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}
		
		/**
		 * Uses only the first URL; any exception, including a malformed URL or network failure, is
		 * logged and the result stays null.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				// If the exception has no message, Log.e receives the text "null" as its message.
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return mIcon11;
		}
		
		/**
		 * AsyncTask runs this on the UI thread, so touching the view is allowed; a null bitmap
		 * from a failed download is passed on as is.
		 */
		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}
}
