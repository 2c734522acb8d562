package com.ralvavan.stitch.presentation.view.listener;

import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.CellViewModel;

/**
 * A listener notified when a {@link CellView} is updated.
 */
public interface CellViewUpdatedListener<T extends CellViewModel>  {

    /**
     * The {@link CellView} have been updated.
     *
     * @param cellViewItem the updated model
     */
    void cellViewUpdated(CellViewItem<T> cellViewItem);

    /**
     * The {@link CellView} have been updated. Model updated but without data (cover, ...).
     * It correspond of a copy of the cellViewItem with only {@link CellViewBaseModel} filled and content deleted.
     *
     * @param cellViewItem the updated model
     */
    void cellViewUpdatedTemp(CellViewItem<T> cellViewItem);
}
