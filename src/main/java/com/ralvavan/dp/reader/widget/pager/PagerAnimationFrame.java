/*
 * Plays a one-shot animated scroll across page thumbnails, from a starting article/page/spread
 * position in an AVEDocument to an ending one. The constructor normalises both positions and
 * decides the scroll axis: vertical within one article, horizontal across articles. It also works
 * out whether the motion runs backward, then builds a ThumbsAdapter whose PageIterator walks the
 * document between the two positions. The walk skips the middle when the span is long. onMeasure
 * sizes the cells and spread margins, and the first onLayout jumps to the start offset and
 * schedules a smooth scroll to the end offset. The caller learns of the start and end through the
 * AnimationListener.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;
import com.ralvavan.framework.utils.widgets.directionalpager.DirectionalPager;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Extends the {@link DirectionalPager} class to allow to smoothly scroll between a starting page and an ending page.
 */
@SuppressLint("ViewConstructor")
public class PagerAnimationFrame extends DirectionalPager {

    public static final int ANIM_TIME_PER_PAGE = 100; // Duration of the animation in ms per page

    public static final boolean DEBUG = false;

    public static final boolean DEBUG_SCROLL_MANUALLY = false;

    public static final boolean DEBUG_SLOWER = false;

    /** Maximum number of pages/articles to show when scrolling */
    public static final int MAX_ANIMATED_PAGES = 6;

    Animation.AnimationListener _animationListener;
    /**
     * Set by the first onLayout so that later layout passes never restart the scroll.
     */
    boolean _animationStarted = false;
    /**
     * True when the starting position sorts after the ending one; the adapter then scrolls from
     * its last item back to its first.
     */
    boolean _reversed = false;
    AVEDocument _doc;
    ThumbsAdapter _adapter;

    /** Margins in px to add or remove from the scroll offsets when spreads are involved, -1 if unused. */
    int _margins = -1;
    /**
     * Holds the starting spread as passed in, so it can still be -1; the normalised value is only
     * used locally in the constructor.
     */
    int _startingSpread;

    /**
     * Constructs a {@link PagerAnimationFrame} object.
     *
     * @param context The Context the view is running in, through which it can access the current theme,
     *                resources, etc.
     */
    @SuppressLint("NewApi")
    public PagerAnimationFrame(Context context, AVEDocument document,
            int startingArticle, int startingPage, int startingSpread,
            int endingArticle, int endingPage, int endingSpread) {
        super(context);

        setRecycleBin(new DirectionalPager.RecycleBin());
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Same start and end article means paging through one article, so it scrolls vertically;
        // otherwise it scrolls across articles horizontally.
        setOrientation(startingArticle == endingArticle ? DirectionalPager.Orientation.VERTICAL : DirectionalPager.Orientation.HORIZONTAL,
                false,
                false
        );

        setCellSpacing(4);
        enableSnap(false);
        // Replaces the pager's scroller so the programmatic smooth scroll speeds up and slows down
        // instead of moving at constant speed.
        _scroller = new OverScroller(context, new AccelerateDecelerateInterpolator());

        // Handle starting and ending position
        _startingSpread = startingSpread;
        _doc = document;

        // A page index of -1 is treated as the article's first page before the ending page object
        // is looked up.
        if (endingPage == -1) endingPage = 0;
        Page endingPageObj = _doc.getPage(context, endingArticle, endingPage);
        startingSpread = startingSpread == -1 ? 0 : startingSpread;
        // Index of the last page inside the ending spread, or 0 when the ending page is not a
        // spread of two or more pages.
        int lastSpreadIndex = isSpreadAndNotADesignError(endingPageObj)
                ? ((Spread) endingPageObj).getPages().size() - 1
                : 0;

        // Without an explicit ending spread, use the first or last page of the ending spread depending on the direction
        int defaultEndingSpread = (document.isRightToLeftMode() ? startingArticle > endingArticle : startingArticle <= endingArticle)
                ? 0
                : lastSpreadIndex;
        // Example in left-to-right mode: going from article 2 to article 5 lands on spread page 0,
        // while going from 5 back to 2 lands on lastSpreadIndex. In right-to-left mode the test is
        // mirrored.
        endingSpread = endingSpread != -1 ? endingSpread : defaultEndingSpread;

        // Calculate if we are reversed or not
        Position from = new Position(startingArticle, startingPage, startingSpread);
        Position to = new Position(endingArticle, endingPage, endingSpread);

        // Uses the weighted ordering of Position. For example, (3,0,0) against (1,4,1) gives
        // 2000000 - 4000 - 1 > 0, so the animation is reversed.
        _reversed = from.compareTo(to) > 0;

        // Set layout direction
        setLayoutDirectionCompat(document.isRightToLeftMode() ? LayoutDirectionCompat.Directions.RTL : LayoutDirectionCompat.Directions.LTR);

        // Then declare and set the adapter
        setAdapter(_adapter = new ThumbsAdapter(from, to, document.isRightToLeftMode()));
    }

    /**
     * Must be set before the delayed runnable in onLayout runs. If it is still null then, neither
     * the listener calls nor the scroll happen.
     */
    public void setAnimationListener(Animation.AnimationListener listener) {
        _animationListener = listener;
    }

    /**
     * The adapter used to fill up the animation
     */
    private class ThumbsAdapter extends BaseAdapter {

        /**
         * Items in ascending document order, whatever the scroll direction; _reversed decides
         * which end is the start.
         */
        List<Item> _pages;
        /**
         * Fixed once construction ends; it picks the view type for every convertView the adapter
         * creates.
         */
        boolean _useSpreadThumbs;

        public ThumbsAdapter(Position startingPosition, Position endingPosition, boolean isRTL) {

            // Create the list of pages to show
            _pages = new ArrayList<>();
            // Spread pages are walked one page at a time only in portrait. In landscape each
            // article yields one item, which may be a whole spread.
            boolean isPortrait = DeviceUtils.isInPortrait(getContext());
            // In landscape, a ';'-separated thumbnail path on either endpoint switches every cell
            // to the concatenated multi-image view.
            _useSpreadThumbs = !isPortrait && // Is the device in landscape mode? (thumbnails depends on the orientation)
                    (isSpreadThumbPath(getPageThumbPath(startingPosition.getItem(false)._page)) || // The thumb of the starting page is a spread
                    isSpreadThumbPath(getPageThumbPath(endingPosition.getItem(false)._page))); // The thumb of the ending page is a spread
            for (Iterator<Item> i = new PageIterator(startingPosition, endingPosition, isPortrait, isRTL); i.hasNext();) {
                Item next = i.next();
                _pages.add(next);
                String pageThumbPath = getPageThumbPath(next._page);
                // Any walked item with a multi-file thumbnail also turns spread thumbs on. This
                // check has no orientation test, so it applies in portrait too.
                _useSpreadThumbs = _useSpreadThumbs || pageThumbPath != null && pageThumbPath.contains(";");
            }
        }

        @Override
        public int getCount() {
            return _pages.size();
        }

        @Override
        public Object getItem(int position) {
            return _pages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item does not override hashCode, so ids follow object identity and differ for each
            // Item instance.
            return _pages.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = (Item) getItem(position);

            // A recycled view is reused as is; since _useSpreadThumbs never changes after
            // construction, it is already of the right type.
            if (convertView == null) {
                if (_useSpreadThumbs) {
                    convertView = new AsyncConcatSpreadThumbnail(getContext());
                } else {
                    convertView = new AsyncThumbnail(getContext());
                }
            }

            ((Reusable) convertView).reuse(item);

            return convertView;
        }

        public int getStartScroll() {
            // When reversed, the scroll starts at the last item's offset and heads toward offset
            // of item 0.
            int start = getScrollOffsetFromPosition(_reversed ? getCount() - 1 : 0);

            // _margins is only set in onMeasure when a single spread page is narrower than the
            // view. The start offset then moves by that margin: forward for a page at spread index
            // 0, backward otherwise.
            if (_margins != -1) {
                Item item = (Item) getItem(_reversed ? getCount() - 1 : 0);
                if (getBestSpreadRefItem()._parent != null && isSpreadAndNotADesignError(item._parent)) {
                    if (item._page.getIndexInSpread() == 0) {
                        start += _margins;
                    } else {
                        start -= _margins;
                    }
                }
            }

            return start;
        }

        public int getEndScroll() {
            // Mirrors getStartScroll: the end is the first item when reversed, otherwise the last.
            int end = getScrollOffsetFromPosition(_reversed ? 0 : getCount() - 1);

            if (_margins != -1) {
                Item item = (Item) getItem(_reversed ? 0 : getCount() - 1);
                if (getBestSpreadRefItem() != null && isSpreadAndNotADesignError(item._parent)) {
                    // A right-hand spread page (index 1) moves the end offset back by the margin;
                    // any other index moves it forward.
                    if (item._page.getIndexInSpread() == 1) {
                        end -= _margins;
                    } else {
                        end += _margins;
                    }
                }
            }

            return end;
        }

        /**
         * Gets the best reference item to calculate margins (if any)
         *
         * @return The best spread item it can find (beginning or end), or the first item available
         */
        public Item getBestSpreadRefItem() {
            // Both calls assume the adapter holds at least one item.
            Item firstItem = (Item) getItem(0);
            Item lastItem = (Item) getItem(getCount() - 1);

            // Checks are ordered: an endpoint already resolved into a spread page, then an
            // endpoint that is itself a whole spread, then items in the middle, and finally the
            // first item as fallback.
            if (firstItem._parent != null && isSpreadAndNotADesignError(firstItem._parent)) {
                return firstItem;
            } else if (lastItem._parent != null && isSpreadAndNotADesignError(lastItem._parent)) {
                return lastItem;
            } else if (isSpreadAndNotADesignError(firstItem._page)) {
                return firstItem;
            } else if (isSpreadAndNotADesignError(lastItem._page)) {
                return lastItem;
            }

            // Check in the middle
            for (int i = 1; i < getCount() - 2; i++) {
                Item item = (Item) getItem(i);
                if (item._parent != null && isSpreadAndNotADesignError(item._parent)) {
                    return item;
                } else if (isSpreadAndNotADesignError(item._page)) {
                    return item;
                }
            }

            return firstItem;
        }
    }

    /**
     * Returns the page's thumbnail path, or its preview path when the thumbnail is empty. A null
     * page gives null, and both paths being empty leaves the empty or null value.
     */
    private static String getPageThumbPath(Page page) {
        String startingPageThumb = page != null ? page.getThumbnailFilePath() : null;
        startingPageThumb = page != null && TextUtils.isEmpty(startingPageThumb)
                ? page.getPreviewFilePath() : startingPageThumb;
        return startingPageThumb;
    }

    /** Whether the thumbnail path holds several files separated by ';' */
    private static boolean isSpreadThumbPath(String thumbPath) {
        return thumbPath != null && thumbPath.contains(";");
    }

    /**
     * A Spread with zero or one page does not count as a spread anywhere in this class.
     */
    private static boolean isSpreadAndNotADesignError(Page page) {
        return page instanceof Spread && ((Spread) page).getPages().size() > 1;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are re-passed as EXACTLY with the same sizes, so the pager always
        // takes the full space offered.
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        // Ratio to apply to have body width on all screen
        Item bestItem = _adapter.getBestSpreadRefItem();
        // The reference size comes from the enclosing spread when the item is a page inside one,
        // else from the item itself.
        Constants.Size siteToBodyRatio = bestItem._parent != null
                ? bestItem._parent.getSize()
                : bestItem._page.getSize();
        float wr = w / (float) siteToBodyRatio.width;
        float hr = h / (float) siteToBodyRatio.height;
        // Fit-inside scale. Example: view 1000x800 and size 1600x1000 give wr 0.625 and hr 0.8, so
        // the ratio is 0.625 and the frame is 1000x625.
        float fullScreenRatio = Math.min(hr, wr);

        // Compute frame size
        int frameW = (int) (siteToBodyRatio.width * fullScreenRatio);
        int frameH = (int) (siteToBodyRatio.height * fullScreenRatio);
        boolean paddingMode = true;
        if (bestItem._parent != null && bestItem._page != null) {
            // Widths are scaled by the height ratio, which is the size a page would have if it
            // filled the view's height.
            int pageSize = (int) (bestItem._page.getSize().width * hr);
            int spreadSize = (int) (bestItem._parent.getSize().width * hr);
            // Example: view 1200x1000, spread 1600x1000, page 800x1000. Then hr is 1, the page is
            // 800 and the spread 1600 > 1200, so _margins = 200 and the cell ratio is 800/1200.
            // Each cell shows one page, and the offsets shift by the margins.
            if (w > 0 && spreadSize > w && pageSize < w) {
                _margins = (w - pageSize) / 2;
                setCellRatio(pageSize / (float) w);
                paddingMode = false;
            }
        }

        // Otherwise the frame is centred by padding on the axis with spare room: left/right when
        // the fitted width fits, top/bottom otherwise.
        if (paddingMode) {
            if (frameW <= w) {
                int paddingW = (w - frameW) / 2;
                setPadding(paddingW, 0, paddingW, 0);
            } else {
                int paddingH = (h - frameH) / 2;
                setPadding(0, paddingH, 0, paddingH);
            }
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The start scroll needs the measured cells and margins, so it is applied after the first
        // layout rather than in the constructor.
        if (!_animationStarted) {

            // Scroll to starting position
            this.scrollTo(_adapter.getStartScroll());

            // Animate
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The document background is shown only while the scroll runs, then reset
                        // to transparent once it ends.
                        setBackgroundColor(_doc.getReaderSettings().getBackgroundColor());
                        if (_animationListener != null) {
                            _animationListener.onAnimationStart(null);

                            // Based on article count, set a time for scrolling
                            smoothScrollToOffsetWithCallback(
                                    _adapter.getEndScroll(), getAdapter().getCount() * ANIM_TIME_PER_PAGE, new Runnable() {
                                @Override
                                public void run() {
                                    setBackgroundColor(Color.TRANSPARENT);
                                    if (_animationListener != null) {
                                        _animationListener.onAnimationEnd(null);
                                    }
                                }
                            });
                        }
                    } catch (NullPointerException e) {
                        // In debug mode a NullPointerException in the delayed start is rethrown;
                        // otherwise it is only printed and the animation does not finish.
                        if (ReaderEngineConstants.DEBUG_MODE) {
                            throw e;
                        }
                        e.printStackTrace();
                    }
                }
            }, 50);
            // Set at once rather than inside the runnable, so a layout pass during the 50 ms delay
            // does not post a second animation.
            _animationStarted = true;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // Returning true swallows every touch, so the user cannot drag or fling the pager while it
        // animates.
        return true; // Consume all events
    }

    /**
     * An iterator used to cycle through the pages to animate
     */
    protected class PageIterator implements Iterator<Item> {

        Position _start, _end;
        boolean _iterateSpreads, _backwardSpreads, _reversedIterator;
        Position _curPos;

        public PageIterator(Position p1, Position p2, boolean iterateSpreads, boolean backwardSpreads) {
            // The iterator always walks in ascending order; the two positions are swapped when
            // given in descending order.
            if (p1.compareTo(p2) < 0) {
                _start = p1;
                _end = p2;
            } else {
                _end = p1;
                _start = p2;
                _reversedIterator = true;
            }

            _backwardSpreads = backwardSpreads;
            _iterateSpreads = iterateSpreads;
            _curPos = _start.clone();

            // When iterating spreads backward, place the cursor at the last page of the current spread
            if (_iterateSpreads && _backwardSpreads) {

                // Both flags test whether the lower position (the one used as _start) sits on
                // spread index 0. Only if it does not is the cursor moved to the last page of that
                // spread.
                boolean startArticleInferior = p1.compareTo(p2) < 0;
                boolean firstSpreadOnStarting = (startArticleInferior) && p1._spread == 0;
                boolean firstSpreadOnEnd = !startArticleInferior && p2._spread == 0;

                if (!(firstSpreadOnStarting) && !(firstSpreadOnEnd)) {
                    Page page = _curPos.getItem(false)._page;
                    if (isSpreadAndNotADesignError(page)) {
                        _curPos._spread = ((Spread) page).getPages().size() - 1;
                    }
                }
            }
        }

        /**
         * Vertical exactly when both endpoints share an article; this matches the orientation
         * chosen in the constructor.
         */
        private boolean isVertical() {
            return _start._article == _end._article;
        }

        @Override
        public boolean hasNext() {
            if (isVertical()) {
                return _curPos._page <= _end._page;
            } else if (_iterateSpreads && _backwardSpreads) {
                // In the end article a backward spread walk keeps going while the spread index has
                // not fallen below the end spread. Before that article it keeps going while the
                // article index is in range.
                return _curPos._article == _end._article ? _curPos._spread >= _end._spread : _curPos._article <= _end._article;
            } else if (_iterateSpreads) {
                return _curPos._article == _end._article ? _curPos._spread <= _end._spread : _curPos._article <= _end._article;
            } else {
                return _curPos._article <= _end._article;
            }
        }

        @Override
        public Item next() {
            // The item is read before the cursor moves, so next returns the current position and
            // then advances.
            Item item = _curPos.getItem(_iterateSpreads);

            if (isVertical()) {
                _curPos._page++;
                // Skip the middle pages when there are too many between start and end
                if (Math.abs(_end._page - _start._page) > MAX_ANIMATED_PAGES) {
                    if (Math.abs(_curPos._page - _start._page) == MAX_ANIMATED_PAGES / 2) {
                        _curPos._page = _end._page - MAX_ANIMATED_PAGES / 2;
                    }
                }

            } else {

                // Within a spread the cursor steps through spread pages before moving to the next
                // article. A backward walk counts the spread index down and enters the next
                // article at its last spread page.
                if (_iterateSpreads && item._parent != null) {
                    if (!_backwardSpreads) {
                        _curPos._spread++;

                        if (_curPos._spread >= item._parent.getPages().size()) {
                            _curPos._article++;
                            _curPos._spread = 0;
                        }
                    } else {
                        _curPos._spread--;

                        if (_curPos._spread < 0) {
                            _curPos._article++;
                            _curPos._spread = 0;

                            Page page = _curPos.getItem(false)._page;
                            if (isSpreadAndNotADesignError(page)) {
                                _curPos._spread = ((Spread) page).getPages().size() - 1;
                            }
                        }
                    }
                } else {
                    // Without spread iteration, or for an item outside a spread, each step moves a
                    // whole article. The spread index is set to the article's last spread page so
                    // that getItem(true) can still resolve it.
                    _curPos._article++;
                    _curPos._spread = 0;

                    Page page = _curPos.getItem(false)._page;
                    if (isSpreadAndNotADesignError(page)) {
                        _curPos._spread = ((Spread) page).getPages().size() - 1;
                    }
                }

                // Articles are trimmed the same way as pages: after MAX_ANIMATED_PAGES/2 articles
                // the cursor jumps to the end article minus that count.
                if (Math.abs(_end._article - _start._article) > MAX_ANIMATED_PAGES) { // Handle large amount of articles between one point and another
                    if (Math.abs(_curPos._article - _start._article) == MAX_ANIMATED_PAGES / 2) {
                        _curPos._article = _end._article - MAX_ANIMATED_PAGES / 2;
                    }
                }

                // The end
                if (_curPos._article == _end._article) {
                    // Intermediate articles are always shown from page 0, and only the end article
                    // uses the requested end page.
                    _curPos._page = _end._page;
                } else {
                    _curPos._page = 0;
                }
            }

            return item;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("You can't delete page from the model with this iterator..");
        }
    }

    static class Item {

        Page _page;
        /**
         * The multi-page spread that holds _page, or null when _page stands alone or is itself a
         * whole spread.
         */
        Spread _parent;

        public Item(Page page, Spread parent) {
            _page = page;
            _parent = parent;
        }
    }

    /**
     * A position with an article index, a page index inside it and a page index inside a spread.
     */
    protected class Position implements Comparable<Position> {

        int _article = 0, _page = 0, _spread;

        public Position(int article, int page, int spread) {
            _article = article;
            _page = page;
            _spread = spread;
        }

        @Override
        public int compareTo(@NonNull Position another) {
            // Orders by article, then page, then spread using decimal weights. This only gives a
            // true ordering while page and spread differences stay below 1000.
            return (_article - another._article) * 1000000 + (_page - another._page) * 1000 + (_spread - another._spread);
        }

        /**
         * With withSpread set and a spread of two or more pages, it returns the page at _spread
         * with the spread as parent. An out-of-range index falls back to page 0. Otherwise the raw
         * page, possibly a whole spread, is returned with no parent.
         */
        public Item getItem(boolean withSpread) {
            Page page = _doc.getPage(getContext(), _article, _page);
            if (withSpread && isSpreadAndNotADesignError(page)) {
                Spread spread = (Spread) page;
                if (_spread < spread.getPages().size()) {
                    return spread.getPages().isEmpty()
                            ? new Item(spread, null)
                            : new Item(spread.getPages().get(_spread), spread);
                } else {
                    return spread.getPages().isEmpty()
                            ? new Item(spread, null)
                            : new Item(spread.getPages().get(0), spread);
                }
            } else {
                return new Item(page, null);
            }
        }

        public boolean isSpread() {
            return isSpreadAndNotADesignError(_doc.getPage(getContext(), _article, _page));
        }

        @Override
        public Position clone() {
            return new Position(_article, _page, _spread);
        }

        @Override
        public String toString() {
            return "Position[" + _article + ", " + _page + ", " + _spread + "]";
        }
    }

    /** A reusable class for easily supporting different views cases */
    interface Reusable {

        void reuse(Item item);
    }

    /**
     * A simple asynchronous thumbnail view based on {@link AESSimpleDraweeView}
     */
    protected static class AsyncThumbnail extends AESSimpleDraweeView implements Reusable {

        Item _boundItem;

        public AsyncThumbnail(Context context) {
            this(context, null);
        }

        public AsyncThumbnail(Context context, Matrix.ScaleToFit originalScaleType) {
            super(context);

            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
            ScalingUtils.ScaleType scaleType = originalScaleType != null ? castScaleType(originalScaleType) : ScalingUtils.ScaleType.FIT_CENTER;
            // Fade is zero so a rebound thumbnail appears at once while the pager scrolls fast.
            setHierarchy(builder.setFadeDuration(0).setActualImageScaleType(scaleType).build());
        }

        /**
         * Casts a {@link android.graphics.Matrix.ScaleToFit} to a {@link com.facebook.drawee.drawable.ScalingUtils.ScaleType}. Returns {@link
         * com.facebook.drawee.drawable.ScalingUtils.ScaleType#FIT_CENTER} for any value other than
         * {@link android.graphics.Matrix.ScaleToFit#START} and {@link android.graphics.Matrix.ScaleToFit#END}.
         *
         * @param scaleToFit The {@link android.graphics.Matrix.ScaleToFit} to transform
         * @return the corresponding {@link com.facebook.drawee.drawable.ScalingUtils.ScaleType}
         */
        ScalingUtils.ScaleType castScaleType(Matrix.ScaleToFit scaleToFit) {
            // CENTER and FILL have no case of their own and map to FIT_CENTER.
            switch (scaleToFit) {
                case START:
                    return ScalingUtils.ScaleType.FIT_START;
                case END:
                    return ScalingUtils.ScaleType.FIT_END;
                default:
                    return ScalingUtils.ScaleType.FIT_CENTER;
            }
        }

        @Override
        public void reuse(Item item) {

            // Default: center because we use FOCUS_CROP for spreads
            getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

            _boundItem = item;
            String thumbPath;

            // A page inside a spread first tries the spread's own thumbnail. If that is several
            // files, the page's own thumbnail is used instead.
            if (item._parent != null) {

                // Get spread's thumb
                thumbPath = getPageThumbPath(item._parent);

                if (thumbPath.contains(";")) {
                    thumbPath = getPageThumbPath(item._page);
                } else {
                    // A single-image spread thumbnail is cropped to show only this page's slice.
                    getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);

                    // Get the section for that page
                    int thumbPageIndex = item._parent.getIndexForPage(item._page);
                    float ratio = 1f / item._parent.getPages().size();
                    // The focus x is the centre of the page's horizontal slice. Example: a 2-page
                    // spread with the page at index 1 gives ratio 0.5 and x = 0.5 + 0.25 = 0.75.
                    getHierarchy().setActualImageFocusPoint(new PointF(thumbPageIndex * ratio + ratio / 2f, 0.5f));
                }
            } else {
                thumbPath = getPageThumbPath(item._page);
            }

            if (!TextUtils.isEmpty(thumbPath)) {
                setImageURI(Uri.fromFile(new File(thumbPath)));
            } else {
                // An empty path clears the image, so a recycled view does not keep the previous
                // item's thumbnail.
                setImageURI((String) null);
            }
        }
    }

    /**
     * A view composed of ImageViews that will concatenate every thumbs each one on his part.
     */
    protected static class AsyncConcatSpreadThumbnail extends LinearLayout implements Reusable {

        public AsyncConcatSpreadThumbnail(Context context) {
            super(context);

            // Centering pairs with the END/START scale types so the halves of a spread meet in the
            // middle.
            setGravity(Gravity.CENTER);
        }

        @Override
        public void reuse(Item item) {
            // A Spread shows each of its pages, and a plain page is shown alone.
            List<Page> pages = item._page instanceof Spread
                    ? ((Spread) item._page).getPages()
                    : Collections.singletonList(item._page);
            // Children are only ever added, up to the largest page count bound so far. Each gets
            // weight 1, so visible pages split the width equally.
            for (int p = getChildCount(); p < pages.size(); p++) {
                // A lone page is centred, while in a multi-page spread the first image hugs its
                // right edge and the rest hug their left edge. The scale type is fixed when the
                // child is created and is not recomputed on later binds.
                Matrix.ScaleToFit stf = pages.size() <= 1
                        ? Matrix.ScaleToFit.CENTER
                        : p == 0
                        ? Matrix.ScaleToFit.END
                        : Matrix.ScaleToFit.START;
                AsyncThumbnail thumb = new AsyncThumbnail(getContext(), stf);
                thumb.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                addView(thumb);
            }

            // Surplus children from an earlier, larger spread are hidden rather than removed, so
            // they can be reused later.
            for (int p = pages.size(); p < getChildCount(); p++) {
                getChildAt(p).setVisibility(View.GONE);
            }

            // Only children created in this view are AsyncThumbnail, so the cast holds. Views
            // hidden by an earlier bind are made visible again here.
            for (int p = 0; p < pages.size(); p++) {
                getChildAt(p).setVisibility(View.VISIBLE);
                ((AsyncThumbnail) getChildAt(p)).reuse(new Item(pages.get(p), null));
            }
        }
    }
}
