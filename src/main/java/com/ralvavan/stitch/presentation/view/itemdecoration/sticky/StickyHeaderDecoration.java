package com.ralvavan.stitch.presentation.view.itemdecoration.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item decoration that reserves space above the first item of each header section and hands the
 * sticky header views to an {@link OnHeaderViewDisplayer}.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Receives the header views to display.
     */
    public interface OnHeaderViewDisplayer {

        /**
         * Display a stickyView at the  desired position.
         *
         * @param stickyView sticky view to render
         * @param x          x position
         * @param y          y position
         */
        void onDisplayHeaderAtPosition(View stickyView, int x, int y);

        /**
         * Remove all the sticky header currently displayed.
         */
        void onRemoveAllHeaders();

        /**
         * Allow to remove a displayed sticky header View instance.
         * @param headerView a Header view.
         */
        void onRemoveHeaderView(View headerView);

        /**
         * Refresh the sticky Header views.
         *
         * @param headers the header views currently in use.
         */
        void onRefreshHeaderViews(List<View> headers);
    }

    /**
     * Header holders keyed by header id, so each section builds and measures its header only once.
     */
    private final Map<String, RecyclerView.ViewHolder> _headerCache;
    /**
     * Holders displayed during the current onLayoutHeaders pass; recycleStickyWithPosition reads
     * it to avoid removing a header that is on screen.
     */
    private final List<RecyclerView.ViewHolder> _holderCache = new ArrayList<>();

    /**
     * client interface of the the {@link StickyHeaderDecoration}. Allow to retrieve the sticky head View
     */
    private StickyHeaderAdapterInterface _stickyAdapter;

    /**
     * Client provided implementation of the {@link StickyHeaderDecoration.OnHeaderViewDisplayer}
     * for sticky header behaviour.
     */
    private OnHeaderViewDisplayer _onHeaderViewDisplayer;

    /**
     * @param adpaterStickyHeaderInterface provider of the header ids and header ViewHolders
     */
    public StickyHeaderDecoration(StickyHeaderAdapterInterface adpaterStickyHeaderInterface) {

        _stickyAdapter = adpaterStickyHeaderInterface;
        _headerCache = new HashMap<>();
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // NO_POSITION (-1) can arrive here; such a row gets no header offset.
        int position = parent.getChildAdapterPosition(view);

        int childTranslate = 0;

        if (position != RecyclerView.NO_POSITION && hasHeader(parent, position)) {
            RecyclerView.ViewHolder header = getHeader(parent, position);
            if (header != null) {

                View holderView = header.itemView;

                if (holderView != null) {
                    childTranslate = holderView.getMeasuredHeight();

                }
            }
        }

        // Reserves room above the first row of a section equal to the header's measured height, so
        // the header does not cover it.
        outRect.set(0, childTranslate, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Runs the header layout on every draw, so headers follow scrolling.
        onLayoutHeaders(parent, state);
    }

    /**
     * Get the generic header view for the specified header/item position.
     *
     * @param parent        The parent view for let the holder display
     * @param headerAbsPos header or item position in the adapter to render
     * @return The Header view.
     */
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int headerAbsPos) {

        String headerKey = getKey(headerAbsPos);
        if (_headerCache.containsKey(headerKey)) {
            return _headerCache.get(headerKey);
        }


        // Only reached on a cache miss; a null holder is never cached, so creation is retried on
        // the next call.
        RecyclerView.ViewHolder viewHolder = _stickyAdapter.onCreateHeaderViewHolder(parent, headerAbsPos);

        if (viewHolder != null) {
            View header = viewHolder.itemView;
            _stickyAdapter.onBindHeaderViewHolder(viewHolder, headerAbsPos);

            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

            int childWidth = 0;
            int childHeight = 0;

            // Without layout params both specs stay 0, which is UNSPECIFIED with size 0.
            if (header.getLayoutParams() != null) {
                childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
                childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            }

            header.measure(childWidth, childHeight);

            _headerCache.put(headerKey, viewHolder);
        }

        return viewHolder;
    }

    @NonNull
    private String getKey(int headerAbsPos) {
        String headerKey = _stickyAdapter.getHeaderId(headerAbsPos);
        if (headerKey == null) {
            headerKey = "null";
        }
        return headerKey;
    }

    /**
     * Define the sticky header positions.
     *
     * @param parent the RecyclerView
     * @param state the RecyclerView state
     */
    public void onLayoutHeaders(RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();

        // Rebuilt on every pass, so it holds only the headers displayed in this pass.
        _holderCache.clear();

        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);

            int position = parent.getChildAdapterPosition(child);

            // No alignment for invalid or empty position.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }

            RecyclerView.ViewHolder header = getHeader(parent, position);
            if (header == null) {
                continue; // No header view retrieve.
            }

            boolean isHeaderView = hasHeader(parent, position) && (!_holderCache.contains(header));  // Only display 1 header per sticky header section
            // The first visible row always gets a header, which is the sticky one; other rows only
            // when they start a new section.
            if (i == 0 || isHeaderView) {
                _holderCache.add(header);
                View headerView = header.itemView;

                final int top = getHeaderTop(parent, child, headerView, position, i);
                if(_onHeaderViewDisplayer != null) {
                    _onHeaderViewDisplayer.onDisplayHeaderAtPosition(headerView, 0, top);
                }

            }
        }

        if(_onHeaderViewDisplayer != null) {
            // pass the header views in use so unused ones can be dropped
            List<View> headers = new ArrayList<>();
            for (RecyclerView.ViewHolder holder : _holderCache) {
                if(holder.itemView != null) {
                    headers.add(holder.itemView);
                }
            }
            // Called even when nothing is displayed, so the container then drops all its headers.
            _onHeaderViewDisplayer.onRefreshHeaderViews(headers);
        }
    }

    /**
     * Compute the header Y-coordinate
     * @param parent recyclerView
     * @param child the item view the header is placed above
     * @param headerView header view
     * @param adapterPosition adapterPosition to use
     * @param headerLayoutPos layout position
     * @return the header  Y-coordinate
     */
    private int getHeaderTop(RecyclerView parent, View child, View headerView, int adapterPosition, int headerLayoutPos) {
        int topMargin = 0;
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
            topMargin = margins.topMargin;
        }

        // Places the header directly above the row, with the row's top margin included.
        int top = child.getTop() - headerView.getMeasuredHeight() - topMargin;
        if (headerLayoutPos == 0) {
            final int count = parent.getChildCount();
            String currentId = _stickyAdapter.getHeaderId(adapterPosition);
            // Walks the following rows to find where the next section begins; when that boundary
            // moves within one header height of the top, the sticky header is pushed up by a
            // negative offset.
            for (int i = 1; i < count; i++) {  // find the next view with a different header, to push the sticky header up
                // Treats the adapter position and child index as advancing together, which assumes
                // that visible children are in adapter order.
                int nextPosition = adapterPosition + i;
                String nextId = _stickyAdapter.getHeaderId(nextPosition);
                if (currentId != null && nextId != null && !currentId.equalsIgnoreCase(nextId)) {
                    View next = parent.getChildAt(i - 1);
                    int bottomMargin = topMargin;
                    layoutParams = next.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
                        bottomMargin = margins.bottomMargin;
                    }

                    // Example: the last row of the section ends at a bottom of 30 px, the header
                    // is 50 px and the bottom margin is 0, so the offset is -20 and the header
                    // slides 20 px up.
                    final int offset = next.getBottom() - (headerView.getMeasuredHeight() - bottomMargin);
                    if (offset < 0) {
                        return offset;
                    } else {
                        break;
                    }
                }
            }
            // Otherwise the sticky header is held at the top edge and is never drawn above it.
            top = Math.max(0, top);
        }

        return top;
    }

    /**
     * Check if the given position starts a new header section, i.e. its header id differs from the
     * one of the previous row.
     *
     * @param parent       the RecyclerView
     * @param viewPosition the position of the header to display.
     * @return True if there's header view for the adapter header else false.
     */
    private boolean hasHeader(RecyclerView parent, int viewPosition) {

        // In a grid the row above is one full span-width earlier: with a span count of 3 and a
        // span size of 1, the comparison is with position - 3.
        int previousPosition = viewPosition - (parent.getLayoutManager() instanceof GridLayoutManager ?
                ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() / ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanSize(viewPosition) : 1);

        if (previousPosition < 0) {
            // A position in the first row starts a section whenever the first item has an id.
            return _stickyAdapter.getHeaderId(0) != null;
        }

        return _stickyAdapter.getHeaderId(viewPosition) != null && (!_stickyAdapter.getHeaderId(viewPosition).equalsIgnoreCase(_stickyAdapter.getHeaderId(Math.max(0, previousPosition))));
    }

    /**
     * Get the onHeaderViewDisplayer listener.
     *
     * @return the OnHeaderViewDisplayer.
     */
    public OnHeaderViewDisplayer getOnHeaderViewDisplayer() {
        return _onHeaderViewDisplayer;
    }

    /**
     * Set the {@link OnHeaderViewDisplayer} listener. The OnHeaderViewDisplayer will be call to
     * register explicitly the sticky header view. Could be pass null for remove the listener. In
     * this case the Sticky Header will not be rendered.
     *
     * @param onHeaderViewDisplayer the listener.
     */
    public void setOnHeaderViewDisplayer(OnHeaderViewDisplayer onHeaderViewDisplayer) {
        _onHeaderViewDisplayer = onHeaderViewDisplayer;
    }


    /**
     * Remove all the displayed sticky headers.
     */
    public void invalidateHeaders() {
        if (_onHeaderViewDisplayer != null) {
            _onHeaderViewDisplayer.onRemoveAllHeaders();
        }
    }

    /**
     * Check and Remove the outdated sticky header decor view associated with the given position,
     * when that position is outside the visible range.
     *
     * @param recyclerView {@link RecyclerView} to check for existing header
     * @param adapterPosition askded position for recycling the header.
     */
    public void recycleStickyWithPosition(RecyclerView recyclerView, int adapterPosition) {
        String keyToRemove = "null";
        // The cast requires a LinearLayoutManager, which GridLayoutManager extends; any other
        // layout manager throws.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            if (adapterPosition < layoutManager.findFirstVisibleItemPosition()) {
                keyToRemove = getKey(adapterPosition);
            } else if (adapterPosition > layoutManager.findLastVisibleItemPosition()) {
                // For a position below the visible range, the key of the row before it is used.
                keyToRemove = getKey(adapterPosition - 1);
            }
        }

        // Positions inside the visible range leave the key as "null", so an entry for rows without
        // an id may still be removed.
        if (_headerCache.containsKey(keyToRemove)) {
            RecyclerView.ViewHolder viewHolder = _headerCache.get(keyToRemove);
            if (!_holderCache.contains(viewHolder)) {  // Not displayed anymore, remove it from the container
                View headerView = viewHolder.itemView;

                if (headerView instanceof ViewGroup) {
                    ((ViewGroup) headerView).removeAllViews();
                }

                // The cache entry is dropped only when a displayer exists, so without one the
                // holder stays cached.
                if (_onHeaderViewDisplayer != null) {
                    _onHeaderViewDisplayer.onRemoveHeaderView(headerView);
                    _headerCache.remove(keyToRemove);
                }
            }
        }
    }
    /**
     * Get the {@link StickyHeaderAdapterInterface} provider.
     *
     * @return the adapterInterface of this {@link StickyHeaderDecoration}.
     */
    public StickyHeaderAdapterInterface getStickyAdapter() {
        return _stickyAdapter;
    }

    /**
     * Set the adapter that's allow to retrieve the header id for the current item and the ViewHolder
     * associated with this header.
     *
     * @param stickyAdapter the Adapter.
     */
    public void setStickyAdapter(StickyHeaderAdapterInterface stickyAdapter) {
        _stickyAdapter = stickyAdapter;
    }

}
