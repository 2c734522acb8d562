/*
 * Category detail view with no behaviour of its own; its three constructors forward to the
 * matching StoreKitCategoryDetailView ones, so it can be built in code or inflated from XML, with
 * or without a default style.
 */
package com.ralvavan.afdptemplatenextgen.detail.category;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvavan.storekit.view.detailview.StoreKitCategoryDetailView;

/**
 * DetailView for a category.
 */
public class NextGenCategoryDetailView extends StoreKitCategoryDetailView {

    public NextGenCategoryDetailView(Context context) {
        super(context);
    }


    public NextGenCategoryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public NextGenCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
