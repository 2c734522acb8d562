/*
 * Base of the pager's adapters: subclasses give the count, items, views and the page at each
 * position. From those pages it picks the transition for a move between two positions, and sets
 * each page's parallax from the page after it. Every page lookup goes through getPageInRange, so
 * positions outside 0 to count-1 give null instead of reaching getPage.
 */
package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.widget.pager.pagetransformer.AdjustablePageTransformer;
import com.ralvavan.dp.reader.widget.pager.pagetransformer.PageTransformerManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Feeds a {@link com.ralvavan.dp.reader.widget.pager.PagerLayout} with its cells, and gives the
 * transition and parallax of the pages it shows.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract long getItemId(int position);

    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * The page shown at a position, or null when the cells are not pages.
     */
    public abstract Page getPage(Context context, int position);

    /**
     * The transformer of a move from one position to another: the transition of the page that
     * comes in when moving forward, of the page that leaves when moving back. Null when the page
     * gives none.
     */
    public AdjustablePageTransformer getPageTransformer(Context context, int currentPosition, int nextPosition) {
        // The larger position gives the page whose transition is used. Moving 3 to 4 uses page 4;
        // moving 4 to 3 also uses page 4.
        Page page = getPageInRange(context, nextPosition > currentPosition ? nextPosition : currentPosition);
        if (page == null || page.getTransition() == null) {
            return null;
        }
        PageTransition transition = page.getTransition();
        // The transformer is looked up from the manager by transition type; a type it does not
        // know gives null.
        AdjustablePageTransformer transformer = PageTransformerManager.getInstance().getRelativePageTransformer(transition.getType());
        if (transformer != null) {
            // The page's fade flag is set on the transformer on every call.
            transformer.setUseFade(transition.isUseFade());
        }
        return transformer;
    }

    /**
     * Gives the two pages of the move the parallax of the page that follows each of them.
     */
    public void resetExtraPagesParallax(Context context, int currentPosition, int nextPosition) {
        // When both positions are equal the page is reset only once.
        resetParallax(context, currentPosition);
        if (nextPosition != currentPosition) {
            resetParallax(context, nextPosition);
        }
    }

    private void resetParallax(Context context, int position) {
        Page page = getPageInRange(context, position);
        if (page == null) {
            return;
        }
        // The page after this one; null at the last position, which then gets a null parallax
        // item.
        Page following = getPageInRange(context, position + 1);
        Map<Page.ExtraInfo, Object> extraInfos = new EnumMap<Page.ExtraInfo, Object>(Page.ExtraInfo.class);
        // The parallax item is null when the following page is missing or has no transition.
        extraInfos.put(Page.ExtraInfo.PARALLAX, following != null && following.getTransition() != null ? following.getTransition().getParallaxItem() : null);
        page.onPagerLayoutParallaxInitialize(extraInfos);
    }

    private Page getPageInRange(Context context, int position) {
        // With a count of 5, positions -1 and 5 give null, so callers may pass position + 1 or a
        // past-the-end move freely.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return getPage(context, position);
    }
}
