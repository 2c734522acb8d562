/*
 * Loads subscription products, either for one title ID or for a list of SKUs, groups them into
 * families of products that cover the same list of title IDs, and shows them as a flat
 * RecyclerView list through StoreKitListBuilder. Each load starts in update and runs as a chain of
 * asynchronous callbacks: controller product requests, then the title manager for every title the
 * app offers, then the controller for the titles the products name. That chain ends in
 * getFamilyList and updateDataset. Purchase and restore listeners are registered only while the
 * view is attached. A successful purchase finishes the hosting Activity, and a restore reloads the
 * list.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.implement.SubscriptionControllerImpl;
import com.ralvavan.storekit.controller.interfaces.subscription.SubscriptionControllerInterface;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;
import com.ralvavan.storekit.controller.listener.subscription.TitlesSubscriptionListener;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.SubscriptionItemCellViewDTO;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionAppIconView;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionCoverListView;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionHeaderDescriptionView;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionHeaderView;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionInfoView;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionItemView;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionLabelView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionComparator;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionComparatorType;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubscriptionNewListView extends FrameLayout implements StoreKitListBuilderInterface<StoreKitItem>, SubscriptionPresentationInterface.SubscriptionPresentationListener, RestorePresentationInterface.RestorePresentationListener {

    /**
     * View type codes, stored in each StoreKitItem and matched in buildAdapter to pick the cell
     * view. SUBSCRIPTION_ITEM (5), and any code not tested there, falls through to the product
     * item view.
     */
    public static final int SUBSCRIPTION_HEADER_TITLE_ITEM = 0;
    public static final int SUBSCRIPTION_HEADER_DESCRIPTION_ITEM = 1;
    public static final int SUBSCRIPTION_TITLE_NAMES = 2;
    public static final int SUBSCRIPTION_TITLE_COVERS = 3;
    public static final int SUBSCRIPTION_APP_ICON = 4;
    public static final int SUBSCRIPTION_ITEM = 5;
    public static final int SUBSCRIPTION_INFO_ITEM = 6;

    /**
     * Progress overlay, assigned in inflateLayout. update shows it, and the load callbacks assume
     * it is already set when they hide it.
     */
    private View _progressLayout;

    private SubscriptionPresentationInterface _subscriptionPresentation;
    private RestorePresentationInterface _restorePresentation;

    private TitleManagerInterface _titleManager;

    /**
     * Builder used to update the list in the view
     */
    private StoreKitListBuilder<StoreKitItem> _builder;

    /**
     * Controller gathering subscription datas
     */
    private SubscriptionControllerInterface _subscriptionController;

    /**
     * When non-empty, this title ID takes priority over _skuList in update, even if a SKU list was
     * set later.
     */
    private String _titleID;

    private List<String> _skuList;

    /**
     * ORed with isGlobalLicence of every priced product seen in getFamilyList, and never reset, so
     * it stays true once any such product has set it.
     */
    private boolean _isGlobalLicence;

    /**
     * Copied onto every product cell DTO built in updateDataset; it defaults to empty rather than
     * null.
     */
    private String _fromView = "";

    private Context _context;

    /**
     * Title IDs named by the loaded products, and IDs of every title the app offers. Both sets
     * only grow, across reloads too, and isAllTitleEnabledBySubscription compares them.
     */
    private HashSet<String> _titlesInProducts = new HashSet<>();
    private HashSet<String> _availableTitlesInApp = new HashSet<>();

    public SubscriptionNewListView(Context context) {
        this(context, null);
    }

    public SubscriptionNewListView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyle to the three-argument constructor, which does the actual setup.
        this(context, attrs, -1);
    }

    public SubscriptionNewListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubscriptionNewListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _context = context;
        initialize();
    }

    public String getFromView() {
        return _fromView;
    }

    public void setFromView(String fromView) {
        _fromView = fromView;
    }

    /**
     * Initialize the view
     */
    private void initialize() {

        // All collaborators are created or fetched once here and kept for the view's lifetime. The
        // presentations and the title manager come from the StoreKit singleton's factories.
        _builder = StoreKitListBuilder.buildUI(this);
        _subscriptionController = new SubscriptionControllerImpl(getContext());
        _subscriptionPresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
        _restorePresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getRestorePresentation();
        _titleManager = StoreKit.getInstance().getKioskKitManagerFactory().getTitleManager();
    }

    @Override
    public View inflateLayout() {
        // With attachToRoot true, inflate returns this FrameLayout itself, so findViewById
        // searches the inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.subscription_list_view, this, true);

        _progressLayout = view.findViewById(R.id.progress_layout);
        return view;
    }

    @Override
    public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> storeKitItemList) {
        // Maps each view type code to its cell. For example, type 3 builds a
        // SubscriptionCoverListView in code, and types 0, 1, 2, 4 and 6 inflate their own layouts.
        return new StoreKitGenericAdapter(storeKitItemList, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                if (viewType == SUBSCRIPTION_INFO_ITEM)
                    return new StoreKitGenericAdapter.GenericViewHolder<>((SubscriptionInfoView) LayoutInflater.from(SubscriptionNewListView.this.getContext()).inflate(R.layout.subscription_info_view, viewGroup, false));
                if (viewType == SUBSCRIPTION_TITLE_NAMES)
                    return new StoreKitGenericAdapter.GenericViewHolder<>((SubscriptionLabelView) LayoutInflater.from(SubscriptionNewListView.this.getContext()).inflate(R.layout.subscription_label_view, viewGroup, false));
                if (viewType == SUBSCRIPTION_TITLE_COVERS)
                    return new StoreKitGenericAdapter.GenericViewHolder<>(new SubscriptionCoverListView(SubscriptionNewListView.this.getContext()));
                if (viewType == SUBSCRIPTION_APP_ICON)
                    return new StoreKitGenericAdapter.GenericViewHolder<>((SubscriptionAppIconView) LayoutInflater.from(SubscriptionNewListView.this.getContext()).inflate(R.layout.subscription_appicon_view, viewGroup, false));
                if (viewType == SUBSCRIPTION_HEADER_TITLE_ITEM)
                    return new StoreKitGenericAdapter.GenericViewHolder<>((SubscriptionHeaderView) LayoutInflater.from(SubscriptionNewListView.this.getContext()).inflate(R.layout.subscription_header_view, viewGroup, false));
                if (viewType == SUBSCRIPTION_HEADER_DESCRIPTION_ITEM)
                    return new StoreKitGenericAdapter.GenericViewHolder<>((SubscriptionHeaderDescriptionView) LayoutInflater.from(SubscriptionNewListView.this.getContext()).inflate(R.layout.subscription_header_description_view, viewGroup, false));
                // Fallback for SUBSCRIPTION_ITEM and any other code.
                return new StoreKitGenericAdapter.GenericViewHolder<>((SubscriptionItemView) LayoutInflater.from(SubscriptionNewListView.this.getContext()).inflate(R.layout.subscription_item_view, viewGroup, false));
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed in onDetachedFromWindow, so purchase and restore events only
        // reach the view while it is on screen.
        _subscriptionPresentation.addListener(this);
        _restorePresentation.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        _subscriptionPresentation.removeListener(this);
        _restorePresentation.removeListener(this);
    }

    @Override
    public void onSubscribe(@Nullable Product product, @Nullable String error, @NonNull PurchaseCallbackType purchaseCallbackType) {
        // A successful purchase closes the screen, but only when the context is an Activity. Any
        // other result only hides the progress overlay so the user can retry.
        if (PurchaseCallbackType.SUCCESS.equals(purchaseCallbackType)) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }

        } else {
            _progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPurchasesRestored(ConnectionError connectionError) {
        // Reloads with whichever title ID or SKU list was last set.
        update();
    }

    /**
     * Used to get subscriptions from the ProductsIdentifieur list
     *
     * @param skuList List to each SKU is linked to a subscription
     */
    public void updateModel(List<String> skuList) {
        // Sets the SKU source. If a title ID is already set, update still loads by title.
        _skuList = skuList;
        update();
    }

    /**
     * @param titleId : this titleID is used as pivot
     */
    public void updateModel(String titleId) {
        // Sets the title source, which update prefers over any SKU list.
        _titleID = titleId;
        update();
    }

    private void update() {
        // Picks the source: a non-empty title ID first, then a non-empty SKU list. With neither,
        // it passes an empty family list, so only the no-content text is set.
        _progressLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(_titleID))
            loadDataFromTitle();
        else if (_skuList != null && !_skuList.isEmpty())
            loadDataFromSkuList();
        else
            updateDataset(new ArrayList<Family>());
    }

    /**
     * Does not show the progress overlay itself; update does that before calling it.
     */
    public void loadDataFromTitle() {
        if (!TextUtils.isEmpty(_titleID))
            loadUserSubscriptionsByTitleID();
    }

    private void loadUserSubscriptionsByTitleID() {
        // First step of the title path: the user's own products for the title. Their list is then
        // carried into loadSubscriptionsByTitleID.
        _subscriptionController.retrieveUserProductsFromTitleID(_titleID, new SubscriptionsListener() {
            @Override
            public void error(String titleId) {
                _progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void callback(String titleId, List<Product> subscriptionsList) {
                loadSubscriptionsByTitleID(titleId, subscriptionsList);
            }
        });
    }

    private void loadSubscriptionsByTitleID(String titleId, final List<Product> userSubscriptions) {
        _subscriptionController.retrieveProductsFromTitleID(titleId, new SubscriptionsListener() {
            @Override
            public void error(String titleIds) {
                _progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void callback(String titleId, List<Product> subscriptions) {
                // Store products first, then the user's products. A product in both lists appears
                // twice here, and getFamilyList's contains check keeps only one copy.
                List<Product> mergedList = new ArrayList<>(subscriptions);
                mergedList.addAll(userSubscriptions);

                // The set removes title IDs shared by several products before they are passed on
                // as a list.
                Set<String> titles = new HashSet<>();
                for (Product product : mergedList)
                    titles.addAll(product.getTitleIDs());

                loadAllAvailableTitles(new ArrayList<>(titles), mergedList);
            }
        });
    }

    private void loadDataFromSkuList() {
        if (!_skuList.isEmpty())
            loadSubscriptionsFromSkuList(_skuList);
    }

    /**
     * Load the list of subscription from SkuList
     *
     * @param skuList List to each SKU is linked to a subscription
     */
    private void loadSubscriptionsFromSkuList(List<String> skuList) {
        // Looks up products for the SKUs, then merges them with the user's subscriptions in
        // loadAllUserSubscriptions.
        _subscriptionController.retrieveSubscriptionsBySku(skuList, new SubscriptionsListener() {
            @Override
            public void callback(String titleId, final List<Product> subscriptions) {
                loadAllUserSubscriptions(subscriptions);
            }

            @Override
            public void error(String error) {
            }
        });
    }

    private void loadAllUserSubscriptions(final List<Product> subscriptions) {
        _subscriptionController.retrieveAllUserSubscriptions(new SubscriptionsListener() {
            @Override
            public void callback(String titleId, List<Product> userSubscriptions) {
                // Only SKU products stay in the list; user subscriptions outside it are dropped by
                // retainAll. For example, SKU products [A, B, C] and user products [B, D] give
                // intersection [B], and the merged list becomes [A, C, B].
                List<Product> mergedList = new ArrayList<>(subscriptions);
                if (userSubscriptions != null && !userSubscriptions.isEmpty()) {
                    // Move the subscriptions the user already owns to the end of the list
                    List<Product> intersection = new ArrayList<>(userSubscriptions);
                    intersection.retainAll(mergedList);
                    if (!intersection.isEmpty()) {
                        mergedList.removeAll(intersection);
                        mergedList.addAll(intersection);
                    }
                }

                // Distinct title IDs across the merged products, which are resolved later in
                // loadTitlesByIDs.
                Set<String> titles = new HashSet<>();
                for (Product product : mergedList) {
                    titles.addAll(product.getTitleIDs());
                }

                // No products means the list is built right away from an empty family list,
                // skipping the title requests.
                if (mergedList.isEmpty())
                    updateDataset(new ArrayList<Family>());
                else
                    loadAllAvailableTitles(new ArrayList<>(titles), mergedList);
            }

            @Override
            public void error(String message) {

            }
        });
    }

    private void loadAllAvailableTitles(final List<String> titleIds, final List<Product> products) {
        // The callback continues the chain only when titles came back without a connection error.
        // Otherwise it returns before loadTitlesByIDs.
        _titleManager.retrieveTitles(2, (titles, operation, error) -> {
            if (titles == null || !ConnectionError.isSuccess(error))
                return;

            for (Title title : titles) {
                _availableTitlesInApp.add(title.getId());
            }
            // Runs only after _availableTitlesInApp is filled, so updateDataset sees the app's
            // full title set.
            loadTitlesByIDs(new ArrayList<>(titleIds), products);
        });
    }

    private void loadTitlesByIDs(final List<String> titleIds, final List<Product> subscriptions) {
        // With no title IDs to resolve, the overlay is hidden and updateDataset is not called.
        if (titleIds.isEmpty())
            _progressLayout.setVisibility(View.GONE);
        else
            _subscriptionController.retrieveTitlesByIDs(new ArrayList<>(titleIds), new TitlesSubscriptionListener() {
                @Override
                public void error(String titleId) {
                    _progressLayout.setVisibility(View.GONE);
                }

                @Override
                public void callback(List<Title> titlesList, List<String> failedIDs) {
                    // Records every title the products name before building rows, because
                    // isAllTitleEnabledBySubscription is read in updateDataset.
                    for (Product product : subscriptions) {
                        _titlesInProducts.addAll(product.getTitleIDs());
                    }
                    updateDataset(getFamilyList(subscriptions, titlesList));
                }
            });
    }

    /**
     * Builds rows in this order: header title, header description, then for each family either one
     * app-icon row or a title-names row plus a covers row, then its product rows, and finally one
     * info row. For example, two families of two products each, not covering every title, give 2 +
     * 2×(2+2) + 1 = 11 rows.
     */
    private void updateDataset(@NonNull List<Family> familyList) {

        // An empty family list skips updateItems, but the no-content text below is still set.
        if (!familyList.isEmpty()) {
            List<StoreKitItem> storeKitItemList = new ArrayList<>();

            if (!TextUtils.isEmpty(getHeaderTitleText()))
                storeKitItemList.add(new StoreKitItem(null, getHeaderTitleText(), SUBSCRIPTION_HEADER_TITLE_ITEM));

            if (!TextUtils.isEmpty(getHeaderDescriptionText()))
                storeKitItemList.add(new StoreKitItem(null, getHeaderDescriptionText(), SUBSCRIPTION_HEADER_DESCRIPTION_ITEM));

            for (Family family : familyList) {
                if (isAllTitleEnabledBySubscription())
                    storeKitItemList.add(new StoreKitItem(null, null, SUBSCRIPTION_APP_ICON));
                else {
                    storeKitItemList.add(new StoreKitItem(null, family.getTitleNames(), SUBSCRIPTION_TITLE_NAMES));
                    storeKitItemList.add(new StoreKitItem(null, family.getTitleCoverList(), SUBSCRIPTION_TITLE_COVERS));
                }
                // Index-based loop, because stripe and last-row flags depend on the product's
                // position within its family.
                for (int i = 0; i < family.getProductList().size(); i++) {
                    SubscriptionItemCellViewDTO subscriptionItemCellViewDTO = new SubscriptionItemCellViewDTO(family.getProductList().get(i));
                    subscriptionItemCellViewDTO.setFromView(_fromView);
                    // When a family has a subscribed product, that product is marked subscribed
                    // and every other product in the family is disabled. Otherwise all products
                    // stay enabled.
                    if (family.getCurrentEnabledProductId() != null) {
                        if (!family.getProductList().get(i).getId().equals(family.getCurrentEnabledProductId()))
                            subscriptionItemCellViewDTO.setEnabled(false);
                        else
                            subscriptionItemCellViewDTO.setSubscribed(true);
                    }

                    // Indices 0, 2 and 4 get the darker color, so rows alternate within each
                    // family, starting dark.
                    if (i % 2 == 0)
                        subscriptionItemCellViewDTO.setColorDarker(true);

                    // Only the final product of each family is flagged, for example index 2 in a
                    // family of three.
                    if (i == family.getProductList().size() - 1)
                        subscriptionItemCellViewDTO.setLastInFamily(true);

                    storeKitItemList.add(new StoreKitItem(null, subscriptionItemCellViewDTO, SUBSCRIPTION_ITEM));
                }
            }

            // Added once after all families, only when some app title is not named by any product.
            if (!isAllTitleEnabledBySubscription())
                storeKitItemList.add(new StoreKitItem(null, false, SUBSCRIPTION_INFO_ITEM));

            _builder.updateItems(storeKitItemList);
        }

        // Set on every call, whether or not items were updated, so the builder always has the text
        // to show for an empty list.
        NoContentDto noContentDTO = new NoContentDto();
        noContentDTO.setNoContentErrorText(getResources().getString(R.string.no_subscription_available));
        _builder.updateNoContentView(noContentDTO);

        _progressLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps only products with a non-null SKU that has a non-empty price, and groups them by an
     * exactly equal title ID list. It sorts products in each family by interval and families by
     * title count. When several products in a family are subscribed, the last one seen becomes the
     * current one.
     */
    private List<Family> getFamilyList(List<Product> subscriptions, List<Title> titlesList) {
        List<Family> familyList = new ArrayList<>();

        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (Product subscription : subscriptions) {
                if (subscription.getSku() != null && !TextUtils.isEmpty(subscription.getSku().getPrice())) {
                    _isGlobalLicence |= subscription.isGlobalLicence();
                    // Both a found family and a new one built from this product match its title
                    // IDs, so the test below reduces to skipping products already added.
                    Family family = getFamilyForProduct(familyList, subscription);
                    if (family == null) {
                        family = Family.from(subscription);
                        familyList.add(family);
                    }
                    if (family.isMember(subscription) && !family.getProductList().contains(subscription)) {
                        if (subscription.isSubscribed())
                            family.setCurrentEnabledProductId(subscription.getId());
                        family.getProductList().add(subscription);
                    }
                }
            }
        }

        for (Family family : familyList) {
            family.fillTitleNames(titlesList);
            // Titles are filled before sorting, and the sort only reorders the products, so row
            // flags are assigned later in the sorted order.
            Collections.sort(family.getProductList(), new SubscriptionComparator(getContext(), SubscriptionComparatorType.INTERVAL));
        }

        // Collections.sort is stable, so families with the same title count keep the order in
        // which their first product appeared.
        Collections.sort(familyList, _familyTitleIdsComparator);
        return familyList;
    }

    /**
     * Linear search that returns the first family whose title ID list equals the product's, or
     * null.
     */
    private Family getFamilyForProduct(List<Family> familyList, Product subscription) {
        for (Family member : familyList) {
            if (member.isMember(subscription))
                return member;
        }

        return null;
    }

    /**
     * Products that share exactly the same list of title IDs, plus the display names and cover IDs
     * resolved for those titles.
     */
    private static final class Family {

        private List<Product> _productList = new ArrayList<>();

        private String _currentEnabledProductId;

        private List<String> _titleIdList;
        private List<String> _titleNames;
        private List<String> _titleCoverList;

        /**
         * Keeps the given list reference; Family.from passes the product's own getTitleIDs list.
         */
        public Family(List<String> titleIdList) {
            _titleIdList = titleIdList;
            _titleNames = new ArrayList<>();
            _titleCoverList = new ArrayList<>();
        }

        public static Family from(Product product) {
            return new Family(product.getTitleIDs());
        }

        public List<String> getTitleCoverList() {
            return _titleCoverList;
        }

        public void setTitleCoverList(List<String> _titleCoverList) {
            this._titleCoverList = _titleCoverList;
        }

        public String getCurrentEnabledProductId() {
            return _currentEnabledProductId;
        }

        public void setCurrentEnabledProductId(String currentEnabledProductId) {
            _currentEnabledProductId = currentEnabledProductId;
        }

        public List<String> getTitleIdList() {
            return _titleIdList;
        }

        public void setTitleIdList(List<String> _titleIdList) {
            this._titleIdList = _titleIdList;
        }

        public List<Product> getProductList() {
            return _productList;
        }

        public void setProductList(List<Product> _productList) {
            this._productList = _productList;
        }

        public boolean contains(Product product) {
            return _productList.contains(product);
        }

        /**
         * Uses List.equals, so order and duplicates matter. For example, [a, b] and [b, a] form
         * two separate families.
         */
        public boolean isMember(Product product) {
            return _titleIdList.equals(product.getTitleIDs());
        }

        public List<String> getTitleNames() {
            return _titleNames;
        }

        public void setTitleNames(List<String> _titleNames) {
            this._titleNames = _titleNames;
        }

        /**
         * Fills names and covers in the order of _titleIdList, using the first Title with a
         * matching ID. IDs with no match are skipped, so both lists stay parallel but can be
         * shorter than the ID list.
         */
        public void fillTitleNames(List<Title> titleList) {
            _titleNames.clear();
            _titleCoverList.clear();

            for (String titleId : _titleIdList) {
                for (Title title : titleList) {
                    if (titleId.equals(title.getId())) {
                        _titleNames.add(title.getName());
                        _titleCoverList.add(title.getIconId());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Ascending by number of titles, so single-title families come before bundles. Subtracting two
     * list sizes cannot overflow.
     */
    private Comparator<Family> _familyTitleIdsComparator = new Comparator<Family>() {
        @Override
        public int compare(@NonNull Family lhs, @NonNull Family rhs) {
            return lhs.getTitleIdList().size() - rhs.getTitleIdList().size();
        }
    };

    private String getHeaderTitleText() {
        return _context.getString(R.string.afsmt_subscription_header_title_text);
    }

    private String getHeaderDescriptionText() {
        return _context.getString(R.string.afsmt_subscription_header_description_text);
    }

    /**
     * True when every title the app offers is named by some product. This includes the case where
     * no available titles were recorded, since containsAll of an empty set is true.
     */
    private boolean isAllTitleEnabledBySubscription() {
        return _titlesInProducts.containsAll(_availableTitlesInApp);
    }

}
