/*
 * Shows a list of annotation items as BookmarkItemView rows, each with a delete action. Deleting a
 * row removes its annotation from the AnnotationsManager, drops the item from the adapter's list
 * and refreshes the list.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

public class BookmarkItemViewAdapter extends AFGenAdapter<AnnotationItem> {

    protected AnnotationsManager _annotationsManager;

    public BookmarkItemViewAdapter(Context context, AnnotationsManager annotationsManager, List<AnnotationItem> items, Class<BookmarkItemView> clazz) {
        super(context, items, clazz);

        _annotationsManager = annotationsManager;
    }

    @Override
    protected View initializeView(View view) {
        // The cast relies on the adapter being built with BookmarkItemView as the row class, so
        // the base class creates rows of that type.
        BookmarkItemView itemView = (BookmarkItemView) super.initializeView(view);

        itemView.setOnDeleteButtonClickListener(new BookmarkItemView.OnDeleteAnnotationItem() {

            @Override
            public void onDelete(AnnotationItem item) {
                // The annotation is deleted from the manager first, then the row's item is removed
                // from the adapter's list, and notifyDataSetChanged then redraws the list without
                // it.
                _annotationsManager.delete(item.getAnnotation());
                _dataItems.remove(item);
                notifyDataSetChanged();
            }
        });

        return itemView;
    }
}
