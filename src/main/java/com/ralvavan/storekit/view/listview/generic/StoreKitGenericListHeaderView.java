/*
 * Abstract RelativeLayout base for list headers that also acts as the source for a
 * StoreKitListHeaderBuilder. After inflation it creates the builder from itself, finds the header,
 * title and see-all views, hides see-all and applies the kiosk theme colors. The builder gets a
 * horizontal LinearLayoutManager and this view as its layout through the
 * StoreKitListBuilderInterface methods. Progress and no-content views are moved below the header,
 * pinned to the bottom and centered horizontally. Subclasses provide the model through getModel.
 */
package com.ralvavan.storekit.view.listview.generic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;
import com.ralvavan.storekit.view.generic.StoreKitListHeaderBuilder;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.theme.KioskThemeInterface;

/**
 * Generic header view of lists
 *
 * @param <Model>   model representation of the header, with this model builder should be able to refresh the inflated view
 * @param <DataSet> data represented by the builder on the inflated view, it can be items or any other data structure
 */
public abstract class StoreKitGenericListHeaderView<Model, DataSet> extends RelativeLayout implements GenericItemObserverInterface<Model>, StoreKitListBuilderInterface<DataSet> {

    /**
     * These views and _builder stay null until onFinishInflate completes, and stay null for good
     * in edit mode.
     */
    protected RelativeLayout _headerLayout;
    protected TextView _seeAllButton;
    protected TextView _titleTextView;

    protected StoreKitListHeaderBuilder<DataSet> _builder;

    public StoreKitGenericListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor, setup stops before the builder exists, so getBuilder returns null
        // and callers must check for it.
        if (isInEditMode()) {
            return;
        }

        // The builder is created before the child lookups and before setSeeAllVisibility, which
        // depends on it.
        _builder = StoreKitListHeaderBuilder.buildUI(this);
        _headerLayout = (RelativeLayout) findViewById(R.id.base_list_headerLayout);
        _seeAllButton = (TextView) findViewById(R.id.base_list_seeAll);
        _titleTextView = (TextView) findViewById(R.id.base_list_title);

        _builder.setSeeAllVisibility(false);

        // apply default theme color
        KioskThemeInterface theme = StoreKit.getInstance().getKioskTheme();
        _titleTextView.setTextColor(theme.getPrimaryTitleColor());
        _seeAllButton.setTextColor(theme.getPrimaryDarkColor());
    }

    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return layoutManager;
    }

    @Override
    public View inflateLayout() {
        // The builder gets this already-inflated view as its layout instead of a newly inflated
        // one.
        return this;
    }

    public abstract Model getModel();

    public StoreKitListHeaderBuilder<DataSet> getBuilder() {
        return _builder;
    }

    public void setProgressBar(boolean enable) {
        ViewGroup progressLayout = StitchViewUtil.setProgressBar(this, enable);
        // Only an enabled progress layout is repositioned; the result is left alone when it is
        // being turned off.
        if (enable) setCenteredParams(progressLayout);
    }

    public void setNoContent(ConnectionError connectionError) {
        // The builder may return no view for this error, and only a returned view is repositioned.
        View contentNoLayout = _builder.updateNoContentView(connectionError);
        if (contentNoLayout != null) setCenteredParams(contentNoLayout);
    }

    /**
     * The view's layout params must be RelativeLayout.LayoutParams, or the cast fails. In addRule,
     * -1 is RelativeLayout.TRUE and 0 removes the rule. So the view is placed below the header,
     * aligned to the bottom and centered horizontally, and CENTER_IN_PARENT is cleared so it
     * cannot override BELOW.
     */
    private void setCenteredParams(View noContentView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noContentView.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, _headerLayout.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        noContentView.setLayoutParams(params);
    }
}
