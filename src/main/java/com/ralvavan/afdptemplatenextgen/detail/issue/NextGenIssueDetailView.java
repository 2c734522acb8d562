/*
 * Shows an issue's detail page as one list fed through `_builder`, built from two requests: the
 * issue, then its title. `updateModel` asks the controller for the issue. `onIssueGot` stores it,
 * prepares the summary and preview items and sets the action bar title, then asks for the title.
 * The title answer sets the cell ratio and an optional banner, and `setHighlightIssue` builds the
 * fixed top items: banner, highlight issue and a tab pager. Associated issues arriving in
 * `onIssuesGot`, and tab changes in `onTabSelected`, append content below those items. The shared
 * state `_fixedViewList`, `_pagerDTO` and `_selectedTabText` decides what each list update
 * contains.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.PagerDTO;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.detailview.StoreKitIssueDetailView;
import com.ralvavan.storekit.view.detailview.StoreKitPagerView;
import com.ralvavan.storekit.view.detailview.generic.StoreKitHighlightGenericView;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * View representing the issue detail
 */
public class NextGenIssueDetailView extends StoreKitIssueDetailView implements GenericItemObserverInterface<String>,
        NextGenIssueDetailViewControllerInterface.NextGenIssueDetailViewListener,
        TabLayout.OnTabSelectedListener {

    /**
     * Cached from `getContext()` in `buildUI`; used when parsing banner heights.
     */
    private Context _context;
    private PagerDTO _pagerDTO;
    /**
     * Read only in `setHighlightIssue`, to decide whether the banner item may be shown.
     */
    private ConnectionHelper _connectionHelper;
    /**
     * Item of view type 12 holding the HTML description. It is built only under the condition in
     * `initDataItem`; while null, the summary tab shows just the preview list.
     */
    private StoreKitItem _summaryItem;
    /**
     * Item of view type 13 holding the preview ids. `initDataItem` builds it for every received
     * issue, and the summary tab always appends it.
     */
    private StoreKitItem _previewListItem;

    /**
     * Set in `initializeController` from the `NextGen` factory; serves the issue, title and
     * associated-issue requests.
     */
    private NextGenIssueDetailViewControllerInterface _controller;
    private IssueKiosk _issueKiosk;
    /**
     * Text of the current tab, null until a tab is first selected. It is matched against string
     * resources to choose between the associated list and the summary.
     */
    private String _selectedTabText;
    /**
     * Banner item of view type 54; built only when the title has header images.
     */
    private StoreKitItem _bannerListItem;
    /**
     * Items kept at the top of the list, in order: optional banner, highlight issue (type 0),
     * pager (type 1). Every list update starts from a copy of it, so appended content never
     * accumulates here.
     */
    private List<StoreKitItem> _fixedViewList;

    /**
     * Delegates with no attributes.
     */
    public NextGenIssueDetailView(Context context) {
        this(context, null);
    }

    public NextGenIssueDetailView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute.
        this(context, attrs, -1);
    }

    public NextGenIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NextGenIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        // Super builds first. `_fixedViewList` is created only here, so methods that touch it
        // depend on `buildUI` having run.
        super.buildUI();
        _context = getContext();
        _connectionHelper = ConnectionHelper.getInstance(_context);
        _fixedViewList = new ArrayList<>();
    }

    @Override
    protected StoreKitGenericAdapter.GenericViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // The super adapter resolves types first. Only types 12, 13, 54 and 1 are added here; any
        // other unknown type still returns null.
        StoreKitGenericAdapter.GenericViewHolder viewHolder = super.getViewHolder(parent, viewType);

        if (viewHolder != null) {
            return viewHolder;
        }

        switch (viewType) {
            // The cast requires the layout's root to be an `IssueDetailSummaryView`.
            case 12:
                IssueDetailSummaryView summaryView = (IssueDetailSummaryView) LayoutInflater.from(getContext()).inflate(R.layout
                        .issue_detail_summary_view, parent, false);
                viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(summaryView);
                break;

            // The preview list is built in code rather than inflated.
            case 13:
                IssueDetailPreviewListView previewListView = new IssueDetailPreviewListView(getContext());
                viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(previewListView);
                break;

            // Holds the banner item built by `buildBannerListItem`.
            case 54:
                StoreKitHighlightGenericView highlightTitleView = (StoreKitHighlightGenericView) LayoutInflater.from(getContext()).inflate(R
                        .layout.sk_highlight_title, parent, false);

                viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(highlightTitleView);
                break;
            // Holds the tab pager whose listener is this view.
            case 1:
                viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new StoreKitPagerView(getContext()));
                break;
        }

        return viewHolder;
    }

    @Override
    protected StoreKitHighlightIssueView getHighlightIssueView(ViewGroup parent) {
        // The cast requires the layout root to be a `NextGenHighlightIssueView`.
        return (NextGenHighlightIssueView) LayoutInflater.from(getContext()).inflate(R.layout
                .ng_highlight_issue, parent, false);
    }

    @Override
    protected void initializeController() {
        _controller = NextGen.getInstance().getKioskControllerFactory().getIssueDetailViewController();
    }

    @Override
    public void updateModel(String issueId) {
        // A null or empty id is ignored: no spinner and no request. Otherwise the no-content state
        // is reset, and the answer comes back through `onIssueGot`.
        if (!TextUtils.isEmpty(issueId)) {
            StitchViewUtil.setProgressBar(this, true);
            _builder.resetNoContent();
            _controller.getIssueById(issueId, this);
        }
    }

    // region NextGenIssueDetailViewControllerInterface.NextGenIssueDetailViewListener implementation

    @Override
    public void onIssueGot(IssueKiosk issueKiosk, ConnectionError error) {
        // On success the issue is stored before anything else, since `initDataItem` and the title
        // callback both read `_issueKiosk`.
        if (issueKiosk != null) {
            _issueKiosk = issueKiosk;
            initDataItem();
            setActivityTitle(issueKiosk.getTitleName());

            // The title answer decides the cell aspect ratio and whether a banner exists.
            _controller.getTitle(_issueKiosk.getTitleBundleId(), new NextGenIssueDetailViewControllerInterface.TitleListener() {
                @Override
                public void onTitleGot(Title title, int position, ConnectionError error) {

                    // The spinner is hidden for both outcomes; `setHighlightIssue` may show it
                    // again when it requests associated issues.
                    StitchViewUtil.setProgressBar(NextGenIssueDetailView.this, false);

                    // The banner is built before `setHighlightIssue` so it can be placed first in
                    // the fixed items.
                    if (ConnectionError.isSuccess(error) && title != null) {
                        StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(getContext(), StoreKitViewUtil
                                .getRatioDimensions(title.getMetaDatas()));
                        IssueCellViewDTO cellViewDTO = builder.buildIssueDTO(_issueKiosk);

                        buildBannerListItem(title);
                        setHighlightIssue(cellViewDTO, error);

                    } else if (title == null) {
                        StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(getContext(), 0.8F);
                        IssueCellViewDTO cellViewDTO = builder.buildIssueDTO(_issueKiosk);
                        setHighlightIssue(cellViewDTO, error);
                    }
                }
            });
        } else if (_builder.isEmpty()){
            // With no issue and an empty list, `onIssuesGot` runs with a null list. That hides the
            // spinner and pushes the fixed items; a no-content cell appears only if the associated
            // tab is selected.
            onIssuesGot(null, error);
        } else {
            // With no issue but content already shown, the list is kept and only the spinner is
            // cleared.
            StitchViewUtil.setProgressBar(this, false);
        }
    }

    @Override
    public void onIssuesGot(List<StoreKitItem<IssueCellViewDTO>> itemsList, ConnectionError error) {

        // When associated issues are received, make sure the pager holding the associated tab
        // is part of the fixed items, so that items keep the right order
        // (highlight issue, tabs, associated issues)
        if (CollectionUtils.isNotEmpty(itemsList)) {
            // The same resource string serves as the tab label and as the filter sent to the
            // controller.
            String associatedTabInternal = getResources().getString(R.string.issue_detail_associated_filter_text);

            if (_pagerDTO != null) {
                // A pager without tabs gets just this tab. A pager lacking it gets it appended,
                // for example {info} becomes {info, associated}, and its entry is removed and
                // re-added at the end of the fixed list. The removal matches only if
                // `StoreKitItem` equality ignores the null data.
                if (_pagerDTO.getTabs() == null) {
                    _pagerDTO.setTabs(new String[]{associatedTabInternal});
                    _fixedViewList.add(new StoreKitItem(
                            _pagerDTO.getId(),
                            _pagerDTO,
                            1));
                } else if (!ArrayUtils.contains(_pagerDTO.getTabs(), associatedTabInternal)) {
                    _fixedViewList.remove(new StoreKitItem(_pagerDTO.getId(), null, 1));
                    _pagerDTO.setTabs((String[]) ArrayUtils.add(_pagerDTO.getTabs(), associatedTabInternal));
                    _fixedViewList.add(new StoreKitItem(
                            _pagerDTO.getId(),
                            _pagerDTO,
                            1));
                }
            } else {
                // With no pager yet, one is created holding only the associated tab. Palette
                // colouring needs both the kiosk setting and a context implementing the palette
                // interface. The listener routes tab changes to `onTabSelected`.
                _pagerDTO = new PagerDTO(new String[]{associatedTabInternal});

                boolean isPaletteEnable = KioskParams.isPaletteEnable(getContext());
                _pagerDTO.setIsPaletteEnabled(isPaletteEnable && (getContext() instanceof StoreKitPalette.StoreKitPaletteInterface));
                _pagerDTO.setListener(this);
                _fixedViewList.add(new StoreKitItem(
                        _pagerDTO.getId(),
                        _pagerDTO,
                        1));
            }
        }

        // We are making sure that we rebuild the list every time we are getting the issues
        // in order to avoid having _fixedViewList repeating itself
        List<StoreKitItem> totalItemsList = new ArrayList<>(_fixedViewList);

        // On the associated tab, received issues follow the fixed items. An empty result on an
        // empty list adds a type 4 no-content cell carrying the error; an empty result over
        // existing content changes nothing. With no tab selected, only the fixed items are pushed
        // and the received issues are not added.
        if (isAvailableTab()) {
            if (CollectionUtils.isNotEmpty(itemsList)) {
                totalItemsList.addAll(itemsList);
                _builder.updateItems(totalItemsList);
            } else if (_builder.isEmpty()) {
                NoContentDto noContentDto = new NoContentDto(error);
                noContentDto.setNoContentErrorText(getResources().getString(R.string.issue_detail_no_content_exist_text));

                totalItemsList.add(
                        new StoreKitItem(
                                null,
                                noContentDto,
                                4));
                _builder.updateItems(totalItemsList);
            }
        }
        else if (isSummaryTab()) {
            updateSummaryViewAndUpdate(totalItemsList);
        }
        else {
            _builder.updateItems(totalItemsList);
        }

        // Reached on every path, so each request started through `getIssuesByTitleIdInternal` ends
        // with the spinner hidden.
        StitchViewUtil.setProgressBar(this, false);
    }


    // endregion

    // region TabLayout.OnTabSelectedListener implementation

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The first selection is always handled; later ones only when the text differs from the
        // stored one. `String.valueOf` turns the tab's `CharSequence` into the stored text.
        if (_selectedTabText == null || (tab != null && tab.getText() != null && !tab.getText().equals(_selectedTabText))) {
            _selectedTabText = String.valueOf(tab.getText());
            updateSelectedTab(_selectedTabText);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    // endregion

    private void updateSelectedTab(String tabText) {
        // The associated tab re-requests issues with the tab text as filter, skipped when the
        // title bundle id is empty. The summary tab is rebuilt locally without a request. Any
        // other tab text does nothing.
        if (isAvailableTab()) {
            if (!TextUtils.isEmpty(_issueKiosk.getTitleBundleId())) {
                getIssuesByTitleIdInternal(_issueKiosk.getTitleBundleId(), String.valueOf(tabText), this);
            }
        } else if (isSummaryTab()) {
            updateSummaryViewAndUpdate();
        }
    }

    private void getIssuesByTitleIdInternal(@NonNull String titleBundleId, @NonNull String filter, NextGenIssueDetailViewControllerInterface.NextGenIssueDetailViewListener listener) {
        // The spinner shown here is hidden when the answer reaches `onIssuesGot`.
        StitchViewUtil.setProgressBar(this, true);
        _controller.getIssuesByTitleId(titleBundleId, _issueKiosk.getId(), listener, filter);
    }

    private void setActivityTitle(String titleName) {
        // The cast requires the view to sit in an `AppCompatActivity`; a missing action bar is
        // skipped.
        ActionBar actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleName);
        }
    }

    private void updateSummaryViewAndUpdate(List<StoreKitItem> otherItems) {
        // Appends to the caller's list. The summary is optional; the preview item is added even
        // when the issue has no preview ids.
        if (_summaryItem != null) {
            otherItems.add(_summaryItem);
        }

        otherItems.add(_previewListItem);

        _builder.updateItems(otherItems);
    }

    private void updateSummaryViewAndUpdate() {
        // Works on a copy so `_fixedViewList` keeps only the fixed items.
        updateSummaryViewAndUpdate(new ArrayList<StoreKitItem>(_fixedViewList));
    }


    private void setHighlightIssue(IssueCellViewDTO cellViewDTO, ConnectionError error) {
        // Rebuilt from scratch so repeated title callbacks never duplicate entries.
        _fixedViewList.clear();

        if (_bannerListItem != null && _connectionHelper.isBannerEnabledInDetailView()) {
            _fixedViewList.add(_bannerListItem);
        }

        // The highlight issue is keyed by the issue id and uses view type 0.
        _fixedViewList.add(new StoreKitItem(_issueKiosk.getId(), cellViewDTO, 0));

        String filterTabString = getResources().getString(R.string.issue_detail_info_filter_text);

        // An existing pager gains the summary tab when the issue has summary content and the tab
        // is not yet present, and is always included. With no pager and no summary content, no
        // pager appears until associated issues arrive.
        if (_pagerDTO != null) {

            if (hasSummaryTab()) {
                if (_pagerDTO.getTabs() == null) {
                    _pagerDTO.setTabs(new String[]{filterTabString});
                } else if (!ArrayUtils.contains(_pagerDTO.getTabs(), filterTabString)) {
                    _pagerDTO.setTabs((String[]) ArrayUtils.add(_pagerDTO.getTabs(), filterTabString));
                }
            }
            _fixedViewList.add(new StoreKitItem(
                    _pagerDTO.getId(),
                    _pagerDTO,
                    1));
        } else if (hasSummaryTab()) {
            _pagerDTO = new PagerDTO(new String[]{filterTabString});

            boolean isPaletteEnable = KioskParams.isPaletteEnable(getContext());
            _pagerDTO.setIsPaletteEnabled(isPaletteEnable && (getContext() instanceof StoreKitPalette.StoreKitPaletteInterface));
            _pagerDTO.setListener(this);
            _fixedViewList.add(new StoreKitItem(
                    _pagerDTO.getId(),
                    _pagerDTO,
                    1));
        }

        // On a reload with a tab already chosen, that tab is reapplied. Otherwise the fixed items
        // show at once and associated issues are requested with the associated filter, arriving in
        // `onIssuesGot`.
        if (!TextUtils.isEmpty(_selectedTabText)) {
            updateSelectedTab(_selectedTabText);
        } else {
            _builder.updateItems(_fixedViewList);

            if (!TextUtils.isEmpty(_issueKiosk.getTitleBundleId())) {
                String associatedTabInternal = getResources().getString(R.string.issue_detail_associated_filter_text);
                getIssuesByTitleIdInternal(_issueKiosk.getTitleBundleId(), associatedTabInternal, this);
            }
        }
    }

    private boolean isAcquiredTab() {
        return !TextUtils.isEmpty(_selectedTabText) && _selectedTabText.equals(getResources().getString(R.string.issue_detail_bought_filter_text));
    }

    private boolean isAvailableTab() {
        // Tabs are identified by comparing their text with the resource labels.
        return !TextUtils.isEmpty(_selectedTabText) && _selectedTabText.equals(getResources().getString(R.string.issue_detail_associated_filter_text));
    }

    private boolean isSummaryTab() {
        return !TextUtils.isEmpty(_selectedTabText) && _selectedTabText.equals(getResources().getString(R.string.issue_detail_info_filter_text));
    }

    private boolean hasSummaryTab() {
        // A summary tab exists when the HTML description is non-empty or there is at least one
        // preview id.
        return !TextUtils.isEmpty(_issueKiosk.getHtmlDescription()) ||
                (_issueKiosk.getPreviewIds() != null && !_issueKiosk.getPreviewIds().isEmpty());
    }

    private void initDataItem() {
        _previewListItem = new StoreKitItem<>(null, _issueKiosk.getPreviewIds(), 13);
        // The summary item is built when the plain description is non-empty or there are no
        // previews, and it stores the HTML description. Example: an empty description with
        // previews [a, b] builds none, so the summary tab shows only the preview list.
        if (!TextUtils.isEmpty(_issueKiosk.getDescription()) || _issueKiosk.getPreviewIds() == null || _issueKiosk.getPreviewIds().size() <= 0) {
            _summaryItem = new StoreKitItem<>(null, _issueKiosk.getHtmlDescription(), 12);
        }
    }

    private void buildBannerListItem(@NonNull Title title) {
        List<String> banners = title.getHeaderImages();
        // Without header images no banner is built.
        if (CollectionUtils.isNotEmpty(banners)) {
            HighlightViewDTO highlightViewDTO = new HighlightViewDTO(title.getId());
            highlightViewDTO.setTitle(title.getName());
            highlightViewDTO.setDescription(title.getDescription());
            highlightViewDTO.setBackImageIdsList(banners);

            HashMap<String, Object> metaDatas = title.getMetaDatas();

            if (metaDatas != null) {
                // The height is parsed in dips and truncated before conversion, so 120.7 becomes
                // 120 dips. Without metadata the height is left unset.
                float heightInDips = StoreKitViewUtil.parseHeights(_context, metaDatas);
                int heightInPixels = Pixels.convertDipsToPixels((int) heightInDips);
                highlightViewDTO.setHeight(heightInPixels);
            }
            // Keyed by the title id; type 54 matches the holder created in `getViewHolder`.
            _bannerListItem = new StoreKitItem<>(highlightViewDTO.getId(), highlightViewDTO, 54);
        }
    }
}
