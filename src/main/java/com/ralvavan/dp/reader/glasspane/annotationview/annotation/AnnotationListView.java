/*
 * Lists AnnotationItem rows, each wrapped in a GenericItem, in a swipe-to-undo RecyclerView kept
 * sorted by section and then spread, with dividers between rows and an optional empty view.
 * Searches run through AnnotationItemFilter: the first non-empty search copies the full dataset
 * into _originalItems and shows only matching rows, and an empty search puts that copy back and
 * drops it. SortedList changes are forwarded to the adapter so the RecyclerView updates only the
 * affected ranges.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.annotation;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.util.SortedList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralvavan.dp.reader.glasspane.annotationview.SimpleDividerItemDecoration;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.widget.recyclerview.GenericItem;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;
import com.ralvavan.dp.reader.widget.undo.UndoItemsListView;

import java.util.ArrayList;
import java.util.List;

public class AnnotationListView extends UndoItemsListView<GenericItem> implements Filterable {

    private View _emptyView;
    /**
     * Last string passed to onAnnotationSearch.
     */
    private String _seachedText;
    private AnnotationItemFilter _annotationItemFilter;

    /**
     * Full list saved by the first non-empty search; non-null only while a search result is shown,
     * and the source every later search filters from.
     */
    protected List<GenericItem> _originalItems;

    public AnnotationListView(Context context) {
        super(context);
    }

    public AnnotationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnotationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public AnnotationListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void buildUI() {
        super.buildUI();
        // Adds the default line divider on top of the base class's setup.
        _recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this.getContext()));
    }

    @Override
    protected SortedList<GenericItem> initRecyclerViewSortedList() {
        // Orders by section number, then by spread number: (2,5) against (2,3) gives 2, placing
        // the first after, and (1,9) against (3,0) gives -2. A missing annotation, a missing
        // location on the second item, or a location that is not a PagePositionLocation makes the
        // pair compare equal.
        return new SortedList<>(GenericItem.class, new SortedList.Callback<GenericItem>() {
            @Override
            public int compare(GenericItem o1, GenericItem o2) {
                AnnotationItem annotationItem1 = (AnnotationItem)o1.getData();
                AnnotationItem annotationItem2 = (AnnotationItem)o2.getData();

                if (null != annotationItem1.getAnnotation() && null != annotationItem2.getAnnotation() && null != annotationItem2.getAnnotation().getLocation())
                {
                    // A null location on the first item also lands here, since instanceof is false
                    // for null.
                    if (!(annotationItem1.getAnnotation().getLocation() instanceof PagePositionLocation))
                    {
                        return 0;
                    }

                    if (!(annotationItem2.getAnnotation().getLocation() instanceof PagePositionLocation))
                    {
                        return 0;
                    }

                    PagePositionLocation loc1 = (PagePositionLocation)(annotationItem1.getAnnotation().getLocation());
                    PagePositionLocation loc2 = (PagePositionLocation)(annotationItem2.getAnnotation().getLocation());

                    int sectionDiff = loc1.getNumSection() - loc2.getNumSection();
                    if (sectionDiff == 0)
                    {
                        return loc1.getNumSpread() - loc2.getNumSpread();
                    }
                    return sectionDiff;
                }
                else
                {
                    return 0;
                }
            }

            @Override
            public void onInserted(int position, int count) {
                // Each SortedList callback forwards its range to the adapter so only those rows
                // are redrawn or animated.
                _genericAdapter.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                _genericAdapter.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                _genericAdapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                _genericAdapter.notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areItemsTheSame(GenericItem item1, GenericItem item2) {
                // Identity comes from AnnotationItem.equals on the wrapped data.
                return ((AnnotationItem)item1.getData()).equals(((AnnotationItem)item2.getData()));
            }

            @Override
            public boolean areContentsTheSame(GenericItem oldItem, GenericItem newItem) {
                // Contents are never reported equal, so re-adding a matching item always triggers
                // onChanged and a rebind.
                return false;
            }
        });
    }

    @Override
    protected TextView getTextFromEmptyView() {
        // No TextView is supplied for the empty view's text.
        return null;
    }

    @Override
    protected GenericRecyclerAdapter.GenericAdapterFactory initRecyclerViewAdapterFactory() {
        return new GenericRecyclerAdapter.GenericAdapterFactory() {
            @Override
            public GenericRecyclerAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                // Only view type 100 yields a row, built with this list's swipe controller; any
                // other type gets null.
                switch (viewType) {
                    case 100:
                        return  new GenericRecyclerAdapter.GenericViewHolder(new AnnotationItemView(getContext(), _swipeAnnotationController));
                }

                return null;
            }
        };
    }

    public void forceUpdate() {
        // Marks every row changed so the adapter rebinds all of them.
        _genericAdapter.notifyItemRangeChanged(0,getAdapter().getItemCount());
    }

    @Override
    public void checkAndSetEmptyList()
    {
        // Does nothing until setEmptyView has been called; then the list and the empty view are
        // shown alternately by item count.
        if(_emptyView != null) {
            if (_genericAdapter.getItemCount() <= 0) {
                _recyclerView.setVisibility(View.GONE);
                _emptyView.setVisibility(View.VISIBLE);
            } else if (_genericAdapter.getItemCount() > 0) {
                _recyclerView.setVisibility(View.VISIBLE);
                _emptyView.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void setEmptyView(View emptyView) {
        // Only stores the view; visibility changes when checkAndSetEmptyList runs.
        _emptyView = emptyView;
    }

    public void onAnnotationSearch(String searchString) {
        _seachedText = searchString;
        // Filter.filter runs performFiltering on a worker thread and later publishResults on the
        // UI thread.
        getFilter().filter(_seachedText);
    }

    @Override
    public Filter getFilter() {
        if (_annotationItemFilter == null) {
            _annotationItemFilter = new AnnotationItemFilter();
        }
        return _annotationItemFilter;
    }

    public class AnnotationItemFilter extends Filter {
        @Override
        protected synchronized FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty or null constraint hands back the saved list itself as the result.
            if (constraint == null|| constraint.length() == 0) {
                results.values = _originalItems;
                // no search was done before, so there is nothing to restore
                results.count = _originalItems != null ? _originalItems.size() : 0;
            } else {
                // The dataset is copied once per search session, so later searches filter the full
                // list rather than the previous result.
                if (_originalItems == null) {
                    _originalItems = new ArrayList<>();
                    int size = _genericAdapter._dataset.size();
                    for (int index = 0; index < size; index++) {
                        _originalItems.add((GenericItem) _genericAdapter._dataset.get(index));
                    }
                }

                // Matching items keep the order of the saved list.
                List<GenericItem> filteredItems = new ArrayList();
                for (GenericItem originalItem : _originalItems) {
                    if(containsSearch(originalItem, constraint)) {
                        filteredItems.add(originalItem);
                    }
                }
                results.values = filteredItems;
                results.count = filteredItems.size();
            }
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            List<GenericItem> filterItems =  (List<GenericItem>) results.values;
            // A null result, from an empty search with nothing saved, leaves the list untouched.
            if (filterItems != null) {
                // Calls the base class methods directly, bypassing any override; the rows in the
                // saved copy are removed before the filtered ones are added, and this must happen
                // before the copy is dropped below.
                AnnotationListView.super.removeAllItems( _originalItems);
                if (constraint == null || constraint.length() == 0)
                {
                    // Dropping the copy on an empty search makes the next search take a fresh
                    // snapshot.
                    _originalItems = null;
                }

                AnnotationListView.super.addAllItems(filterItems);
            }
        }
    }

    /**
     * Case-insensitive substring match against text, title and note, where a null or empty field
     * never matches; a search for APT matches the title Chapter.
     */
    private boolean containsSearch(GenericItem metroQuickAnnotationItemView,CharSequence search) {
        IAnnotation annotation = ((AnnotationItem) metroQuickAnnotationItemView.getData()).getAnnotation();
        String content = annotation.getText();
        String title = annotation.getTitle();
        String note = annotation.getNote();


        boolean inText = !TextUtils.isEmpty(content) && content.toLowerCase().contains(search.toString().toLowerCase());
        boolean inTitle = !TextUtils.isEmpty(title) && title.toLowerCase().contains(search.toString().toLowerCase());
        boolean inNote = !TextUtils.isEmpty(note) && note.toLowerCase().contains(search.toString().toLowerCase());

        return inText || inTitle || inNote;
    }
}
