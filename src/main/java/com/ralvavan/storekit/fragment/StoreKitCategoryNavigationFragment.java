/*
 * Lets the user browse a category tree one level at a time in a RecyclerView. onViewStateRestored
 * takes the starting id from saved state or the arguments and calls update. update, drill-down and
 * back navigation each send the controller two asynchronous requests, one for an id's
 * subcategories and one for the category itself. The answers arrive in onSubcategoriesGot, which
 * fills the adapter or shows the no-content view, and in onCategoryGot, which sets the current
 * category and the header. Tapping a leaf opens the detail activity, tapping any other item
 * descends a level, and tapping the header goes up to the parent.
 */
package com.ralvavan.storekit.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.fragment.UpdateCallback;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationAdapter;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationItemView;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class StoreKitCategoryNavigationFragment extends Fragment implements StoreKitCategoriesNavigationControllerListener, UpdateCallback {

    protected RecyclerView _recycler;
    protected CategoryNavigationAdapter _adapter;
    protected StoreKitCategoryNavigationControllerInterface _controller;
    /**
     * Last category reported by a successful onCategoryGot; null while the top level is shown.
     */
    protected Category _currentCategory;

    protected LinearLayoutManager _layoutManager;

    /**
     * Maps a level's id to the first visible adapter position recorded when an item on that level
     * was tapped; top-level items use ROOT_CATEGORY_KEY because they have no parent.
     */
    protected Map<String, Integer> _categoryScrollMap;

    protected ImageView _backToParentControl;
    protected LinearLayout _headerContainer;
    protected TextView _parentCategoryTitle;

    public static final String BUNDLE_CATEGORY_ID = "currentCatId";
    /**
     * Scroll-map key for items whose category has no parent.
     */
    private static final String ROOT_CATEGORY_KEY = "root";

    protected CategoryNavigationAdapter.CategoryNavigationViewHolder.OnSeeSubCategoriesClickListener _onItemClickListener;

    /**
     * Reset to false in onCreate and set to true by displayParentCategory before the parent level
     * is requested.
     */
    protected boolean _isFromBack;

    protected ViewGroup _container;

    protected BaseListNoContentItemView _noContentView;

    /**
     * Id that update sends to the controller; it is null for the top level, both initially and
     * after onCategoryGot receives a null category.
     */
    protected String _currentCategoryId;

    /**
     * A null categoryId starts the fragment at the top level.
     */
    public static StoreKitCategoryNavigationFragment newInstance(@Nullable String categoryId) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_CATEGORY_ID, categoryId);

        StoreKitCategoryNavigationFragment fragment = new StoreKitCategoryNavigationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _controller = StoreKit.getInstance().getStoreKitControllerFactory().getStoreKitCategoriesNavigationController();
        // Before the list changes, the click records the scroll position of the level the tapped
        // item belongs to. For example, a tapped category whose parent id is "7" stores the
        // position under "7", and a top-level one stores it under "root".
        _onItemClickListener = new CategoryNavigationAdapter.CategoryNavigationViewHolder.OnSeeSubCategoriesClickListener() {
            @Override
            public void onCategoryClick(View view) {
                final CategoryNavigationItemView categoryItemView = (CategoryNavigationItemView) view;
                final Category category = categoryItemView.getCategory();
                if (category.getCategoryParent() != null) {
                    addCurrentScroll(category.getCategoryParent().getId());
                } else {
                    addCurrentScroll(ROOT_CATEGORY_KEY);
                }
                // A category with no subcategories is a leaf and opens the detail screen; any
                // other category is opened as the next level.
                if (category.getSubcategoriesCount() == 0) {
                    startDetailCategoryActivity(category, view);
                } else {
                    navigateDownToSubCategories(category);
                }
            }
        };
        _isFromBack = false;

        // The adapter, layout manager and scroll map are created once for each fragment instance,
        // so they outlive view recreation between onCreateView calls.
        _adapter = new CategoryNavigationAdapter(getActivity(), _onItemClickListener);
        _layoutManager = new LinearLayoutManager(getActivity());
        _categoryScrollMap = new HashMap<>();
    }

    @Override
    public void update() {
        // Shows the list, starts the spinner and fires both requests; the spinner stops in
        // onSubcategoriesGot.
        setNoContent(false, null);
        StitchViewUtil.setProgressBar(_container, true);
        _controller.getSubcategoriesForCategoryId(_currentCategoryId, this);
        _controller.getCategoryById(_currentCategoryId, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUIListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id confirmed by onCategoryGot rather than _currentCategoryId. It also writes
        // that id into the arguments, so a fragment recreated without saved state reopens the same
        // level.
        outState.putString(BUNDLE_CATEGORY_ID, getCurrentCategoryId());
        if (getArguments() != null) {
            getArguments().putString(BUNDLE_CATEGORY_ID, getCurrentCategoryId());
        }
    }

    public String getCurrentCategoryId() {
        return _currentCategory != null ? _currentCategory.getId() : null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The argument id is used only when there is no saved state, and a saved id overrides it.
        // update runs after every view restoration, so each new view reloads its level.
        if (savedInstanceState == null && getArguments() != null) {
            _currentCategoryId = getArguments().getString(BUNDLE_CATEGORY_ID, null);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_CATEGORY_ID)) {
            _currentCategoryId = savedInstanceState.getString(BUNDLE_CATEGORY_ID);
        }

        update();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int color = getContext().getResources().getColor(R.color.app_solid_background);

        View root = inflater.inflate(R.layout.fragment_category_navigation, container, false);
        root.setBackgroundColor(color);

        buildUI(root);

        // A layout manager is set only when the recycler has none; the same instance is reused
        // across view recreations.
        if(_recycler.getLayoutManager() == null){
            _recycler.setLayoutManager(_layoutManager);
        }
        _recycler.setHasFixedSize(true);
        _recycler.setAdapter(_adapter);
        _recycler.setItemAnimator(new DefaultItemAnimator() {

            // Removed rows fade to transparent with accelerating speed. dispatchRemoveFinished
            // tells RecyclerView that the row's animation is done, and clearing the listener keeps
            // it from firing for later animations of the same view.
            public boolean animateRemove(final RecyclerView.ViewHolder holder) {
                final ViewPropertyAnimatorCompat animation = ViewCompat.animate(holder.itemView);
                animation.alpha(0f)
                         .setDuration(getRemoveDuration())
                         .setInterpolator(new AccelerateInterpolator())
                         .setListener(new ViewPropertyAnimatorListener() {

                             public void onAnimationStart(View view) {
                                 // do nothing
                             }

                             public void onAnimationCancel(View view) {
                                 // do nothing
                             }

                             public void onAnimationEnd(View view) {
                                 animation.setListener(null);
                                 dispatchRemoveFinished(holder);
                             }
                         }).start();
                return true;
            }

            @Override
            public boolean animateAdd(final RecyclerView.ViewHolder holder) {
                final View view = holder.itemView;

                // Each added row starts half the root width to the left, for example -540 px on a
                // 1080 px root, and slides in while fading in.
                view.setTranslationX(-holder.itemView.getRootView().getWidth()/2);
                view.setAlpha(0);

                final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);

                animation.translationX(0)
                         .alpha(1f)
                         .setStartDelay(Math.abs((holder.getAdapterPosition() * 40)))
                         .setDuration(300)
                         .setInterpolator(new DecelerateInterpolator())
                         .setListener(new ViewPropertyAnimatorListener() {
                             @Override
                             public void onAnimationStart(View view) {

                             }

                             @Override
                             public void onAnimationEnd(View view) {
                                 animation.setListener(null);
                                 dispatchAddFinished(holder);
                             }

                             @Override
                             public void onAnimationCancel(View view) {

                             }
                         })
                         .start();
                return true;
            }

            @Override
            public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
                return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
            }

            @Override
            public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
                return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
            }

        });

        return root;
    }

    private void setUIListener() {
        // Attached in onResume because the header view is replaced whenever the view is recreated.
        _headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayParentCategory();
            }
        });
    }

    protected void startDetailCategoryActivity(Category category, View view) {
        // The detail intent carries the tapped category under "EXTRA_ITEM".
        Intent categoryIntent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
        categoryIntent.putExtra("EXTRA_ITEM",category);
        getContext().startActivity(categoryIntent);
    }

    protected void navigateDownToSubCategories(Category category) {
        String id = category.getId();
        // Empties the list at once, so the old level's rows run the remove animation while the
        // spinner shows; the new rows arrive through onSubcategoriesGot.
        _adapter.setdata(new ArrayList<Category>());
        StitchViewUtil.setProgressBar(_container, true);
        _controller.getSubcategoriesForCategoryId(id, this);
        _controller.getCategoryById(id, this);
    }

    private void displayParentCategory() {
        // Does nothing until a category has been loaded, which means the top level has no back
        // action. When the current category has no parent, a null id is requested, which returns
        // to the top level.
        if (_currentCategory != null) {
            _isFromBack = true;
            String parentId = null;
            if (_currentCategory.getCategoryParent() != null) {
                parentId = _currentCategory.getCategoryParent().getId();
            }
            _controller.getSubcategoriesForCategoryId(parentId, this);
            _controller.getCategoryById(parentId, this);
        }
    }

    private void buildUI(View root) {
        _recycler = (RecyclerView) root.findViewById(R.id.category_navigation_recyclerview);
        _backToParentControl = (ImageView) root.findViewById(R.id.back_to_parent_category_control);
        _headerContainer = (LinearLayout) root.findViewById(R.id.category_navigation_header_container);
        _parentCategoryTitle = (TextView) root.findViewById(R.id.parent_category_text);
        _noContentView = (BaseListNoContentItemView) root.findViewById(R.id.no_content_view);
        _container = (ViewGroup) root.findViewById(R.id.category_navigation_list_container);
    }

    @Override
    public void onSubcategoriesGot(List<Category> categories, String parentId, ConnectionError connectionError) {
        // On success, an empty result shows the no-content view and a non-empty one is ordered and
        // shown. On failure, the no-content view appears only when the adapter holds no rows, so a
        // list that is already shown stays visible.
        if (ConnectionError.isSuccess(connectionError)) {
            // Managed no content if needed
            if (CollectionUtils.isEmpty(categories)) {
                setNoContent(true, connectionError);
            } else {
                setNoContent(false, connectionError);
                // Order categories
                List<Category> orderCategories = orderCategories(categories);
                _adapter.setdata(orderCategories);
            }
            StitchViewUtil.setProgressBar(_container, false);

        } else {
            if (_adapter.getDataset().isEmpty()) {
                setNoContent(true, connectionError);
                StitchViewUtil.setProgressBar(_container, false);
            }
        }
    }

    protected void setNoContent(boolean noContent, ConnectionError connectionError) {
        Context context = getContext();
        if (context != null) {
            // The recycler's visibility holds the current state, so animations run only on a real
            // switch. Nothing happens once the fragment has no context.
            if (noContent && _recycler.getVisibility() == View.VISIBLE) {
                _recycler.startAnimation(AnimationUtils.loadAnimation(context, R.anim.af_fade_out));
                _noContentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.af_fade_in));
                _recycler.setVisibility(View.GONE);
                _noContentView.setVisibility(View.VISIBLE);
                _noContentView.updateModel(new NoContentDto(connectionError));
            } else if (!noContent && _recycler.getVisibility() == View.GONE) {
                _recycler.startAnimation(AnimationUtils.loadAnimation(context, R.anim.af_fade_in));
                _noContentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.af_fade_out));
                _recycler.setVisibility(View.VISIBLE);
                _noContentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCategoryGot(Category category, ConnectionError connectionError) {
        // A failed lookup leaves the current category and the header unchanged; a null category
        // means the top level, which gets the root title.
        if (ConnectionError.isSuccess(connectionError)) {
            _currentCategory = category;
            _currentCategoryId = category != null ? category.getId() : null;
            if (category != null) {
                _parentCategoryTitle.setText(category.getName());
                _backToParentControl.setVisibility(View.VISIBLE);
            } else {
                setRootTitleBar();
            }
        }
    }

    public void addCurrentScroll(String olderCatId) {
        // Only the first position recorded for an id is kept until setPreviousScroll removes it.
        if (!_categoryScrollMap.containsKey(olderCatId)) {
            _categoryScrollMap.put(olderCatId, _layoutManager.findFirstVisibleItemPosition());
        }
    }

    private void setPreviousScroll(String newCatId) {
        Integer previousScrollPosition = _categoryScrollMap.get(newCatId);
        // Scrolls only when the saved position differs from the current first visible row, and
        // removes the entry only in that case.
        if (previousScrollPosition != null
                && previousScrollPosition - _layoutManager.findFirstVisibleItemPosition() != 0) {
            _layoutManager.scrollToPositionWithOffset(previousScrollPosition, 0);
            _categoryScrollMap.remove(newCatId);
        }
    }

    private void setRootTitleBar() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // Quantity 2 selects the plural form of the category string, and its first letter is
        // upper-cased for the title.
        final String rootTitle = context.getResources().getQuantityString(R.plurals.category, 2);
        _parentCategoryTitle.setText(rootTitle.substring(0, 1).toUpperCase() + rootTitle.substring(1));
        _backToParentControl.setVisibility(View.INVISIBLE);
    }

    /**
     * Subclass hook for sorting; this version returns the list unchanged.
     */
    protected List<Category> orderCategories(List<Category> categories) {
        return categories;
    }

}
