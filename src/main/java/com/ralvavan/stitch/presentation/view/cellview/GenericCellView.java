package com.ralvavan.stitch.presentation.view.cellview;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.CellViewModel;
import com.ralvavan.stitch.presentation.view.listener.CellViewUpdatedListener;

/**
 * Base view of a cell (image, video, web) bound to a {@link CellViewItem}.
 */
public abstract class GenericCellView<T extends CellViewModel> extends RelativeLayout implements CellViewUpdatedListener<T> {

    public GenericCellView(Context context) {
        super(context);
    }

    /**
     * By default a temporary update is handled as a full one.
     */
    @Override
    public void cellViewUpdatedTemp(CellViewItem<T> cellViewItem) {
        cellViewUpdated(cellViewItem);
    }
}
