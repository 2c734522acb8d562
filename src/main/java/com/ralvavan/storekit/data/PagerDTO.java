/*
 * Holds the tab labels for a pager's tab strip, along with a palette flag and a tab-selection
 * listener that the pager reads back. Its identity rests on the labels alone. equals and hashCode
 * look only at the array contents, and getId turns that hash into a string. So two DTOs with equal
 * labels share one id, whatever their flag or listener.
 */
package com.ralvavan.storekit.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;

import java.util.Arrays;

/**
 * DTO used to display pager tab view
 */
public class PagerDTO {

    @Nullable
    private String[] _tabs;
    private boolean _isPaletteEnabled;
    @Nullable
    private TabLayout.OnTabSelectedListener _listener;

    public PagerDTO(@NonNull String[] tabs) {
        this._tabs = tabs;
    }

    @Nullable
    public String[] getTabs() {
        return _tabs;
    }

    public void setTabs(@NonNull String[] tabs) {
        _tabs = tabs;
    }

    public boolean isPaletteEnabled() {
        return _isPaletteEnabled;
    }

    public void setIsPaletteEnabled(boolean isPaletteEnabled) {
        _isPaletteEnabled = isPaletteEnabled;
    }

    @Nullable
    public TabLayout.OnTabSelectedListener getListener() {
        return _listener;
    }

    public void setListener(@Nullable TabLayout.OnTabSelectedListener listener) {
        _listener = listener;
    }

    /**
     * With a null array, hashCode gives 0, so the id is "0".
     */
    public String getId() {
        return String.valueOf(this.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PagerDTO pagerDTO = (PagerDTO) o;

        return Arrays.equals(_tabs, pagerDTO._tabs);

    }

    @Override
    public int hashCode() {
        int result = _tabs != null ? Arrays.hashCode(_tabs) : 0;
        return result;
    }
}
