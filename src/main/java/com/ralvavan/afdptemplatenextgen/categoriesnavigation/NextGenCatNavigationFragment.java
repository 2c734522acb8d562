/*
 * Category navigation fragment that installs NextGenCatNavigationAdapter and sends an analytics
 * view when its menu becomes visible. It orders categories by a configured id list and opens the
 * category detail screen, using a shared-element transition from the item's background image when
 * one is available.
 */
package com.ralvavan.afdptemplatenextgen.categoriesnavigation;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.fragment.StoreKitCategoryNavigationFragment;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationItemView;

import java.util.ArrayList;
import java.util.List;

public class NextGenCatNavigationFragment extends StoreKitCategoryNavigationFragment {

    public static NextGenCatNavigationFragment newInstance(
            @Nullable String currentCatId) {

        Bundle args = new Bundle();
        args.putString("currentCatId", currentCatId);

        NextGenCatNavigationFragment fragment = new NextGenCatNavigationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the adapter after super.onCreate, passing the inherited _onItemClickListener as
        // the sub-category click listener.
        _adapter = new NextGenCatNavigationAdapter(getActivity(), _onItemClickListener);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Only becoming visible sends the "menu_category" view; hiding sends nothing.
        if (visible) {
            // Store analytics
            ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("menu_category");
        }
    }

    /**
     * Keeps only categories whose id appears in the configured list, in that list's order. For
     * example, ids {"b","a"} applied to categories [a,b,c] give [b,a], and c is dropped. A null or
     * empty list on either side returns the input unchanged, null included.
     */
    @Override
    protected List<Category> orderCategories(List<Category> categories) {
        final String[] ordered = ModuleKiosk.getInstance().getOrderedCategoriesIdsTab();
        List<Category> orderedList = new ArrayList<Category>();

        if (ordered != null && ordered.length > 0 && categories != null && categories.size() > 0) {
            for (String idCat : ordered) {
                for (Category category : categories) {
                    if (category.getId().equals(idCat)) {
                        orderedList.add(category);
                        // Stops at the first match, so each configured id adds at most one
                        // category; an id repeated in the configured list adds its category again.
                        break;
                    }
                }
            }
        } else {
            return categories;
        }

        return orderedList;
    }

    @Override
    protected void startDetailCategoryActivity(Category category, View view) {

        Intent detailCategoryIntent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(getActivity());
        detailCategoryIntent.putExtra("EXTRA_ITEM_ID", category.getId());
        detailCategoryIntent.putExtra("EXTRA_ITEM_CLASS", Category.class);

        // The clicked view must be a CategoryNavigationItemView, or this cast throws.
        boolean hasHeaderImage = ((CategoryNavigationItemView) view).hasHeaderImage();

        // A scene transition is used only on API 21+ when the item has a header image and a
        // background view. The transition name is the category id, which the detail screen's
        // shared view has to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasHeaderImage) {
            CacheSimpleDraweeView draweeView = ((CategoryNavigationItemView) view).getBackgroundDraweeView();
            if (draweeView == null) {
                getActivity().startActivity(detailCategoryIntent);
            } else {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), draweeView, category.getId());
                getActivity().startActivity(detailCategoryIntent, options.toBundle());
            }
        } else {
            // Older devices, and items without a header image, start the detail screen with no
            // transition options.
            startActivity(detailCategoryIntent);
        }
    }
}
