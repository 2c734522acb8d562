/*
 * An AppCompat action-mode callback that also holds the listener told about saving, copying,
 * customising, deleting and closing.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import android.support.v7.view.ActionMode;

/**
 * The action mode of a selection being customised, reporting to a customisation listener.
 */
public interface SelectionCustomisationActionModeCallback extends ActionMode.Callback {

    void setAnnotationCustomisationListener(SelectionCustomisationListener customisationListener);

    SelectionCustomisationListener getAnnotationCustomisationListener();
}
