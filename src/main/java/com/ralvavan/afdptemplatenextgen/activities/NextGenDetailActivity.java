package com.ralvavan.afdptemplatenextgen.activities;

import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;

/**
 * Detail screen of an issue, a title, a category or a stitch page; its fragments come from the
 * NextGen fragment factory (set by the view initializer).
 */
public class NextGenDetailActivity extends StoreKitDetailActivity {
}
