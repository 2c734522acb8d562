/*
 * Shows the detail of one issue as a grid: a full-width highlighted issue row followed by similar
 * issue cells, or a no-content row or state when loading fails. updateModel records the id and
 * asks the controller to load the issue. issueLoaded then fetches the issue's title to size the
 * highlight cell, publishes that row and requests the similar issues. similarIssuesLoaded builds
 * their cells on a background task and replaces the list on the main thread. The _highlightItem
 * field is shared by these callbacks and decides whether a failure keeps the highlight row or
 * falls back to the builder's empty state.
 */
package com.ralvavan.storekit.view.detailview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts both as the observer fed with an issue id and as the controller listener that receives the
 * loaded issue and its similar issues.
 */
public class StoreKitIssueDetailView extends FrameLayout
        implements GenericItemObserverInterface<String>, StoreKitIssueGenericDetailControllerListener {

    /**
     * Owns the RecyclerView, its adapter and the displayed dataset; every list change goes through
     * its updateItems.
     */
    protected StoreKitListBuilder<StoreKitItem> _builder;
    protected List<StoreKitItem> _tmpDataset;
    /**
     * Id of the issue requested last, kept so the controller call and later callbacks refer to the
     * same issue.
     */
    protected String _issueId;
    protected StoreKitIssueGenericDetailControllerInterface _controller;
    /**
     * Builds the similar issue cells with the context's default dimensions, unlike the highlight,
     * whose builder is sized from the title's ratio.
     */
    protected StoreKitCellViewDTOBuilder _dtoBuilder;
    /**
     * Row of view type 0 for the current issue; null from each new request until its title
     * arrives, so null means nothing of the requested issue is shown yet.
     */
    protected StoreKitItem _highlightItem;


    public StoreKitIssueDetailView(Context context) {
        this(context, null);
    }

    public StoreKitIssueDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreKitIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends in buildUI, so builder, DTO builder and controller exist before
        // any updateModel call.
        buildUI();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreKitIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    protected void buildUI() {
        // Build the UI
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilder.BaseVerticalListBuilder<StoreKitItem>(this) {

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                return StoreKitIssueDetailView.this.getLayoutManager();
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                StoreKitGenericAdapter.GenericAdapterFactory adapterFactory = new StoreKitGenericAdapter.GenericAdapterFactory() {

                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup vg, int i) {
                        return StoreKitIssueDetailView.this.getViewHolder(vg, i);
                    }
                };
                return new StoreKitGenericAdapter(dataset, adapterFactory);
            }
        });
        // Taken after the builder is created, since the builder supplies this list.
        _tmpDataset = _builder.getTmpDataset();

        // initialize DTO builder
        initializeDTOBuilder();
        // initialize controller
        initializeController();
    }

    @NonNull
    protected RecyclerView.LayoutManager getLayoutManager() {
        // The span count comes from a resource, so the number of similar issues per row can differ
        // by configuration.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final int spanCount = layoutManager.getSpanCount();
                // The lookup asks the adapter for each position's view type; with a span count of
                // 3, a similar cell (52) gets 1 span and the highlight (0) or no-content row (4)
                // gets all 3.
                final int itemViewType = _builder.getAdapter().getItemViewType(position);
                // Similar issue cells take one column, every other row spans the full width
                return itemViewType == 52 ? 1 : spanCount;
            }
        });
        return layoutManager;
    }

    // View types: 0 = highlighted issue, 4 = no content, 52 = similar issue cell
    protected StoreKitGenericAdapter.GenericViewHolder getViewHolder(ViewGroup vg, int i) {
        switch (i) {
            case 52:
                return new StoreKitGenericAdapter.GenericViewHolder<IssueCellView>(getItemIssueView(vg));
            case 0:
                return new StoreKitGenericAdapter.GenericViewHolder<StoreKitHighlightIssueView>(getHighlightIssueView(vg));
            case 4:
                return new StoreKitGenericAdapter.GenericViewHolder<BaseListNoContentItemView>(getNoContentView(vg));
            default:
                return null;
        }
    }

    protected void initializeDTOBuilder() {
        _dtoBuilder = new StoreKitCellViewDTOBuilder(getContext());
    }

    protected void initializeController() {
        // An already assigned controller is kept; otherwise the one from the StoreKit singleton's
        // factory is used.
        if (_controller == null) {
            _controller = StoreKit.getInstance().getStoreKitControllerFactory().getStoreKitIssueGenericDetailController();
        }
    }

    protected StoreKitHighlightIssueView getHighlightIssueView(ViewGroup vg) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false so the RecyclerView adds the row itself; each inflater
        // helper casts the layout's root to the expected view class.
        return (StoreKitHighlightIssueView) inflater.inflate(R.layout.sk_highlight_issue, vg, false);
    }

    protected IssueCellView getItemIssueView(ViewGroup vg) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return (IssueCellView) inflater.inflate(R.layout.sk_cellview_issue, vg, false);
    }

    protected BaseListNoContentItemView getNoContentView(ViewGroup vg) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return (BaseListNoContentItemView) inflater.inflate(R.layout.stitch_sk_no_content_item, vg, false);
    }

    @Override
    public void updateModel(String issueId) {
        // A null or empty id is ignored and leaves the current content and progress state as they
        // are.
        if ((issueId != null) && !TextUtils.isEmpty(issueId)) {
            _issueId = issueId;
            // Clearing the highlight before the load lets the failure branch of issueLoaded tell
            // that the new issue has nothing on screen yet.
            _highlightItem = null;

            StitchViewUtil.setProgressBar(this, true);

            // Any previous no-content state is removed before the request so the progress bar is
            // the only feedback.
            _builder.resetNoContent();

            // The controller answers through issueLoaded on this view.
            _controller.loadIssue(_issueId, this);
        }
    }

    @Override
    public void issueLoaded(final IssueKiosk issue, final ConnectionError error) {
        if (ConnectionError.isSuccess(error) && issue != null) {

            // The successful error is handed to the builder's no-content handling before the title
            // request starts.
            _builder.updateNoContentView(error);

            // The title is fetched only to read its metadata, which gives the cover ratio for the
            // highlighted cell.
            _controller.getTitle(issue.getTitleBundleId(), new StoreKitIssueGenericDetailControllerInterface.TitleListener() {
                @Override
                public void onTitleGot(Title title, int status) {

                    List<StoreKitItem> tmpDataset = new ArrayList<StoreKitItem>();

                    HashMap<String, Object> metaDatas = new HashMap<String, Object>();
                    if (title != null) {
                        // A null title keeps the empty map, so the ratio helper receives no
                        // metadata rather than null.
                        metaDatas = title.getMetaDatas();
                    }
                    StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(getContext(), StoreKitViewUtil.getRatioDimensions(metaDatas));
                    IssueCellViewDTO issueDTO = builder.buildIssueDTO(issue);
                    // Width matches the parent and height wraps, so the highlight fills the
                    // full-width row its view type gets.
                    issueDTO.setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    issueDTO.setLayoutWidth(ViewGroup.LayoutParams.MATCH_PARENT);

                    ((AppCompatActivity) getContext()).setTitle(issue.getName());

                    // View type 0 selects the highlight view holder and a full-width span.
                    _highlightItem = new StoreKitItem<IssueCellViewDTO>(issue.getId(), issueDTO, 0);
                    tmpDataset.add(_highlightItem);

                    // Load the similar issues
                    _controller.loadSimilarIssues(issue, StoreKitIssueDetailView.this);

                    // The progress bar stays on until similarIssuesLoaded hides it.
                    StitchViewUtil.setProgressBar(StoreKitIssueDetailView.this, true);

                    // Update the view
                    _builder.updateItems(tmpDataset);
                }
            });

        } else {
            // A failure shows the no-content state when nothing of the requested issue is displayed
            // yet, in place of any rows of a previous issue; content of that issue is kept.
            if (_highlightItem == null || _builder.getDataset().isEmpty()) {
                // The list is emptied first so rows of a previous issue do not remain under the
                // no-content state.
                StitchViewUtil.setProgressBar(this, false);
                _builder.updateItems(new ArrayList<StoreKitItem>());
                updateNoContentItemList(error);
            }
        }
    }

    @Override
    public void similarIssuesLoaded(final List<IssueKiosk> issues, final ConnectionError error) {
        // doInBackground builds the cells off the main thread; onPostExecute applies them on it,
        // so only the post step touches the builder.
        AsyncTask<Void, Void, List<StoreKitItem>> parserTask = new AsyncTask<Void, Void, List<StoreKitItem>>() {

            @Override
            protected List<StoreKitItem> doInBackground(Void... params) {
                List<StoreKitItem> tmpDataset = new ArrayList<>();
                // An empty or null list gives an empty dataset; on success onPostExecute then keeps
                // the highlight alone.
                if (issues != null && !issues.isEmpty()) {

                    // The highlight is placed first so it stays at the top above the similar
                    // cells.
                    if (_highlightItem != null) {
                        tmpDataset.add(_highlightItem);
                    }

                    for (Issue issue : issues) {
                        // Plain Issue objects are wrapped so the DTO builder always receives an
                        // IssueKiosk.
                        IssueKiosk issueKiosk = (issue instanceof IssueKiosk) ? (IssueKiosk) issue : new IssueKiosk(issue);
                        IssueCellViewDTO issueDTO = _dtoBuilder.buildIssueDTO(issueKiosk);
                        // The cell's view type comes from its DTO; the adapter creates an
                        // IssueCellView only for type 52.
                        tmpDataset.add(new StoreKitItem<IssueCellViewDTO>(issueDTO.getId(), issueDTO, issueDTO.getType()));
                    }
                }
                return tmpDataset;
            }

            @Override
            protected void onPostExecute(List<StoreKitItem> dataset) {
                // Hidden on success and failure alike, since this is the last step of the load.
                StitchViewUtil.setProgressBar(StoreKitIssueDetailView.this, false);

                if (ConnectionError.isSuccess(error)) {
                    // With no similar issues, the list still shows the highlight alone instead of
                    // going blank.
                    if (dataset.isEmpty() && _highlightItem != null) {
                        dataset.add(_highlightItem);
                    }
                    // Update the view
                    _builder.updateItems(dataset);
                } else {
                    // On failure the built dataset is discarded; the no-content state appears only
                    // when nothing is displayed, so an existing highlight list is left untouched.
                    if (_builder.getDataset().isEmpty()) {
                        updateNoContentItemList(error);
                    }
                }
            }

        };
        parserTask.execute();
    }

    /**
     * Chooses how to show an error: with a highlight, the list becomes the highlight followed by a
     * full-width no-content row of type 4; without it, the builder's own no-content view is used.
     */
    private void updateNoContentItemList(ConnectionError error) {

        StitchViewUtil.setProgressBar(this, false);

        if (_highlightItem != null) {
            // The builder's temporary list is cleared and refilled so exactly these two rows are
            // passed to updateItems.
            _builder.getTmpDataset().clear();
            _builder.getTmpDataset().add(_highlightItem);
            _builder.getTmpDataset().add(new StoreKitItem<NoContentDto>(null, new NoContentDto(error), 4));
            _builder.updateItems(_builder.getTmpDataset());
        } else {
            _builder.updateNoContentView(error);

        }
    }
}
