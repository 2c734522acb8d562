/*
 * Shows the detail screen for one category: a highlight header, then cells for its titles, issues
 * or subcategories. These appear in a grid, or in a one-column list of title widgets when the set
 * is small. updateModel resets state and asks the controller to load. The controller answers
 * through categoryLoaded, which builds the highlight and sets the action bar title, and through
 * the item callbacks. The item callbacks build cell DTOs on an AsyncTask, pick the adapter and
 * layout manager, then hand the items to DetailViewUtils. _highlightItem is shared between these
 * callbacks, so the item list includes the highlight only if categoryLoaded has already set it.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.sharedpref.StitchSharedPreferences;
import com.ralvavan.stitch.presentation.factory.impl.AbstractWidgetViewFactoryInterface;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.adapter.StoreListCategoryAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.TitleWrapper;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.listener.StoreKitCategoryDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.detailview.generic.StoreKitHighlightGenericView;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;
import com.ralvavan.storekit.view.listview.WidgetListView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * This class has to manage the category detail display
 * displaying 4 different entities : Category, Title, Issue and SubCategory
 */
public class StoreKitCategoryDetailView extends FrameLayout implements GenericItemObserverInterface<String>, StoreKitCategoryDetailControllerListener, StoreKitListBuilderInterface<StoreKitItem> {

    /**
     * Below this item count, title entities are also wrapped for list mode. For example, 3 titles
     * give 3 wrappers and list mode, while 5 titles give none and stay in the grid.
     */
    private static final int CATEGORY_COUNT_THRESHOLD = 5;

    /**
     * Holds the RecyclerView, adapter, layout manager and dataset. It is built from this view,
     * which implements the builder's interface.
     */
    protected StoreKitListBuilder<StoreKitItem> _listBuilder;

    protected Context _context;
    protected String _categoryId;

    /**
     * This contains the category information. This field is filled
     * in the {@link #categoryLoaded(Category, ConnectionError)} method
     */
    protected Category _category;

    /**
     * Read in buildUI from shared preferences, defaulting to 2 and 10.
     */
    protected int minNumberForHorizontalListViewDisplay;
    protected int maxNumberForHorizontalListViewDisplay;

    protected StoreKitCategoryDetailControllerInterface _controller;
    protected StoreKitCellViewDTOBuilder _dtoBuilder;

    /**
     * When null, no highlightDTO is displayed
     */
    protected StoreKitItem _highlightItem;

    /**
     * Pixel height passed to every TitleWrapper in list mode. It is assigned after buildUI, so an
     * override of buildUI sees 0 here.
     */
    private final int _itemHeight;

    public StoreKitCategoryDetailView(Context context) {
        this(context, null);
    }

    public StoreKitCategoryDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreKitCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
        _itemHeight = getResources().getDimensionPixelSize(R.dimen.storekit_detailview_category_small_list_height);
    }

    protected void buildUI() {
        _context = getContext();
        _listBuilder = StoreKitListBuilder.buildUI(this);
        _dtoBuilder = new StoreKitCellViewDTOBuilder(_context);

        // A controller that is already set is kept. Otherwise the generic category detail
        // controller from the StoreKit singleton is used.
        if (_controller == null) {
            _controller = StoreKit.getInstance().getStoreKitControllerFactory().getStoreKitCategoryGenericDetailController();
        }

        minNumberForHorizontalListViewDisplay = StitchSharedPreferences.getIntPref(getContext(), "minNumberForHorizontalListViewDisplay", 2);
        maxNumberForHorizontalListViewDisplay = StitchSharedPreferences.getIntPref(getContext(), "maxNumberForHorizontalListViewDisplay", 10);
    }

    /**
     * This method is used to display the category information and the children list.
     * Request the method {@link StoreKitCategoryDetailControllerInterface#loadCategoryAndItems(String, StoreKitCategoryDetailControllerListener)}
     * to get the Category and child informations
     */
    @Override
    public void updateModel(String categoryId) {
        // A null or empty ID is ignored, and the view keeps its previous content.
        if (categoryId != null && !TextUtils.isEmpty(categoryId)) {
            this._categoryId = categoryId;
            // reset
            this._highlightItem = null;
            this._category = null;

            // The spinner is hidden again when the items are posted, or when the category fails
            // with none loaded.
            StitchViewUtil.setProgressBar(this, true);

            _listBuilder.resetNoContent();

            requestItems();
        }
    }

    /**
     * Method used to request Category parameters and children titles informations.
     * Request to {@link StoreKitCategoryDetailControllerInterface#loadCategoryAndItems(String, StoreKitCategoryDetailControllerListener)}
     * method to load all informations
     */
    protected void requestItems() {
        // Results arrive asynchronously through categoryLoaded and the three item-loaded callbacks
        // on this view.
        _controller.loadCategoryAndItems(_categoryId, this);
    }

    @Override
    public View inflateLayout() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_generic_vertical_list, this, true);
    }

    @Override
    public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> dataset) {
        return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {

            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                StoreKitGenericAdapter.GenericViewHolder result = null;
                // The view type codes are 0 for highlight, 52 for issue cells, 50, 51 and 53 for
                // generic cells, and 4 for no content. These match the types given to StoreKitItem
                // elsewhere, and any other code leaves result null.
                switch (viewType) {
                    case 0:
                        // highlight
                        result = new StoreKitGenericAdapter.GenericViewHolder<>((StoreKitHighlightGenericView) LayoutInflater.from(getContext()).inflate(R.layout.sk_highlight_category, parent, false));
                        break;
                    case 52:
                        // issue cell
                        result = new StoreKitGenericAdapter.GenericViewHolder<>((IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, parent, false));
                        break;
                    case 50:
                    case 51:
                    case 53:
                        // generic cells
                        result = new StoreKitGenericAdapter.GenericViewHolder<>((StoreKitCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_generic, parent, false));
                        break;
                    case 4:
                        // no content
                        result = new StoreKitGenericAdapter.GenericViewHolder<>((BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.stitch_sk_no_content_item, parent, false));
                        break;
                    default:
                        break;
                }

                return result;
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {
        // The span count comes from an integer resource, so the number of cells per row can vary
        // by configuration.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = layoutManager.getSpanCount();
                // Cell types take one span and every other type fills the whole row. With a span
                // count of 3, the highlight and the no-content row are full width and cells sit
                // three per row.
                switch (_listBuilder.getAdapter().getItemViewType(position)) {
                    // cell view types take a single span
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                        spanCount = 1;
                        break;
                    default:
                        break;
                }
                return spanCount;
            }


        });
        return layoutManager;
    }

    @Override
    public void categoryLoaded(Category category, ConnectionError error) {
        // Only a successful load with a category updates the screen here.
        if (ConnectionError.isSuccess(error) && category != null) {
            _category = category;

            List<String> headers = category.getHeaderImagesIds();
            // A highlight is built only when the category has header images. Its height comes from
            // the metadata in dips and is converted to pixels.
            if (CollectionUtils.isNotEmpty(headers)) {
                HighlightViewDTO highlight = new HighlightViewDTO(category.getId());
                highlight.setTitle(category.getName());
                highlight.setDescription(category.getDescription());
                highlight.setBackImageIdsList(headers);
                HashMap<String, Object> metaDatas = category.getMetaDatas();
                if (metaDatas != null) {
                    highlight.setHeight(Pixels.convertDipsToPixels(StoreKitViewUtil.parseHeights(_context, metaDatas)));
                }

                // 0: highlight view type
                _highlightItem = new StoreKitItem<>(highlight.getId(), highlight, 0);
            }

            // This cast requires the view's context to be an AppCompatActivity, otherwise it
            // throws ClassCastException.
            ActionBar actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(category.getName());
            }

            // Posts the highlight alone, or an empty list when there is no highlight, ahead of the
            // item callbacks.
            DetailViewUtils.updateList(_listBuilder, new ArrayList<StoreKitItem>(), _highlightItem);
        } else if (_category == null) {
            StitchViewUtil.setProgressBar(this, false);
            _listBuilder.updateNoContentView(error);
        }
    }

    @Override
    public void categoryIssuesLoaded(final List<IssueKiosk> entities, final Category category, final ConnectionError error) {
        updateItemList(entities, category, error);
    }

    @Override
    public void categoryTitlesLoaded(final List<Title> entities, final Category category, final ConnectionError error) {
        updateItemList(entities, category, error);
    }

    @Override
    public void categorySubCategoriesLoaded(final List<Category> entities, final Category category, final ConnectionError error) {
        updateItemList(entities, category, error);
    }

    /**
     * Shared by all three item callbacks. The DTO builder turns each entity into a cell DTO whose
     * type decides the cell layout.
     */
    private void updateItemList(final List<?> entities, final Category category, final ConnectionError error) {
        new AsyncTask<Void, Void, Pair<List<TitleWrapper>, List<StoreKitItem>>>() {
            @Override
            protected Pair<List<TitleWrapper>, List<StoreKitItem>> doInBackground(Void... params) {
                List<StoreKitItem> dtos = new ArrayList<>();
                List<TitleWrapper> titleWrappers = new ArrayList<>();
                if (category != null) {
                    HashMap<String, Object> metas = category.getMetaDatas();
                    // Sets the aspect ratio on the shared DTO builder from the category metadata
                    // before any cell is built. This runs on the background thread.
                    _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(metas));
                }

                int total = 0;
                if (entities != null) {
                    total = entities.size();
                    for (Object object : entities) {
                        StoreKitCellViewDTO dto = _dtoBuilder.builStoreKitCellViewDTO(object);
                        dtos.add(new StoreKitItem<>(dto.getId(), dto, dto.getType()));
                        // Wrappers are collected only when the whole list is under the threshold,
                        // and only for Title entities. An issue list therefore never produces
                        // wrappers.
                        if (total < CATEGORY_COUNT_THRESHOLD && object instanceof Title) {
                            titleWrappers.add(new TitleWrapper((Title) object, _itemHeight));
                        }
                    }
                }

                return new Pair<>(titleWrappers, dtos);
            }

            @Override
            protected void onPostExecute(Pair<List<TitleWrapper>, List<StoreKitItem>> itemList) {
                // Runs on the main thread. The layout is chosen first, then the items and
                // highlight go to DetailViewUtils, which also handles the empty and error cases.
                StitchViewUtil.setProgressBar(StoreKitCategoryDetailView.this, false);
                updateRecyclerView(itemList, error);
                DetailViewUtils.updateList(_listBuilder, itemList.second, _highlightItem, error);
            }
        }.execute();
    }

    private void updateRecyclerView(Pair<List<TitleWrapper>, List<StoreKitItem>> itemList, ConnectionError error) {
        // On an error the current adapter and layout manager are kept.
        if (ConnectionError.isSuccess(error)) {
            RecyclerView.Adapter adapter = null;
            RecyclerView.LayoutManager layoutManager = null;
            // List mode needs fewer than 5 items and at least one wrapper. The adapter is swapped
            // only when the grid is active, so a repeated call does not rebuild the list.
            if (itemList.second.size() < CATEGORY_COUNT_THRESHOLD && !itemList.first.isEmpty()) {
                if (_listBuilder.getLayoutManager() instanceof GridLayoutManager) {
                    adapter = createListAdapter(itemList.first);
                    layoutManager = new LinearLayoutManager(getContext());
                }
            } else {
                // GridLayoutManager extends LinearLayoutManager, so this test holds in both modes.
                // The grid adapter and layout manager are therefore rebuilt on every call that
                // reaches this branch.
                if (_listBuilder.getLayoutManager() instanceof LinearLayoutManager) {
                    // The new grid adapter wraps the builder's current dataset. The items are then
                    // updated by DetailViewUtils.
                    adapter = buildAdapter(_listBuilder.getDataset());
                    layoutManager = buildLayoutManager();
                }
            }

            // Both are null when no switch was chosen, and then the RecyclerView is left as it is.
            if (adapter != null && layoutManager != null) {
                _listBuilder.getRecyclerView().setAdapter(adapter);
                _listBuilder.getRecyclerView().setLayoutManager(layoutManager);
            }
        }
    }

    private RecyclerView.Adapter createListAdapter(List<TitleWrapper> titleWrappers) {
        // Each row of the small list is a WidgetListView from the widget factory registered in the
        // ServiceLocator. The view type is ignored.
        return new StoreListCategoryAdapter(titleWrappers, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                WidgetListView widgetListView = (WidgetListView) ((WidgetFactoryInterface<AbsWidgetView>) ServiceLocator.getInstance().getService(AbstractWidgetViewFactoryInterface.class)).createWidgetListView(getContext());
                return new StoreKitGenericAdapter.GenericViewHolder<>(widgetListView);
            }
        });
    }
}
