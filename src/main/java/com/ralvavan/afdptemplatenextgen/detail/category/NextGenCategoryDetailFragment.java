/*
 * Creates category detail fragments and reports a screen view to analytics every time one resumes.
 * Each factory fills the argument bundle: one stores the whole Category under "ARG_FRAGMENT_ITEM"
 * plus its ID, and the other stores only the ID. onCreate builds the label service before onResume
 * can need it. On resume, a stored Category names the view at once, while an ID-only fragment has
 * its label fetched and sent from a callback.
 */
package com.ralvavan.afdptemplatenextgen.detail.category;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.storekit.fragment.StoreKitCategoryFragment;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;

import java.io.Serializable;

/**
 * Fragment to display a detail view of a category.
 */
public class NextGenCategoryDetailFragment extends StoreKitCategoryFragment {

    /**
     * Created in onCreate and used only on the ID-only tracking path, where no Category object is
     * available to name the view.
     */
    protected AnalyticsLabelService _analyticsLabelService;


    /**
     * Create a new instance of the {@link NextGenCategoryDetailFragment} with the {@code category} and its ID.
     *
     * @param category {@link Category}.
     * @return {@link NextGenCategoryDetailFragment}.
     */
    public static NextGenCategoryDetailFragment newInstance(Category category) {
        NextGenCategoryDetailFragment fragment = new NextGenCategoryDetailFragment();
        Bundle arguments = new Bundle();
        // The serialized Category lets tracking name the view without a lookup; the ID is stored
        // too, so both factories fill the same ID key.
        arguments.putSerializable("ARG_FRAGMENT_ITEM", category);
        arguments.putString("ARG_FRAGMENT_ITEM_ID", category.getId());
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * Create a new instance of the {@link NextGenCategoryDetailFragment} with the {@code categoryId}.
     *
     * @param categoryId ID of the category.
     * @return {@link NextGenCategoryDetailFragment}.
     */
    public static NextGenCategoryDetailFragment newInstance(String categoryId) {
        NextGenCategoryDetailFragment fragment = new NextGenCategoryDetailFragment();
        Bundle arguments = new Bundle();
        // With only an ID, tracking later falls back to the asynchronous label lookup.
        arguments.putString("ARG_FRAGMENT_ITEM_ID", categoryId);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _analyticsLabelService = new AnalyticsLabelService();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen sends a fresh view event.
        onTrackScreenEvent();
    }


    private void onTrackScreenEvent() {
        Serializable serializable = null;
        if (getArguments() != null) {
            serializable = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
        }
        // Example: a stored Category named "Sports" sends "category_Sports" immediately.
        if (serializable != null && serializable instanceof Category) {
            ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("category_" + ((Category) serializable).getName());
        } else {
            // Uses the inherited _categoryId; the event is sent only when the service calls back
            // with a label, prefixed with "category_".
            _analyticsLabelService.getViewName(_categoryId, Category.class, new ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String label) {
                    ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("category_" + label);
                }
            });
        }
    }


    @Override
    @LayoutRes
    protected int getContentViewId() {
        return R.layout.category_detail_fragment;
    }


    @Override
    @LayoutRes
    protected int getDetailViewId() {
        return R.id.category_detail_view;
    }

}
