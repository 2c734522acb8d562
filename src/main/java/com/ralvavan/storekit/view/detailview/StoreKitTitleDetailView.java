/*
 * Shows a title's detail screen as a grid: an optional header banner followed by one cell per
 * issue. updateModel clears the previous state, turns on the progress bar and asks the controller
 * to load the title and its issues through one listener. titleLoaded builds the header item and
 * sets the action bar title, then shows the header alone. issuesLoaded turns the issues into cell
 * items on a background thread and then, on the UI thread, hides the progress bar and shows them
 * with the header. The view is also the StoreKitListBuilderInterface for its own list builder,
 * supplying the layout, the adapter and the grid layout manager.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.detailview.generic.StoreKitHighlightGenericView;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Display the title informations
 */
public class StoreKitTitleDetailView extends FrameLayout implements GenericItemObserverInterface<String>, StoreKitListBuilderInterface<StoreKitItem> {

    /**
     * Set from getContext() in buildUI and used by the listener callbacks to parse header heights.
     */
    protected Context _context;

    /**
     * Id from the last updateModel call that was not ignored.
     */
    protected String _titleId;

    /**
     * Filled from the StoreKit controller factory in buildUI when it is still null.
     */
    protected StoreKitTitleGenericDetailControllerInterface _controller;
    protected StoreKitListBuilder<StoreKitItem> _listBuilder;
    protected StoreKitCellViewDTOBuilder _dtoBuilder;

    /**
     * Last title that loaded successfully; cleared at the start of each updateModel so failures
     * can tell whether anything loaded.
     */
    protected Title _title;
    /**
     * Header row; stays null when the title has no header images, and issuesLoaded reads whatever
     * value titleLoaded has left here.
     */
    protected StoreKitItem _highlightItem;

    public StoreKitTitleDetailView(Context context) {
        this(context, null);
    }

    public StoreKitTitleDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreKitTitleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // buildUI runs during construction, so the list builder, DTO builder and controller exist
        // before any updateModel call.
        buildUI();
    }

    protected void buildUI() {
        this._context = getContext();
        // Hands this view to the list builder as its StoreKitListBuilderInterface, so the builder
        // gets its layout, adapter and layout manager from the overrides below.
        this._listBuilder = StoreKitListBuilder.buildUI(this);
        this._dtoBuilder = new StoreKitCellViewDTOBuilder(getContext());

        if (_controller == null) {
            _controller = StoreKit.getInstance().getStoreKitControllerFactory().getStoreKitTitleGenericDetailController();
        }
    }

    @Override
    public void updateModel(String id) {
        // A null or empty id is ignored and the view keeps its current content.
        if (id == null || TextUtils.isEmpty(id)) {
            return;
        }
        _titleId = id;
        _highlightItem = null;
        _title = null;
        // The progress bar stays on until the issue items are posted or the title fails to load.
        StitchViewUtil.setProgressBar(this, true);
        _listBuilder.resetNoContent();

        StoreKitTitleGenericDetailControllerListener listener = new StoreKitTitleGenericDetailControllerListener() {

            @Override
            public void titleLoaded(Title title, ConnectionError error) {
                // Success needs both a successful error status and a non-null title.
                if (ConnectionError.isSuccess(error) && title != null) {
                    _title = title;

                    // Init the highlight (header)
                    List<String> headerImages = _title.getHeaderImages();
                    // Without header images no header item is made and the list starts directly
                    // with the issues.
                    if (CollectionUtils.isNotEmpty(headerImages)) {
                        HighlightViewDTO headerDTO = new HighlightViewDTO(title.getId());
                        headerDTO.setTitle(title.getName());
                        headerDTO.setDescription(title.getDescription());
                        headerDTO.setBackImageIdsList(headerImages);

                        HashMap<String, Object> metadata = title.getMetaDatas();
                        if (metadata != null) {
                            // The height parsed from metadata is in dips and is stored in pixels;
                            // StoreKitHighlightGenericView falls back to its default banner height
                            // when this is 0.
                            headerDTO.setHeight(Pixels.convertDipsToPixels(StoreKitViewUtil.parseHeights(_context, metadata)));
                        }

                        // View type 0 selects the header holder in buildAdapter and a full-width
                        // span in buildLayoutManager.
                        _highlightItem = new StoreKitItem<>(headerDTO.getId(), headerDTO, 0);
                    }

                    // Init the action bar title
                    ActionBar actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(title.getName());
                    }

                    // Shows the header alone, with an empty item list, while the issues are still
                    // loading.
                    DetailViewUtils.updateList(_listBuilder, new ArrayList<StoreKitItem>(), _highlightItem);

                } else {
                    // If a title already loaded during this update, a later failure leaves the
                    // content shown.
                    if (_title == null) {
                        // Update the no content view only if there is no previous title :
                        StitchViewUtil.setProgressBar(StoreKitTitleDetailView.this, false);
                        _listBuilder.updateNoContentView(error);
                    }
                }
            }

            @Override
            public void issuesLoaded(final List<IssueKiosk> issues, final Title title, final ConnectionError error) {
                // Cell DTOs are built in doInBackground off the UI thread, and onPostExecute
                // applies them on the UI thread.
                AsyncTask<Void, Void, List<StoreKitItem>> asyncTask = new AsyncTask<Void, Void, List<StoreKitItem>>() {
                    @Override
                    protected List<StoreKitItem> doInBackground(Void... params) {
                        List<StoreKitItem> list = new ArrayList<>();

                        if (title != null) {
                            // The ratio must be set before the loop so every issue cell is built
                            // with the title's ratio metadata.
                            _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(title.getMetaDatas()));
                        }

                        if (issues != null) {
                            for (Issue issue : issues) {
                                IssueCellViewDTO dto = _dtoBuilder.buildIssueDTO((issue instanceof IssueKiosk) ? (IssueKiosk) issue : new IssueKiosk(issue));
                                // The item's view type comes from the DTO and must match a case in
                                // buildAdapter, or no holder is created for it.
                                list.add(new StoreKitItem<>(dto.getId(), dto, dto.getType()));
                            }
                        }
                        // A null issue list produces an empty list, so only the header, if any, is
                        // shown.
                        return list;
                    }

                    @Override
                    protected void onPostExecute(List<StoreKitItem> listItems) {
                        StitchViewUtil.setProgressBar(StoreKitTitleDetailView.this, false);
                        // The issue items are shown with the current _highlightItem, which is null
                        // if the title has not loaded yet or has no header images.
                        DetailViewUtils.updateList(_listBuilder, listItems, _highlightItem, error);
                    }
                };
                asyncTask.execute();

            }
        };

        // Load data :
        _controller.loadTitleAndIssues(_titleId, listener);
    }

    @Override
    public View inflateLayout() {
        // Inflates into this view and attaches the result to it.
        return LayoutInflater.from(getContext()).inflate(R.layout.view_generic_vertical_list, this, true);
    }

    @Override
    public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> listItem) {
        // Chooses the cell layout and holder type from each item's view type.
        return new StoreKitGenericAdapter(listItem, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                // 52: issue cell, 0: highlight header, 4: no content
                switch (viewType) {
                    case 52:
                        return new StoreKitGenericAdapter.GenericViewHolder<>((IssueCellView) LayoutInflater.from(getContext())
                                .inflate(R.layout.sk_cellview_issue, parent, false));
                    case 0:
                        return new StoreKitGenericAdapter.GenericViewHolder<>((StoreKitHighlightGenericView) LayoutInflater.from(getContext())
                                .inflate(R.layout.sk_highlight_title, parent, false));

                    case 4:
                        return new StoreKitGenericAdapter.GenericViewHolder<>((BaseListNoContentItemView) LayoutInflater.from(getContext())
                                .inflate(R.layout.stitch_sk_no_content_item, parent, false));
                    default:
                        break;
                }
                // Unknown view types get no holder.
                return null;
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {
        // The column count comes from an integer resource.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int maxSpan = layoutManager.getSpanCount();

                // Issue cells take one column and every other type takes the full row; with a span
                // count of 3, issues sit three to a row under a full-width header.
                switch (_listBuilder.getAdapter().getItemViewType(position)) {
                    case 52:
                        return 1;
                    case 0:
                    case 4:
                    default:
                        return maxSpan;
                }
            }
        });
        return layoutManager;
    }

}
