/*
 * Adds padding around each RecyclerView item, with one amount on the left and right and another on
 * the top and bottom. Adapter positions registered as exceptions get no offset from it at all.
 * Callers create it with the two spacings, add any exception indexes, and attach it to a
 * RecyclerView, which calls getItemOffsets for each child during layout.
 */
package com.ralvavan.storekit.view.itemdecoration.space;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int _leftRightspace;
    private int _topbotspace;
    private int _leftRightGridSpanOffset = 0;

    private List<Integer> _exceptionList;

    public SpacesItemDecoration(int leftRightSpace, int topBotSpace) {
        super();

        _topbotspace = topBotSpace;
        _leftRightspace = leftRightSpace;

        _exceptionList = new ArrayList<>();
    }

    public List<Integer> getExceptionList() {
        return _exceptionList;
    }

    /**
     * An index that is already present is ignored, so the list never holds duplicates; adding 3
     * twice leaves one entry.
     */
    public void addExceptionIndex(int exceptionIndex) {
        for (Integer integer : _exceptionList) {
            if (exceptionIndex == integer) {
                return;
            }
        }
        _exceptionList.add(exceptionIndex);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int positionChild = parent.getChildAdapterPosition(view);
        parent.getLayoutManager();

        // An exception position returns before outRect is touched, so that item keeps the offsets
        // RecyclerView passed in, normally zero.
        if (_exceptionList != null && _exceptionList.size() > 0) {
            for (Integer exceptionIndex : _exceptionList) {
                if (parent.getChildAdapterPosition(view) == exceptionIndex) {
                    return;
                }
            }
        }

        // Each side of every item gets the full spacing, so two neighbours end up twice that far
        // apart; a value of 8 gives 16 between items and 8 at the outer edges.
        outRect.left = _leftRightspace;
        outRect.right = _leftRightspace;

        outRect.bottom = _topbotspace;
        outRect.top = _topbotspace;
    }
}
