/*
 * Declares how an undo list reacts to a click on an item's content, to a swipe left or right that
 * dismisses it, and to deleting or undoing it. Swipes in each direction can be allowed or refused
 * per position.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Decides what swiping, clicking, deleting and undoing an item of an undo list does.
 */
public interface SwipeUndoControllerInterface {

    public void onContentClick(View view);

    public void onDismissedBySwipeLeft(RecyclerView recyclerView, View view);

    public void onDismissedBySwipeRight(RecyclerView recyclerView, View view);

    public boolean canSwipeLeft(int position);

    public boolean canSwipeRight(int position);

    public void deleteView(View view);

    public void undoView(View view);
}
