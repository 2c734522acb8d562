/*
 * Holds the inputs for building one cell view: an id, a model of type T, a media type and a click
 * listener. The constructor sets every field from its arguments, and each field can be replaced
 * later through its setter. Nothing is checked, so any field may be null.
 */
package com.ralvavan.stitch.presentation.model.cellview;

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.presentation.view.cellview.listener.OnCellViewClick;

/**
 * Encapsulate data to create a cell view
 */
public class CellViewItem<T extends CellViewModel>{

    private String _id;

    private T _data;

    private FeaturedItemInfo.FeaturedItemMediaType _mediaType;

    /**
     * Shares the type argument T with _data, so the listener works with the same model type that
     * getData returns.
     */
    private OnCellViewClick<T> _cellViewListener;

    public CellViewItem(String id,
                        T model,
                        FeaturedItemInfo.FeaturedItemMediaType type,
                        OnCellViewClick cellViewListener) {
        _id = id;
        _data = model;
        _mediaType = type;
        _cellViewListener = cellViewListener;
    }

    public OnCellViewClick<T> getCellViewListener() {
        return _cellViewListener;
    }

    public void setCellViewListener(OnCellViewClick cellViewListener) {
        _cellViewListener = cellViewListener;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public T getData() {
        return _data;
    }

    public void setData(T model) {
        _data = model;
    }

    public FeaturedItemInfo.FeaturedItemMediaType getMediaType() {
        return _mediaType;
    }

    public void setMediaType(FeaturedItemInfo.FeaturedItemMediaType type) {
        _mediaType = type;
    }
}
