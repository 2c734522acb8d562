/*
 * Shows search results in a RecyclerView with a swipe-refresh spinner and a no-content view, and
 * loads further pages as the user scrolls toward the end. onCreate gets the adapter from the
 * subclass, and onCreateView wires the views and starts either a full reload (restored state) or
 * the first page (empty adapter). Subclasses run their queries through executeNextQuery and
 * executeAllQueries and pass the results back through internalUpdate, which hides the progress
 * bar, shows either the data or the error view, and schedules the spinner to stop. _moreToLoad
 * gates endless scrolling: onLoad clears it and the subclass result callback sets it again from
 * the response.
 */
package com.ralvavan.dp.kiosksearch.activity.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchAdapter;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.ImprovedSwipeRefreshLayout;
import com.ralvavan.framework.utils.widgets.recycler.BaseItemAnimator;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.fragment.UpdateCallback;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of {@link SearchIssueFragment} and {@link SearchPageFragment}
 */
public abstract class BaseSearchFragment extends Fragment implements UpdateCallback {

    /* PRIVATE STATIC CONST */

    /**
     * This const determines how many times the limit of item should be returned.
     */
    private static final int SCREENS = 2;

    /* INSTANCE VARIABLES */

    protected ViewGroup _container;
    protected ImprovedSwipeRefreshLayout _swipeRefreshLayout;
    protected RecyclerView _contentRecycler;
    protected RecyclerView.LayoutManager _layoutManager;
    protected SearchAdapter _adapter;
    /**
     * Scroll position of the list. onCreateView reads it from saved state, and subclasses also
     * capture it before leaving. Subclasses apply it after a full reload has filled the adapter.
     */
    protected Parcelable _recyclerState;

    /**
     * Set to false, the fragment will load no more.
     */
    protected boolean _moreToLoad;
    /**
     * No-content view. internalUpdate shows it for a null or empty result, and setProgressBar
     * hides it whenever the progress bar is shown.
     */
    private BaseListNoContentItemView _error;

    /**
     * Cached page size; 0 means getLimit has not computed it yet.
     */
    protected int _limit;
    /**
     * Shared by every instance, but internalUpdate removes only this instance's own runnable, so
     * instances do not cancel each other's delayed spinner stop.
     */
    private static final Handler sHandler = new Handler();


    /* RUNNABLE */

    private final Runnable _taskStopSpinner = new Runnable() {
        @Override
        public void run() {
            // The layout is null until onCreateView has run.
            if (_swipeRefreshLayout != null) {
                _swipeRefreshLayout.setRefreshing(false);
            }
        }
    };


    /* Overridden methods */

    public BaseSearchFragment() {
        // Starts true so that the first scroll near the end may trigger a load.
        _moreToLoad = true;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built here rather than in onCreateView, so its items outlive a recreated
        // view; onCreateView checks its count to avoid querying again.
        _adapter = buildAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (_layoutManager != null) {
            // Stored under "recyclerState", which onCreateView reads back.
            outState.putParcelable("recyclerState", _layoutManager.onSaveInstanceState());
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_search, container, false);
        _container = root;

        _contentRecycler = (RecyclerView) root.findViewById(R.id.search_content_view);
        // Added items start half their height above their slot and fully transparent, then slide
        // down and fade in over the platform's short animation time.
        _contentRecycler.setItemAnimator(new BaseItemAnimator() {
            @Override
            protected void startAdd(View view) {
                // Integer division: a 101 px view starts 50 px up.
                view.setTranslationY(-view.getHeight() / 2);
                view.setAlpha(0f);
            }

            @Override
            protected ViewPropertyAnimatorCompat animAdd(View view, ViewPropertyAnimatorCompat animCompat) {
                return animCompat.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setInterpolator(new DecelerateInterpolator())
                        .translationY(0f)
                        .alpha(1f);
            }

            @Override
            protected void endAdd(View view) {
                view.setTranslationY(0f);
                view.setAlpha(1f);
            }
        });
        _contentRecycler.setAdapter(_adapter);
        // configureEndlessScroll casts this to LinearLayoutManager, so it must stay a vertical
        // LinearLayoutManager subclass.
        _layoutManager = new SearchLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        _contentRecycler.setLayoutManager(_layoutManager);
        _error = (BaseListNoContentItemView) root.findViewById(R.id.no_content_view);

        _swipeRefreshLayout = (ImprovedSwipeRefreshLayout) root.findViewById(R.id.search_swipe_container);

        // Must run after _layoutManager and _swipeRefreshLayout are assigned, because it uses
        // both.
        configureEndlessScroll();

        // On restore, every page up to the saved offset is reloaded and the scroll position is
        // then reapplied. Otherwise a query runs only when the adapter is empty, so a view
        // recreated from the back stack keeps its items without a new request.
        if (savedInstanceState != null) {
            setProgressBar(true);
            _recyclerState = savedInstanceState.getParcelable("recyclerState");
            executeAllQueries();
        } else {
            if (_adapter.getItemCount() == 0) {
                setProgressBar(true);
                executeNextQuery();
            }
        }

        ViewCompat.setElevation(_contentRecycler, Pixels.convertDipsToPixels(5));

        return root;
    }

    @Override
    public void update() {
        // Skipped while detached, since getResources needs an attached fragment. An empty list
        // shows the full progress bar; a populated one shows the swipe spinner instead.
        if (isAdded()) {
            if (_adapter.getItemCount() == 0) {
                setProgressBar(true);
            } else {
                _swipeRefreshLayout.setRefreshing(true);
            }
            executeAllQueries();
        }
    }

    /**
     * Abstract methods that should be implemented in children classes
     */

    /**
     * Execute controller to load a new row
     */
    abstract void executeNextQuery();

    /**
     * Execute controller to get all content again
     */
    abstract void executeAllQueries();

    /**
     * Build specific adapter for this fragment
     * @return The newly created adapter.
     */
    abstract SearchAdapter buildAdapter();


    /* Private methods */

    /**
     * Setup of {@link ImprovedSwipeRefreshLayout}.
     */
    private void configureEndlessScroll() {
        _swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.spinner_colors));
        _swipeRefreshLayout.setEnabled(true);
        // The second argument is half the page size rounded up, so a limit of 7 gives 4.
        _swipeRefreshLayout.setSwipeCallback(new ImprovedSwipeRefreshLayout.BaseOnSwipeCallback((LinearLayoutManager) _layoutManager,
                (int) Math.ceil((double) getLimit() / 2d)) {
            @Override
            public boolean shouldLoad() {
                // Loads only when the last response allowed more and the base callback's own
                // scroll check passes.
                return _moreToLoad && super.shouldLoad();
            }

            @Override
            public void onLoad() {
                // Cleared before the request so that further scroll events cannot fire duplicate
                // requests; the subclass result callback sets it again.
                _moreToLoad = false;
                executeNextQuery();
                _swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * @return the number of items that must be fetched according to the list height
     */
    protected int getLimit() {
        // Computed once from the screen and reused on every later call.
        if (_limit == 0) {
            int issueHeight = getResources().getDimensionPixelOffset(R.dimen.search_issue_height);
            Point point = new Point();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // getRealSize, available from API 17, includes the system bars; older devices fall
            // back to getSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(point);
            } else {
                display.getSize(point);
            }

            // Counts how many issue rows fit on SCREENS lengths of the longer screen side. For
            // example, 1920 px with 400 px rows gives 4.8 × 2 = 9.6, which rounds up to 10.
            _limit = (int) Math.ceil(Math.max(point.x, point.y) / (float) issueHeight * SCREENS);
        }
        return _limit;
    }

    /**
     * Makes the search fragment's progress bar visible or invisible.
     *
     * @param visible <code>True</code> to make the fragment's progress bar visible, <code>false</code> to make it invisible.
     */
    public void setProgressBar(final boolean visible) {
        // The error view is hidden while loading so the two views never show together.
        StitchViewUtil.setProgressBar(_container, visible);
        if (visible) {
            _error.setVisibility(View.GONE);
        }
    }

    /**
     * Internal method to update the {@link RecyclerView} from controller result
     *
     * @param data  result data provided from retrieved data.
     * @param error client error.
     */
    protected void internalUpdate(final List<DisplayableItem> data, final ConnectionError error) {
        // Restarts the one-second delay, so the spinner stops one second after the latest result
        // and any earlier pending stop is dropped.
        sHandler.removeCallbacks(_taskStopSpinner);
        sHandler.postDelayed(_taskStopSpinner, 1000L);
        setProgressBar(false);
        // A null or empty result shows the offline error text and clears the adapter. The error
        // object is passed to the model alongside that text.
        if (data == null || data.isEmpty()) {
            NoContentDto model = new NoContentDto(error);
            model.setNoContentErrorText(getResources().getString(R.string.search_error_offline));
            _error.setVisibility(View.VISIBLE);
            _error.updateModel(model);

            _adapter.update(new ArrayList<>());
        } else {
            _error.setVisibility(View.GONE);
            _adapter.update(data);
        }
    }

    /**
     * Custom {@link LinearLayoutManager} which manages scroll speed.
     */
    protected static class SearchLayoutManager extends LinearLayoutManager {

        /**
         * Numerator of the per-pixel scroll speed.
         */
        private static final float DURATION = 1000f;
        private Context _context;

        public SearchLayoutManager(Context context) {
            super(context);
            _context = context;
        }

        public SearchLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            _context = context;
        }

        public SearchLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            _context = context;
        }

        @Override
        public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
            // The current scroll offset is read once, before scrolling. The speed is DURATION /
            // offset ms per pixel, so scrolling back to the top takes about one second however far
            // down the list is. For example, at a 2000 px offset the speed is 0.5 ms per px, and
            // 0.5 × 2000 = 1000 ms.
            final int offset = computeVerticalScrollOffset(state);
            final LinearSmoothScroller smoothScroller =
                    new LinearSmoothScroller(_context) {

                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            // Delegates direction finding to the enclosing layout manager.
                            return SearchLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                        }

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            return DURATION / offset;
                        }
                    };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
