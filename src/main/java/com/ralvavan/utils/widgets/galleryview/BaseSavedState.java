/*
 * Subclass of View.BaseSavedState that only passes the superclass state or parcel through, adding
 * no fields.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of the gallery views.
 */
class BaseSavedState extends View.BaseSavedState {

    BaseSavedState(Parcelable superState) {
        super(superState);
    }

    BaseSavedState(Parcel source) {
        super(source);
    }
}
