/*
 * A card-shaped widget whose only content is an inflated spotlight view. Every model passed to
 * updateModel goes to the base class first and then to the spotlight. The widget reports the Card
 * render type, does not scroll horizontally and has no recycler animation. It sizes itself to full
 * width and content height.
 */
package com.ralvavan.storekit.view.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetRender;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetCardInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;

/**
 * View which encapsulate {@link WidgetSpotlightView} for Card widget
 *
 * It's use the model {@link StitchWidgetCardInterface} to create new view
 */
public class WidgetCardView extends AbsWidgetView<StitchWidgetCardInterface> {


    protected WidgetSpotlightView _widgetSpotlightView;

    public WidgetCardView(Context context) {
        this(context, null);
    }

    public WidgetCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain to this one. Together with the four-argument
     * constructor, this means every construction path inflates the spotlight exactly once.
     */
    public WidgetCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildCardViewUi();
    }

    public WidgetCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildCardViewUi();
    }


    private void buildCardViewUi() {
        // Inflating with this view as root but without attaching it gives the spotlight layout
        // params built from its XML. addView then attaches it explicitly.
        _widgetSpotlightView = (WidgetSpotlightView) LayoutInflater.from(getContext()).inflate(R.layout.sk_se_spotlight, this, false);
        addView(_widgetSpotlightView);
    }


    @Override
    public void updateModel(StitchWidgetCardInterface widget) {
        super.updateModel(widget);
        // The base class is updated before the spotlight, so any state the base class sets from
        // the widget is already in place.
        _widgetSpotlightView.updateWidget(widget);
    }

    @Override
    public int getType() {
        return StitchWidgetRender.Card.getTypeCode();
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return false;
    }

    /**
     * Intentionally empty: a card has no items to animate as the recycler scrolls.
     */
    @Override
    public void animateItemInRecyclerView(int firstVisiblePosition, int lastVisiblePosition, int selectedPosition) {

    }

    @Override
    protected void updateWidgetViewSize() {
        ViewGroup.LayoutParams params;
        // Existing params are changed in place, which keeps the type chosen by the current parent.
        // FrameLayout params are created only when the view has none yet.
        if(getLayoutParams() != null){
            params = getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setLayoutParams(params);
    }
}
