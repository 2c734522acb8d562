/*
 * A RelativeLayout used as the leading cell of the last-read list, inflated for view type 1. Its
 * content comes only from its inflated layout, and its constructors pass straight through to
 * RelativeLayout.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;

public class LastReadFirstItem extends RelativeLayout implements GenericItemObserverInterface {


    public LastReadFirstItem(Context context) {
        super(context);
    }

    public LastReadFirstItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastReadFirstItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastReadFirstItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The model is ignored, including the null model the list's leading item carries, so binding
     * never changes this view.
     */
    @Override
    public void updateModel(Object model) {
        // Nothing to do
    }
}
