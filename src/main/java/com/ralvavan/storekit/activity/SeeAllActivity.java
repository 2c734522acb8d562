package com.ralvavan.storekit.activity;

import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;

/**
 * "See all" screen of a store grid widget: started with the widget reference as
 * {@link StoreKitDetailActivity#EXTRA_ITEM_ID} and the class of its type as
 * {@link StoreKitDetailActivity#EXTRA_ITEM_CLASS} (category, title or store model), it shows the
 * whole detail list of that item.
 */
public class SeeAllActivity extends StoreKitDetailActivity {
}
