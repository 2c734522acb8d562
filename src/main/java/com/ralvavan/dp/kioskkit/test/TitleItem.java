/*
 * A row view for a Title: a LinearLayout holding one full-width TextView that shows the title's
 * name. KioskKitTestActivity passes it to AFGenAdapter as the title row class.
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.adapter.IGenItemObserver;

public class TitleItem extends LinearLayout implements IGenItemObserver<Title> {

    private TextView _issueTextView;

    public TitleItem(Context context) {
        super(context);
        buildUI();
    }

    /**
     * The TextView is created in the constructor, so it exists before updateModel can be called.
     */
    protected void buildUI() {
        _issueTextView = new TextView(getContext());
        _issueTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(_issueTextView);
    }

    @Override
    public void updateModel(Title model) {
        // A null model leaves the text that the row already shows.
        if (model != null) {
            _issueTextView.setText(model.getName());
        }
    }
}
