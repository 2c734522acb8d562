/*
 * Brings a window of an adapter's backing list in line with a new list and reports each change to
 * a RecyclerView.AdapterDataObserver. updateItems edits items in place in two passes: it first
 * pairs removed items with inserted ones as in-place changes and handles leftovers as single
 * inserts or removals, then reorders the window to follow newItems, reporting moves only after
 * every reorder is done. updateItemsWithMerge only appends. DefaultAdapterObserver turns each
 * observer callback into the matching notify call on one adapter.
 */
package com.ralvavan.stitch.presentation.view.recyclerview;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tools used by {@link RecyclerView.Adapter}.
 */
public abstract class RecyclerViewAdapterUtils {

    /**
     * Update list with new items. Call notifyItemRangeChanged, notifyItemInserted, notifyItemRemoved & notifyItemMoved.
     */
    public static <T> void updateItems(@NonNull RecyclerView.AdapterDataObserver carouselObserver, @NonNull List<T> items,
                                       @NonNull List<T> newItems, int start, int end) {
        // The window [start, end) is copied first because items is edited below, and indexes into
        // this copy are shifted by start to address items.
        List<T> oldItems = new ArrayList<>(items.subList(start, end));
        List<T> removedItems = new ArrayList<>(oldItems);
        List<T> insertedItems = new ArrayList<>(newItems);

        // Both differences use equals, so an item in both lists is neither removed nor inserted,
        // even if its position changed.
        removedItems.removeAll(newItems);
        insertedItems.removeAll(oldItems);

        // One step per pair: with 1 removed and 3 inserted, step 0 is a change and steps 1 and 2
        // are inserts.
        final int insertedPlusRemovedSize = Math.max(insertedItems.size(), removedItems.size());

        for (int i = 0; i < insertedPlusRemovedSize; ++i) {

            int indexRemoved = -1;
            if (removedItems.size() > i) {
                // For items [A,B,C], start 0 and newItems [A,D,C], removed is [B] at index 1, so D
                // replaces B in place and onItemRangeChanged(1, 1) is sent.
                indexRemoved = oldItems.indexOf(removedItems.get(i));
            }

            if (indexRemoved >= 0 && insertedItems.size() > i) {

                int insertAt = indexRemoved + start;
                items.set(insertAt, insertedItems.get(i));
                carouselObserver.onItemRangeChanged(insertAt, 1);

            } else if (indexRemoved < 0 && insertedItems.size() > i) {

                T insertedItem = insertedItems.get(i);
                int indexInserted = newItems.indexOf(insertedItem) + start;
                // Clamped to the list size so add cannot throw when the target lies past the
                // current end.
                items.add(Math.min(indexInserted, items.size()), insertedItem);

                carouselObserver.onItemRangeInserted(indexInserted, 1);

            } else if (indexRemoved >= 0 && insertedItems.size() <= i) {

                int indexRemovedWithStart = indexRemoved + start;
                items.remove(indexRemovedWithStart);
                // Also dropped from oldItems so later indexOf results still match positions in
                // items.
                oldItems.remove(indexRemoved);

                carouselObserver.onItemRangeRemoved(indexRemovedWithStart, 1);
            }

        }

        // Moves are gathered here and reported only after the loop, once every item is in its
        // final place.
        List<Point> movePoints = new ArrayList<>(oldItems.size());

        // Second pass reorders items to match newItems; indexes here are absolute in items, offset
        // by start.
        for (int i = 0; i < newItems.size() && i + start < items.size(); i++) {
            T newItem = newItems.get(i);
            int target = i + start;
            if (!newItem.equals(items.get(target))) {
                // The search is limited to items from start on, and the result is made absolute
                // again by adding start.
                int oldIndex = items.subList(start, items.size()).indexOf(newItem);
                if (oldIndex >= 0) {
                    oldIndex += start;
                    items.remove(oldIndex);
                }

                items.add(Math.min(target, items.size()), newItem);
                movePoints.add(new Point(oldIndex, target));
            }
        }

        for (Point movePoint : movePoints) {
            carouselObserver.onItemRangeMoved(movePoint.x, movePoint.y, 1);
        }
    }

    /**
     * Update list with new items. Call only notifyItemRangeInserted.
     */
    public static <T> void updateItemsWithMerge(@NonNull RecyclerView.AdapterDataObserver carouselObserver, @NonNull List<T> items,
                                                List<T> newItems) {
        // A null or empty newItems leaves items untouched and sends no event.
        if (newItems != null && !newItems.isEmpty()) {
            // The old size is where the appended block begins, so one range event covers all new
            // items.
            int positionStart = items.size();
            items.addAll(newItems);
            carouselObserver.onItemRangeInserted(positionStart, newItems.size());
        }
    }

    /**
     * A DefaultAdapterObserver is used to notify an {@link RecyclerView.Adapter} of a {@link RecyclerView.AdapterDataObserver} event details.
     * <p/>
     * It is very useful to provide this kind of object to any {@link RecyclerView.Adapter} containing another {@link RecyclerView.Adapter}
     * in order to dispatch the calls easily.
     */
    public static class DefaultAdapterObserver extends RecyclerView.AdapterDataObserver {
        public static final int ONE_ITEM = 1;
        private final RecyclerView.Adapter _adapter;

        /**
         * Constructor
         *
         * @param adapter the adapter to notify
         */
        public DefaultAdapterObserver(@NonNull RecyclerView.Adapter adapter) {
            _adapter = adapter;
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount) {
            // A count of exactly one uses the single-item notify call; any other count uses the
            // range call.
            if (isOneItem(itemCount)) {
                _adapter.notifyItemChanged(positionStart);
            } else {
                _adapter.notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
            if (isOneItem(itemCount)) {
                _adapter.notifyItemInserted(positionStart);
            } else {
                _adapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
            if (isOneItem(itemCount)) {
                _adapter.notifyItemRemoved(positionStart);
            } else {
                _adapter.notifyItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {
            // Only fromPosition and toPosition are passed on; itemCount is not used.
            _adapter.notifyItemMoved(fromPosition, toPosition);
        }

        private boolean isOneItem(final int itemCount) {
            return itemCount == ONE_ITEM;
        }
    }
}
