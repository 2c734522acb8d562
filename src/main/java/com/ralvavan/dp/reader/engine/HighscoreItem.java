/*
 * Renders one Highscore as a horizontal row, with the name on the left and the score
 * right-aligned. The views are built once in the constructor, and updateModel refills their text
 * for each item assigned to the row.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.Highscore;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFItem;

public class HighscoreItem extends AFItem<Highscore>
{
    TextView _nameView, _scoreView;

    public HighscoreItem(Context context)
    {
        super(context);
        buildUI();
    }

    @Override
    public void updateModel(Highscore item)
    {
        _nameView.setText(item.getName());
        // The score is converted to a String because setText with an int would treat it as a
        // string resource id.
        _scoreView.setText(String.valueOf(item.getScore()));
    }

    private void buildUI()
    {
        // AbsListView layout params are used because the row is placed inside a list-type view.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setPadding(5, 5, 5, 5);

        _nameView = new TextView(getContext());
        _nameView.setTextSize(18);
        _scoreView = new TextView(getContext());
        // Matching the parent width lets the score fill the space left after the name, so right
        // gravity pushes its text to the edge, inset by a 10 dp margin converted to pixels.
        LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scoreParams.setMargins(0, 0, Pixels.convertDipsToPixels(10), 0);
        _scoreView.setLayoutParams(scoreParams);
        _scoreView.setGravity(Gravity.RIGHT);
        _scoreView.setTextSize(18);

        addView(_nameView);
        addView(_scoreView);
    }

}
