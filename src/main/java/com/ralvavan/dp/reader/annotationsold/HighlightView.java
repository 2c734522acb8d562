/*
 * Wraps the highlight menu layout in a FrameLayout so it can be placed as one view.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.R;

public class HighlightView extends FrameLayout {


    public HighlightView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflated without a parent, so the layout's own root layout_ attributes are dropped and
        // addView gives it FrameLayout's default params.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.afdpreader_highlight_menu, null);

        addView(linearLayout);

        // This lookup works only after addView, because findViewById searches this view's
        // children. Setting a listener also makes the layout clickable.
        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.rlayout);
        rLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
    }
}
