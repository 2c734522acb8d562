/*
 * Shows a stitch, which is a list of widgets loaded by key and locale, in a vertical RecyclerView
 * with sticky headers, pull-to-refresh, parallax scrolling and a no-content view. The key comes
 * from the fragment arguments set by newInstance, from the stitchKey XML attribute read in
 * onInflate, or from saved state. Each onResume and each pull-to-refresh calls update. update asks
 * the controller taken from ServiceLocator to load the stitch, and its listener either fills the
 * adapter or shows the no-content view, then stops the refresh spinner. The layout manager and
 * adapter are kept in fields across view recreation. The observer, listeners and RecyclerView
 * links made in onCreateView are released in onDestroyView.
 */
package com.ralvavan.stitch.presentation.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.stitch.presentation.R;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.controller.interfaces.parallax.WidgetItemParallaxed;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.fragment.listener.StitchDefaultActionListener;
import com.ralvavan.stitch.presentation.videoinbanner.StitchExoPlayer;
import com.ralvavan.stitch.presentation.view.adapter.WidgetAdapter;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.stitch.presentation.view.itemdecoration.sticky.StickyHeaderContainer;
import com.ralvavan.stitch.presentation.view.itemdecoration.sticky.StickyHeaderDecoration;
import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewVertical;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.Locale;

public class StitchFragment extends Fragment implements UpdateCallback {

    /**
     * Bundle keys. ARG_STITCH_KEY and ARG_STITCH_LANGUAGE are used both for the fragment arguments
     * and for the saved instance state.
     */
    private static final String ARG_STITCH_KEY = "ARG_STITCH_KEY";
    private static final String ARG_STITCH_NAME = "ARG_STITCH_NAME";
    private static final String LOG_TAG = "StitchFragment";
    private static final String ARG_STITCH_LANGUAGE = "ARG_STITCH_LANGUAGE";

    private static final String ARG_LAYOUT_MANAGER = "ARG_LAYOUT_MANAGER";

    private String _stitchKey;
    /**
     * Language passed in the arguments. When it is non-empty, it replaces _currentLocale at the
     * start of every update.
     */
    private String _localeFromDeepLink;
    /**
     * Starts as the device default. It is later replaced by the saved language, the argument
     * language or the locale of the last loaded stitch.
     */
    private Locale _currentLocale = Locale.getDefault();
    private RecyclerViewVertical _widgetRecyclerView;
    private BaseListNoContentItemView _listNoContentItemView;


    private ViewGroup _containerView;
    private Context _context;
    private WidgetAdapter _widgetAdapter;
    private String _stitchName;
    /**
     * Created only when null, so the same instance and its scroll position survive a recreated
     * view.
     */
    private LinearLayoutManager _layoutManager;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private StitchLoadedListener _stitchLoadedListener;
    private StitchControllerInterface _controller;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so the reused adapter does not
     * keep calling a decoration that belongs to a destroyed view.
     */
    private RecyclerView.AdapterDataObserver _headerObserver;


    @NonNull
    public static StitchFragment newInstance(@NonNull String stitchKey, @NonNull String language) {
        StitchFragment fragment = new StitchFragment();
        fragment.setArguments(createBundleInstance(stitchKey, language));
        return fragment;
    }

    private static Bundle createBundleInstance(String stitchKey, String language) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_STITCH_KEY, stitchKey);
        bundle.putString(ARG_STITCH_LANGUAGE, language);
        return bundle;
    }

    private void setStitchLoadedListener(StitchLoadedListener stitchLoadedListener) {
        _stitchLoadedListener = stitchLoadedListener;
    }

    /**
     * This does nothing until the adapter exists. Passing null from onDestroyView clears the
     * adapter's listener.
     */
    private void setStitchDefaultActionListener(StitchDefaultActionListener stitchDefaultActionListener) {
        if (null != _widgetAdapter) {
            _widgetAdapter.setWidgetActionListener(stitchDefaultActionListener);
        }

    }

    @NonNull
    public String getStitchKey() {
        return _stitchKey;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the key set by onInflate is left as it is.
        if (getArguments() != null) {
            _stitchKey = getArguments().getString(ARG_STITCH_KEY);
            _localeFromDeepLink = getArguments().getString(ARG_STITCH_LANGUAGE);
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.StitchFragment);
            CharSequence stitchKey = a.getText(R.styleable.StitchFragment_stitchKey);
            if (TextUtils.isEmpty(stitchKey)) {
                throw new IllegalArgumentException("missing stitchKey attribute");
            }
            _stitchKey = stitchKey.toString();
        } catch (IllegalArgumentException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Can not inflate the Stitch view", e);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        initFromInstanceState(savedInstanceState);
    }

    @Nullable
    @Override
    @SuppressFBWarnings("BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The controller may be absent from the locator. Each use of it checks for null.
        _controller = ServiceLocator.getInstance().getService(StitchControllerInterface.class);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        _containerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_stitch, container, false);

        setHasOptionsMenu(true);

        _context = _containerView.getContext();
        _listNoContentItemView = (BaseListNoContentItemView) _containerView.findViewById(R.id.widget_no_content_view);

        // Saved scroll state is restored only into a newly created layout manager. A reused one
        // already holds its position.
        if (_layoutManager == null) {
            _layoutManager = new LinearLayoutManager(getActivity());
            _layoutManager.setRecycleChildrenOnDetach(true);

            if (savedInstanceState != null && savedInstanceState.containsKey(ARG_LAYOUT_MANAGER)) {
                _layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(ARG_LAYOUT_MANAGER));
            }
        }
        // Reusing the adapter shows the already loaded widgets at once, and its item count decides
        // the spinner below.
        if (_widgetAdapter == null) {
            _widgetAdapter = new WidgetAdapter(getActivity());
        }

        // The host activity may implement either listener interface. Otherwise no listener is set.
        if (getActivity() instanceof StitchDefaultActionListener) {
            setStitchDefaultActionListener((StitchDefaultActionListener) getActivity());
        }
        if (getActivity() instanceof StitchLoadedListener) {
            setStitchLoadedListener((StitchLoadedListener) getActivity());
        }

        _swipeRefreshLayout = (SwipeRefreshLayout) _containerView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh clears the controller caches, clears the shared video playing flag, and
        // then reloads. The spinner is stopped by the load callbacks in update.
        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (_controller != null){
                    _controller.clearCaches();
                }
                StitchExoPlayer.Companion.setPlaying(false);
                update();
            }
        });

        RecyclerViewVertical widgetRecyclerView = (RecyclerViewVertical) _containerView.findViewById(R.id.widget_recycler_view);
        widgetRecyclerView.setLayoutManager(_layoutManager);
        widgetRecyclerView.setAdapter(_widgetAdapter);
        _widgetRecyclerView = widgetRecyclerView;

        final StickyHeaderDecoration stickyHeaderDecoration = new StickyHeaderDecoration(_widgetAdapter);
        stickyHeaderDecoration.setOnHeaderViewDisplayer((StickyHeaderContainer) _containerView.findViewById(R.id.widget_header_sticky));
        // The sticky-header decoration is inserted at index 0 of the RecyclerView's decoration
        // list.
        _widgetRecyclerView.addItemDecoration(stickyHeaderDecoration, 0);

        // Only full data-set changes invalidate the sticky headers. Range notifications such as
        // item inserts do not reach onChanged.
        _headerObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeaderDecoration.invalidateHeaders();
            }
        };
        _widgetAdapter.registerAdapterDataObserver(_headerObserver);

        initFromInstanceState(savedInstanceState);

        // The spinner shows only when there is nothing to display yet. For example, an adapter
        // with 4 widgets from an earlier load hides it.
        if (_widgetAdapter.getItemCount() == 0) {
            StitchViewUtil.setProgressBar(_containerView, true);
        } else {
            StitchViewUtil.setProgressBar(_containerView, false);
        }

        // Each scroll step lays out the sticky headers again and passes the scroll delta to the
        // visible parallax widgets.
        _widgetRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                stickyHeaderDecoration.onLayoutHeaders(recyclerView, null);

                animateWidgetsInRecyclerView(recyclerView, dx, dy);
            }
        });
        return _containerView;
    }

    /**
     * Walks the layout manager's first to last visible positions. For example, with positions 3 to
     * 5 visible, three views are checked, and only those implementing WidgetItemParallaxed get the
     * RecyclerView's height together with dx and dy.
     */
    private void animateWidgetsInRecyclerView(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int firstVisible = _layoutManager.findFirstVisibleItemPosition();

        int lastVisible = _layoutManager.findLastVisibleItemPosition();

        for (int position = firstVisible; position <= lastVisible; position++) {
            View view = _layoutManager.findViewByPosition(position);

            if (view instanceof WidgetItemParallaxed) {
                ((WidgetItemParallaxed) view).animateItemInRecyclerView(recyclerView.getHeight(), dx, dy);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so content is refreshed when the user returns to the screen.
        update();
    }

    @Override
    public void update() {
        if (!TextUtils.isEmpty(_localeFromDeepLink)) {
            _currentLocale = new Locale(_localeFromDeepLink);
        }

        // With an empty adapter, the no-content view is hidden and the spinner shown while
        // loading. With data present, the old widgets stay visible.
        if (_widgetAdapter.getItemCount() == 0) {
            hideNoContentView();
            StitchViewUtil.setProgressBar(_containerView, true);
        } else {
            StitchViewUtil.setProgressBar(_containerView, false);
        }
        if (_controller != null) {
            _controller.loadStitch(_stitchKey, _currentLocale, new StitchControllerInterface.StitchListener() {
                @Override
                public void stitchLoaded(Stitch stitch, boolean isCache, ConnectionError connectionError) {
                    displayStitch(stitch, connectionError);
                    _swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(ConnectionError connectionError) {
                    displayOnError(connectionError);
                    _swipeRefreshLayout.setRefreshing(false);
                }
            });
            forceRefreshItems();
        }
    }

    private void displayNoContentView(ConnectionError connectionError) {
        // Skipped when the fragment is detached or being removed.
        if (this.isDetached() || this.isRemoving()) {
            return;
        }

        if (null != _widgetRecyclerView) {
            _widgetRecyclerView.setVisibility(View.INVISIBLE);
        }
        _listNoContentItemView.setVisibility(View.VISIBLE);

        NoContentDto dto = new NoContentDto();

        // NoSessionError gets the no-network text and BadParameterError the wrong-stitch-id text.
        // Any other failing error carries only the error and no text. A null or successful error
        // means the stitch simply has no widgets, so the empty-content text is used.
        if (null != connectionError && !ConnectionError.isSuccess(connectionError)) {
            if (ConnectionError.ConnectionErrorType.NoSessionError == connectionError.getType()) {
                dto.setNoContentErrorText(_context.getResources().getString(R.string.stitch_no_network__please_try_again));
                dto.setConnectionError(connectionError);
            } else if(ConnectionError.ConnectionErrorType.BadParameterError == connectionError.getType()){
                dto.setConnectionError(connectionError);
                dto.setNoContentErrorText(_context.getResources().getString(R.string.stitch_afsmt_wrong_stitch_id_from_deeplink));
            } else {
                dto.setConnectionError(connectionError);
            }
        } else {
            dto.setNoContentErrorText(_context.getResources().getString(R.string.stitch_afsmt_empty_stitch_content));
        }

        _listNoContentItemView.updateModel(dto);
    }

    private void hideNoContentView() {
        // Unlike displayNoContentView, this checks only isDetached and not isRemoving.
        if (this.isDetached()) {
            return;
        }

        if (null != _widgetRecyclerView) {
            _widgetRecyclerView.setVisibility(View.VISIBLE);
        }
        _listNoContentItemView.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ARG_STITCH_KEY, _stitchKey);
        outState.putString(ARG_STITCH_LANGUAGE, _currentLocale.getLanguage());
        outState.putString(ARG_STITCH_NAME, _stitchName);
        if (!getRetainInstance()) {
            outState.putParcelable(ARG_LAYOUT_MANAGER, _layoutManager.onSaveInstanceState());
        }
    }

    /**
     * The key is restored only when none was set from the arguments or XML. The name is always
     * overwritten, to null if absent. The locale changes only for a non-empty language and gets an
     * empty country.
     */
    private void initFromInstanceState(@Nullable final Bundle savedInstanceState) {

        if (null != savedInstanceState) {

            if (savedInstanceState.containsKey(ARG_STITCH_KEY) && TextUtils.isEmpty(_stitchKey)) {
                _stitchKey = savedInstanceState.getString(ARG_STITCH_KEY);
            }

            _stitchName = savedInstanceState.getString(ARG_STITCH_NAME, null);

            String language = savedInstanceState.getString(ARG_STITCH_LANGUAGE, null);
            if (!TextUtils.isEmpty(language)) {
                _currentLocale = new Locale(language, "");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (_headerObserver != null && _widgetAdapter != null) {
            _widgetAdapter.unregisterAdapterDataObserver(_headerObserver);
            _headerObserver = null;
        }
        if (null != _widgetRecyclerView) {
            _widgetRecyclerView.setLayoutManager(null);
            _widgetRecyclerView.setAdapter(null);
            _widgetRecyclerView = null;
        }

        setStitchDefaultActionListener(null);
        setStitchLoadedListener(null);
    }

    /**
     * With a stitch, this notifies the listener, shows or hides the no-content view depending on
     * whether any widgets exist, loads the widgets and stores the stitch's name and locale.
     * Without a stitch, the no-content view appears only if the adapter is empty and the error is
     * NoConnection, NoSession or BadParameter. Otherwise the current widgets stay. The spinner is
     * hidden at the end unless the adapter is null.
     */
    private void displayStitch(Stitch stitch, ConnectionError connectionError) {
        if (_widgetAdapter == null) {
            return;
        }
        if (stitch != null) {
            if (_stitchLoadedListener != null) {
                _stitchLoadedListener.onStitchLoaded(_stitchKey, stitch.getDisplayName(),connectionError);
            }
            List<StitchWidgetInterface> widgetsInterfaces = stitch.getWidgetsInterface();
            if (widgetsInterfaces != null && !widgetsInterfaces.isEmpty()) {
                hideNoContentView();
            } else {
                displayNoContentView(connectionError);
            }
            // An empty non-null list is still handed to the adapter, while a null list skips
            // loadData.
            if (widgetsInterfaces != null) {
                _widgetAdapter.loadData(widgetsInterfaces);
            }
            _stitchName = stitch.getDisplayName();
            // The next update loads with the stitch's own locale unless an argument language
            // overrides it.
            _currentLocale = new Locale(stitch.getLocal(), "");
        } else if(_widgetAdapter.getDataItemList().size() == 0 && connectionError != null
                &&(connectionError.getType() == ConnectionError.ConnectionErrorType.NoConnectionError
                || connectionError.getType() == ConnectionError.ConnectionErrorType.NoSessionError
                || connectionError.getType() == ConnectionError.ConnectionErrorType.BadParameterError)){
            displayNoContentView(connectionError);
        }
        StitchViewUtil.setProgressBar(_containerView, false);
    }

    /**
     * Errors are shown only when there is nothing on screen. With widgets already loaded, the
     * error is ignored and they stay visible.
     */
    private void displayOnError(ConnectionError connectionError) {
        if (_widgetAdapter.getDataItemList().size() == 0) {
            if (_stitchLoadedListener != null) {
                // The name is null here, as the listener documentation states.
                _stitchLoadedListener.onStitchLoaded(_stitchKey, null,connectionError);
            }
            displayNoContentView(connectionError);
            StitchViewUtil.setProgressBar(_containerView, false);
        }
    }

    /**
     * Rebinds each attached row by passing its current model back to updateModel. Every child is
     * cast to WidgetViewHolder.
     */
    private void forceRefreshItems() {
        for (int i = 0; i < _widgetRecyclerView.getChildCount(); i++) {
            WidgetAdapter.WidgetViewHolder widgetViewHolder = (WidgetAdapter.WidgetViewHolder) _widgetRecyclerView.getChildViewHolder(_widgetRecyclerView.getChildAt(i));
            widgetViewHolder.getWidgetView().updateModel(widgetViewHolder.getWidgetView().getModel());
        }
    }

    /**
     * Implemented by the host activity. It is called after each stitch result, and after an error
     * only when the adapter is empty.
     */
    public interface StitchLoadedListener {
        /**
         * @param stitchName the name will be null if there is a connection error
         */
        void onStitchLoaded(@NonNull String stitchKey, @Nullable String stitchName, @Nullable ConnectionError connectionError);
    }
}
