/*
 * Shows a title's detail screen on top of the store title fragment, supplying the layout and
 * detail view ids the base class inflates. The fragment can be built from a full Title or from
 * only its id, and each onResume sends an analytics screen view named "title_" plus the title
 * name. When a serialized Title is present its name is used directly. Otherwise the label for the
 * inherited _titleId is fetched through AnalyticsLabelService and sent from its callback.
 */
package com.ralvavan.afdptemplatenextgen.detail.title;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.storekit.fragment.StoreKitTitleFragment;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;

import java.io.Serializable;

public class NextGenTitleDetailFragment extends StoreKitTitleFragment {

    protected AnalyticsLabelService _analyticsLabelService;

    /**
     * The title must be non-null because its id is read here; both the object and its id are
     * stored, so tracking can use the name without a lookup.
     */
    public static NextGenTitleDetailFragment newInstance(Title title) {
        NextGenTitleDetailFragment fragment = new NextGenTitleDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("ARG_FRAGMENT_ITEM", title);
        arguments.putString("ARG_FRAGMENT_ITEM_ID", title.getId());

        fragment.setArguments(arguments);
        return (fragment);
    }

    /**
     * Only the id is stored, so tracking falls back to the asynchronous label lookup.
     */
    public static NextGenTitleDetailFragment newInstance(final String titleId) {
        NextGenTitleDetailFragment fragment = new NextGenTitleDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putString("ARG_FRAGMENT_ITEM_ID", titleId);

        fragment.setArguments(arguments);
        return (fragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so that it exists before onResume uses it.
        _analyticsLabelService = new AnalyticsLabelService();
    }

    @Override
    public void onResume() {
        super.onResume();
        onTrackScreenEvent();
    }

    private void onTrackScreenEvent() {
        Serializable data = null;
        if (getArguments() != null) {
            data = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
        }
        // A Title named Sport produces the view name title_Sport.
        if (data != null && data instanceof Title) {
            ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController()
                    .sendView("title_" + ((Title) data).getName());
        }
        else {
            // The view is sent only when the label arrives, so it can be sent after the screen has
            // already been resumed.
            _analyticsLabelService.getViewName(_titleId, Title.class,
                    new ILabelRetriever() {
                        @Override
                        public void onLabelRetrieved(String label) {
                            ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController()
                                    .sendView("title_" + label);
                        }
                    });
        }
    }

    @Override
    @LayoutRes
    protected int getContentViewId() {
        return R.layout.title_detail_fragment;
    }

    @Override
    @IdRes
    protected int getDetailViewId() {
        return R.id.title_detail_view;
    }

}
