package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.directionalpager.Directional2DPager;
import com.ralvavan.framework.utils.widgets.directionalpager.DirectionalPager;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.observer.IObservable;
import com.ralvavan.utils.observer.IObserver;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contains the implementation of the DocumentThumbnailsBrowserBar
 * It displays a sliding {@link View} 
 * with a {@link Directional2DPager} which in turn displays 
 * a custom list of articles and pages. 
 *
 * Articles are placed along the horizontal axis and their pages along
 * the vertical one.
 * 
 */
@SuppressLint("ViewConstructor")
public class DocumentThumbnailsBrowserView extends SlidingView implements DirectionalPager.OnScrollChangeListener, UserInterfaceService.Themeable {

    static final int ARTICLES_BEFORE_SEEKBAR = 32;
    static final int SPACING = 8;
    protected Directional2DPager _browser;
    private TextView _positionTracker;
    private String _positionTrackerString;
    private SeekBar _seekBar;
    protected float _meanWidth, _meanHeight, _forecedHeight;
    private BrowserCursor _pagerCursor;
    private ArticleNames _articleNames;
    private int _currentArticle, _currentPage, _currentBrowserScroll, _maxPagesInArticle;
    private DocumentThumbnailsAdapter _adapter;
    protected ThumbnailsItemCache _thumbnailsItemCache;
    private DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation _implementation;
    /**cached value for measuring items height portion of the screen**/
    protected float _cacheChildrenCellRatio = 0f;

    protected LayoutDirectionCompat.Directions _layoutDirection = LayoutDirectionCompat.Directions.LTR;
    protected boolean _enableSeekBar = true;
    protected boolean _enableCursor = true;

    /**
     * Defines the layout position of the icon that identifies a page in a MISS spread (like bookmarks).
     */
    public enum BadgePosition {
        TopLeft,
        TopRight,
        BottomLeft,
        BottomRight
    }

    /**
     * Contains a mapping between the index of the page inside a spread and the position of its badge.
     * The key -1 is used for thumbnails displaying a whole spread.
     * Indexes without a mapping display their badge at the top left.
     */
    HashMap<Integer, BadgePosition> _badgePosition = new HashMap<Integer, BadgePosition>() {
        {
            put(-1, BadgePosition.TopRight);    // thumbnails displaying a whole spread.
            put(0, BadgePosition.TopLeft);      // display the badge on top of LeftPage
            put(1, BadgePosition.TopRight);     // display the badge on top of RightPage
        }
    };

    public void setBadgePositionForThumbnailIndex(int pageIndexInSpread, BadgePosition position) {
        _badgePosition.put(pageIndexInSpread, position);
    }

    /**
     * {@link DocumentThumbnailsBrowserItemInflater} object creating and binding
     * the item views of the browser.
     */
    DocumentThumbnailsBrowserItemInflater _itemInflater = new DocumentThumbnailsBrowserItemInflater<SpreadView>() {


        @Override
        public SpreadView onCreateItemView(ViewGroup parent, int col, int row) {
            return new SpreadView(parent.getContext(), _implementation);
        }

        @Override
        public void onBindBrowseItemView(SpreadView view, ThumbnailsItemData item) {
            view.reuse(item);
        }
    };
    private int _gotoArticleBuffer = -1;
    private boolean _browserIsReady = false;
    private boolean _hasArticleNames = false;
    private boolean _reversed = false;
    private boolean _ignoreBrowserScrolls = false;

    public DocumentThumbnailsBrowserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DocumentThumbnailsBrowserView(Context context) {
        this(context, null);
    }

    public DocumentThumbnailsBrowserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initialize the view.
     * 
     * @param implementation provides the articles and pages to display.
     * @param reversed a boolean indicating if the view slides from the top instead of the bottom.
     * @param layout the layout direction of the browser.
     * 
     * @see DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation
     *
     */
    void initialize(DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation, boolean reversed,
            LayoutDirectionCompat.Directions layout) {
        _implementation = implementation;
        _reversed = reversed;
        _layoutDirection = layout;
        _thumbnailsItemCache = new ThumbnailsItemCache();
        buildUI();
    }

    /**
     * Collects some information about the articles and pages
     * so that we have a vision on the size of the thumbnails.
     * The thumbnails size can vary as there can be some on landscape
     * and portrait. 
     * 
     */
    private void analyzeThumbnails() {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // At most 10 articles are decoded, to bound the file reads. Page counts and names are
        // still scanned over every article in the loop below.
        int sampledArticles = Math.min(10, _implementation.getArticleCount());
        _maxPagesInArticle = 0;
        int totalWidth = 0;
        int totalHeight = 0;
        int pewd = 0;
        // we track the size of the first thumbnail of all articles,
        // but only up to 10 articles.
        for (int i = 0; i < sampledArticles; i++) {
            // just count the max pages to know which layout to build.
            _maxPagesInArticle = Math.max(_implementation.getArticlePageCount(i), _maxPagesInArticle);
            _hasArticleNames = _hasArticleNames || !TextUtils.isEmpty(_implementation.getArticleName(i));
            try {
                // get the path for the 1st thumbnail of the article.
                // a path made of several ';'-separated thumbnails is a spread,
                // so the width of the first one is multiplied by two.
                String thumbPath = _implementation.getPageThumbPath(i, 0);
                if (thumbPath.contains(";")) {
                    thumbPath = thumbPath.substring(0, thumbPath.indexOf(';'));
                    @SuppressWarnings("IOResourceOpenedButNotSafelyClosed") 
					InputStream inp = InputStreamFactory.getInstance().createInputStream(new File(thumbPath));
                    BitmapFactory.decodeStream(inp, null, opts);
                    inp.close();
                    // Only the first page of a spread is decoded, so its width is doubled to
                    // estimate the spread width. This assumes two pages of equal width.
                    opts.outWidth *= 2;
                } else {
                    @SuppressWarnings("IOResourceOpenedButNotSafelyClosed") 
					InputStream inp = InputStreamFactory.getInstance().createInputStream(new File(thumbPath));
                    BitmapFactory.decodeStream(inp, null, opts);
                    inp.close();
                }

                // inJustDecodeBounds leaves outWidth/outHeight at -1 or 0 when decoding fails.
                // Such samples are skipped so they don't pull the mean down.
                if (opts.outWidth > 0 && opts.outHeight > 0) {
                    pewd++;
                    totalWidth += opts.outWidth;
                    totalHeight += opts.outHeight;
                }
            }
            catch (Exception e) {
                Log.d("DocThumbBrowser", "Can't get size of image: " + _implementation.getPageThumbPath(i, 0));
                e.printStackTrace();
            }

        }
        // just count the max pages now.
        for (int i = sampledArticles; i < _implementation.getArticleCount(); i++) {
            _maxPagesInArticle = Math.max(_implementation.getArticlePageCount(i), _maxPagesInArticle);
            _hasArticleNames = _hasArticleNames || !TextUtils.isEmpty(_implementation.getArticleName(i));
        }
        if (pewd != 0) {
            // Integer division truncates the mean before it is stored as a float. With no readable
            // thumbnail, pewd stays 0 and the 256x256 fallback below is used instead.
            _meanWidth = totalWidth / pewd;
            _meanHeight = totalHeight / pewd;
        }
        else {
            _meanHeight = 256f;
            _meanWidth = 256f;
        }

        computeHeight();
    }

    protected void computeHeight() {
        // Caps the thumbnail height at 512 and scales the width by the same factor, keeping the
        // aspect ratio. Example: 1024x768 becomes 512x384.
        float mostPrefHeight = Math.min(_meanHeight, 512f);
        // subsample the height if it exceeds the default one
        if (mostPrefHeight != _meanHeight) {
            _meanWidth *= mostPrefHeight / _meanHeight;
            _meanHeight = mostPrefHeight;
        }
    }

    /**
     * Computes the size of a browser cell relative to the width of the screen.
     * 
     * @return the ratio of a cell's width to the screen width.
     */
    private float computePrefSelfCellRatio() {
        Point actualScreenSize = DeviceUtils.getDisplaySize(getContext());
        // A cell's width as a fraction of the screen width. Example: a 400 mean width on a 1600 px
        // screen gives 0.25.
        return 1 / (actualScreenSize.x / _meanWidth);
    }

    /**
     * Computes the size of the browser's children cells, relative to browsers height.
     * 
     * @param pBrowserHeight the height of the browser's displayable area
     * @return the ratio of a child cell to the browser's height.
     */
    private float computePrefChildrenCellRatio(int pBrowserHeight) {
        // Ratio is the mean thumbnail height over the browser height, less 0.1. Example: 256 over
        // 512 gives 0.5 - 0.1 = 0.4. When every article has exactly one page, a child cell fills
        // the whole column, so the ratio is 1.
        return _maxPagesInArticle != 1 ? 1 / ((float) pBrowserHeight / _meanHeight) - 0.1f : 1;
    }

    /**
     * Gets the height of the browser based on the dimensions of the child thumbnails.
     * 
     * @return the desired total height of the browser's including its children
     */
    protected float getBrowserHeight() {
        return _meanHeight + SPACING;
    }

    @SuppressLint("NewApi")
    protected void buildUI() {

        LinearLayout rootView = new LinearLayout(getContext()) {
            {
                this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                this.setOrientation(LinearLayout.VERTICAL);

                setSlidingSide(_reversed ? Gravity.TOP : Gravity.BOTTOM);

                // set a maximum ratio for our animation height 
                setContentSizeRatio(1.f, 1.f);

                // Must run before the pager is inflated, because getBrowserHeight() and the cell
                // ratios depend on _meanWidth, _meanHeight and _maxPagesInArticle.
                analyzeThumbnails();
                // we need a heigth at this point, as we must compute the
                // initial size of the thumbnails before UI is built.
                _browser = (Directional2DPager) LayoutInflater.from(getContext()).inflate(R.layout.direction2dpager_with_scrollbars,
                        this, false);
                _browser.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) getBrowserHeight(), 1));
                _browser.setLayoutDirectionCompat(_layoutDirection);
                _browser.setPadding(0, SPACING, 0, 0);

                // set some values for the column.
                _browser.setCellRatio(computePrefSelfCellRatio());
                _browser.setCellSpacing(Pixels.convertDipsToPixels(SPACING));
                // configure our indicator via direct API setup.
                _browser.enableSnap(true);
                _browser.enableCentering(true);
                _browser.enableOverscroll(true, false);
                _browser.setOrientation(DirectionalPager.Orientation.HORIZONTAL, true, false);

                // in this case, a child cell is a view holding the pages of a spread.
                _cacheChildrenCellRatio = computePrefChildrenCellRatio((int) _meanHeight);
                _browser.setChildrenCellRatio(_cacheChildrenCellRatio);
                _browser.setChildrenCellSpacing(Pixels.convertDipsToPixels(SPACING));
                _browser.enableChildrenSnap(false);
                _browser.enableChildrenCentering(false);
                _browser.enableChildrenOverscroll(false, false);
                _browser.enableChildrenFeatures(true, false);
                _browser.setOnScrollChangeListener(DocumentThumbnailsBrowserView.this);
                _browser.setOnCellChange2DListener(_thumbnailsItemCache);

                _adapter = new DocumentThumbnailsAdapter();
                _browser.setAdapter(_adapter);

                if (_enableCursor) {
                    _pagerCursor = new BrowserCursor(getContext());
                    addView(_pagerCursor);
                }

                if (_hasArticleNames) {
                    addView(_articleNames = new ArticleNames(getContext()));
                }

                // Index 0 puts the pager above the cursor and names when the view slides from the
                // top. Otherwise it goes after them.
                addView(_browser, _reversed ? 0 : LayoutParams.MATCH_PARENT);

                // Vertical drag-resizing is only installed when articles can hold several pages
                // and the document is not in linear paging mode. Only then does the second axis
                // have pages to reveal.
                if (_maxPagesInArticle != 1 && _implementation.isDocumentInLinearPagingMode() == false) {
                    // dragging vertically resizes the browser.
                    setOnTouchListener(new View.OnTouchListener() {
                        float _lastDragY = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            boolean consumed = false;
                            switch (event.getActionMasked()) {
                                case MotionEvent.ACTION_DOWN:
                                    consumed = true;
                                    _lastDragY = event.getRawY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    consumed = true;
                                    // In the reversed layout the sign is flipped, so dragging
                                    // toward the content edge always enlarges the browser.
                                    int diffY = (int) (event.getRawY() - _lastDragY) * (_reversed ? -1 : 1);
                                    // The height never drops below the default browser height, so
                                    // the thumbnails can't be shrunk past their preferred size.
                                    int max = (int) Math.max(_browser.getHeight() - diffY, getBrowserHeight());
                                    _browser.getLayoutParams().height = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
                                    requestLayout();
                                    _lastDragY = event.getRawY();
                                    break;
                                default:
                                    break;
                            }
                            return consumed;
                        }
                    });
                }

                // The seekbar only appears when there are more than ARTICLES_BEFORE_SEEKBAR
                // columns. With fewer, scrolling the pager is enough.
                if (_enableSeekBar && _adapter.getColumnCount() > ARTICLES_BEFORE_SEEKBAR) {
                    _positionTrackerString = getContext().getResources().getString(R.string.afdpreader_glasspane_page_position);

                    // many columns: set a seekbar to 
                    // move quickly in all the magazine.
                    _seekBar = new SeekBar(getContext()) {
                        {
                            if (_layoutDirection == LayoutDirectionCompat.Directions.RTL) {
                                // Rotating the bar mirrors it, so progress runs right to left in
                                // RTL layouts. Progress values still map directly to column
                                // indexes.
                                this.setRotation(180f);
                            }
                            this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                            setMax(_adapter.getColumnCount() - 1);
                            setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onStartTrackingTouch(SeekBar sb) {
                                    // While the user drags the seekbar, browser scroll callbacks
                                    // don't write back into the progress. Otherwise the two would
                                    // fight each other.
                                    _ignoreBrowserScrolls = true;
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar sb) {
                                    _ignoreBrowserScrolls = false;
                                }

                                @Override
                                public void onProgressChanged(SeekBar sb, int progress, boolean b) {
                                    // Only user-initiated changes scroll the browser. Programmatic
                                    // setProgress from onScrollChanged would otherwise loop back.
                                    if (b) {
                                        _browser.scrollToPosition(progress);
                                    }
                                }
                            });
                        }
                    };

                    addView(new LinearLayout(getContext()) {
                        {
                            addView(_positionTracker = new TextView(getContext()) {
                                {
                                    setMinEms(4);
                                    this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0) {
                                        {
                                            setMargins(Pixels.convertDipsToPixels(2), 0, 0, 0);
                                        }
                                    });
                                    setGravity(Gravity.CENTER);
                                }
                            });
                            addView(_seekBar, _layoutDirection == LayoutDirectionCompat.Directions.RTL ? 0 : LayoutParams.MATCH_PARENT);
                        }
                    }, _reversed ? 0 : LayoutParams.MATCH_PARENT);

                    // The orientation is reset with its second flag off once the seekbar is
                    // present.
                    _browser.setOrientation(DirectionalPager.Orientation.HORIZONTAL, false, false);
                }
            }
        };

        setContentView(rootView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Scroll requests made before the first layout are buffered in _gotoArticleBuffer. They
        // are replayed here once the pager has a size, then the buffer is cleared.
        _browserIsReady = true;
        if (_gotoArticleBuffer != -1) {
            _browser.scrollToPosition(_gotoArticleBuffer);
            if (_pagerCursor != null) {
                _pagerCursor.updateDocumentArticleOffset(_gotoArticleBuffer);
            }
            _gotoArticleBuffer = -1;

        }
        if (changed) {
            // A zero ratio means none has been computed yet, so it is derived from the measured
            // height. Otherwise the cached ratio is rescaled to the current browser height.
            if (_cacheChildrenCellRatio == 0) {
                _cacheChildrenCellRatio = computePrefChildrenCellRatio(_browser.getMeasuredHeight());
                _browser.setChildrenCellRatio(_cacheChildrenCellRatio);
                _browser.setCellRatio(computePrefSelfCellRatio());
            }
            else {
                // Keeps a child cell's absolute height fixed when the browser height changes.
                // Example: ratio 0.4 with mean 256 and height 512 gives 0.2.
                _browser.setChildrenCellRatio(_cacheChildrenCellRatio * (_meanHeight / _browser.getMeasuredHeight()));
            }

            int[] selected = getSelectedItem();
            _thumbnailsItemCache.onCellSelected(selected[0], selected[1], _browser.getSelectedView());
            _adapter.notifyDataSetChanged();

            if (_pagerCursor != null) {
                _pagerCursor.updateDocumentArticleOffset(_currentArticle);
            }
        }
    }

    public int[] getSelectedItem() {
        return new int[] { _currentArticle, _currentPage };
    }

    /**
     * Scrolls the browser to the given page of the given article.
     *
     * @param article the article index
     * @param page    the page index in the article
     * @param smooth  whether the scroll is animated
     */
    public void scrollToPageInArticle(int article, int page, boolean smooth) {
        // In linear paging mode the pager has one column per page. The (article, page) pair is
        // flattened into a column index: the page counts of all preceding articles plus page.
        // The row becomes 0.
        if (_implementation.isDocumentInLinearPagingMode()) {
            // get the index of the page in the linear list
            int originalArticle = article;
            int originalPage = 0;
            int pageIndex = 0;
            if (originalArticle > 0) {
                for (int i = originalArticle - 1; i >= 0; i--) {
                    pageIndex += _implementation.getArticlePageCount(i);
                }
            }
            // we need to scroll the pager to the userDesired position 
            article = pageIndex + page;
            page = originalPage;
        }

        if (_currentArticle != article || _currentPage != page) {
            if (_browserIsReady) {
                if (smooth) {
                    _browser.smoothScrollTo2DPostion(article, page);
                }
                else {
                    _browser.scrollTo2DPosition(article, page);
                }
            }
            else {
                // Before the first layout only the column is remembered. onLayout scrolls to it
                // later, and the row is dropped.
                _gotoArticleBuffer = article;
            }

            if (_pagerCursor != null) {
                _pagerCursor.updateDocumentArticleOffset(article);
            }

            _currentPage = page;
            _currentArticle = article;
        }
        // Runs even when the position is unchanged, so the selection highlight is refreshed on
        // every call.
        _thumbnailsItemCache.updateVisibleItem(article, page);
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        analyzeThumbnails();
        if (_browser != null) {
            // recompute all measures.
            _cacheChildrenCellRatio = computePrefChildrenCellRatio((int) _meanHeight);
            _browser.setChildrenCellRatio(_cacheChildrenCellRatio);
            _browser.setCellRatio(computePrefSelfCellRatio());
            // update the layout then set the final measure.
            int preferredRotationHeight = (int) getBrowserHeight();
            _browser.getLayoutParams().height = MeasureSpec.makeMeasureSpec(preferredRotationHeight, MeasureSpec.EXACTLY);
            _browser.setChildrenCellRatio(_cacheChildrenCellRatio * (_meanHeight / (float) preferredRotationHeight));
            requestLayout();
        }
        _adapter.notifyDataSetChanged();
        _browser.requestLayout();
    }

    public void configure(int selfSpacing, int childrenSpacing, int selfVelocity) {
        if (_browser != null) {
            _browser.setCellSpacing(selfSpacing);
            _browser.setChildrenCellSpacing(childrenSpacing);
            _browser.setVelocity(selfVelocity);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // hide but don't animate if we are disabled.
        if (_implementation.isEnable() == false) {
            // A disabled implementation forces GONE whatever visibility is requested.
            super.setVisibility(View.GONE);
        }
        else {
            super.setVisibility(visibility);
        }
    }

    public void adaptForColors(@ColorInt int textColor, @ColorInt int accentColor) {
        if (_articleNames != null) {
            _articleNames._articlesPaint.setColor(textColor);
        }
        if (_pagerCursor != null) {
            _pagerCursor._cursorPaint.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP));
        }
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        // opaque background.
        setBackgroundColor(theme.getUIBackgroundColor());
        // set default colors.
        adaptForColors(theme.getTextPrimaryColor(), theme.getAccentColor());
        // let the theme apply its own colors.
        theme.apply(this);
    }

    public void onBarFadeIn(boolean visible) {
        if (_browser != null) {
            if (visible) {
                // update the layout before setting the new measure.
                int pref = (int) getBrowserHeight();
                // The height field receives a full MeasureSpec value, with the EXACTLY mode bits
                // included, rather than a plain pixel size.
                _browser.getLayoutParams().height = MeasureSpec.makeMeasureSpec(pref, MeasureSpec.EXACTLY);
                // after the layout request, update the measures.
                _browser.setChildrenCellRatio(_cacheChildrenCellRatio * (_meanHeight / (float) pref));
                requestLayout();

                if (!_implementation.isDocumentInLinearPagingMode()) {
                    // scroll all 2nd axis pagers to the 1st page.
                    for (int i = 0; i < _browser.getChildCount(); i++) {
                        ((DirectionalPager) _browser.getChildAt(i)).scrollToPosition(0);
                    }
                }
                _browser.scrollTo2DPosition(_currentArticle, _currentPage);
                _thumbnailsItemCache.updateVisibleItem(_currentArticle, _currentPage);
            }
        }
    }

    @Override
    public void onScrollChanged(int oldScroll, int newScroll, DirectionalPager source) {
        _currentBrowserScroll = newScroll;

        if (_pagerCursor != null) {
            _pagerCursor.onScrollChanged(oldScroll, newScroll, source);
        }
        if (_articleNames != null) {
            _articleNames.onScrollChanged(oldScroll, newScroll, source);
        }

        if (_seekBar != null) {
            // The tracker shows the 1-based column at the new scroll, out of the column count. The
            // seekbar is fed the same column index.
            int column = getColumnAtScroll(newScroll);
            _positionTracker.setText(String.format(_positionTrackerString, column + 1, _adapter.getColumnCount()));
            if (_ignoreBrowserScrolls == false) {
                _seekBar.setProgress(column);
            }
        }
        getSelectedItem();
    }

    private int getColumnAtScroll(int scroll) {
        // The pager centres a column at its offset plus the (negative) minimum scroll, in either
        // layout direction, as scrollToPosition does for the seekbar.
        int column = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < _adapter.getColumnCount(); i++) {
            int distance = Math.abs(_browser.getScrollOffsetFromPosition(i) + _browser.getMeasuredMinimumScroll() - scroll);
            if (distance < bestDistance) {
                bestDistance = distance;
                column = i;
            }
        }
        return column;
    }

    /**
     * @return the current {@link DocumentThumbnailsBrowserItemInflater}
     * at work in the current view.
     */
    public DocumentThumbnailsBrowserItemInflater getDocumentThumbnailsBrowserItemInflater() {
        return _itemInflater;
    }

    /**
     * @return the current {@link DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation}
     * at work in the current view.
     */
    public DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation getImplementation() {
        return _implementation;
    }

    /**
     * Required to update content of the browser when some implementation attributes has changed 
     */
    public void invalidateAdapter() {
        _adapter.notifyDataSetChanged();
        ViewCompat.postInvalidateOnAnimation(_browser);
    }

    /**
     * Structure holding values required by a DocumentThumbnailsBrowserImplementation's element
     * to be displayed in the DocThumbnailsBrowser.
     *
     */
    public class ThumbnailsItemData implements IObservable {
        public Page page;                   // the page associated with the Item.
        public DocumentThumbnailsBrowserView _parent;
        public String thumbnail;            // path of the thumbnail, ';'-separated paths for a spread
        public int col, row, spreadPages;   // current position + total spread pages
        public boolean _isSelectedItem;     // is that item selected?
        public String id;                   // id of the item, in col/row format.
        public RectF _imageBounds = new RectF();
        private final Set<IObserver> _observers = new HashSet<IObserver>();

        @Override
        public void addObserver(IObserver observer) {
            synchronized (_observers) {
                _observers.add(observer);
            }
        }

        @Override
        public void removeObserver(IObserver observer) {
            synchronized (_observers) {
                _observers.remove(observer);
            }
        }

        @Override
        public void notifyObservers() {
            synchronized (_observers) {
                for (IObserver iObserver : _observers) {
                    iObserver.updateModel(this);
                }
            }
        }
    }

    /**
     * Interface for objects creating and binding the item views
     * displayed in the browser.
     *
     * @param <T> the type of the item views
     */
    public interface DocumentThumbnailsBrowserItemInflater<T extends View & DocumentThumbnailsBrowserItemInterface> {

        /**
         * Creates a new item view.
         *
         * @param parent the parent of the view
         * @param column the column of the cell in the {@link Directional2DPager}
         * @param row    the row of the cell in the {@link Directional2DPager}
         * @return a new instance of the item view
         */
        T onCreateItemView(ViewGroup parent, int column, int row);

        /**
         * Binds an item view to the data of its cell.
         *
         * @param view  the view to bind.
         * @param model the data of the cell.
         */
        void onBindBrowseItemView(T view, ThumbnailsItemData model);
    }

    /**
     * Base interface for the item {@link View} elements of the browser.
     * As such it extends the {@link IObserver} interface, so the views
     * are updated when their {@link ThumbnailsItemData} changes.
     *
     */
    public interface DocumentThumbnailsBrowserItemInterface extends IObserver<ThumbnailsItemData> {

        /**
         * Binds the view to the given model.
         *
         * @param model the model used through the reusing process
         */
        void reuse(ThumbnailsItemData model);
    }

    /**
     * Caches the data of the browser's cells and tracks the selected one.
     */
    public class ThumbnailsItemCache implements Directional2DPager.OnCellChange2DListener {
        Map<String, ThumbnailsItemData> _items = new HashMap<String, ThumbnailsItemData>();

        public ThumbnailsItemData getItem(int col, int row) {
            // Items are cached per cell for the life of the cache and are never evicted.
            // Implementation changes show only through notifyObservers on existing items.
            final String key = col + "/" + row;
            ThumbnailsItemData cachedItem = _items.get(key);
            if (cachedItem == null) {
                // In linear mode the column is a flat page index and is mapped back to an
                // article/page pair. The cache key stays the pager's col/row, while the item
                // stores the mapped pair.
                final int[] arr = !_implementation.isDocumentInLinearPagingMode() ? new int[] { col, row } : _implementation
                        .getPagerIndexOfLinearPageIndex(col);
                Page p = _implementation.getPage(arr[0], arr[1]);
                String thumb = _implementation.getPageThumbPath(arr[0], arr[1]);
                // The spread check uses the pager coordinates, not the mapped ones. A non-spread
                // counts as one page.
                final int numSpreadItems = _implementation.isSpread(col, row) ? _implementation.getSpreadPageCount(col, row) : 1;
                cachedItem = new ThumbnailsItemData();
                cachedItem.id = key;
                cachedItem.page = p;
                cachedItem.thumbnail = thumb;
                cachedItem.col = arr[0];
                cachedItem.row = arr[1];
                cachedItem.spreadPages = numSpreadItems;
                cachedItem._parent = DocumentThumbnailsBrowserView.this;
                _items.put(key, cachedItem);
            }
            return cachedItem;
        }

        public void onCellCentered(int col, int row, View cell) {
            getSelectedItem();
        }

        public void onCellSelected(int col, int row, View cell) {
            int[] tableCoords = getSelectedItem();
            updateVisibleItem(tableCoords[0], tableCoords[1]);
        }

        /**
         * Exactly one cached item ends up selected. Every other item is cleared and notified, so
         * each call is linear in the cache size.
         */
        public void updateVisibleItem(int col, int row) {
            final ThumbnailsItemData itemAt = getItem(col, row);
            itemAt._isSelectedItem = true;

            // update selection on the item by notifying all the views bound to it
            itemAt.notifyObservers();

            // notify its not a selected item anymore
            for (ThumbnailsItemData item : _items.values()) {
                if (item != itemAt) {
                    item._isSelectedItem = false;
                    item.notifyObservers();
                }
            }
        }

        public void updateItems() {
            for (ThumbnailsItemData item : _items.values()) {
                item.notifyObservers();
            }
        }
    }

    public static class AsyncThumbnail extends AESSimpleDraweeView {

        DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation _implementation;
        int _col, _row, _highlightedSpread, _uniquePageInSpread, _spreadPages;

        Matrix _transformMatrix = new Matrix();
        RectF _reusableRectA = new RectF(), _reusableRectB = new RectF();
        float[] _tmpCoords = new float[4];
        Paint _asyncSharedPaint = new Paint() {
            {
                setColor(0x80000000);
            }
        };

        boolean _hasDown = false;
        Runnable _goDownRunnable = new Runnable() {
            @Override
            public void run() {
                _hasDown = true;
                invalidate();
            }
        };

        public AsyncThumbnail(Context context, DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation) {
            super(context);
            _implementation = implementation;
            setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources()).setFadeDuration(100).
                    setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build());
        }

        void reuse(ThumbnailsItemData model, File file, int spreads, int uniquePage) {
            _col = model.col;
            _row = model.row;
            _spreadPages = spreads;
            _uniquePageInSpread = uniquePage;
            setImageURI(Uri.fromFile(file));
        }

        @Override
        public boolean onTouchEvent(@NonNull MotionEvent event) {

            boolean out = false;


            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (_spreadPages > 1) {
                    _highlightedSpread = -1;
                    // see if the down event touched the good location.
                    _tmpCoords[0] = event.getX();
                    _tmpCoords[1] = event.getY();

                    // map the coords through the transform matrix
                    _transformMatrix.mapPoints(_tmpCoords, 0, _tmpCoords, 0, 1);
                    getHierarchy().getActualImageBounds(_reusableRectA);

                    // get the bounds of the image as it is shown, not as it is inside the view boundaries
                    int totalWidth = (int) _reusableRectA.width();
                    if (_tmpCoords[0] > 0 && _tmpCoords[0] < totalWidth) {
                        if (_tmpCoords[1] > 0 && _tmpCoords[1] < _reusableRectA.height()) {
                            // Maps the touch x to the index of the page inside the spread.
                            // Example: x = 300 on a 400 px wide image of 2 pages gives 300 / 200 =
                            // 1. A touch outside the image leaves -1.
                            _highlightedSpread = (int) (_tmpCoords[0] / ((float) totalWidth / (float) _spreadPages));
                        }
                    }
                }

                // The pressed highlight only shows after the tap timeout, so quick scroll flings
                // don't flash it. UP and CANCEL remove the pending runnable.
                postDelayed(_goDownRunnable, ViewConfiguration.getTapTimeout());
                out = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // go up, and fire the click event
                _hasDown = false;
                removeCallbacks(_goDownRunnable);
                // -1 marks a single image holding a whole spread, so the touched page chooses the
                // target. A non-negative value is the fixed page of a split spread.
                if (_uniquePageInSpread == -1 && _spreadPages > 1) {
                    // only if it is a spread, select a page.
                    _implementation.goToPageInSpreadInArticle(_col, _row, _highlightedSpread);
                } else if (_uniquePageInSpread != -1) {
                    // a single page of a spread
                    _implementation.goToPageInSpreadInArticle(_col, _row, _uniquePageInSpread);
                } else {
                    // else, select the page of the cell
                    _implementation.goToPageInArticle(_col, _row);
                }
                invalidate();
                out = true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // just eat the cancel events.

                // - reset the down pressed highlight
                _hasDown = false;
                // - detach the delayed runnable
                removeCallbacks(_goDownRunnable);
                invalidate();
                out = true;
            }

            return out || super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // draw the thumbnail
            super.onDraw(canvas);


            if (_hasDown && _highlightedSpread != -1) {
                // get the image bounds, map them through the image transform matrix
                getHierarchy().getActualImageBounds(_reusableRectA);
                _transformMatrix.mapRect(_reusableRectB, _reusableRectA);

                if (_spreadPages == 1) {
                    canvas.drawRect(_reusableRectB, _asyncSharedPaint);
                } else {
                    // see where it should be put
                    float imageWidth = _reusableRectB.width();
                    // Each page slice is truncated to whole pixels before being offset from the
                    // image's left edge.
                    float highlightedLeft = _reusableRectB.left + (int) (imageWidth / _spreadPages * _highlightedSpread);
                    float highlightedRight = _reusableRectB.left + (int) (imageWidth / _spreadPages * (_highlightedSpread + 1));
                    canvas.drawRect(highlightedLeft, _reusableRectB.top, highlightedRight, _reusableRectB.bottom, _asyncSharedPaint);
                }

            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                updateMatrix();
            }
        }

        private void updateMatrix() {
            getHierarchy().getActualImageBounds(_reusableRectA);
            _reusableRectB.set(0, 0, getWidth(), getHeight());
            // Maps image-bounds coordinates to view coordinates, using the same centering as
            // FIT_CENTER. Recomputed only when the layout changes.
            _transformMatrix.setRectToRect(_reusableRectA, _reusableRectB, Matrix.ScaleToFit.CENTER);
        }

        @Override
        public void init() {
            // - check if the content is crypted or streamed.
            if (_contentPrefix == null && InputStreamFactory.getInstance().isZaveCrypted()) {
                // crypted content is read through the resources provider with the key
                _contentPrefix = "content://" + getContext().getApplicationContext().getPackageName() + ".resources_provider/resources/";
                try {
                    _urlEncodedKey = URLEncoder.encode(InputStreamFactory.getInstance().getKey(), "UTF-8");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    if (_contentPrefix == null && ZaveStreamManager.getInstance().isStreamable()) {
                        _contentPrefix = "content://" + getContext().getApplicationContext().getPackageName() + ".resources_provider/resources/";
                        _urlEncodedKey = "";
                    }
                } catch (NotInitializedException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void setImageURI(Uri uri, @Nullable Object callerContext) {
            // An empty path sets no controller, so the previous image stays shown.
            if (TextUtils.isEmpty(uri.getPath()) == false) {
                // - crypted or streamed content goes through the resources provider
                try {
                    if ((InputStreamFactory.getInstance().isZaveCrypted()) || (ZaveStreamManager.getInstance().isStreamable())) {
                        // Local paths are rewritten into provider URIs, with the key passed as a
                        // query parameter.
                        uri = Uri.parse(_contentPrefix + uri.getPath() + "?key=" + _urlEncodedKey);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                DraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(_controllerListener).setCallerContext(callerContext)
						.setUri(uri)
                        .setOldController(getController()).build();
                setController(controller);
            }
        }

        @Override
        protected DraweeController getDraweeController(Uri imageRequest, @Nullable Object callerContext, ControllerListener controllerListener) {
            // Decoding is capped at 2048x2048 so large page images don't exhaust memory.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageRequest).setResizeOptions(new ResizeOptions(2048,2048)).build();
            return Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener).setCallerContext(callerContext).setImageRequest(request)
                    .setOldController(getController()).build();
        }
    }

    /**
     * Adapter for the {@link Directional2DPager}.
     * <p/>
     * This class has a reference to the implementations {@link DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation}
     * and gets its data when necessary.
     * <p/>
     * For each item it gets, it will take the item data from the {@link ThumbnailsItemCache}.
     */
    class DocumentThumbnailsAdapter extends Directional2DPager.BaseAdapter2D {
        public String getColumnName(int positionX) {
            // In linear mode the column is a page index, so it is mapped back to its article to
            // get the name.
            final int[] arr = !_implementation.isDocumentInLinearPagingMode() ? new int[] { positionX } : _implementation.getPagerIndexOfLinearPageIndex(positionX);
            return _implementation.getArticleName(arr[0]);
        }

        public View getView(int col, int row, View reusableView, ViewGroup parent) {

            View argument = reusableView;
            if (argument == null) {
                // The inflater creates a view only when the pager has none to recycle. Binding
                // happens on every call.
                argument = getDocumentThumbnailsBrowserItemInflater().onCreateItemView(parent, col, row);
            }
            getDocumentThumbnailsBrowserItemInflater().onBindBrowseItemView(argument, _thumbnailsItemCache.getItem(col, row));
            return argument;
        }

        public int getColumnCount() {
            // total articles => 1 per horizontal pages
            if (_implementation.isDocumentInLinearPagingMode()) {
                // add the vertical count
                return _implementation.getArticleCount() + _implementation.countVerticalPages();
            }
            else {
                // or just return one value per articles.
                return _implementation.getArticleCount();
            }
        }

        public int getRowCount(int column) {
            // per article => 1 element per page in article
            if (_implementation.isDocumentInLinearPagingMode() == false) {
                return _implementation.getArticlePageCount(column);
            }
            else {
                return 1;
            }
        }
    }

    /**
     * Draws the article names on top (or bottom) of the browser.
     *
     */
    class ArticleNames extends View implements DirectionalPager.OnScrollChangeListener {

        TextPaint _articlesPaint;

        public ArticleNames(Context context) {
            super(context);
            _articlesPaint = new TextPaint() {
                {
                    setColor(0xffffffff);
                    setAntiAlias(true);
                }
            };

            _articlesPaint.setTextSize(Pixels.convertDipsToPixels(12));

            if (!_reversed) {
                setPadding(0, SPACING, 0, 0);
            }
            else {
                setPadding(0, 0, 0, SPACING);
            }
        }

        @Override
        public void onScrollChanged(int oldScroll, int newScroll, DirectionalPager source) {
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getPaddingTop() + getPaddingBottom() + (int) _articlesPaint.getFontSpacing(),
                    MeasureSpec.EXACTLY));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The last visible position is excluded by the strict comparison.
            for (int i = _browser.getFirstVisiblePosition(); i < _browser.getLastVisiblePosition(); i++) {
                final String articleName = _adapter.getColumnName(i);
                if (TextUtils.isEmpty(articleName) == false) {
                    // 16 px are kept free so the name doesn't touch the cell edges.
                    CharSequence ell = TextUtils.ellipsize(articleName, _articlesPaint, _browser.getMeasuredCellSize() - 16, TextUtils.TruncateAt.END);

                    // get the scroll offset of the column.
                    int preview = _browser.getScrollOffsetFromPosition(i);

                    // In RTL the offsets run from the right edge, so the width is added back.
                    preview += (_browser.getLayoutDirectionCompat() == LayoutDirectionCompat.Directions.RTL) ? _browser.getWidth() : 0;
                    // the names move against the browser's scroll
                    int signForScroll = -1;


                    float msrw = _articlesPaint.measureText(ell.toString());
                    // the position of the element itself, relative to the cell size and the actual amount we have scrolled.
                    int totalScroll = signForScroll * _currentBrowserScroll + preview + 
                    // get the margin of the scroll 
                    (-_browser.getMeasuredMinimumScroll()) + _browser.getMeasuredCellSize() / 2 -
                            // center the measured text on the center of the cell for a natural look
                            ((int) msrw / 2);

                    canvas.drawText(ell.toString(), totalScroll, getPaddingTop() - _articlesPaint.ascent(), _articlesPaint);
                }
            }
        }
    }

    /**
     * Draws a cursor over the current article of the browser.
     *
     */
    class BrowserCursor extends View implements DirectionalPager.OnScrollChangeListener {

        int _currentDocumentArticleOffset = -1;
        Paint _cursorPaint = new Paint();
        Drawable _cursorDrawable;

        public BrowserCursor(Context context) {
            super(context);
            _cursorDrawable = AQViewUtils.getDrawable(context, R.drawable.afdpreader_current_page);

            if (!_reversed) {
                setPadding(0, SPACING, 0, 0);
            }
            else {
                setPadding(0, 0, 0, SPACING);
            }
            // Starts on the first article so the cursor has a position before any scroll event.
            updateDocumentArticleOffset(0);
        }

        @Override
        public void onScrollChanged(int oldScroll, int newScroll, DirectionalPager source) {
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(_cursorDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom(),
                    MeasureSpec.EXACTLY));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // center the cursor on the cell
            int cellCenter = -_browser.getMeasuredMinimumScroll() + _browser.getMeasuredCellSize() / 2
                    - _cursorDrawable.getIntrinsicWidth() / 2;
            int cursorLeft = -_currentBrowserScroll + _currentDocumentArticleOffset + cellCenter;
            if (!_reversed) {
                canvas.drawBitmap(((BitmapDrawable) _cursorDrawable).getBitmap(), cursorLeft, getPaddingTop(), _cursorPaint);
            }
            else {
                // point the cursor the other way
                canvas.save();
                float left = cursorLeft;
                canvas.rotate(180f, left + _cursorDrawable.getIntrinsicWidth() / 2f,
                        getPaddingTop() + _cursorDrawable.getIntrinsicHeight() / 2f);
                canvas.drawBitmap(((BitmapDrawable) _cursorDrawable).getBitmap(), left, getPaddingTop(), _cursorPaint);
                canvas.restore();
            }
        }

        public void updateDocumentArticleOffset(int article) {
            boolean rtl = _layoutDirection == LayoutDirectionCompat.Directions.RTL;
            // In RTL the offset is taken from the previous position and shifted by the width, so
            // the cursor lands on the article's cell.
            _currentDocumentArticleOffset = _browser.getScrollOffsetFromPosition(article + (rtl ? -1 : 0))
                    + (rtl ? _browser.getWidth() : 0);
            invalidate();
        }
    }

    /**
     * The view that displays the page thumbnails of a spread.
     *
     */
    public class SpreadView extends LinearLayout implements DocumentThumbnailsBrowserItemInterface {

        ThumbnailsItemData _data;
        DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation _implementation;

        public SpreadView(Context context, DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation) {
            super(context);
            _implementation = implementation;
        }

        public RectF getImageBounds(int index) {
            RectF imageBounds = new RectF();
            // A ';'-separated thumbnail is one image per page. Bounds are laid end to end, each
            // shifted by the widths of the pages before it.
            if (_data.thumbnail.contains(";")) {
                String[] thumbs = _data.thumbnail.split(";");
                float totalLeft = 0;
                for (int i = 0; i < thumbs.length; i++) {
                    getThumbAt(i)._thumb.getHierarchy().getActualImageBounds(imageBounds);
                    float imageWidth = imageBounds.right - imageBounds.left;
                    imageBounds.left += totalLeft;
                    imageBounds.right += totalLeft;
                    totalLeft += imageWidth;
                    if (index == i) {
                        return imageBounds;
                    }
                }
            } else {
                getThumbAt(0)._thumb.getHierarchy().getActualImageBounds(imageBounds);
            }
            return imageBounds;
        }
        public RectF getImageBounds() {
            // first case: only one image => returning its bounds.
            // second case: more than one => creates several rectangles and merge them.
            RectF totalBounds = new RectF();
            if (_data.thumbnail.contains(";")) {
                float totalLeft = 0;
                String[] thumbs = _data.thumbnail.split(";");
                for (int i = 0; i < thumbs.length; i++) {
                    RectF rct = new RectF();
                    getThumbAt(i)._thumb.getHierarchy().getActualImageBounds(rct);
                    float imageWidth = rct.right - rct.left;
                    rct.left += totalLeft;
                    rct.right += totalLeft;
                    // The union of the shifted page rectangles gives the bounds of the whole
                    // spread.
                    totalBounds.union(rct);
                    totalLeft += imageWidth;
                }
            } else {
                getThumbAt(0)._thumb.getHierarchy().getActualImageBounds(totalBounds);
            }
            return totalBounds;
        }

        @Override
        public void reuse(ThumbnailsItemData model) {
            // The view observes only its current model. The old one is released so its
            // notifications can't rebind this view.
            if (_data != null && _data != model) {
                _data.removeObserver(this);
            }

            if (model != null && _data != model) {
                model.addObserver(this);
            }

            _data = model;
            if (_data.thumbnail.contains(";")) {
                String[] thumbs = _data.thumbnail.split(";");

                // add the missing page views for ease of reuse.
                for (int i = getThumbCount(); i < thumbs.length; i++) {
                    addThumbView();
                }

                // set as gone the other pages that won't be used.
                for (int i = thumbs.length; i < getThumbCount(); i++) {
                    getThumbAt(i).setVisibility(GONE);
                    getThumbAt(i).onStartTemporaryDetach();
                }

                // configure all thumbnail views at the right position.
                for (int i = 0; i < thumbs.length; i++) {
                    getThumbAt(i).setVisibility(VISIBLE);
                    getThumbAt(i).onFinishTemporaryDetach();
                    getThumbAt(i).reuse(model, new File(thumbs[i]), 1, i);
                }
            } else {
                if (getThumbCount() == 0) {
                    addThumbView();
                } else if (getThumbCount() > 1) {
                    for (int i = 1; i < getThumbCount(); i++) {
                        getThumbAt(i).setVisibility(GONE);
                        getThumbAt(i).onStartTemporaryDetach();
                    }
                }

                getThumbAt(0).onFinishTemporaryDetach();
                getThumbAt(0).setVisibility(VISIBLE);
                // A single image holding the whole spread is passed its page count, so touches can
                // pick a page. Split pages pass 1 and their own index.
                getThumbAt(0).reuse(model, new File(model.thumbnail), model.spreadPages, -1);
            }

        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (_data != null) {
                _data.removeObserver(this);
            }
        }

        public void addThumbView() {
            PageView pv = new PageView(getContext(), _implementation);
            pv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
            addView(pv);
        }

        public PageView getThumbAt(int index) {
            return (PageView) getChildAt(index);
        }

        public int getThumbCount() {
            return getChildCount();
        }

        @Override
        public void updateModel(ThumbnailsItemData model) {
            // Rebinding to the same model keeps the observer registration, because reuse skips
            // adding it again.
            _data = model;
            reuse(model);
        }
    }

    public class PageView extends FrameLayout {
        AsyncThumbnail _thumb;
        BadgeView _badge;
        BadgePosition _position;
        ThumbnailsItemData _data;
        File icon;


        public void setMargins(View v, int l, int t, int r, int b, int gravity) {
            if (v.getLayoutParams() instanceof LayoutParams) {
                LayoutParams p = (LayoutParams) v.getLayoutParams();
                p.gravity = gravity;
                p.setMargins(l, t, r, b);
                v.requestLayout();
            }
        }

        public PageView(Context context, DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation) {
            super(context);
            addView(_thumb = new AsyncThumbnail(context, implementation));
            addView(_badge = new BadgeView(context, implementation.getTheme()));

            _thumb.setListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    // The bounds are only known once the image is loaded, so the badge margins are
                    // recomputed here and the view relaid out in place.
                    _thumb.getHierarchy().getActualImageBounds(_data._imageBounds);
                    computeBadgeMargins(_position);
                    reLayoutChildren(PageView.this);
                }
            });
            icon = implementation.getBookmarkIcon();

            if(icon != null){
                _badge.setImageUri(Uri.fromFile(icon));
            }else{
                _badge.setImageResource(R.drawable.ic_bookmark_white_24dp);
            }
        }

        private void reLayoutChildren(View v) {
            v.measure(MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(),
                    MeasureSpec.EXACTLY));
            // Remeasures at the current size and relays out at the current position, so new
            // margins apply without a full layout pass.
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        }

        private void computeBadgeMargins(BadgePosition position) {
            // fix location if null
            if (position == null) {
                // Indexes with no mapping place the badge at the top left.
                position = BadgePosition.TopLeft;
            }

            // move the badge on the view created by the imageView before
            switch (position) {
                case TopLeft:
                    setMargins(_badge, (int) _data._imageBounds.left, (int) _data._imageBounds.top, 0, 0, Gravity.TOP | Gravity.LEFT);
                    break;
                case TopRight:
                    // right - width equals left, so the right margin is the image's left inset.
                    // This only matches the real right inset when the image is centered.
                    setMargins(_badge, 0, (int) _data._imageBounds.top, (int) (_data._imageBounds.right - _data._imageBounds.width()), 0, Gravity.TOP | Gravity.RIGHT);
                    break;
                case BottomLeft:
                    setMargins(_badge, (int) _data._imageBounds.left, 0, 0, (int) (_data._imageBounds.bottom - _data._imageBounds.height()), Gravity.BOTTOM | Gravity.LEFT);
                    break;
                case BottomRight:
                    setMargins(_badge, 0, 0, (int) (_data._imageBounds.right - _data._imageBounds.width()), (int) (_data._imageBounds.bottom - _data._imageBounds.height()), Gravity.BOTTOM|Gravity.RIGHT);
                    break;
            }
        }

        void reuse(ThumbnailsItemData data, File file, int spreads, int uniquePage) {
            _data = data;
            RectF imageBounds = new RectF();
            // The key is the page index in the spread, or -1 for a whole spread. A spread with
            // several split pages uses the entries for 0 and 1.
            _position = _badgePosition.get(uniquePage);
            computeBadgeMargins(_position);
            _thumb.getHierarchy().getActualImageBounds(imageBounds);
            // The badge is only shown for bookmarked pages. For whole spreads, -1 is passed as the
            // page.
            _badge.setVisibility(_thumb._implementation.isBookmarked(data.col, data.row, uniquePage) ? VISIBLE : GONE);
            _thumb.reuse(data, file, spreads, uniquePage);
        }
    }

    public class BadgeView extends FrameLayout {
        SimpleDraweeView _badge;
        SimpleDraweeView _badgeOutline;

        public BadgeView(Context context, final UserInterfaceService.Theme theme) {
            super(context);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final int dpNormal = Pixels.convertDipsToPixels(18);
            final int dpOutline = Pixels.convertDipsToPixels(24);

            // the outline of the badge
            addView(_badgeOutline = new SimpleDraweeView(context) {
                {
                    // The larger outline sits behind the smaller, centered badge and draws the
                    // same image, which gives it a border.
                    setColorFilter(AQColorUtils.outlineColor(theme.getAccentColor()));
                    this.setLayoutParams(new FrameLayout.LayoutParams(dpOutline, dpOutline));
                }
            });

            // the badge itself
            addView(_badge = new SimpleDraweeView(context) {
                {
                    setColorFilter(theme.getAccentColor());
                    this.setLayoutParams(new FrameLayout.LayoutParams(dpNormal, dpNormal, Gravity.CENTER));
                }
            });
        }

        void setImageResource(int resId) {
            _badge.setImageResource(resId);
            _badgeOutline.setImageResource(resId);
            _badge.requestLayout();
        }

        public void setImageUri(Uri uri) {
            _badge.setImageURI(uri);
            _badgeOutline.setImageURI(uri);
        }

    }

}
