/*
 * Two no-argument callbacks through which a cell view reports its state to a listener.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview.listener;

/**
 * Told by a cell view when its display has finished or when an action on it is in progress.
 */
public interface CellViewStateListener {

    void cellViewDisplayFinished();

    void cellViewActionInProgress();
}
