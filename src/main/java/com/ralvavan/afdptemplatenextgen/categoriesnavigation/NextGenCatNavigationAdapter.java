/*
 * Category navigation adapter that reads a boolean resource once in its constructor. Before each
 * bind, it tells the item view whether to show its category background cover.
 */
package com.ralvavan.afdptemplatenextgen.categoriesnavigation;

import android.content.Context;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationAdapter;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationItemView;

public class NextGenCatNavigationAdapter extends CategoryNavigationAdapter {

    /** True if we display category background cover. */
    private boolean _enableBackgroundImage = false;

    public NextGenCatNavigationAdapter(Context context,
                                       CategoryNavigationAdapter.CategoryNavigationViewHolder.OnSeeSubCategoriesClickListener subCategoriesClickListener) {
        super(context, subCategoriesClickListener);
        _enableBackgroundImage = context.getResources().getBoolean(R.bool.afsmt_categorie_item_background_cover_enable);
    }

    /**
     * The flag is set before super binds, so the item view has it while its content is bound. The
     * cast requires every holder's itemView to be a CategoryNavigationItemView.
     */
    @Override
    public void onBindViewHolder(CategoryNavigationViewHolder holder, int position) {
        ((CategoryNavigationItemView) holder.itemView).setEnableBackgroundImage(_enableBackgroundImage);
        super.onBindViewHolder(holder, position);
    }
}
