/*
 * Shows a widget as a header plus a grid of cells, loads its items through a WidgetListPresenter
 * and sends tracking events for clicks. updateModel binds the widget and starts loading. In
 * auto-fill mode the container loads first, and its callback stores the ratio, works out the
 * columns and a rounded-up item count, then loads the items. Otherwise the items load straight
 * away with the widget's minimum count. Each list callback resets the span count, header model and
 * tracking label. Header clicks and cell clicks both fetch a label asynchronously before posting
 * an SEContainerEvent to the StoreKit tracking controller.
 */
package com.ralvavan.storekit.view.gridview;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetRender;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetGridInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.presenter.SeeAllAction;
import com.ralvavan.storekit.tracking.SEContainerEvent;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.listview.StoreKitGenericListHeaderModel;
import com.ralvavan.storekit.view.listview.WidgetGridHeaderView;
import com.ralvavan.storekit.view.listview.WidgetListPresenter;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public class WidgetGridView extends AbsWidgetView<StitchWidgetGridInterface> implements WidgetListPresenter.OnWidgetListLoadedListener<StoreKitCellViewDTO>, View.OnClickListener {

    /**
     * Inflated in buildGridViewUi; its builder supplies the dataset that loads fill and the
     * RecyclerView whose padding getNbColumns sets.
     */
    protected WidgetGridHeaderView _gridView;

    /**
     * Stays 0 until onWidgetContainerLoaded stores the container ratio, so updateWidgetViewSize
     * does nothing before then.
     */
    protected float _ratio = 0;

    /**
     * Rebuilt on every updateModel and then handed to _gridView.
     */
    protected StoreKitCellView.OnSKCellViewClickListener _onSKCellViewClickListener;
    /**
     * Only the SeeAllAction constructor sets this; when it is null, a see-all click is tracked but
     * no action runs.
     */
    protected StitchDefaultActionProcessor _defaultAction;
    /**
     * The widget label, or the list type from the latest load when the label is empty.
     */
    protected String _seLabel;
    protected WidgetListPresenter _widgetListPresenter;

    public WidgetGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        buildGridViewUi();
    }

    public WidgetGridView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildGridViewUi();
    }

    /**
     * Goes through the two-argument constructor, so the UI and presenter exist before the action
     * is stored.
     */
    public WidgetGridView(final Context context, final SeeAllAction seeAllAction) {
        this(context, (AttributeSet) null);
        _defaultAction = seeAllAction;
    }

    public WidgetGridView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs from the constructors, so an overriding getNewPresenter runs before any subclass field
     * initializers. The layout is inflated unattached and then added explicitly, and header taps
     * go to onClick.
     */
    private void buildGridViewUi() {
        _gridView = (WidgetGridHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.sk_se_grid, this, false);
        _gridView.getHeaderView().setOnClickListener(this);
        addView(_gridView);
        _widgetListPresenter = getNewPresenter();
        // Cells built by the presenter's DTO builder get full width and content height.
        _widgetListPresenter.getDTOBuilder().setLayoutWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        _widgetListPresenter.getDTOBuilder().setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sizes this view as a full-width, content-height RecyclerView item.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    /**
     * To override to get custom presenter
     *
     * @return the presenter used to load the widget items
     */
    protected WidgetListPresenter getNewPresenter() {
        return new WidgetListPresenter(getContext());
    }

    @Override
    public void updateModel(StitchWidgetGridInterface model) {

        // Order matters here: the presenter is retargeted and stopLoading is called, the base
        // class then binds the model, and only after that do the loads below start.
        _widgetListPresenter.setCurrentWidget(model);
        _widgetListPresenter.stopLoading();

        super.updateModel(model);

        _analyticsLabel = model.getLabel();

        _gridView.init(_widget.getLabel(), _widget.hasSeeAllButton());

        // The header is hidden only when there is neither a label nor a see-all button.
        if (TextUtils.isEmpty(_widget.getLabel()) && !_widget.hasSeeAllButton()) {
            _gridView.getHeaderView().setVisibility(GONE);
        }

        // The auto-fill path continues in onWidgetContainerLoaded, which later calls loadItemList
        // itself.
        if (_widget.isAutoFill()) {
            _widgetListPresenter.loadContainer(model, this);
        } else {
            _widgetListPresenter.loadItemList(model, model.getMinNumberOfElements(), _gridView.getBuilder().getDataset(), this);
        }

        // The listener is built after the load is requested, but it is set on the grid in the same
        // call, before the synchronous part of updateModel ends.
        buildItemListener(model);

        _gridView.setOnSKCellViewClickListener(_onSKCellViewClickListener);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If this view measured to 0 while the grid did not, it measures again at an exact height
        // of child height plus top and bottom margins. For example, a 400 px child with 8 px
        // margins gives 416.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childHeight = _gridView.getMeasuredHeight();
        if (getMeasuredHeight() == 0 && childHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight + ((FrameLayout.LayoutParams) _gridView.getLayoutParams()).bottomMargin + ((FrameLayout.LayoutParams) _gridView.getLayoutParams()).topMargin, MeasureSpec.EXACTLY);
            measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onWidgetContainerLoaded(StitchWidgetInterface widget, Object container, float ratio, @NonNull ConnectionError connectionError) {

        // On failure the header model gets null items and the error, and no item load follows.
        if (!ConnectionError.isSuccess(connectionError)) {
            //update to header view to display error
            _gridView.updateModel(new StoreKitGenericListHeaderModel(_widget.getId(), _widget.getLabel(), _widget.hasSeeAllButton(), null, connectionError));
            updateBackgroundColor();
        } else {
            // The ratio must be stored before updateWidgetViewSize and getNbColumns, because both
            // read it.
            _ratio = ratio;
            updateWidgetViewSize(); //to update span before loading items

            //container loaded ! time to load de grid
            int nbItemsToRequest = getNbIssuesToRequest(getNbColumns());
            _widgetListPresenter.loadItemList(widget, nbItemsToRequest, _gridView.getBuilder().getDataset(), this);
        }
    }


    @Override
    public void onWidgetListLoaded(StitchWidgetInterface widget, String type, @NonNull List<StoreKitCellViewDTO> items, @NonNull ConnectionError connectionError) {
        // The span count is recomputed on each list load, because the grid width or the ratio may
        // have changed.
        final int spanCount = getNbColumns();
        _gridView.updateSpanCount(spanCount);

        //update header view
        _gridView.updateModel(new StoreKitGenericListHeaderModel(_widget.getId(), _widget.getLabel(), _widget.hasSeeAllButton(), items, connectionError));

        // update widget info for tracking
        _seLabel = (!TextUtils.isEmpty(_widget.getLabel()) ? _widget.getLabel() : type);
        // Grey when the builder reports no content, otherwise the base colour.
        updateBackgroundColor();
    }

    @Override
    public void updateBackgroundColor() {
        if (_gridView.getBuilder() == null || _gridView.getBuilder().isNoContentVisible()) {
            setBackgroundColor(getResources().getColor(R.color.stitch_grey_fafafa));
        } else {
            super.updateBackgroundColor();
        }
    }

    @Override
    protected void updateWidgetViewSize() {
        //to update dimensions in auto mode
        if (_widget.getContent().getHeight() == 0 && _ratio > 0) {
            final int nb_columns = getNbColumns();
            _gridView.updateSpanCount(nb_columns);
        }
    }

    /**
     * Does nothing, so item moves in this grid are not animated.
     */
    @Override
    public void animateItemInRecyclerView(int itemPosition, int deltaTop, int duration) {
    }


    /**
     * return number of items to request, rounded up to fill complete rows in auto-fill mode
     *
     * @param nb_columns number of columns of the grid
     * @return number of items to request
     */
    protected int getNbIssuesToRequest(int nb_columns) {
        int nbItemsToRequest = _widget.getMinNumberOfElements();
        //test if auto-fill mode
        if (_widget.isAutoFill()) {
            // With 0 columns, or outside auto-fill, the minimum is returned unchanged.
            if (nb_columns > 0) {
                // For example, a minimum of 7 with 3 columns gives remainder 1, so 2 are added and
                // 9 are requested; a minimum of 6 stays 6.
                int remainder = nbItemsToRequest % nb_columns;
                if (remainder != 0) {
                    nbItemsToRequest += (nb_columns - remainder);
                }
            }
        }
        return nbItemsToRequest;
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        // The grid scrolls vertically only, as reported to the base view.
        return false;
    }

    /**
     * To get number of columns
     *
     * @return number of columns, at least 1
     */
    protected int getNbColumns() {
        final int grid_width = StoreKitViewUtil.getPercentScreen(getContext(), 10, 100, 0);

        //to get maximum size elements
        Point gridItemSize = StoreKitViewUtil.getGridItemSizeFromHeight(getContext(), _widget.getHeight(), grid_width, _ratio);

        // Both operands are ints, so the division truncates before Math.floor; for example, 1000 /
        // 300 gives 3 columns, and the result is then held to at least 1.
        int nb_columns = (int) Math.floor(grid_width / gridItemSize.x);
        nb_columns = Math.max(nb_columns, 1);

        // A side effect of the column count: the grid width modulo the column count is split
        // between left and right padding. For example, 1000 % 3 = 1 gives left 0 and right 1.
        int remainder = grid_width % nb_columns;

        int padding_side = remainder / 2;

        _gridView.getBuilder().getRecyclerView().setPadding(padding_side, 0, remainder - padding_side, 0);
        return nb_columns;
    }

    @Override
    public void onClick(final View v) {
        // Acts only when the widget has a see-all button; tracking is requested before the default
        // action runs.
        if (_widget.hasSeeAllButton()) {
            trackOnSeeAllEvent(_widget);
            if (_defaultAction != null) {
                _defaultAction.execute(getContext(), _widget);
            }
        }
    }

    @Override
    public int getType() {
        // Reports the List render code, not a separate grid code.
        return StitchWidgetRender.List.getTypeCode();
    }

    public void buildItemListener(@NonNull final StitchWidgetGridInterface widgetGrid) {
        // The listener captures widgetGrid, so clicks are tracked against the model given to this
        // call even after a later rebind.
        _onSKCellViewClickListener = new StoreKitCellView.OnSKCellViewClickListener<StoreKitCellViewDTO>() {
            @Override
            public void onClick(final View view, final StoreKitCellViewDTO skCellViewDTO) {

                WidgetGridView.this.getLabel(widgetGrid, new ILabelRetriever() {
                    @Override
                    public void onLabelRetrieved(final String label) {
                        ITracking skTrackingController = StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                        // For example, parent "Mag" and title "No 3" give "Mag_No 3"; an empty
                        // parent gives just "No 3".
                        String itemName = ((TextUtils.isEmpty(skCellViewDTO.getParentTitle()) ? "" : skCellViewDTO.getParentTitle() + "_") + skCellViewDTO.getTitle());
                        SEContainerEvent event = ServiceLocator.getInstance().getService(SEContainerEvent.class);
                        // When no SEContainerEvent service is registered, the click is silently
                        // not tracked.
                        if (event != null) {
                            event.setItemName(itemName)
                                    .setReference(label)
                                    .setElementRef(widgetGrid)
                                    .setStitchRef(widgetGrid.getStitch())
                                    .setType(GlobalStitchEvent.TYPE_SM_GRID_ITEM_CLICK);
                            skTrackingController.onTrackEvent(event);
                        }
                    }
                });


            }
        };
    }

    public void trackOnSeeAllEvent(@NonNull final StitchWidgetGridInterface widgetGrid) {

        // Same label-then-track flow as a cell click, but with no item name and the grid-more
        // event type.
        getLabel(widgetGrid, new ILabelRetriever() {
            @Override
            public void onLabelRetrieved(final String label) {
                ITracking skTrackingController = StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                SEContainerEvent event = ServiceLocator.getInstance().getService(SEContainerEvent.class);
                if (event != null) {
                    event.setReference(label).setElementRef(widgetGrid).setStitchRef(widgetGrid.getStitch()).setType(GlobalStitchEvent.TYPE_SM_GRID_MORE);
                    skTrackingController.onTrackEvent(event);
                }
            }
        });

    }
}
