/*
 * Carries what the empty-list view needs to pick its message: an optional custom text, an icon id
 * and the connection error behind the empty list. Equality and hashing cover all three fields, so
 * two instances built with the same values compare equal and hash alike.
 */
package com.ralvavan.stitch.presentation.view.generic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.utils.service.error.ConnectionError;

public class NoContentDto {
    /**
     * Stays -1 unless the three-argument constructor or the setter assigns it.
     */
    private int _iconId = -1;
    private String _noContentErrorText;
    /**
     * Starts as NO_ERROR, so the no-argument constructor leaves a non-null error here.
     */
    @NonNull
    private ConnectionError _connectionError = ConnectionError.NO_ERROR;

    public NoContentDto() {
    }

    public NoContentDto(ConnectionError connectionError) {
        _connectionError = connectionError;
    }

    public NoContentDto(@Nullable String noContentErrorText, int iconId, @NonNull ConnectionError connectionError) {
        _noContentErrorText = noContentErrorText;
        _iconId = iconId;
        _connectionError = connectionError;
    }

    public String getNoContentErrorText() {
        return _noContentErrorText;
    }

    public void setNoContentErrorText(String noContentErrorText) {
        _noContentErrorText = noContentErrorText;
    }

    public int getIconId() {
        return _iconId;
    }

    public void setIconId(int iconId) {
        _iconId = iconId;
    }

    public ConnectionError getConnectionError() {
        return _connectionError;
    }

    public void setConnectionError(@NonNull ConnectionError connectionError) {
        _connectionError = connectionError;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoContentDto that = (NoContentDto) o;

        if (_iconId != that._iconId) return false;
        if (_noContentErrorText != null ? !_noContentErrorText.equals(that._noContentErrorText) : that._noContentErrorText != null)
            return false;
        return _connectionError != null ? _connectionError.equals(that._connectionError) : that._connectionError == null;
    }

    @Override
    public int hashCode() {
        // Folds the fields in with the multiplier 31; e.g. null text, icon -1 and an error hash h
        // give 31 * (31 * 0 + (-1)) + h = h - 31.
        int result = _noContentErrorText != null ? _noContentErrorText.hashCode() : 0;
        result = 31 * result + _iconId;
        result = 31 * result + (_connectionError != null ? _connectionError.hashCode() : 0);
        return result;
    }
}
