/*
 * Shows one page or two-page spread of the document as a grid cell: a shadowed thumbnail, page
 * numbers, and bookmark and note markers for up to two locations. updateModel runs on each bind.
 * It cancels any earlier load, shows a translucent placeholder with the spread's aspect ratio,
 * refreshes the markers, text and selection background, and posts resumeImageView after 500 ms.
 * resumeImageView starts a LoadThumbnailAsyncTask. Its onPostExecute swaps in the real bitmap,
 * then sizes and shows the progression overlay over the visible part of the image. SELECTED_ITEM
 * and the three decorators are static, so every cell shares them.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.navigation.overlay.PageProgressionOverlayView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.widgets.imageview.AQImageView;

import java.util.ArrayList;
import java.util.List;

public class MatricePageGridItem
        extends FrameLayout
        implements IGenItemObserver<MatriceViewActivity.PageView>
{
    /**
     * Index of the page to highlight, compared with page.getIndex() in updateModel;
     * MatriceViewActivity.setPosition writes it before notifying the adapter.
     */
    public static String SELECTED_ITEM = "";
    
    protected ProgressBar _progress;
    protected AQImageView _thumbImageView;
    protected TextView _numPagesTextView;
    protected View _numberOfNotesIconLeft;
    protected View _bookmarkedIconLeft;
    protected View _numberOfNotesIconRight;
    protected View _bookmarkedIconRight;
    protected Handler _handler = SafeHandler.getInstance().createHandler();
    protected LinearLayout _rootLayout;
    
    private PageProgressionOverlayView _pageProgressionOverlayView;
    
    private MatriceViewActivity.PageView _model;
    /**
     * Posted with a delay by updateModel and removed before each repost, so a cell that is rebound
     * quickly only loads the thumbnail of its latest model.
     */
    private Runnable resumeImageViewRunnable = new Runnable()
    {
        public void run()
        {
            resumeImageView();
        }
    };
    protected TextView _notesCounterLeft;
    protected TextView _notesCounterRight;
    private LoadThumbnailAsyncTask _loadThumbnailAsyncTask;
    private BookmarksImageDecorator _bookmarksImageDecorator;
    private int _paddingTB;
    private int _paddingLR;
    /**
     * Used both as dips for the root padding and as the shadow size in bitmap pixels passed to
     * BitmapUtils.addShadow; initPageProgressionOverlayView rescales it from bitmap pixels to view
     * pixels.
     */
    private static int SHADOW_PADDING = 12;
    /**
     * Built once per process by the first cell, with that cell's context, and shared by all later
     * cells.
     */
    private static BookmarksImageDecorator sBookmark;
    private static BookmarksImageDecorator sNote;
    private static BookmarksImageDecorator sBookmarkAndNote;

    public MatricePageGridItem(Context context)
    {
        super(context);
        createBookmarksImageDecorator();
        buildUI();
    }
    
    private void createBookmarksImageDecorator()
    {
        // Each null check makes sure the icon resources are decoded only once, however many cells
        // are created.
        if (sBookmark == null)
            sBookmark = new BookmarksImageDecorator(getContext(), R.drawable.afdpreader_icon_bookmarked, R.drawable.afdpreader_icon_show_note, true, false);
        if (sNote == null)
            sNote = new BookmarksImageDecorator(getContext(), R.drawable.afdpreader_icon_bookmarked, R.drawable.afdpreader_icon_show_note, false, true);
        if (sBookmarkAndNote == null)
            sBookmarkAndNote = new BookmarksImageDecorator(getContext(), R.drawable.afdpreader_icon_bookmarked, R.drawable.afdpreader_icon_show_note, true, true);
    }

    /**
     * Maps the two flags to a shared decorator; when neither flag is set there is nothing to draw
     * and null is returned.
     */
    private BookmarksImageDecorator getBookmarksImageDecorator(boolean drawBookmark, boolean drawNote)
    {
        if (drawBookmark && !drawNote)
            return sBookmark;
        else if (!drawBookmark && drawNote)
            return sNote;
        else if (drawBookmark && drawNote)
            return sBookmarkAndNote;
        return null;

    }

    /**
     * Builds a translucent placeholder 100 pixels wide whose height follows the ratio of the first
     * and second entries of sizeBitmaps; returns null unless both are positive.
     */
    public static Bitmap createBitmapWait(Context context, int[] sizeBitmaps)
    {
        Bitmap output = null;

        if (sizeBitmaps[0] > 0 && sizeBitmaps[1] > 0)
        {
            int theight = 100;
            // Evaluates to 100 * second / first, for example sizes {200, 300} give 100 / 0.666… =
            // 150, so the placeholder is 100 x 150.
            int twidth = (int) (theight / ((float) sizeBitmaps[0] / sizeBitmaps[1]));
            output = Bitmap.createBitmap(100, twidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(output);
            canvas.drawColor(Color.argb(65, 16, 27, 35));
        }

        return output;
    }

    protected void buildUI()
    {
        _rootLayout = new LinearLayout(getContext());
        // WIDTH_GRID_ITEM is set by MatriceViewActivity.onCreate before the grid exists, so the
        // cell is a square-ish box of that height.
        _rootLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM));
        _rootLayout.setOrientation(LinearLayout.VERTICAL);
        _rootLayout.setBackgroundResource(R.drawable.afdpreader_matrice_view_item_selector);
        
        
        // The left/right padding equals SHADOW_PADDING in dips; the overlay margins below and in
        // initPageProgressionOverlayView reuse both paddings so it lines up with the image.
        _paddingLR = Pixels.convertDipsToPixels(SHADOW_PADDING);
        _paddingTB = Pixels.convertDipsToPixels(6);
        _rootLayout.setPadding(_paddingLR, _paddingTB, _paddingLR, _paddingTB);
        _rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        
        // Image view
        _thumbImageView = new AQImageView(getContext());
        _thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image gets the cell height minus 40 dips, leaving the rest for the inflated text row
        // added below it.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM - Pixels.convertDipsToPixels(40));
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        _thumbImageView.setLayoutParams(imageParams);

        //Texts info
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.afdpreader_matrice_grid_item, null);

        _numPagesTextView = (TextView) rootView.findViewById(R.id.textview_nb_pages);
        // Light gray text while pressed, white otherwise
        ColorStateList colorSateList = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] { Color.LTGRAY, Color.WHITE });
        // Temporary colors; updateModel replaces them with the colors from the view description.
        _numPagesTextView.setTextColor(colorSateList);
        _numPagesTextView.setTypeface(Typeface.DEFAULT_BOLD);

        // Bookmark / observation
        LinearLayout.LayoutParams bookmarkObservationsParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(28));

        // Bookmarks / observation
        _numberOfNotesIconLeft = rootView.findViewById(R.id.icon_nb_notes_left);
        _bookmarkedIconLeft = rootView.findViewById(R.id.icon_bookmarked_left);
        _notesCounterLeft = (TextView) rootView.findViewById(R.id.notes_counter_left);

        _numberOfNotesIconRight = rootView.findViewById(R.id.icon_nb_notes_right);
        _bookmarkedIconRight = rootView.findViewById(R.id.icon_bookmarked_right);
        _notesCounterRight = (TextView) rootView.findViewById(R.id.notes_counter_right);
        
        // Adding the subviews
        _rootLayout.addView(_thumbImageView);
        _rootLayout.addView(rootView);

        // PAGE PROGRESSION VIEW
        _pageProgressionOverlayView = new PageProgressionOverlayView(getContext(), false);
        // The overlay stays hidden until a real thumbnail has loaded and its bounds are known.
        _pageProgressionOverlayView.setVisibility(View.INVISIBLE);
        _pageProgressionOverlayView.removeIndeterminateState();
        _pageProgressionOverlayView.resetProgressBar();
        FrameLayout.LayoutParams imageParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        imageParams2.setMargins(_paddingLR, _paddingTB, 0, 0);
        _pageProgressionOverlayView.setLayoutParams(imageParams2);
        
        // Added after the root layout so the overlay, a FrameLayout sibling, is drawn on top of
        // the thumbnail.
        addView(_rootLayout);
        addView(_pageProgressionOverlayView);
    }

    @Override
    public void updateModel(MatriceViewActivity.PageView model)
    {
        // Kept for addBookmarksIcons, resumeImageView and bindAllResources, which all read the
        // current model.
        _model = model;
        Page page = model._page;
        
        // The thumbnail path may name several files, one per page of a spread; they are measured
        // here and loaded in the background task.
        List<String> listPages = SpreadHelper.splitString(page.getThumbnailFilePath());
        //special case for right to left
        if (model._isRightToLeft)
            setRotationY(180.0f);

        // The old task still finishes its background work; the flag only makes its onPostExecute
        // recycle the bitmap instead of showing it in this reused cell.
        if (_loadThumbnailAsyncTask != null)
            _loadThumbnailAsyncTask.setCancel();
        _pageProgressionOverlayView.setVisibility(View.INVISIBLE);

        // RESET THE IMAGE AND LAUNCH THE ASYNCTASK
        // Delay the thumbnail loading
        _handler.removeCallbacks(resumeImageViewRunnable);
        // Delays the costly load so that cells passed by during a fast scroll never start one.
        _handler.postDelayed(resumeImageViewRunnable, 500);
        _pageProgressionOverlayView.setModel(page);
        _pageProgressionOverlayView.setVisibility(View.GONE);
        
        // Get the size of the composed bitmap
        int[] sizeBitmaps = SpreadHelper.decodeSizeBitmaps(listPages);
        
        // Set the placeholder bitmap
        _thumbImageView.setImageBitmap(MatricePageGridItem.createBitmapWait(getContext(), sizeBitmaps));
        
        // For the placeholder imageView
        requestLayout();
        
        // Must run after _model is assigned, since it reads the page locations and the document's
        // annotations from it.
        addBookmarksIcons();
        
        // Page numbers
        List<String> pagesDisplay = SpreadHelper.getPagesDisplay(page);
        String pageText = "";
        // Two display strings come from a spread and are joined as "a | b"; with any other count
        // than one or two, the text is empty.
        if (pagesDisplay.size() == 2)
        {
            pageText = String.format("%s | %s", pagesDisplay.toArray());
        }
        else if (pagesDisplay.size() == 1)
        {
            pageText = pagesDisplay.get(0);
        }

        _numPagesTextView.setText(pageText);


        // Stroke color while pressed, text color otherwise
        ColorStateList colorStateList = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] {
                model._viewDesc.getItemTextStrokeColor(), model._viewDesc.getItemTextColor() });
        _numPagesTextView.setTextColor(colorStateList);
        
        //selection
        int itemStrokeColor = model._viewDesc.getItemStrokeColor();
        // -1 means no stroke color is configured, in which case the default selector resource is
        // used instead of a color background.
        if (SELECTED_ITEM.equals(page.getIndex()) && itemStrokeColor != -1)
        {
            // If the page is the current displayed page, it will be checked
            _rootLayout.setBackgroundColor(itemStrokeColor);
        }
        else
        {
            // Use a state list drawable to switch between selected / not selected
            if (model._viewDesc.getItemStrokeColor() != -1)
            {
                // Pressed and selected states both show the stroke color; every other state falls
                // through to the transparent wild-card entry, which must be added last because the
                // first matching state wins.
                StateListDrawable bg = new StateListDrawable();
                bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(itemStrokeColor));
                bg.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(itemStrokeColor));
                bg.addState(StateSet.WILD_CARD, new ColorDrawable(0x00000000));
                AQViewUtils.setBackgroundDrawable(_rootLayout, bg);
            }
            else
            {
                _rootLayout.setBackgroundResource(R.drawable.afdpreader_matrice_view_item_selector);
            }
        }
    }
    
    /**
     * Init the page progression indicator regarding the image view size
     * 
     * @param widthImage
     *            The width of the loaded thumbnail
     * @param heightImage
     *            The height of the loaded thumbnail
     */
    private void initPageProgressionOverlayView(float widthImage, float heightImage)
    {
        // Get the image view
        float widthImageView = _thumbImageView.getMeasuredWidth();
        // Measured sizes are those of the last layout pass; this runs from onPostExecute, after
        // the placeholder has been laid out.
        float heightImageView = _thumbImageView.getMeasuredHeight();

        // The first value is the image width when fitted to the view height, the second the image
        // height when fitted to the view width; comparing the second with the view height tells
        // which side limits the FIT_CENTER image.
        float heightForWidthImageView = (widthImage / heightImage) * heightImageView;
        float widthForHeightImageView = (heightImage / widthImage) * widthImageView;

        LayoutParams layoutParams = (LayoutParams) _pageProgressionOverlayView.getLayoutParams();

        // If the width for the image view is bigger than the height image view
        // We have to position the page progression on the side
        if (widthForHeightImageView > heightImageView)
        {
            // Height-limited case: the overlay spans the fitted width, is centered horizontally
            // within the padding, and the bitmap's shadow, scaled to view pixels, is trimmed from
            // its size and left edge.
            float shadowPxX = (heightForWidthImageView / widthImage) * SHADOW_PADDING;
            layoutParams.width = (int) (heightForWidthImageView - shadowPxX + 1);
            float shadowPxY = (heightImageView / heightImage) * SHADOW_PADDING;
            layoutParams.height = (int) (heightImageView - shadowPxY + 1);
            layoutParams.topMargin = _paddingTB;
            layoutParams.leftMargin = (int) (_paddingLR +((widthImageView - heightForWidthImageView) / 2) + shadowPxX + 1);
        }
        else
        {
            // Width-limited case, traced: image 200 x 300 in a 100 x 150 view gives a fitted
            // height of 150, shadow 150 / 300 * 12 = 6, so height 145, width 100 - 6 + 1 = 95, and
            // a vertical offset of 0.
            float shadowPxY = (widthForHeightImageView / heightImage) * SHADOW_PADDING;
            layoutParams.height = (int) (widthForHeightImageView - shadowPxY + 1);
            float shadowPxX = (widthImageView / widthImage) * SHADOW_PADDING;
            layoutParams.width = (int) (widthImageView - shadowPxX + 1);
            layoutParams.topMargin = (int) (_paddingTB +((heightImageView - widthForHeightImageView) / 2) + 1);
            layoutParams.leftMargin = (int) (_paddingLR + shadowPxX + 1);
        }

        // Applying the params and requesting layout before showing the overlay makes it appear at
        // its new bounds.
        _pageProgressionOverlayView.setLayoutParams(layoutParams);
        _pageProgressionOverlayView.requestLayout();
        _pageProgressionOverlayView.setVisibility(View.VISIBLE);
    }

    private void addBookmarksIcons()
    {
        List<IAnnotation> bookmarkAndAnnotations = null;
        // locations must hold at least one entry; the second, when present, is the right-hand page
        // of a spread.
        ReaderLocation[] locations = _model._page.getLocations();

        // Bookmark icons switch between VISIBLE and INVISIBLE so their space is kept, while note
        // icons and counters switch to GONE below.
        IAnnotation bookmark = _model._doc.getAnnotationsManager().getBookmark(locations[0]);
        if (bookmark != null)
        {
            _bookmarkedIconLeft.setVisibility(View.VISIBLE);
        }
        else
        {
            _bookmarkedIconLeft.setVisibility(View.INVISIBLE);
        }

        // A single-page item has no right-hand location, so its right bookmark is treated as
        // absent.
        if (locations.length > 1)
        {
            bookmark = _model._doc.getAnnotationsManager().getBookmark(locations[1]);
        }
        else
        {
            bookmark = null;
        }

        if (bookmark != null)
        {
            _bookmarkedIconRight.setVisibility(View.VISIBLE);
        }
        else
        {
            _bookmarkedIconRight.setVisibility(View.INVISIBLE);
        }
        
        // The counter shows the number of notes for the location; a null or empty list hides both
        // the icon and the counter.
        bookmarkAndAnnotations = _model._doc.getAnnotationsManager().getNotes(locations[0]);
        if (bookmarkAndAnnotations != null && bookmarkAndAnnotations.size() > 0)
        {
            _numberOfNotesIconLeft.setVisibility(View.VISIBLE);
            _notesCounterLeft.setVisibility(View.VISIBLE);
            _notesCounterLeft.setText(Integer.toString(bookmarkAndAnnotations.size()));
        }
        else
        {
            _numberOfNotesIconLeft.setVisibility(View.GONE);
            _notesCounterLeft.setVisibility(View.GONE);
        }
        
        if (locations.length > 1)
        {
            bookmarkAndAnnotations = _model._doc.getAnnotationsManager().getNotes(locations[1]);
        }
        else
        {
            bookmarkAndAnnotations = null;
        }
        if (bookmarkAndAnnotations != null && bookmarkAndAnnotations.size() > 0)
        {
            _numberOfNotesIconRight.setVisibility(View.VISIBLE);
            _notesCounterRight.setVisibility(View.VISIBLE);
            _notesCounterRight.setText(Integer.toString(bookmarkAndAnnotations.size()));
        }
        else
        {
            _notesCounterRight.setVisibility(View.GONE);
            _numberOfNotesIconRight.setVisibility(View.GONE);
        }
    }

    public class LoadThumbnailAsyncTask
            extends AsyncTask<Object, Void, Bitmap>
    {
        /**
         * Own flag rather than AsyncTask.cancel, so doInBackground always completes and only the
         * delivery of the result is suppressed.
         */
        private boolean _isCancelled = false;
        @Override
        protected Bitmap doInBackground(Object... params)
        {
            Bitmap bitmapEnhanced = null;
            List<String> listPages = new ArrayList<String>();
            for (int i = 0; i < params.length; i++)
            {
                listPages.add((String) params[i]);
            }

            // Each param is one thumbnail file path; the pages are joined side by side into one
            // bitmap limited to 160 dips in height.
            Bitmap tmp = SpreadHelper.concatBitmaps(listPages, new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, Pixels.convertDipsToPixels(160), true));
            // Add a shadow around the bitmap
            if (tmp != null)
            {
                // A shadow of SHADOW_PADDING pixels at alpha 192 surrounds the joined bitmap.
                bitmapEnhanced = BitmapUtils.addShadow(tmp, SHADOW_PADDING, Color.argb(192, 0, 0, 0));
                // The joined bitmap is no longer needed once the shadowed copy exists, so its
                // memory is freed at once.
                tmp.recycle();
            }
            
            return bitmapEnhanced;
        }
        
        public void setCancel()
        {
            _isCancelled = true;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // A null result means nothing could be loaded, and the placeholder stays in place.
            if (result != null)
            {
                if(!_isCancelled)
                {
                    _thumbImageView.setImageBitmap(result);
                    initPageProgressionOverlayView(result.getWidth(), result.getHeight());
                }
                else
                {
                    // A result that arrives after setCancel belongs to an older model of this
                    // reused cell, so it is freed rather than shown.
                    result.recycle();
                }
            }
        }

    }

    public void resumeImageView()
    {
        // Reads the path of the model current when the delayed runnable fires, not the one from
        // when it was posted.
        List<String> listPages = SpreadHelper.splitString(_model._page.getThumbnailFilePath());
        _loadThumbnailAsyncTask = new LoadThumbnailAsyncTask();
        _loadThumbnailAsyncTask.execute(listPages.toArray());
    }

    /**
     * Rebuilds the whole cell from the last model, including a new delayed thumbnail load; does
     * nothing before the first updateModel.
     */
    public void bindAllResources()
    {
        if (_model != null)
        {
            updateModel(_model);
        }
    }

    /**
     * Drops only the image reference; the model is kept so bindAllResources can restore it.
     */
    public void unbindAllResources()
    {
        _thumbImageView.setImageBitmap(null);
    }
}
