/*
 * Shows a store widget as a titled, horizontally scrolling list of cells, and reports clicks to
 * tracking. Each updateModel call hands the widget to a WidgetListPresenter. If the widget has a
 * reference, the presenter loads items into the header view's dataset and reports back through
 * onWidgetListLoaded or onWidgetContainerLoaded. Without a reference, an empty list is reported at
 * once. Both callbacks wrap the result in a StoreKitGenericListHeaderModel for the
 * WidgetListHeaderView and then refresh the background. Clicks on the header run the "see all"
 * action, and clicks on a cell send a tracking event; both look up a label through getLabel first.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetRender;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetListInterface;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.presenter.DetailAction;
import com.ralvavan.storekit.tracking.SEContainerEvent;
import com.ralvavan.storekit.view.cellview.BaseCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.generic.StoreKitListHeaderBuilder;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class WidgetListView extends AbsWidgetView<StitchWidgetListInterface> implements WidgetListPresenter.OnWidgetListLoadedListener<StoreKitCellViewDTO>, View.OnClickListener {

    /**
     * When true, updateBackgroundColor leaves the background alone, so the caller owns it.
     */
    private boolean _hasBackgroundColor;
    protected WidgetListPresenter _widgetListPresenter;
    protected StitchDefaultActionProcessor _actionProcessor;
    protected StoreKitListHeaderBuilder _listViewBuilder;
    protected WidgetListHeaderView _listView;
    protected StoreKitCellView.OnSKCellViewClickListener _onSKCellViewClickListener;
    /**
     * Holds the widget's own label when it is non-empty, otherwise the label the loader passed to
     * onWidgetListLoaded.
     */
    protected String _seLabel;

    /**
     * The action processor is assigned only after the delegated constructor has built the UI. It
     * stays null for the other constructors, and onClick then ignores the "see all" click.
     */
    public WidgetListView(Context context, DetailAction actionProcessor) {
        this(context, (AttributeSet) null);
        _actionProcessor = actionProcessor;
    }

    public WidgetListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        buildListViewUi();
    }

    public WidgetListView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        buildListViewUi();
    }

    /**
     * Called from both chained constructors right after super, so overrides of
     * getNewWidgetListHeaderView and getNewPresenter run before any subclass field initializers
     * and must not rely on them. The header view is registered with this as its click listener,
     * which routes header taps to onClick. The presenter's DTO builder gets wrap-content width and
     * match-parent height before any model arrives.
     */
    private void buildListViewUi() {
        _listView = getNewWidgetListHeaderView();
        _listViewBuilder = _listView.getBuilder();
        _listView.getHeaderView().setOnClickListener(this);
        addView(_listView);

        _widgetListPresenter = getNewPresenter();
        _widgetListPresenter.getDTOBuilder().setLayoutWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        _widgetListPresenter.getDTOBuilder().setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected WidgetListPresenter getNewPresenter() {
        return new WidgetListPresenter(getContext());
    }

    protected WidgetListHeaderView getNewWidgetListHeaderView() {
        // attachToRoot is false so inflate returns the header view itself, which the cast needs;
        // addView then attaches it explicitly.
        return (WidgetListHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.sk_se_list, this, false);
    }

    @Override
    public void updateModel(StitchWidgetListInterface widget) {

        // The presenter is pointed at the new widget and told to stop loading before a new load
        // can be started below.
        _widgetListPresenter.setCurrentWidget(widget);
        _widgetListPresenter.stopLoading();

        super.updateModel(widget);

        _analyticsLabel = widget.getLabel();
        _listView.init(_widget.getLabel(), _widget.hasSeeAllButton());

        // Only a non-empty reference starts a presenter load, which fills the builder's dataset
        // and calls back on this view. With a null or empty reference, the callback runs
        // synchronously with an empty list and NO_ERROR.
        if (!TextUtils.isEmpty(widget.getReference())) {
            _widgetListPresenter.loadItemList(widget, _listView.getBuilder().getDataset(), this);
        } else {
            ConnectionError connectionError = ConnectionError.NO_ERROR;
            onWidgetListLoaded(widget, _widget.getLabel(), new ArrayList<StoreKitCellViewDTO>(), connectionError);
        }

        // A new cell listener is built on every model update so that its tracking captures the
        // current widget; it must exist before it is handed to the list view.
        buildItemListener(widget);
        _listView.setOnSKCellViewClickListener(_onSKCellViewClickListener);
    }

    /**
     * The header model takes the id, label and see-all flag from the stored _widget, not from the
     * stitchWidget argument; the label argument is only a fallback for _seLabel.
     */
    @Override
    public void onWidgetListLoaded(final StitchWidgetInterface stitchWidget, final String label, final @NonNull List<StoreKitCellViewDTO> items, final @NonNull ConnectionError error) {
        StoreKitGenericListHeaderModel model = new StoreKitGenericListHeaderModel(_widget.getId(), _widget.getLabel(), _widget.hasSeeAllButton(), items, error);
        _listView.updateModel(model);

        // For example, a widget label of "" and a loader label of "Top" give "Top"; a widget label
        // of "News" wins over any loader label.
        _seLabel = (!TextUtils.isEmpty(_widget.getLabel())) ? _widget.getLabel() : label;

        updateBackgroundColor();
    }

    /**
     * Only a failed container load changes the view: the header gets a model with a null item list
     * and the error. A successful result is ignored here.
     */
    @Override
    public void onWidgetContainerLoaded(final StitchWidgetInterface widget, final Object container, final float version, @NonNull final ConnectionError error) {
        if (!ConnectionError.isSuccess(error)) {
            StoreKitGenericListHeaderModel model = new StoreKitGenericListHeaderModel(_widget.getId(), _widget.getLabel(), _widget.hasSeeAllButton(), null, error);
            _listView.updateModel(model);

            updateBackgroundColor();
        }
    }

    /**
     * If the builder exists and its no-content view is hidden, the inherited background is
     * applied. Otherwise a fixed light grey is used, including when the builder is null, as it is
     * when the header view skips setup in edit mode.
     */
    @Override
    public void updateBackgroundColor() {
        if (!_hasBackgroundColor) {
            if (_listView.getBuilder() != null && !_listView.getBuilder().isNoContentVisible()) {
                super.updateBackgroundColor();
            } else {
                setBackgroundColor(getResources().getColor(R.color.stitch_grey_fafafa));
            }
        }
    }

    /**
     * The incoming height covers the cells only, and the widget height adds the header, the cell
     * text area, and the grid interspace and card elevation twice each. For example, height 200,
     * header 48, text 40, interspace 8 and elevation 4 give 200+48+40+16+8 = 312. With no label
     * and no see-all button, the header is hidden and 48 is taken off, giving 264.
     */
    @Override
    public void resizeWidget(final int height) {
        int totalHeight = 0;
        final View headerView = _listView.getHeaderView();
        // A header not yet laid out has measured height 0, so it is measured with unconstrained
        // specs; its height is then real both when it is added and when it is subtracted for a
        // hidden header.
        if (headerView.getMeasuredHeight() == 0) {
            final int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            headerView.measure(measureSpec, measureSpec);
        }

        totalHeight = height + headerView.getMeasuredHeight();
        totalHeight += BaseCellView.getTextViewTotalHeight(getContext());
        totalHeight += getContext().getResources().getDimensionPixelOffset(R.dimen.storekit_detailview_category_grid_interspace) * 2;
        totalHeight += getContext().getResources().getDimensionPixelOffset(R.dimen.cellview_cardElevation) * 2;

        if (TextUtils.isEmpty(_widget.getLabel()) && !_widget.hasSeeAllButton()) {
            _listView.getHeaderView().setVisibility(GONE);
            totalHeight -= _listView.getHeaderView().getMeasuredHeight();
        }

        super.resizeWidget(totalHeight);
    }

    @Override
    public void onClick(View view) {
        // With no action processor, which is the case for every constructor except the
        // DetailAction one, taps on the header do nothing even if see-all is enabled.
        if (_widget.hasSeeAllButton() && _actionProcessor != null) {
            _actionProcessor.execute(getContext(), _widget);
            trackOnSeeAllEvent(_widget);
        }
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return true;
    }

    @Override
    public void animateItemInRecyclerView(int position, int intOtherRootX, int intOtherRootY) {
    }

    /**
     * The event is built only after getLabel delivers the category id through its callback. It is
     * skipped when the ServiceLocator has no SEContainerEvent registered.
     */
    public void trackOnSeeAllEvent(@NonNull final StitchWidgetListInterface widget) {
        getLabel(widget, new ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String categoryId) {
                final ITracking storeKitTracking = StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                SEContainerEvent event = ServiceLocator.getInstance().getService(SEContainerEvent.class);

                if (event != null) {
                    event.setElementRef(widget)
                            .setReference(categoryId)
                            .setStitchRef(widget.getStitch())
                            .setType(GlobalStitchEvent.TYPE_SM_LIST_MORE);
                    storeKitTracking.onTrackEvent(event);
                }
            }
        });

    }

    @Override
    public int getType() {
        return StitchWidgetRender.List.getTypeCode();
    }

    /**
     * The listener only sends tracking. The item name joins the parent title and title with an
     * underscore, so parent "Comics" and title "Vol 2" give "Comics_Vol 2", and an empty parent
     * gives "Vol 2".
     */
    public void buildItemListener(@NonNull final StitchWidgetListInterface widget) {
        _onSKCellViewClickListener = new StoreKitCellView.OnSKCellViewClickListener<StoreKitCellViewDTO>() {
            @Override
            public void onClick(View view, StoreKitCellViewDTO dto) {
                getLabel(widget, new ILabelRetriever() {
                    @Override
                    public void onLabelRetrieved(String categoryId) {
                        final ITracking storeKitTracking = StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                        String itemName = (!TextUtils.isEmpty(dto.getParentTitle()) ? dto.getParentTitle() + "_" : "") + dto.getTitle();
                        SEContainerEvent event = ServiceLocator.getInstance().getService(SEContainerEvent.class);
                        if (event != null) {
                            event.setItemName(itemName)
                                    .setReference(categoryId)
                                    .setElementRef(widget)
                                    .setStitchRef(widget.getStitch())
                                    .setType(GlobalStitchEvent.TYPE_SM_LIST_ITEM_CLICK);
                            storeKitTracking.onTrackEvent(event);
                        }
                    }
                });
            }
        };
    }

    /**
     * Only stores the flag; it takes effect on the next updateBackgroundColor call and repaints
     * nothing by itself.
     */
    public void setHasBackgroundColor(final boolean hasBackgroundColor) {
        _hasBackgroundColor = hasBackgroundColor;
    }
}
