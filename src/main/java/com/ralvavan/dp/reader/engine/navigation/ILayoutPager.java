/*
 * A pager cell exposes the steps preload, load, start, unload and destroy, and
 * getComponentStateType reports which state it is in. Preload and unload take the side the cell
 * comes in from or leaves by. The cell also carries its pager index, bounds and scale factor, and
 * can page itself with next and previous. It gets its pager's scroll events as an
 * OnPagerScrollListener.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.Constants;

/**
 * A view that a {@link Pager} shows as one of its cells, driven through its load states.
 */
public interface ILayoutPager extends OnPagerScrollListener {

    public enum ComponentStateType {
        WaitingModel, ModelAdded, Preloaded, Loaded, Started, Unloaded, Destroyed
    }

    /**
     * Gets the loaded cell as a plain Object.
     */
    public interface LayoutPagerLoadListener {
        public void onLayoutLoaded(Object layoutPager);
    }

    public ComponentStateType getComponentStateType();

    public void refresh();

    public void onPause();

    public void onResume();

    public void start();

    public void preload(SnapDirectionType directionType);

    public void load();

    public void onPageTransitionStart();

    public void unload(SnapDirectionType directionType);

    public void destroy();

    public void setLayoutPagerLoadListener(LayoutPagerLoadListener loadListener);

    public void setFactorScale(double factorScale);

    public Pager getPager();

    public boolean next(boolean animated);

    public boolean previous(boolean animated);

    public void initBounds(Constants.Rect bounds);

    public int getPagerIndex();

    public void setPagerIndex(int pagerIndex);

    public LayoutContainer getLayoutContainer();
}
