package com.ralvavan.stitch.presentation.view.cellview.listener;

import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.CellViewModel;

/**
 * Listener notified when a cell view is clicked.
 *
 */
public interface OnCellViewClick<T extends CellViewModel> {

    /**
     * Called whenever a click on cell view item is performed
     *
     * @param cellViewItem the clicked cell view item
     */
    void onCellViewClick(CellViewItem<T> cellViewItem);
}
