/*
 * Lists quick annotations in a swipe-to-undo RecyclerView. A SortedList holds the GenericItem rows
 * and forwards each change to the adapter, the adapter factory builds a QuickAnnotationItemView
 * for view type 100, and a divider drawable is drawn between rows. The reader theme stored by
 * setReaderTheme is handed to each row only when that row is created, so it has to be set before
 * the first row is built.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.quickannotation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.util.SortedList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.glasspane.annotationview.SimpleDividerItemDecoration;
import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.recyclerview.GenericItem;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;
import com.ralvavan.dp.reader.widget.undo.UndoItemsListView;

public class QuickAnnotationListView extends UndoItemsListView<GenericItem>
{
    private UserInterfaceService.Theme _readerTheme;

    public QuickAnnotationListView(Context context)
    {
        super(context);
    }

    public QuickAnnotationListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public QuickAnnotationListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QuickAnnotationListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI()
    {
        // The divider is added after the base UI setup and uses the quick_annotation_line_divider
        // drawable.
        super.buildUI();
        _recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext(), getResources().getDrawable(R.drawable.quick_annotation_line_divider)));
    }

    @Override
    protected SortedList<GenericItem> initRecyclerViewSortedList()
    {
        // Every pair of items compares as equal, so positions are not ordered by any annotation
        // property. SortedList then relies on areItemsTheSame to find an existing entry instead of
        // inserting a duplicate.
        return new SortedList<GenericItem>(GenericItem.class, new SortedList.Callback<GenericItem>()
        {
            @Override
            public int compare(GenericItem o1, GenericItem o2)
            {
                return 0;
            }

            @Override
            public void onInserted(int position, int count)
            {
                // Each list change is passed straight to the adapter, so the RecyclerView updates
                // and animates only the affected rows.
                _genericAdapter.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count)
            {
                _genericAdapter.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition)
            {
                _genericAdapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count)
            {
                _genericAdapter.notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(GenericItem oldItem, GenericItem newItem)
            {
                // Contents are always reported as different, so re-adding an item that is already
                // present counts as a change and its row is rebound.
                return false;
            }

            @Override
            public boolean areItemsTheSame(GenericItem item1, GenericItem item2)
            {
                // Identity is Annotation.equals on the item data. Every item must therefore carry
                // non-null Annotation data, or the cast or the equals call throws.
                Annotation annotation1 = (Annotation)item1.getData();
                Annotation annotation2 = (Annotation)item2.getData();
                return annotation1.equals(annotation2);
            }
        });
    }

    @Override
    protected GenericRecyclerAdapter.GenericAdapterFactory initRecyclerViewAdapterFactory()
    {
        return new GenericRecyclerAdapter.GenericAdapterFactory()
        {
            @Override
            public GenericRecyclerAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType)
            {
                switch(viewType)
                {
                    case 100:
                        // The row captures the theme that is current when it is created. A later
                        // setReaderTheme call does not reach rows that already exist.
                        return new GenericRecyclerAdapter.GenericViewHolder<>(new QuickAnnotationItemView(getContext(), _swipeAnnotationController, _readerTheme));

                }
                // Any view type other than 100 yields no holder.
                return null;
            }
        };
    }

    @Override
    protected TextView getTextFromEmptyView()
    {
        // The first child of the empty view is returned only when the empty view is a ViewGroup
        // and that child is a TextView. An empty ViewGroup gives a null child, which fails the
        // instanceof test, so null is returned.
        if(_emptyView instanceof ViewGroup)
        {
            View child = ((ViewGroup) _emptyView).getChildAt(0);
            if(child instanceof TextView)
            {
                return (TextView) child;
            }
        }
        return null;
    }

    public void setReaderTheme(UserInterfaceService.Theme readerTheme)
    {
        _readerTheme = readerTheme;
    }
}
