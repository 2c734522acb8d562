/*
 * Extends the list builder with a "see all" text view found by id after the base build, coloured
 * with the kiosk theme's primary color and hidden until setSeeAllVisibility(true). It needs its
 * own buildUI factory because the inherited factory creates the base class.
 */
package com.ralvavan.storekit.view.generic;

import android.view.View;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKit;

/**
 * Builds a list view with a "see all" header by using {@link StoreKitListBuilderInterface}
 * @param <DataSet> Generic object use in the RecyclerView adapter
 */
public class StoreKitListHeaderBuilder<DataSet> extends StoreKitListBuilder<DataSet> {

    private TextView _seeAllButton;

    public static <DS> StoreKitListHeaderBuilder<DS> buildUI(StoreKitListBuilderInterface<DS> builderInterface) {
        StoreKitListHeaderBuilder<DS> listBuilder = new StoreKitListHeaderBuilder<>();
        listBuilder.build(builderInterface);
        return listBuilder;
    }

    @Override
    protected void build(StoreKitListBuilderInterface<DataSet> builderInterface) {
        super.build(builderInterface);
        // The layout from inflateLayout must contain base_list_seeAll, or the next line fails on a
        // null view.
        _seeAllButton = (TextView) _contentView.findViewById(R.id.base_list_seeAll);
        _seeAllButton.setTextColor(StoreKit.getInstance().getKioskTheme().getPrimaryColor());
        setSeeAllVisibility(false);
    }

    public void setSeeAllVisibility(boolean visible) {
        _seeAllButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
