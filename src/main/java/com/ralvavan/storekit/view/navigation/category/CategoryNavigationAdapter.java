/*
 * RecyclerView adapter that lists categories, each shown in a CategoryNavigationItemView inflated
 * from the item layout. setdata diffs the current list against a new one and sends only the
 * changes to the RecyclerView. Each view holder makes its whole item view clickable and passes the
 * clicked view to an optional OnSeeSubCategoriesClickListener.
 */
package com.ralvavan.storekit.view.navigation.category;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.kiosk.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryNavigationAdapter extends RecyclerView.Adapter<CategoryNavigationAdapter.CategoryNavigationViewHolder> {

    /**
     * Replaced by reference in setdata; getDataset returns this live list, not a copy.
     */
    private List<Category> _dataset;
    private CategoryNavigationViewHolder.OnSeeSubCategoriesClickListener _onClickListener;

    public CategoryNavigationAdapter(Context context, CategoryNavigationViewHolder.OnSeeSubCategoriesClickListener onClickListener) {
        _onClickListener = onClickListener;
        _dataset = new ArrayList<>();
    }

    public List<Category> getDataset() {
        return _dataset;
    }

    /**
     * The diff is computed against the old list before the swap. The new list must be in place
     * before dispatchUpdatesTo, because the RecyclerView reads getItemCount and binds positions
     * while it is notified. Items match by equals, and since contents always compare equal,
     * matched items are not rebound; only inserts, removals and moves are sent. For example, old
     * [A, B] and new [B, C] give remove A and insert C.
     */
    public void setdata(final List<Category> newData) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return _dataset.size();
            }

            @Override
            public int getNewListSize() {
                return newData.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                Category newCategory = newData.get(newItemPosition);
                Category oldCategory = _dataset.get(oldItemPosition);

                return newCategory.equals(oldCategory);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // for now we don't handle the content to refresh the view
                return true;
            }
        });

        // The caller's list is kept as it is, so later changes to it reach the adapter without any
        // notification.
        _dataset = newData;
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public CategoryNavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder gets the adapter's listener, which may be null.
        return new CategoryNavigationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_navigation_layout, parent, false), _onClickListener);
    }

    @Override
    public void onBindViewHolder(CategoryNavigationViewHolder holder, int position) {
        ((CategoryNavigationItemView) holder.itemView).updateModel(_dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    /**
     * The listener receives the whole item view, from which the bound Category can be read with
     * getCategory. A null listener makes taps a no-op.
     */
    public static class CategoryNavigationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public OnSeeSubCategoriesClickListener listener;

        public CategoryNavigationViewHolder(View v, @Nullable OnSeeSubCategoriesClickListener onClickListener) {
            super(v);

            listener = onClickListener;

            itemView.setOnClickListener(this);
        }

        public interface OnSeeSubCategoriesClickListener {
            void onCategoryClick(View v);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCategoryClick(v);
            }
        }
    }
}
