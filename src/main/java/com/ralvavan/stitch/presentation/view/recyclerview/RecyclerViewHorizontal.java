/*
 * Horizontal RecyclerView that saves its scroll position per unique id when detached from the
 * window and restores it when attached again. Positions sit in a static map shared by every
 * instance, so a new view with the same id picks up where an earlier one stopped. Saving and
 * restoring both need an id to be set and saving to be enabled. Motion event splitting and nested
 * scrolling are both turned off.
 */
package com.ralvavan.stitch.presentation.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * RecyclerView used by {@link OrientationMode#HORIZONTAL}
 */
public class RecyclerViewHorizontal extends RecyclerView {

    /**
     * Keyed by unique id; the value holds the first visible adapter position and that child's
     * pixel offset from the leading padding.
     */
    private static Map<String, Pair<Integer, Integer>> _scrollPositionMap = new HashMap<>();

    private boolean _enableScrollSave = true;

    private String _uniqueId;

    /**
     * Constructor
     *
     * @param context The context.
     */
    public RecyclerViewHorizontal(Context context) {
        super(context);

        initializeRecycler();
    }

    /**
     * Constructor
     *
     * @param context The context.
     * @param attrs   The attrs.
     */
    public RecyclerViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeRecycler();
    }

    /**
     * Constructor
     *
     * @param context      The context.
     * @param attrs        The attrs.
     * @param defStyleAttr The defStyleAttr.
     */
    public RecyclerViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initializeRecycler();
    }

    private void initializeRecycler() {
        setMotionEventSplittingEnabled(false);

        // Disallow nested scrolling
        setNestedScrollingEnabled(false);
    }

    /**
     * Needs a LinearLayoutManager, because of the cast; nothing happens without an id or a saved
     * entry.
     */
    public void scrollOnRedraw() {
        if (_enableScrollSave && _uniqueId != null && _scrollPositionMap.containsKey(_uniqueId)) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
            Pair<Integer, Integer> indexAndOffset = _scrollPositionMap.get(_uniqueId);
            if (indexAndOffset != null) {
                linearLayoutManager.scrollToPositionWithOffset(indexAndOffset.first, indexAndOffset.second);
            }
        }
    }

    public void setUniqueId(String uniqueId) {
        _uniqueId = uniqueId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        scrollOnRedraw();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Saved before super so the layout manager still holds its children.
        if (_enableScrollSave && _uniqueId != null) {
            _scrollPositionMap.put(_uniqueId, getIndexAndOffset());
        }

        super.onDetachedFromWindow();
    }

    /**
     * Falls back to position 0 and offset 0 when there is no layout manager or no child.
     */
    private Pair<Integer, Integer> getIndexAndOffset() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();

        int index = 0;
        int offset = 0;

        if (linearLayoutManager != null) {
            index = linearLayoutManager.findFirstVisibleItemPosition();
            View v = linearLayoutManager.getChildAt(0);

            if (linearLayoutManager.canScrollHorizontally()) {
                // A first child at left -40 with padding 16 gives offset -56, and
                // scrollToPositionWithOffset(index, -56) brings it back to the same partly hidden
                // place.
                offset = (v == null) ? 0 : (v.getLeft() - linearLayoutManager.getPaddingLeft());
            } else {
                offset = (v == null) ? 0 : (v.getTop() - linearLayoutManager.getPaddingTop());
            }
        }
        return Pair.create(index, offset);
    }

    public boolean isEnableScrollSave() {
        return _enableScrollSave;
    }

    public void setEnableScrollSave(boolean enableScrollSave) {
        _enableScrollSave = enableScrollSave;
    }
}
