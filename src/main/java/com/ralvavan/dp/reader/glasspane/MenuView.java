/*
 * Builds a menu bar as a RelativeLayout with a home icon and its label, a table-of-contents
 * button, a bookmark button and a clipping button. Each click is passed on to the
 * MenuBar.MenuBarImplementation given to the constructor. The bookmark button opens or closes a
 * popup with a row that toggles the bookmark on the current page and a list of the document's
 * bookmarks, where tapping a row jumps to it and swiping a row removes it. Callers report the
 * reading position through update(article, page), which refreshes the button icon and the popup
 * and also tells the popup which list row to scroll to.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

/**
 * Default menu bar implementation: buttons for quit, table of contents,
 * bookmark and clipping.
 */
@SuppressLint("ViewConstructor")
@Deprecated
public class MenuView extends RelativeLayout {

	protected BookmarkButton _bookmarkButton;
	protected BookmarksPopup _bookmarkPopup;
	protected boolean _popupNeedLayout = false;
	/**
	 * Receiver for every action in the bar and the popup, and the source of the bookmark adapter
	 * and bookmark state.
	 */
	protected MenuBar.MenuBarImplementation _implementation;
	/**
	 * Both stay -1 until update(article, page) is called; fixPopup uses them to find the current
	 * page's row in the bookmark list.
	 */
	protected int _currentPage = -1;
	protected int _currentArticle = -1;
	/**
	 * Pixel height of one bookmark row (64 dp), also used as the thumbnail size, the check icon's
	 * minimum width and the unit for the list height.
	 */
	protected int _bookmarkItemsHeight;

	public MenuView(Context context, MenuBar.MenuBarImplementation implementation) {
		super(context);

		_implementation = implementation;

		// Must be set before buildUI(), because BookmarksPopup.buildUI reads it for the check icon
		// width and the list height.
		_bookmarkItemsHeight = Pixels.convertDipsToPixels(64);

		buildUI();
	}

	@SuppressLint("DefaultLocale")
	protected void buildUI() {
		// Quit the reader
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				_implementation.quitReader();
			}
		};

		// Return to kiosk (HOME)
		MenuButton quitButton = new MenuButton(getContext(),
				R.drawable.afdpreader_home);
		// Ids are set before the rules that refer to them: the bookmark button is placed left of
		// the clip button and the TOC button left of the bookmark button, so these three line up
		// from the right edge.
		quitButton.setId(R.id.afdpreader_menubar_quit);
		((RelativeLayout.LayoutParams) quitButton.getLayoutParams()).addRule(
				RelativeLayout.ALIGN_PARENT_LEFT);

		// Hack for position of the Home icon
		quitButton.setPadding(16, quitButton.getPaddingTop(),
				quitButton.getPaddingRight(), quitButton.getPaddingBottom());

		quitButton.setOnClickListener(listener);

		// Text for HOME
		final TextView quitHelp = new TextView(getContext());
		quitHelp.setId(R.id.afdpreader_menubar_quit_help);
		quitHelp.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) quitHelp.getLayoutParams()).addRule(
				RelativeLayout.CENTER_VERTICAL);
		((RelativeLayout.LayoutParams) quitHelp.getLayoutParams()).addRule(
				RelativeLayout.RIGHT_OF, quitButton.getId());
		quitHelp.setText(getContext().getString(R.string.afdpreader_back_to_kiosk).toUpperCase());
		quitHelp.setPadding(0,
				16,
				0,
				16);
		quitHelp.setTextColor(Color.WHITE);
		quitHelp.setTypeface(null, Typeface.BOLD);
		// The label shares the icon's listener, so tapping either one quits.
		quitHelp.setOnClickListener(listener);
		// Dims the label while pressed and restores white on release. It returns false so the
		// click listener still receives the events.
		quitHelp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {
					quitHelp.setTextColor(0x99999999);
					break;
				}
				case MotionEvent.ACTION_UP: {
					quitHelp.setTextColor(Color.WHITE);
					break;
				}
				}
				return false;
			}
		});

		// Menu button for clipping tool
		MenuButton clipButton = new MenuButton(getContext(),
				R.drawable.afdpreader_clipping);
		clipButton.setId(R.id.afdpreader_menubar_clip);
		((RelativeLayout.LayoutParams) clipButton.getLayoutParams()).addRule(
				RelativeLayout.ALIGN_PARENT_RIGHT);

		// Right padding of 16 px mirrors the home icon's left padding. The bottom padding is
		// copied from the home button, which MenuButton sets to 16.
		clipButton.setPadding(clipButton.getPaddingLeft(),
				clipButton.getPaddingTop(), 16,
				quitButton.getPaddingBottom());

		clipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_implementation.startClippingTool();
			}
		});

		// Popup for managing bookmarks
		_bookmarkPopup = new BookmarksPopup(getContext());
		// Bookmark button
		_bookmarkButton = new BookmarkButton(getContext());
		_bookmarkButton.setId(R.id.afdpreader_menubar_bookmark);
		((RelativeLayout.LayoutParams) _bookmarkButton.getLayoutParams())
				.addRule(RelativeLayout.LEFT_OF, clipButton.getId());

		// The same button both opens and closes the popup, which is shown anchored to this button.
		_bookmarkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!_bookmarkPopup.isShowing()) {
					_bookmarkPopup.show(_bookmarkButton);
				} else {
					_bookmarkPopup.dismiss();
				}
			}
		});

		// Menu button for the table of contents
		MenuButton tocButton = new MenuButton(getContext(),
				R.drawable.afdpreader_toc);
		tocButton.setId(R.id.afdpreader_menubar_show_toc);
		((RelativeLayout.LayoutParams) tocButton.getLayoutParams()).addRule(
				RelativeLayout.CENTER_VERTICAL);
		((RelativeLayout.LayoutParams) tocButton.getLayoutParams()).addRule(
				RelativeLayout.LEFT_OF, _bookmarkButton.getId());

		tocButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_implementation.toggleTOC();
			}
		});

		// Add subviews
		addView(tocButton);
		addView(quitButton);
		addView(quitHelp);
		addView(_bookmarkButton);
		addView(clipButton);
	}

	/**
	 * Store the position before refreshing, because the popup's fixPopup reads it to choose its
	 * scroll target.
	 */
	public void update(int article, int page) {
		_currentArticle = article;
		_currentPage = page;
		update();
	}

	public void update() {
		_bookmarkButton.update();
		// BookmarksPopup.update re-measures and resizes the popup through fixPopup.
		_bookmarkPopup.update();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Invalidates the list adapter, then moves the popup to the button's new place at its last
		// measured size. The update() call then re-measures after the contents change.
		_bookmarkPopup.onConfigurationChanged(newConfig);
		_bookmarkPopup.update(_bookmarkButton,
				_bookmarkPopup.getContentView().getMeasuredWidth(),
				_bookmarkPopup.getContentView().getMeasuredHeight());

		update();
	}

	public void fadeOut() {
		_bookmarkPopup.dismiss();
		// Dismisses the popup now and again 250 ms later, through this view's message queue.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				_bookmarkPopup.dismiss();
			}
		}, 250);
	}

	// List item showing a bookmark thumbnail and its position
	class BookmarkView extends LinearLayout implements BitmapWrapper.BitmapWrapperListener {

		protected TextView _positionView;
		protected ImageView _thumbView;
		protected BitmapWrapper _thumbWrapper;

		public BookmarkView(Context context) {
			super(context);

			// Rows take the full list width and a height derived from _bookmarkItemsHeight.
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
					MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight,
							MeasureSpec.EXACTLY)));
			setGravity(Gravity.CENTER_VERTICAL);

			_thumbWrapper = new BitmapWrapper(context, this);

			_positionView = new TextView(context);
			_positionView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			_positionView.setPadding(8, 0, 0, 0);
			_positionView.setTextColor(Color.WHITE);

			_thumbView = new ImageView(context);
			_thumbView
					.setLayoutParams(new LinearLayout.LayoutParams(
							MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight,
									MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight,
									MeasureSpec.EXACTLY)));
			_thumbView.setMinimumWidth(_bookmarkItemsHeight);
			_thumbView.setMinimumHeight(_bookmarkItemsHeight);

			addView(_thumbView);
			addView(_positionView);
		}

		/**
		 * Rebinds a recycled row: the thumbnail wrapper is pointed at the new url and loads it,
		 * and the result arrives in onValidBitmap. The text uses the article's page count as the
		 * plural quantity and shows the position counting from 1, so article 0, page 2 passes 1
		 * and 3.
		 */
		public void reuse(String url, int article, int page) {
			// reuse thumb wrapper
			_thumbWrapper.reuse(url);
			_thumbWrapper.load();

			// Article and page number, using the quantity article plurals
			_positionView.setText(getContext()
					.getResources()
					.getQuantityString(
							R.plurals.afdpreader_article,
							_implementation.getNumPagesInArticle(article),
							article + 1, page + 1));
		}

		@Override
		public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {

			// Set bitmap for the thumb view
			_thumbView.setImageBitmap(bitmap);
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper wrapper, Throwable throwable) {
		}

	}

	/**
	 * Popup with a toggle row for the current page above a list of the document's bookmarks. Its
	 * size is recomputed by fixPopup after each show and update.
	 */
	protected class BookmarksPopup extends ArrowPopup implements
			BitmapWrapper.BitmapWrapperListener {
		protected ImageView _bookmarkCheck;
		protected TextView _bookmarkText;
		protected BitmapWrapper _wrapper;
		protected ListView _bookmarks;

		public BookmarksPopup(Context context) {
			super(context);

			buildUI(context);
		}

		protected void buildUI(Context context) {
			useOpaqueDrawables();

			// Passes an opaque dark grey with SRC_IN mode to the popup's colour filter.
			setColorFilter(0xff202020, PorterDuff.Mode.SRC_IN);

			LinearLayout popupContent = new LinearLayout(context);
			popupContent.setOrientation(LinearLayout.VERTICAL);
			popupContent.setPadding(1, 1, 1, 1);

			// Top part of the popup ; checkbox
			LinearLayout bookmarkLayout = new LinearLayout(context);
			bookmarkLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			bookmarkLayout.setGravity(Gravity.CENTER_VERTICAL);

			// The check icon and the text both toggle the bookmark. Their icon and wording are
			// refreshed later by update().
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					_implementation.toggleBookmarkForCurrentPage();
				}
			};
			_bookmarkCheck = new ImageView(context);
			_bookmarkCheck.setOnClickListener(listener);
			_bookmarkCheck.setMinimumWidth(_bookmarkItemsHeight);

			_bookmarkText = new TextView(context);
			_bookmarkText
					.setLayoutParams(new LinearLayout.LayoutParams(
							Pixels.convertDipsToPixels(192),
							LayoutParams.WRAP_CONTENT));
			_bookmarkText.setText(R.string.afdpreader_bookmark_this_page);
			_bookmarkText.setTextColor(Color.WHITE);

			_bookmarkText.setOnClickListener(listener);

			// The vertical padding is in dips and the 16 px left padding is raw pixels.
			int paddingVertical = Pixels.convertDipsToPixels(16);
			_bookmarkText.setGravity(Gravity.CENTER_VERTICAL);
			_bookmarkText.setPadding(16,
					paddingVertical, 0, paddingVertical);

			// Loads the check icon. The bitmap arrives in onValidBitmap and is set on
			// _bookmarkCheck.
			_wrapper = new BitmapWrapper(context, this);

			bookmarkLayout.addView(_bookmarkCheck);
			bookmarkLayout.addView(_bookmarkText);

			_bookmarks = new ListView(context);
			// StateListDrawable uses the first state that matches, so the pressed colour has to
			// come before the wildcard. Otherwise every state would be transparent.
			StateListDrawable d = new StateListDrawable();
			d.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(0xffcb384c));
			d.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
			_bookmarks.setSelector(d);

			_bookmarks.setOverScrollMode(View.OVER_SCROLL_NEVER);
			_bookmarks.setScrollbarFadingEnabled(false);
			_bookmarks.setFadingEdgeLength(32);
			_bookmarks.setVerticalFadingEdgeEnabled(true);
			// The same adapter is cast to MenuBar.BookmarkAdapter in fixPopup and
			// onConfigurationChanged, so getDocumentBookmarks must return one.
			_bookmarks.setAdapter(_implementation
					.getDocumentBookmarks());

			// Starting height fits every row: (row height + divider) × count. With 128 px rows, a
			// 2 px divider and 3 bookmarks this gives 390 px. fixPopup later caps it at three
			// rows.
			_bookmarks.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(_bookmarkItemsHeight + _bookmarks.getDividerHeight())
							* _bookmarks.getAdapter().getCount()));

			_bookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// Adapter items are IAnnotation objects. The popup closes once the reader has
					// been sent to the bookmark's location.
					IAnnotation a = (IAnnotation) parent.getAdapter().getItem(
							position);
					_implementation.goToLocation(a.getLocation());

					dismiss();
				}
			});

			// Any row can be swiped away, and the swiped positions are passed as one array to the
			// adapter's remove.
			SwipeDismissListViewTouchListener listener2 = new SwipeDismissListViewTouchListener(
					_bookmarks, new SwipeDismissListViewTouchListener.DismissCallbacks() {
						@Override
						public void onDismiss(ListView listView,
								int[] reverseSortedPositions) {
							_implementation.getDocumentBookmarks().remove(
									reverseSortedPositions);
						}

						@Override
						public boolean canDismiss(int position) {
							return true;
						}

					});
			_bookmarks.setOnTouchListener(listener2);

			// The toggle row sits above the list in the vertical layout.
			popupContent.addView(bookmarkLayout);
			popupContent.addView(_bookmarks);

			setContentView(popupContent);
		}

		@Override
		public void update() {
			super.update();

			boolean currentPageBookmarked = _implementation
					.isCurrentPageBookmarked();

			_wrapper.reuse(currentPageBookmarked ? R.drawable.afdpreader_check_on
					: R.drawable.afdpreader_check_off);
			_wrapper.load();

			_bookmarkText
					.setText(currentPageBookmarked ? R.string.afdpreader_unbookmark_this_page
							: R.string.afdpreader_bookmark_this_page);

			fixPopup();
		}

		@Override
		public void show(View anchor) {
			// A null anchor is ignored. After showing, fixPopup sets the list height and the
			// scroll position.
			if (anchor != null) {
				super.show(anchor);

				fixPopup();
			}
		}

		/**
		 * The list is capped at three rows: 5 bookmarks give a three-row list that scrolls, and 0
		 * give height 0, leaving only the toggle row. The content is measured with no constraints
		 * and the popup is resized to that size at the bookmark button. Then the list scrolls to
		 * the current page's row if it is bookmarked, or to the top if not.
		 */
		public void fixPopup() {
			_bookmarks.getLayoutParams().height = (_bookmarkItemsHeight + _bookmarks
					.getDividerHeight())
					* Math.min(3, _bookmarks.getAdapter().getCount());

			// Force a measure pass so the popup can be resized
			getContentView().measure(MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);

			update(_bookmarkButton, getContentView().getMeasuredWidth(),
					getContentView().getMeasuredHeight());

			// If not bookmarked, show the BookmarksPopup from the First Page
			if (_implementation.isCurrentPageBookmarked()) {
				// Let scroll to the current page
				_bookmarks
						.smoothScrollToPosition(((MenuBar.BookmarkAdapter) _bookmarks
								.getAdapter()).getAdapterPositionForDocumentPosition(_currentArticle, _currentPage));
			} else {
				_bookmarks.smoothScrollToPosition(0);
			}
		}

		/**
		 * Forces the list to rebuild its rows after a configuration change.
		 */
		public void onConfigurationChanged(final Configuration newConfig) {
			((MenuBar.BookmarkAdapter) _bookmarks.getAdapter()).notifyDataSetInvalidated();
		}

		@Override
		public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
			_bookmarkCheck.setImageBitmap(bitmap);
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper wrapper, Throwable throwable) {
		}
	}

	/**
	 * Icon swaps between the plain and the "on" bookmark image. The loaded bitmap is set by
	 * MenuButton.onValidBitmap.
	 */
	protected class BookmarkButton extends MenuButton {
		public BookmarkButton(Context context) {
			super(context, R.drawable.afdpreader_bookmark);
		}

		protected void updateDrawable(boolean isBookmarked) {
			_bitmapWrapper.reuse(isBookmarked ? R.drawable.afdpreader_bookmark_on
					: R.drawable.afdpreader_bookmark);
			_bitmapWrapper.load();
		}

		public void update() {
			updateDrawable(_implementation.isCurrentPageBookmarked());
		}
	}

	/**
	 * Image button whose picture is loaded through BitmapWrapper. It sets RelativeLayout params in
	 * its constructor, so callers can cast getLayoutParams() and add rules.
	 */
	protected class MenuButton extends ImageView implements BitmapWrapper.BitmapWrapperListener {
		protected BitmapWrapper _bitmapWrapper;

		public MenuButton(Context context, int imageResource) {
			super(context);

			_bitmapWrapper = new BitmapWrapper(MenuView.this.getContext(), imageResource,
					this);
			_bitmapWrapper.load();

			setPadding(8, 16, 8, 16);
			setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Dims the icon with a grey colour filter while pressed and clears it on release.
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				setColorFilter(0x99999999);
				break;
			}
			case MotionEvent.ACTION_UP: {
				setColorFilter(null);
				break;
			}
			}
			// Passing the event to the superclass keeps click handling working.
			return super.onTouchEvent(ev);
		}

		@Override
		public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
			MenuButton.this.setImageBitmap(bitmap);
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper wrapper, Throwable throwable) {
		}
	}
}
