/*
 * Row data for one subscription product, with flags for how the row is drawn and whether it can be
 * used. It stands alone rather than extending CellViewDTO, so it has no id, ratio or layout size.
 * Instead, equality covers the product, the view name set with setFromView and all four flags, and
 * hashCode mixes the same six fields.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.model.Product;

/**
 * This CellViewDTO is a fast DTO for speeding the adapter's display
 */
public class SubscriptionItemCellViewDTO {

    private String _fromView;
    private Product _product;

    /**
     * Starts false, the Java default, since the constructor does not set it.
     */
    private boolean _isColorDarker;
    private boolean _isLastInFamily;
    private boolean _isEnabled;
    private boolean _isSubscribed;

    /**
     * Defaults to enabled, not subscribed and not last in family; _fromView stays null until
     * setFromView is called.
     */
    public SubscriptionItemCellViewDTO(@NonNull Product product) {
        _isLastInFamily = false;
        _isEnabled = true;
        _isSubscribed = false;
        _product = product;
    }

    public String getFromView() {
        return _fromView;
    }

    public void setFromView(@NonNull String fromView) {
        _fromView = fromView;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    public void setEnabled(boolean enabled) {
        _isEnabled = enabled;
    }

    public Product getProduct() {
        return _product;
    }

    public void setProduct(Product product) {
        _product = product;
    }

    public boolean isColorDarker() {
        return _isColorDarker;
    }

    public void setColorDarker(boolean colorDarker) {
        _isColorDarker = colorDarker;
    }

    public boolean isLastInFamily() {
        return _isLastInFamily;
    }

    public void setLastInFamily(boolean lastInFamily) {
        _isLastInFamily = lastInFamily;
    }

    public boolean isSubscribed() {
        return _isSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        _isSubscribed = subscribed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SubscriptionItemCellViewDTO that = (SubscriptionItemCellViewDTO) o;

        // Any differing flag breaks equality: the same product shown once as subscribed and once
        // as not gives two unequal DTOs.
        if (_isColorDarker != that._isColorDarker)
            return false;
        if (_isLastInFamily != that._isLastInFamily)
            return false;
        if (_isEnabled != that._isEnabled)
            return false;
        if (_isSubscribed != that._isSubscribed)
            return false;
        if (_fromView != null ? !_fromView.equals(that._fromView) : that._fromView != null)
            return false;
        // Product equality is whatever Product.equals defines, and two null products match.
        return !(_product != null ? !_product.equals(that._product) : that._product != null);

    }

    @Override
    public int hashCode() {
        // Starts with the product, then adds each flag as 1 or 0 and finally the view name,
        // multiplying by 31 at each step.
        int result = _product != null ? _product.hashCode() : 0;
        result = 31 * result + (_isColorDarker ? 1 : 0);
        result = 31 * result + (_isLastInFamily ? 1 : 0);
        result = 31 * result + (_isEnabled ? 1 : 0);
        result = 31 * result + (_isSubscribed ? 1 : 0);
        result = 31 * result + (_fromView != null ? _fromView.hashCode() : 0);
        return result;
    }
}
