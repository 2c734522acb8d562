/*
 * Gives a top offset, equal to the first constructor argument, only to the item at adapter
 * position 0, so the list starts with a gap above its first item. Every other item gets no offset
 * from this decoration.
 */
package com.ralvavan.storekit.view.itemdecoration.space;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesLastFirstItemDecoration extends RecyclerView.ItemDecoration {

    private int _topSpace, _botSpace;


    public SpacesLastFirstItemDecoration(int topbotspace, int botSpace) {
        super();

        _topSpace = topbotspace;
        _botSpace = botSpace;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        if (parent.getChildAdapterPosition(view) == 0) {
            //First
            outRect.top = _topSpace;
        }

    }
}
