/*
 * Declares one level of a tree list. The tree is walked by asking each item for its child adapter,
 * and views are built with both the absolute list position and the position within this level.
 */
package com.ralvavan.framework.utils.widgets.treelist;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of one level of a tree: its items, and for each the adapter of its children.
 */
public interface ITreeAdapter {

    int getCount();

    Object getItem(int position);

    long getItemId(int position);

    /**
     * @param position       absolute position in the whole tree list
     * @param positionInNode position of the item in this adapter
     */
    View getView(int position, int positionInNode, View convertView, ViewGroup parent);

    /**
     * The adapter of the children of the item, or null when it has none.
     */
    ITreeAdapter getChildAdapter(int position);
}
