/*
 * Shows the library as either a list of titles or a paged grid of issues inside a RecyclerView
 * built by StoreKitListBuilder, with a pull-to-refresh spinner used only as a loading indicator.
 * The inner Builder picks the mode and title ids, then update() starts the matching flow. The
 * issue grid needs a measured size to work out its page size, so it is started either right away
 * or from onMeasure once the view has a width. The controller answers through onIssueListGot and
 * onMoreToLoadChanged; results are kept in two lists (downloaded and acquired), and toggleView
 * shows one of them through a delayed post on a shared Handler.
 */
package com.ralvavan.afdptemplatenextgen.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.afdptemplatenextgen.data.NextGenItem;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryPagerView;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitleItemView;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.storekit.EndlessScrollListener;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class LibraryListView extends FrameLayout implements LibraryControllerInterface.PaginatedListener {
    /**
     * Number of screen heights of issues requested per page, used as the multiplier in getLimit.
     */
    private static final int SCREENS = 2;

    /**
     * Static, so it is shared by every instance; each instance removes only its own Runnables from
     * it.
     */
    private final static Handler sHandler = new Handler();
    /**
     * Hides the refresh spinner; posted by stopSpinner so that repeated calls keep pushing the
     * hide back by one second.
     */
    private final Runnable _taskStopSpinner = new Runnable() {
        @Override
        public void run() {
            if (_swipeRefreshLayout != null) {
                _swipeRefreshLayout.setRefreshing(false);
            }
        }
    };
    /**
     * Cell aspect ratio taken from the first title's metadata, which getLimit uses to size grid
     * items.
     */
    protected float _ratio;
    /**
     * Page size sent to the controller, recomputed each time the grid is built.
     */
    protected int _limit;
    protected List<StoreKitItem> _dataset;
    StoreKitListBuilder<StoreKitItem> _builder;
    private LibraryControllerInterface _controller;
    private EndlessScrollListener _endlessListener;
    /**
     * Set by onMoreToLoadChanged; onLoadMore only asks for a page while this is true.
     */
    private boolean _moreToLoad;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private boolean _hasLastReadings;

    //List of titles to retrieve
    private List<String> _titleIdList = new ArrayList<>(0);
    /**
     * True while an issue grid is requested but not yet built; onMeasure clears it once it builds
     * the grid.
     */
    private boolean _updateIssues = true;

    /**
     * Chooses which stored list toggleView shows; set by the pager tab callbacks and by the
     * library filter.
     */
    boolean _isDownloadsView = false;

    /**
     * The latest controller error and list results, kept so that toggleView can switch between
     * them without another request.
     */
    private ConnectionError _connectionError;
    private List<StoreKitItem> _downloadedIssuesList;
    private List<StoreKitItem> _libraryIssuesList;
    /**
     * The pending list update, kept so a newer one can cancel it on the shared Handler.
     */
    private Runnable _taskUpdateList;

    /**
     * A non-static inner class, so update() writes straight into the enclosing view; its settings
     * only apply when update() is called.
     */
    public class Builder {
        private int bLibType;
        private List<String> bTitlesIdList = new ArrayList<>();
        private boolean bHasLastReadings;

        public Builder setLibType(int libType) {
            bLibType = libType;
            return this;
        }

        /**
         * Replaces any ids set earlier, so the last setTitle or setTitles call wins.
         */
        public Builder setTitle(@NonNull String titleId) {
            bTitlesIdList.clear();
            bTitlesIdList.add(titleId);
            return this;
        }

        /**
         * Keeps only the ids of the given titles, in list order; an empty list leaves no ids, and
         * the issue grid will then not load.
         */
        public Builder setTitles(@NonNull List<Title> titleList) {
            bTitlesIdList.clear();
            for (Title title : titleList) {
                bTitlesIdList.add(title.getId());
            }
            return this;
        }

        public Builder enableLastReadings() {
            bHasLastReadings = true;
            return this;
        }

        /**
         * Type 0 loads the title list and type 1 loads the issue grid; any other value only copies
         * the last-readings flag.
         */
        public void update() {
            _hasLastReadings = bHasLastReadings;
            switch (bLibType) {
                case 0:
                    updateTitleList();
                    break;

                case 1:
                    updateIssueList(bTitlesIdList);
                    break;
                default:
            }
        }
    }

    public LibraryListView(Context context) {
        this(context, null);
    }

    public LibraryListView(Context context, AttributeSet attrs) {
        // A defStyle of -1 is passed through to FrameLayout.
        this(context, attrs, -1);
    }

    public LibraryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildUI();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LibraryListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        buildUI();
    }

    private void buildUI() {
        // In the layout editor the list is never built, so _builder, _dataset and the controller
        // stay null there.
        if (isInEditMode()) {
            return;
        }

        // The builder inflates the layout, creates the adapter from the shared dataset and
        // installs the grid layout manager.
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilder.BaseVerticalListBuilder<StoreKitItem>(this) {
            @Override
            public View inflateLayout() {
                return LayoutInflater.from(getContext()).inflate(R.layout.library_issues_list_view, LibraryListView.this, true);
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> items) {
                StoreKitGenericAdapter adapter = new StoreKitGenericAdapter(items, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                        StoreKitGenericAdapter.GenericViewHolder holder = null;
                        // View types: 0 is the downloads/acquired pager tab, 10 and 11 are left
                        // and right title rows, 52 is an issue cell, 3 is the last-read strip and
                        // 4 is the no-content view. Any other type gets a null holder.
                        switch (viewType) {
                            case 0:
                                holder = new StoreKitGenericAdapter.GenericViewHolder<>(
                                        new LibraryPagerView(getContext(), () -> {
                                            _isDownloadsView = true;
                                            toggleView();
                                        }, () -> {
                                            _isDownloadsView = false;
                                            toggleView();
                                        })
                                );
                                break;
                            case 10:
                                holder = new StoreKitGenericAdapter.GenericViewHolder<>(
                                        (LibraryTitleItemView) LayoutInflater.from(getContext()).inflate(R.layout.library_title_item_left_view, parent, false)
                                );
                                break;
                            case 11:
                                holder = new StoreKitGenericAdapter.GenericViewHolder<>(
                                        (LibraryTitleItemView) LayoutInflater.from(getContext()).inflate(R.layout.library_title_item_right_view, parent, false)
                                );
                                break;
                            case 52:
                                holder = new StoreKitGenericAdapter.GenericViewHolder<>(
                                        (IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, parent, false)
                                );
                                break;
                            case 3:
                                holder = new StoreKitGenericAdapter.GenericViewHolder<>(
                                        (LastReadListView) LayoutInflater.from(getContext()).inflate(R.layout.last_read_list_view, parent, false)
                                );
                                break;
                            case 4:
                                holder = new StoreKitGenericAdapter.GenericViewHolder<>(
                                        (BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.stitch_sk_no_content_centered, parent, false)
                                );
                                break;
                        }

                        return holder;
                    }
                });

                return adapter;
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                // The span count comes from a resource, the same value getLimit uses, so the page
                // size matches the columns shown.
                final GridLayoutManager manager = new GridLayoutManager(getContext(), LibraryListView.this.getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // For example, with 3 spans an issue cell takes 1 column, so three issues
                        // share a row, while a title, tab or header takes all 3.
                        int spanCount = manager.getSpanCount();
                        // Issue cells take a single span, everything else spans the full row
                        if (52 == _builder.getAdapter().getItemViewType(position))
                            return 1;
                        return spanCount;
                    }
                });
                return manager;
            }
        });

        // The same list object the adapter holds, so its size tells later code whether anything is
        // already shown.
        _dataset = _builder.getDataset();

        _swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_issue);
        _swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.spinner_colors));
        // The spinner and the RecyclerView are both turned 180 degrees, so content and the refresh
        // indicator appear flipped together.
        _swipeRefreshLayout.setRotation(180);
        // Disabled so the user cannot pull to refresh; the code only drives it through
        // setRefreshing.
        _swipeRefreshLayout.setEnabled(false);

        _builder.getRecyclerView().setRotation(180);

        _controller = NextGen.getInstance().getKioskControllerFactory().getLibraryController(getContext());
    }

    @SuppressWarnings("unchecked")
    private void updateIssueList(@NonNull final List<String> titleIdsList) {
        // Stops pagination until the controller reports more pages, and marks the grid as pending.
        _moreToLoad = false;
        _updateIssues = true;

        _titleIdList.clear();
        _titleIdList.addAll(titleIdsList);

        // Builds now only if the view is already measured and there is at least one id; otherwise
        // onMeasure builds it later from _titleIdList.
        if (getMeasuredWidth() > 0 && (titleIdsList.size() > 0)) {
            _updateIssues = false;
            buildUIIssueGrid(titleIdsList);
        }
    }

    private void updateTitleList() {
        _moreToLoad = false;
        buildUITitleList();
    }

    /*
     * Library title list
     */
    private void buildUITitleList() {
        // The full-screen progress bar is only shown when there is nothing on screen yet; on a
        // reload the old content stays visible.
        if (_builder.isEmpty()) {
            StitchViewUtil.setProgressBar(this, true);
        }
        _builder.resetNoContent();

        _controller.getAllTitles(new TitlesControllerInterface.TitleControllerListener() {
            @Override
            public void onAllTitlesGot(List<Title> titleList, int source, ConnectionError error) {
                // The progress bar is hidden once titles arrive, or when bit 0x10000 of source is
                // clear, even with no titles.
                if (CollectionUtils.isNotEmpty(titleList) || (source & 0x10000) == 0) {
                    StitchViewUtil.setProgressBar(LibraryListView.this, false);
                }

                List<StoreKitItem> items = new ArrayList<>();

                if (CollectionUtils.isNotEmpty(titleList)) {
                    int pos = 0;
                    int lastIndex = titleList.size() - 1;

                    for (Title title : titleList) {
                        // Rows alternate by index: with 3 titles, positions 0, 1 and 2 get types
                        // 10, 11 and 10, and only position 2 is flagged as the last one.
                        if (pos % 2 == 0) {
                            items.add(new NextGenItem(title.getId(), new LibraryTitleItemView.LibraryTitleItemDTO(title, pos == lastIndex), 10));
                        } else {
                            items.add(new NextGenItem(title.getId(), new LibraryTitleItemView.LibraryTitleItemDTO(title, pos == lastIndex), 11));
                        }
                        pos++;
                    }

                } else if (_dataset.isEmpty() || (error == null || ConnectionError.isSuccess(error))) {
                    // The no-content view is added when nothing is shown yet or the call did not
                    // fail; a failure with titles already on screen leaves items empty, so the old
                    // list stays.
                    items.add(new StoreKitItem<>(null, getNoContentInternal(error), 4));
                }

                if (!items.isEmpty()) {
                    // With last readings on, the list is only updated after the history ids
                    // arrive, so the header and the titles appear together.
                    if (_hasLastReadings) {
                        //Add last read and update list when it comes
                        _controller.getReadingHistoryIds(new ReadingHistoryService.OnHistoryIdsRetrieveListener() {
                            @Override
                            public void onIdsRetrieved(List<String> list) {
                                // An empty history adds no header; getReadingHeader also returns
                                // nothing in landscape.
                                if (list.size() > 0) {
                                    items.addAll(0, getReadingHeader(list));
                                }
                                _builder.updateItems(items);
                            }
                        });
                    } else {
                        _builder.updateItems(items);
                    }
                }
            }
        });
    }

    private void buildUIIssueGrid(final List<String> titleIdList) {
        // Spinner rule as in the title list: the progress bar only appears when the grid is empty.
        if (_builder.isEmpty()) {
            StitchViewUtil.setProgressBar(LibraryListView.this, true);
        }
        _builder.resetNoContent();
        // Empties the builder's temporary dataset before the new pages are requested.
        _builder.getTmpDataset().clear();

        // Only the first id's title is fetched, to get the cell ratio; callers make sure the list
        // is not empty.
        _controller.getTitle(titleIdList.get(0), new LibraryControllerInterface.LibraryTitleListener() {
            @Override
            public void onTitleGot(Title title, ConnectionError error) {
                if (title != null) {
                    //Compute the number of items that can fit in the viewable space, and multiply by SCREENS to make them scrollable
                    _ratio = StoreKitViewUtil.getRatioDimensions(title.getMetaDatas());
                    // The view must already be measured here, which updateIssueList and onMeasure
                    // check before calling.
                    _limit = getLimit(getMeasuredWidth(), getMeasuredHeight(), _ratio);

                    _swipeRefreshLayout.setRefreshing(true);
                    // With content already shown, all pages loaded so far are reloaded; otherwise
                    // only the first page is asked for. Both reply through onIssueListGot and
                    // onMoreToLoadChanged.
                    if (_dataset.size() > 0) {
                        //Use this when there are previous pages to update.
                        _controller.getAllPreviousPages(titleIdList, _limit, LibraryListView.this);

                    } else {
                        //This will display the first ever page in the list
                        _controller.getNextPage(titleIdList, _limit, LibraryListView.this);
                    }
                } else if (_builder.getDataset().isEmpty()) {
                    // No title and nothing shown yet gives a single no-content cell carrying the
                    // error; if content already exists it is left in place.
                    List<StoreKitItem> items = new ArrayList<>();
                    items.add(new StoreKitItem<>(null, getNoContentInternal(error), 4));
                    _builder.updateItems(items);
                }
            }
        });

        //Pagination part 1: retrieve the next page on load more, iff we have more to load
        _endlessListener = new EndlessScrollListener((LinearLayoutManager) _builder.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                if (_moreToLoad) {
                    _swipeRefreshLayout.setRefreshing(true);
                    _controller.getNextPage(titleIdList, _limit, LibraryListView.this);
                }
            }
        };

        // Old scroll listeners are removed so that only one endless listener is ever attached,
        // even when the grid is rebuilt.
        _builder.getRecyclerView().clearOnScrollListeners();
        _builder.getRecyclerView().addOnScrollListener(_endlessListener);
        _builder.getRecyclerView().setOnTouchListener(_endlessListener);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onIssueListGot(final List<StoreKitItem> downloadedIssuesList, final List<StoreKitItem> libraryIssuesList, int source, ConnectionError error) {
        // Same progress-bar rule as the title list, checked across both issue lists.
        if (CollectionUtils.isNotEmpty(downloadedIssuesList) || CollectionUtils.isNotEmpty(libraryIssuesList) || (source & 0x10000) == 0) {
            StitchViewUtil.setProgressBar(LibraryListView.this, false);
        }


        final List<StoreKitItem> downloadedList = new ArrayList<>();
        final List<StoreKitItem> acquiredList = new ArrayList<>();


        // The history reply puts the header at index 0 of both local lists, before the tab, then
        // redraws. These are the same objects stored in the fields below.
        if (_hasLastReadings) {
            _controller.getReadingHistoryIds(new ReadingHistoryService.OnHistoryIdsRetrieveListener() {
                @Override
                public void onIdsRetrieved(List<String> list) {
                    if (list.size() > 0) {
                        downloadedList.addAll(0, getReadingHeader(list));
                        acquiredList.addAll(0, getReadingHeader(list));
                    }
                    toggleView();
                }
            });
        }

        // The filter decides which lists get content: "filter_acquired_and_downloaded" fills both
        // after a tab placeholder, while "acquired" or "downloaded" fills one and fixes the mode.
        // Any other value adds nothing apart from a header.
        String filterValue = KioskParams.getLibraryFilter(getContext());
        if (filterValue.equals("filter_acquired_and_downloaded")) {
            downloadedList.add(getFilterTab()); //Tab placeholder
            acquiredList.add(getFilterTab()); //Tab placeholder

            downloadedList.addAll(getDisplayItemsList(downloadedIssuesList, error));
            acquiredList.addAll(getDisplayItemsList(libraryIssuesList, error));
        } else if (filterValue.equals("acquired")) {
            // With no tab to switch modes, the mode is forced to the only list that gets filled.
            _isDownloadsView = false;
            acquiredList.addAll(getDisplayItemsList(libraryIssuesList, error));
        } else if (filterValue.equals("downloaded")) {
            _isDownloadsView = true;
            downloadedList.addAll(getDisplayItemsList(downloadedIssuesList, error));
        }

        // Stored so that later tab switches can redraw from memory without a new request.
        _connectionError = error;
        _downloadedIssuesList = downloadedList;
        _libraryIssuesList = acquiredList;

        // Shows the list for the current mode now; the history reply, if any, redraws it again.
        toggleView();
    }

    /**
     * A null or empty input gives one no-content cell carrying the error, so each tab always has
     * something to show.
     */
    private List<StoreKitItem> getDisplayItemsList(final List<StoreKitItem> items, final ConnectionError error) {
        final List<StoreKitItem> result = new ArrayList<>();

        //If no items, display a DTO, with the proper error linked to it.
        if (items == null || items.isEmpty()) {
            result.add(new StoreKitItem(null, getNoContentInternal(error), 4));
        }
        // If the service returned items, place them in, obviously.
        else {
            result.addAll(items);
        }

        return result;
    }

    final void toggleView() {
        // Either list may still be null, for example after clear(), and is passed on as it is.
        if (_isDownloadsView)
            asyncUpdateList(_downloadedIssuesList);
        else
            asyncUpdateList(_libraryIssuesList);

        // Each redraw also puts off hiding the spinner by one second.
        stopSpinner();
    }

    private void asyncUpdateList(final List<StoreKitItem> list) {
        // sHandler is static and shared by every instance, so only this view's own pending update
        // is cancelled here.
        sHandler.removeCallbacks(_taskUpdateList);
        // The list is captured now, so a later mode switch does not change what this post shows.
        _taskUpdateList = new Runnable() {
            @Override
            public void run() {
                _builder.updateItems(list);
                _builder.updateNoContentView(_connectionError);
            }
        };
        // Updates within 300 ms of each other collapse into the last one, since each call cancels
        // the one before.
        sHandler.postDelayed(_taskUpdateList, 300);
    }

    private void stopSpinner() {
        sHandler.removeCallbacks(_taskStopSpinner);
        // For example, calls at 0 ms and 500 ms hide the spinner at 1500 ms, not at 1000 ms.
        sHandler.postDelayed(_taskStopSpinner, 1000);
    }

    /**
     * Gives an empty list in landscape, so the last-read strip appears only in portrait.
     */
    private List<StoreKitItem> getReadingHeader(List<String> list) {
        List<StoreKitItem> items = new ArrayList<>();
        if (!KioskParams.isLandscape(getContext()))
            items.add(new NextGenItem(null, list, 3));
        return items;
    }

    /**
     * Type 0 with no id or payload; the adapter turns it into the LibraryPagerView tab.
     */
    private StoreKitItem getFilterTab() {
        return new NextGenItem(null, null, 0);
    }

    @Override
    public void onMoreToLoadChanged(boolean moreToLoad) {
        //Regardless of state, an answer has been received, do the equivalent of resetting the listener by clearing it, then re-adding it
        _moreToLoad = moreToLoad;

        // The touch listener is cleared too, because the endless listener is also attached as the
        // touch listener.
        _builder.getRecyclerView().clearOnScrollListeners();
        _builder.getRecyclerView().setOnTouchListener(null);

        if (moreToLoad) {
            //Only do that if we have more to load
            _builder.getRecyclerView().addOnScrollListener(_endlessListener);
            _builder.getRecyclerView().setOnTouchListener(_endlessListener);
        }
    }

    /**
     * Limit calculation, used to obtain the limit expected for a title
     */
    private int getLimit(final int viewWidth, final int viewHeight, final float ratio) {
        // For example, span 3, height 1200 and item height 400 give round(1200/400) = 3 rows, so 2
        // × 3 × 3 = 18 issues.
        int spanSize = getResources().getInteger(R.integer.storekit_detailview_category_grid_span);

        return SCREENS * spanSize * Math.round((float) viewHeight / StoreKitViewUtil.getGridItemSizeFromWidth(getContext(), spanSize, viewWidth, ratio).y);
    }

    /**
     * No content DTO creator.
     *
     * @param error - the requested connection error
     * @return - the corresponding no content dto to send to the no content view
     */
    private NoContentDto getNoContentInternal(final ConnectionError error) {
        // Every no-content cell uses the same empty-purchases text, whatever the error is.
        NoContentDto dto = new NoContentDto(error);
        dto.setNoContentErrorText(getResources().getString(R.string.afsmt_empty_purchased_content));
        return dto;
    }

    public void clear() {
        // The adapter is given a new empty list first, then the shared dataset is emptied, so the
        // next grid build asks for a first page instead of previous pages.
        _builder.updateItems(new ArrayList<>());
        _dataset.clear();

        // Resets to the acquired mode and drops the stored lists, so toggleView has nothing to
        // show until new results come in.
        _isDownloadsView = false;
        _libraryIssuesList = null;
        _downloadedIssuesList = null;
        _moreToLoad = false;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs the grid build that updateIssueList put off while the view had no width;
        // _updateIssues is cleared first so that later measure passes do not request again.
        if (_updateIssues && getMeasuredWidth() > 0 && _titleIdList.size() > 0) {
            _updateIssues = false;
            //Now update the list, once this request has measure set up
            buildUIIssueGrid(_titleIdList);
        }
    }

}
