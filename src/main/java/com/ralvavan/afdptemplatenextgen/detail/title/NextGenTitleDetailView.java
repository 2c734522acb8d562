package com.ralvavan.afdptemplatenextgen.detail.title;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvavan.storekit.view.detailview.StoreKitTitleDetailView;

/**
 * Title detail view whose three constructors pass straight to the store title detail view, and
 * whose buildUI only calls the base implementation, so it behaves exactly like the base view.
 */
public class NextGenTitleDetailView extends StoreKitTitleDetailView {

    public NextGenTitleDetailView(Context context) {
        super(context);
    }

    public NextGenTitleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenTitleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void buildUI() {
        super.buildUI();
    }

}
