/*
 * Builds the subscription title label. Each name in the String list is wrapped in a color font
 * tag; the first is inserted into the title format string and the rest are appended after commas.
 * The HTML result is then shown with its styling.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;

import java.util.List;

public class SubscriptionLabelView extends FrameLayout implements GenericItemObserverInterface<List<String>>{

    protected List<String> _model;

    private TextView _label;

    public SubscriptionLabelView(Context context) {
        super(context);
    }

    public SubscriptionLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SubscriptionLabelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _label = (TextView) findViewById(R.id.subscription_label);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground needs Jelly Bean; earlier releases use setBackgroundDrawable.
            setBackground(getResources().getDrawable(R.drawable.subscription_item_top));
        } else {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.subscription_item_top));
        }
    }

    @Override
    public void updateModel(List<String> model) {
        // Null is ignored, and an empty list leaves the title string unformatted.
        if (model != null) {
            _model = model;

            int presentedColor = getResources().getColor (R.color.app_solid_primary_dark_color);
            String presentedText = getResources().getString(R.string.popup_subscription_title);
            for (int i = 0; i < model.size(); i++) {
                String presented = "<font color='" +presentedColor+"'>"+ model.get(i) +"</font>";

                // For [A, B], the text becomes the title with A's tag placed in its format
                // placeholder, followed by ", " and B's tag; only index 0 goes through
                // String.format.
                if (i != 0) {
                    presentedText += ", " + presented;
                } else {
                    presentedText = String.format(presentedText, presented);
                }
            }

            // Html.fromHtml turns the font tags into color spans, and SPANNABLE stores the text as
            // a Spannable so those spans can be changed later.
            _label.setText(Html.fromHtml(presentedText), TextView.BufferType.SPANNABLE);
        }
    }
}
