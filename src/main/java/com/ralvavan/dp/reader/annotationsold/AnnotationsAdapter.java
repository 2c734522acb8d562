/*
 * Feeds a list of annotations to a list view, inflating rows from the layout resource it is given
 * and leaving the binding of each row to ArrayAdapter.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

public class AnnotationsAdapter extends ArrayAdapter<IAnnotation> {

    private LayoutInflater _inflater;
    private int _itemViewResource;

    public AnnotationsAdapter(Context context, int itemViewResourceId, List<IAnnotation> bookmarks) {
        super(context, itemViewResourceId, bookmarks);
        _inflater = LayoutInflater.from(context);
        _itemViewResource = itemViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated only when no recycled view is offered. Given that view,
        // ArrayAdapter reuses it as a TextView and fills it with the item's toString, so the
        // layout's root must be a TextView.
        if (convertView == null)
        {
            convertView = _inflater.inflate(_itemViewResource, parent, false);
        }
        return super.getView(position, convertView, parent);
    }
}
