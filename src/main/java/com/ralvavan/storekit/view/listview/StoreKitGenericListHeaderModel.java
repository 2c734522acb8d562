/*
 * Holds what one list header view displays: an id, a title, whether a see-all control should
 * appear, the cell DTOs to show and the connection error from loading them. The dataset is stored
 * by reference, so later changes made by the caller to that list are visible through getDataset.
 */
package com.ralvavan.storekit.view.listview;

import android.support.annotation.NonNull;

import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public class StoreKitGenericListHeaderModel {

    private List<StoreKitCellViewDTO> _dataset;
    private String _id;
    private String _title;
    private boolean _hasSeeAll;

    /**
     * The constructor always overwrites this NO_ERROR default with its argument, which is declared
     * non-null. WidgetListHeaderView passes it to ConnectionError.isSuccess to decide what to
     * display.
     */
    private ConnectionError _error = ConnectionError.NO_ERROR;


    public StoreKitGenericListHeaderModel(String id, String title, boolean hasSeeAll, List<StoreKitCellViewDTO> dataset, @NonNull ConnectionError error) {
        _id = id;
        _title = title;
        _dataset = dataset;
        _hasSeeAll = hasSeeAll;
        _error = error;

    }

    public List<StoreKitCellViewDTO> getDataset() {
        return _dataset;
    }

    public void setDataset(List<StoreKitCellViewDTO> dataset) {
        _dataset = dataset;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public boolean hasSeeAll() {
        return _hasSeeAll;
    }

    public void setHasSeeAll(boolean hasSeeAll) {
        _hasSeeAll = hasSeeAll;
    }

    public ConnectionError getError() {
        return _error;
    }

    public void setError(ConnectionError _error) {
        this._error = _error;
    }
}
