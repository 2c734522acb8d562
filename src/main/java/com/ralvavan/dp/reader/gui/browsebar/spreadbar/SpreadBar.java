package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.dp.reader.engine.navigation.overlay.PageProgressionOverlayView;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.Task;

import java.util.List;

/**
 * SpreadBar is a control that shows all pages of a document and shows pages in a tooltip. Its
 * behavior is fully described in a SpreadBarDescription.
 */
public class SpreadBar extends BrowseBar implements OnSeekBarChangeListener, SpreadSeekBar.ThumbnailDataSource
{
	/** The view that contains the slider, buttons, and labels for the SpreadBar. */
	private LinearLayout _content;

	/**
	 * The Description object that contains all the parameters that can be changed on the SpreadBar.
	 */
	private SpreadBarDescription _spreadBarDescription;

	/**
	 * The layout that holds the thumbnail image view shown in the popup above the SpreadBar.
	 */
	private FrameLayout _contentLayout;

	private boolean _popupShowable;

	private boolean _RTL;

	// Ui element ++
	private SeekBar _seekBar;

	private PageProgressionOverlayView _pageProgressionOverlayView;

	private SpreadThumbPopup _spreadThumbPopup;

	private TextView _infoNavTextView;

	private ImageView _bookmarkViewLeft;

	private ImageView _bookmarkViewRight;

	private View _notesContainerViewLeft;

	private TextView _numberOfNotesTextViewLeft;

	private View _notesContainerViewRight;

	private TextView _numberOfNotesTextViewRight;

	private ImageView _thumbPopupImageView;

	// Ui element --

	// Task ++
	Task<Object, Size> _loadTumbSize = null;

	Task<Object, Bitmap> _loadThumbBitmap = null;

	// Task --

	/**
	 * Default string format for the information on the current page: "%1$s of %2$d"
	 * 
	 * You should change this if you want to translate the string in other language. Always put the
	 * %1$s first in the string, at it is the string expected to be the current page.
	 */
	private String _formatText;

	private Size _lastThumbnailSize;

	/**
	 * Creates a SpreadBar that can be used to navigate among the pages of the current document
	 * 
	 * @param context
	 *            The context used to create this view
	 * @param spreadBarDescription
	 *            The description that gives parameters for rendering the SpreadBar
	 */
	public SpreadBar(Context context, AVEDocument document, SpreadBarDescription spreadBarDescription, boolean isRTL)
	{
		super(context);

		_document = document;

		_RTL = isRTL;

		initWithSpreadBarDescription(spreadBarDescription);

		// The page label format takes the formatted current page (%1$s) first and the page count
		// (%2$d) second.
		_formatText = "%1$s " + getResources().getString(R.string.afdpreadermodel_menubar_label_page_of) + " %2$d";
	}

	/**
	 * Assign the description to the view and setup the view
	 * 
	 * @param description
	 *            The description to use for customizing the view
	 */
	private void initWithSpreadBarDescription(SpreadBarDescription description)
	{
		setBackgroundColor(Color.BLACK);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		// Consumes every touch so taps on the bar never reach views underneath it.
		setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		// Initialize the description
		_spreadBarDescription = description;

		// Setup the content view at the top of the screen
		// __________________________________________________________________________________

		_lastThumbnailSize = new Size(1.0, 1.0);

		// Vertical stack for the popup: the page label row on top, then the thumbnail frame.
		LinearLayout infoContainer = new LinearLayout(getContext());
		infoContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		infoContainer.setOrientation(LinearLayout.VERTICAL);

		// The item showing the page number, bookmarks and notes, placed ABOVE _contentLayout
		// Setup the view with custom values from the description
		View navInfoItem = LayoutInflater.from(getContext()).inflate(R.layout.afdpreader_matrice_grid_item, null);

		_infoNavTextView = (TextView) navInfoItem.findViewById(R.id.textview_nb_pages);
		_bookmarkViewLeft = (ImageView) navInfoItem.findViewById(R.id.icon_bookmarked_left);
		_notesContainerViewLeft = navInfoItem.findViewById(R.id.icon_nb_notes_left);
		_numberOfNotesTextViewLeft = (TextView) navInfoItem.findViewById(R.id.notes_counter_left);
		_bookmarkViewRight = (ImageView) navInfoItem.findViewById(R.id.icon_bookmarked_right);
		_notesContainerViewRight = navInfoItem.findViewById(R.id.icon_nb_notes_right);
		_numberOfNotesTextViewRight = (TextView) navInfoItem.findViewById(R.id.notes_counter_right);
		_infoNavTextView.setBackgroundColor(Color.TRANSPARENT);
		_infoNavTextView.setTextColor(Color.WHITE);
		_infoNavTextView.setTextSize(14f);
		_infoNavTextView.setTypeface(Typeface.DEFAULT_BOLD);
		_infoNavTextView.setSingleLine();
		_infoNavTextView.setGravity(Gravity.CENTER_HORIZONTAL);

		// This FrameLayout holds the thumbnail image view
		_contentLayout = new FrameLayout(getContext());
		_contentLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		_thumbPopupImageView = new ImageView(getContext());
		_thumbPopupImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, _spreadBarDescription.getPopUpSize(), Gravity.NO_GRAVITY));
		_thumbPopupImageView.setScaleType(ScaleType.CENTER);

		_contentLayout.addView(_thumbPopupImageView);

		// Add the views to infoContainer in order
		infoContainer.addView(navInfoItem);
		infoContainer.addView(_contentLayout);

		_pageProgressionOverlayView = new PageProgressionOverlayView(getContext(), false);
		LinearLayout.LayoutParams pageProgressionOverlayViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		_pageProgressionOverlayView.setLayoutParams(pageProgressionOverlayViewParams);

		// A popup window that contain the infoContainer

		_spreadThumbPopup = new SpreadThumbPopup(getContext(), _spreadBarDescription.getPopUpSize());

		// SpreadThumbPopup.setContentView adds to its inner FrameLayout, so the progression overlay
		// is layered over infoContainer, and takes FrameLayout parameters there.
		_spreadThumbPopup.setContentView(infoContainer);
		_spreadThumbPopup.setContentView(_pageProgressionOverlayView);

		// ____________________________________________________________________________
		// Setup the SpreadBar
		// ____________________________________________________________________________

		// The spreadbar
		// Setup the View
		_content = new LinearLayout(getContext());
		_content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		if (_spreadBarDescription.useDefaultBackground())
		{
			_content.setBackgroundResource(R.drawable.afdpreader_bg_menu_bar_v2);
		}

		// The seekbar is centered in the bar with a weight of 1
		// Add it here to let the buttons al ways be at the left
		// and the right ,

		_seekBar = new SpreadSeekBar(getContext(), _RTL);
		// A weight of 1 lets the seek bar take all width left over by the arrows, button and
		// spacers.
		_seekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

		// Vertical padding that centres an 18dp slider track inside the bar height; with a 44dp
		// bar this is 13dp on each side.
		double padding = (Pixels.convertDipsToPixels(_spreadBarDescription.getHeight()) - Pixels.convertDipsToPixels(18)) / 2.0F;

		// Rounds to the nearest whole pixel.
		int paddingInDP = (int) (padding + 0.5);

		// Sets the padding on the seekbar to correctly place the slider
		_seekBar.setPadding(0, paddingInDP, 0, paddingInDP);

		((SpreadSeekBar) _seekBar).initWithDescription(_spreadBarDescription);
		((SpreadSeekBar) _seekBar).setDataSource(this);
		_seekBar.setIndeterminate(false);

		// Assign the listener to the _seekbar

		_seekBar.setProgress(0);
		_seekBar.setOnSeekBarChangeListener(this);

		// Without arrows or a full screen button, a 60dp spacer on each side keeps the seek bar
		// centred.
		if (!_spreadBarDescription.useArrows() && !_spreadBarDescription.canUseFullScreen())
		{
			// The view is used to align the seekbar in the center
			View view = new View(getContext());
			view.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(60), LayoutParams.MATCH_PARENT));
			_content.addView(view);
		}

		if (_spreadBarDescription.useArrows())
		{
			ImageView previousArrow = new ImageView(getContext());
			previousArrow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			previousArrow.setAdjustViewBounds(true);
			previousArrow.setScaleType(ScaleType.CENTER_INSIDE);
			previousArrow.setImageResource(R.drawable.afdpreader_spread_bar_previous_arrow);
			previousArrow.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			previousArrow.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (_browseBarListener != null)
					{
						// Action -1 is previous and -2 is next; in RTL the left arrow means next,
						// so the codes are swapped.
						_browseBarListener.onMenuAction(SpreadBar.this, _RTL ? -2 : -1, null);
					}
				}
			});

			_content.addView(previousArrow);
		}

		if (_spreadBarDescription.canUseFullScreen())
		{
			ImageView fullScreen = new ImageView(getContext());
			fullScreen.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			fullScreen.setAdjustViewBounds(true);
			fullScreen.setScaleType(ScaleType.FIT_CENTER);
			fullScreen.setImageResource(R.drawable.afdpreader_matrice_view_ic);
			fullScreen.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			fullScreen.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (_browseBarListener != null)
					{
						// Action -10 asks the listener for the full screen view.
						_browseBarListener.onMenuAction(SpreadBar.this, -10, null);
					}
				}
			});

			_content.addView(fullScreen);
		}

		_content.addView(_seekBar);

		if (_spreadBarDescription.useArrows())
		{
			ImageView nextArrow = new ImageView(getContext());
			nextArrow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			nextArrow.setAdjustViewBounds(true);
			nextArrow.setScaleType(ScaleType.CENTER_INSIDE);
			nextArrow.setImageResource(R.drawable.afdpreader_spread_bar_next_arrow);
			nextArrow.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			nextArrow.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (_browseBarListener != null)
					{
						_browseBarListener.onMenuAction(SpreadBar.this, _RTL ? -1 : -2, null);
					}
				}
			});

			_content.addView(nextArrow);
		}
		else
		{
			// The view is used to align the seekbar in the center
			View view = new View(getContext());
			view.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(60), LayoutParams.MATCH_PARENT));
			_content.addView(view);
		}

		int bgColor = _spreadBarDescription.getColor();
		setBackgroundMenuColor(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));

		addView(_content);
	}

	/**
	 * Change the color of the SpreadBar. It changes even if the opacity is not changed.
	 * 
	 * @param red
	 *            The red index of the new color
	 * @param green
	 *            The green index of the new color
	 * @param blue
	 *            The blue index of the new color
	 */
	public void setBackgroundMenuColor(int red, int green, int blue)
	{
		// A translucent bar uses alpha 0xc0 (192 of 255, about 75 percent opaque); otherwise it is
		// fully opaque.
		setBackgroundColor(Color.argb(_spreadBarDescription.isTranslucent() ? 0xc0 : 0xff, red, green, blue));
	}

	/**
	 * Set reference to the component that handles the action of the SpreadBar
	 * 
	 * @param browseBarListener
	 *            The reference to the component that will do the actions
	 */
	@Override
	public void setBrowseBarListener(BrowseBarListener browseBarListener)
	{
		super.setBrowseBarListener(browseBarListener);
		// Progress runs from 0 to count minus 1, one step per article; this needs a listener whose
		// article count is at least 1.
		_seekBar.setMax(_browseBarListener.getNumberOfArticles() - 1);
		// Page names, when present, replace the plain page numbers shown on the seek bar.
		if (browseBarListener.getPagesNames() == null)
		{
			((SpreadSeekBar) _seekBar).setMaxDisplay(browseBarListener.getNumberOfPages());
		}
		else
		{
			((SpreadSeekBar) _seekBar).setDisplayNames(_browseBarListener.getPagesNames());
		}
	}

	// ____________________________________________________________________________
	// SeekBar section
	// ____________________________________________________________________________

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{

		// Perform the seek

		_browseBarListener.onSeekChanged(progress);

		// Only the newest size request may update the popup; cancelling the previous task keeps
		// quick drags from applying stale sizes out of order.
		if (_loadTumbSize != null)
		{
			_loadTumbSize.cancel();
		}
		_loadTumbSize = new Task<Object, Size>(null)
		{

			@Override
			public Size doInBackground()
			{
				// In RTL the seek bar runs mirrored, so the article index is max minus progress;
				// with max 9 and progress 2 the thumbnail is for article 7.
				return isCancelled() ? null : _browseBarListener.getThumbnailBitmapSize(_RTL ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress(), _spreadBarDescription.getPopUpSize());
			}

			@Override
			public void postExecute(final Size size)
			{
				try
				{
					updateThumbPopupImageView(seekBar, size);

					// If info popup is configured to be shown
					if (fromUser && _spreadBarDescription.usePopup())
					{
						updateInfoNavTextView(progress);

						// The size may be null when the task was cancelled before it ran, and the
						// bookmark and overlay updates need a real size, so they are skipped then.
						if ((size != null) && !isCancelled())
						{
							Page currentPage = _browseBarListener.getPage(_RTL ? seekBar.getMax() - progress : progress, 0);
							// Setup the information on the views used for bookmarks and
							// notes
							updateBookmarkBarView(progress, size);

							// The overlay covers the thumbnail plus the page label above it, so
							// the label's measured height is added to the thumbnail height.
							updateProgressionOverlayView((int) size.width, (int) size.height + _infoNavTextView.getMeasuredHeight(), currentPage);
							// The image view must be positioned on the seekbar thumb
							updateOrShowThumbPopupPosition(seekBar, progress, _spreadBarDescription.getPopUpSize(), size);
						}
					}

					// If the paint mode is 0
					// the thumb of the seek bar must be updated
					if (_spreadBarDescription.getPaintMode() == 0)
					{
						((SpreadSeekBar) _seekBar).updateThumb();
					}

					// Cleared only on the success path; if a NullPointerException is caught, the
					// finished task stays referenced and is cancelled by the next change.
					_loadTumbSize = null;
				}
				catch (NullPointerException npe)
				{
					npe.printStackTrace();
				}
			}
		};

		_loadTumbSize.executeOnExecutor(Executors.getShortTaskExecutor());
	}

	/**
	 * Update the position of the thumbnail popup above the thumb of the seek bar. If the popup is
	 * not in visible state or the two bitmap don't have a similar ratio, the thumbnail is loaded
	 * asynchronously and the popup containing the Bitmap will be displayed above the thumb. If
	 * the popup is already visible and the new thumbnail has a similar ratio as the current one,
	 * the thumbnail is loaded with a ThumbLoadingTask and the popup position is updated directly.
	 * 
	 * @param seekBar
	 *            The seekbar the popup is attached to
	 * @param progress
	 *            The progress of the seekbar
	 * @param popupHeight
	 *            The size used to load the thumbnail
	 * @param size
	 *            The size of the thumbnail to display
	 */
	private void updateOrShowThumbPopupPosition(final SeekBar seekBar, int progress, int popupHeight, Size size)
	{
		// No popup is shown while the bar or its parent is detached or not visible.
		if ((getParent() == null) || (((View) getParent()).getVisibility() != View.VISIBLE))
		{
			return;
		}

		// A visible popup whose new thumbnail keeps about the same ratio is only refilled and
		// moved; otherwise the popup may have to be shown or resized, so the bitmap is loaded
		// first.
		if (_spreadThumbPopup.isShowing() && ((_lastThumbnailSize == null) || size.hasSimilarRatio(_lastThumbnailSize)))
		{
			// Marks the newest requested thumbnail; ThumbLoadingTask results for any other index
			// are dropped and recycled.
			currentImgId = _RTL ? seekBar.getMax() - progress : progress;

			new ThumbLoadingTask().execute(currentImgId);
			_spreadThumbPopup.updatePosition();
		}
		else
		{

			if (_loadThumbBitmap != null)
			{
				_loadThumbBitmap.cancel();
			}

			// Load the thumbnail in background

			_loadThumbBitmap = new Task<Object, Bitmap>(null)
			{
				@Override
				public Bitmap doInBackground()
				{
					return _browseBarListener.getThumbnailBitmap(_RTL ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress(), popupHeight);
				}

				@Override
				public void postExecute(Bitmap bitmap)
				{
					_thumbPopupImageView.setImageBitmap(bitmap);

					// Visibility is checked again because the bar may be hidden, or tracking may
					// have stopped, while the bitmap was loading.
					if (!_spreadThumbPopup.isShowing() && (getParent() != null) && (((View) getParent()).getVisibility() == View.VISIBLE) && _popupShowable)
					{
						_spreadThumbPopup.show(seekBar);
					}

					_spreadThumbPopup.updatePosition();
					_loadThumbBitmap = null;
				}
			};

			_loadThumbBitmap.executeOnExecutor(Executors.getShortTaskExecutor());
		}

	}

	/**
	 * Update the Layout params of the ImageView that will display the thumbnail with the good size,
	 * depending on the size of the Screen and the given thumbnail size.
	 * 
	 * @param seekBar
	 *            The seekbar the popup is attached to
	 * @param size
	 *            The size of the thumbnail
	 */
	private void updateThumbPopupImageView(SeekBar seekBar, Size size)
	{
		// 20 is the margin of the thumb popup.
		int maxHeight = DeviceUtils.getDisplaySize(getContext()).y - (Pixels.convertPixelsToDips(_spreadBarDescription.getHeight()) * 4) - 20;
		// Both limits keep a 20 pixel margin for the popup frame.
		int maxWidth = (DeviceUtils.getDisplaySize(getContext())).x - 20;

		// A popup taller than the room above the bar is shrunk and the image view is resized to
		// match.
		if (_spreadBarDescription.getPopUpSize() > maxHeight)
		{
			_spreadBarDescription.setPopUpSize(maxHeight);
			_thumbPopupImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, _spreadBarDescription.getPopUpSize(), Gravity.NO_GRAVITY));
		}

		// For a thumbnail wider than the screen, the popup size is set to the height that keeps
		// its ratio at the maximum width; a 1600x1200 thumbnail with a maximum width of 1000 gives
		// 750.
		if (size != null && size.width > maxWidth)
		{
			double ratio = (1d * size.height) / size.width;
			_spreadBarDescription.setPopUpSize((int) (maxWidth * ratio + 0.5));
		}
	}

	/**
	 * Update the visibility of the Bookmark and notes views depending of the Location. If the point
	 * in parameter is bookmarked, the bookmark view is shown
	 * 
	 * @param progress
	 *            The progress in the SeekBar
	 * @param size
	 */
	private void updateBookmarkBarView(int progress, Size size)
	{
		Page page = _browseBarListener.getPage(_RTL ? _seekBar.getMax() - progress : progress, 0);
		ReaderLocation[] locations = page.getLocations();

		// The first location is the left (or single) page of the spread; every page is expected to
		// have at least one location.
		boolean hasAnnotation = _document.getAnnotationsManager().getBookmark(locations[0]) != null;
		if (hasAnnotation)
		{
			_bookmarkViewLeft.setVisibility(View.VISIBLE);
		}
		else
		{
			_bookmarkViewLeft.setVisibility(View.INVISIBLE);
		}

		// -- Right page --
		hasAnnotation = false;
		// Only a two page spread has a right page; otherwise its bookmark stays hidden.
		if (locations.length > 1)
		{
			hasAnnotation = _document.getAnnotationsManager().getBookmark(locations[1]) != null;
		}
		if (hasAnnotation)
		{
			_bookmarkViewRight.setVisibility(View.VISIBLE);
		}
		else
		{
			_bookmarkViewRight.setVisibility(View.INVISIBLE);
		}

		// Show the number of notes for the current page in the notes view

		// -- Get number of notes for Left Page --
		List<IAnnotation> notesList = _document.getAnnotationsManager().getNotes(locations[0]);

		// For the left page
		if (notesList != null && notesList.size() > 0)
		{
			_notesContainerViewLeft.setVisibility(View.VISIBLE);
			_numberOfNotesTextViewLeft.setText(Integer.toString(notesList.size()));
		}
		else
		{
			// GONE rather than INVISIBLE so an empty notes badge takes no room in the label row.
			_notesContainerViewLeft.setVisibility(View.GONE);
		}

		// -- Get number of notes for Right Page --
		notesList = null;
		if (locations.length > 1)
		{
			notesList = _document.getAnnotationsManager().getNotes(locations[1]);
		}

		// For right page
		if (notesList != null && notesList.size() > 0)
		{
			_notesContainerViewRight.setVisibility(View.VISIBLE);
			_numberOfNotesTextViewRight.setText(Integer.toString(notesList.size()));
		}
		else
		{
			_notesContainerViewRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Update the Text depending on the Progress of the Seekbar.
	 * 
	 * @param progress
	 *            The current progress
	 */
	private void updateInfoNavTextView(int progress)
	{
		// Translate the progress to a string for display
		// ie 20 to "20" or "Page 20" (variable)
		String progressText = _browseBarListener.getFormatedPageIndex(_RTL ? _seekBar.getMax() - progress : progress);

		String displayFormat = _browseBarListener.getDisplayFormat();
		// A display format from the listener, when not empty, replaces the current format for this
		// and later updates.
		if (!TextUtils.isEmpty(displayFormat))
		{
			_formatText = displayFormat;
		}

		int numberOfPages = _browseBarListener.getNumberOfPages();

		// ie "20 of 35" or "Page 20 of 35" (variable)
		String.format(_formatText, progressText, numberOfPages);

		_infoNavTextView.setText(String.format(_formatText, progressText, numberOfPages));
	}

	/**
	 * Update the page progression overlay with the given page and resize it to the given size.
	 * 
	 * @param popupWidth
	 *            The width of the ImageView that contains the thumbnail
	 * @param popupHeight
	 *            The height of the ImageView) that contains the thumbnail
	 * @param page
	 *            The page that is in progression (b/c its thumb is displayed)
	 */
	private void updateProgressionOverlayView(int popupWidth, int popupHeight, Page page)
	{

		_pageProgressionOverlayView.setModel(page);

		// The overlay must already have FrameLayout parameters, or this cast fails.
		FrameLayout.LayoutParams pageOverLayViewParams = (FrameLayout.LayoutParams) _pageProgressionOverlayView.getLayoutParams();
		pageOverLayViewParams.width = popupWidth;
		pageOverLayViewParams.height = popupHeight;
		_pageProgressionOverlayView.setLayoutParams(pageOverLayViewParams);
	}

	/**
	 * Allow the thumbnail popup to be shown while the user is tracking the Seekbar.
	 * 
	 * @param seekBar
	 *            The Seekbar that performed the tracking
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// The thumbnail popup may appear only between the start and end of a user drag.
		_popupShowable = true;
	}

	/**
	 * Indicate to the listener to go to the article at the progress position, then hide the
	 * thumbnail popup.
	 * 
	 * @param seekBar
	 *            The Seekbar that performed the tracking
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		if (_browseBarListener != null)
		{
			// Navigation happens once, when the drag ends, not on every progress step.
			_browseBarListener.goToArticle(_RTL ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress());
		}

		_popupShowable = false;
		_spreadThumbPopup.dismiss();

		if (_loadThumbBitmap != null)
		{
			// Pending bitmap loads are cancelled so a late result does not open the popup again
			// after it has been dismissed.
			_loadThumbBitmap.cancelAll();
		}
	}

	/**
	 * Assign the new current item to the SpreadBar. This is used to show a label of the current
	 * page.
	 * 
	 * @param index
	 *            The index of the current page
	 */
	@Override
	public void isAtArticle(int index)
	{
		// The stored index is mirrored in RTL so the thumb sits where the article is shown.
		_seekBar.setProgress(_RTL ? _seekBar.getMax() - index : index);
	}

	@Override
	public Bitmap getThumb(int index, float height)
	{
		if (_browseBarListener != null)
		{
			return _browseBarListener.getThumbnailBitmap(index, height);
		}
		return null;
	}

	// _______________________________________________
	// Getters and Setters
	// _______________________________________________

	public String getFormatText()
	{
		return _formatText;
	}

	public void setFormatText(String formatText)
	{
		_formatText = formatText;
	}

	@Override
	public void dismissPopup()
	{
		if (_spreadThumbPopup != null && _spreadThumbPopup.isShowing())
		{
			_spreadThumbPopup.dismiss();
		}
	}

	/**
	 * Loads a thumbnail for a popup that is already showing; only the result matching currentImgId
	 * is applied.
	 */
	public class ThumbLoadingTask extends AsyncTask<Integer, Void, Bitmap>
	{
		Integer imgId = -1;

		@Override
		protected Bitmap doInBackground(Integer... params)
		{
			int imgLimitSize = _spreadBarDescription.getPopUpSize();
			imgId = params[0];
			return _browseBarListener.getThumbnailBitmap(params[0].intValue(), imgLimitSize);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// Only the latest request updates the popup; an older result arriving late is recycled
			// to free its pixels.
			if (imgId == currentImgId)
			{
				// The shown size is stored so the next progress change can compare ratios against
				// it.
				_lastThumbnailSize.height = bitmap.getHeight();
				_lastThumbnailSize.width = bitmap.getWidth();
				_thumbPopupImageView.setImageBitmap(bitmap);
			}
			else
			{
				bitmap.recycle();
			}
			super.onPostExecute(bitmap);
		}
	}

	private int currentImgId = -1;

	private AVEDocument _document;
}
