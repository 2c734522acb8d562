/*
 * Abstract FrameLayout base for views that render one StitchWidgetInterface model. Each
 * constructor creates the analytics label service lookup and a sticky-header gesture dispatcher;
 * updateModel then stores the model, drops any cached label, resizes the view to the model height
 * and applies its background color. Touch handling reads the model, so updateModel must run before
 * touches arrive. For sticky models, touches and intercepts go to the dispatcher first. Analytics
 * labels are fetched once per model and cached.
 */
package com.ralvavan.stitch.presentation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.stitch.presentation.R;
import com.ralvavan.stitch.presentation.controller.interfaces.parallax.WidgetItemParallaxed;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.tracking.AnalyticsLabelServiceInterface;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.stitch.presentation.view.itemdecoration.sticky.StickyHeaderGestureDispatcher;
import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewVertical;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;

/**
 * Abstract implementation of Widget View
 */
public abstract class AbsWidgetView<M extends StitchWidgetInterface> extends FrameLayout implements GenericItemObserverInterface<M>, RecyclerViewVertical.HorizontalScrollableElementInterface, WidgetItemParallaxed {

    public abstract int getType();

    protected AnalyticsLabelServiceInterface _analyticsLabelService;

    protected StickyHeaderGestureDispatcher _stickyHeaderGestureDispatcher;

    protected M _widget;

    /**
     * Cached analytics label for the current model; null or empty means it must still be fetched,
     * and updateModel resets it to null.
     */
    protected String _analyticsLabel;

    public AbsWidgetView(Context context) {
        this(context, null);
    }

    public AbsWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Every constructor ends here, so both fields are set before updateModel can run.
        buildUi();
    }

    @TargetApi(21)
    public AbsWidgetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);

        buildUi();
    }

    /**
     * Build widget UI.
     */
    private void buildUi() {
        _analyticsLabelService = ServiceLocator.getInstance().getService(AnalyticsLabelServiceInterface.class);
        _stickyHeaderGestureDispatcher = new StickyHeaderGestureDispatcher();
    }

    @Override
    public void updateModel(M widget) {
        // Cleared first so a label fetched for a previous model is never reported for the new one.
        _analyticsLabel = null;
        _widget = widget;

        updateWidgetViewSize();

        updateBackgroundColor();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only runs when the view has a parent and its bounds changed. It calls the three-argument
        // overload with the parent height and zero scroll deltas.
        if (getParent() != null && changed) {
            animateItemInRecyclerView(((View) getParent()).getHeight(), 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The dispatcher gets the event first. If it returns false, the view falls back to normal
        // handling; if it returns true, the event counts as consumed.
        if (_widget.isSticky() && _stickyHeaderGestureDispatcher != null) {
            boolean handledTouch = _stickyHeaderGestureDispatcher.onTouch(this, event);
            if (!handledTouch) {
                return super.onTouchEvent(event);
            }
        }
        else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (_widget.isSticky() && _stickyHeaderGestureDispatcher != null) {
            return _stickyHeaderGestureDispatcher.onInterceptTouchEvent(this, ev);
        }
        return false;
    }

    public void updateBackgroundColor() {
        // Color.parseColor throws on strings it cannot read, so a bad value is logged and replaced
        // with the default grey.
        if (_widget.hasBackgroundColor() && !TextUtils.isEmpty(_widget.getBackgroundColor())) {
            try {
                setBackgroundColor(Color.parseColor(_widget.getBackgroundColor()));
            }
            catch (Exception ex) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "AbsWidgetView", "Set Widget Background Color", ex);

                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.stitch_grey_fafafa));
            }
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.stitch_grey_fafafa));
        }
    }

    protected void updateWidgetViewSize() {
        resizeWidget(_widget.getHeight());
    }

    /**
     * Empty here; subclasses override it to react to scrolling inside the recycler view.
     */
    public void animateItemInRecyclerView(int parentHeight, int dx, int dy, float offsetFromCenter) {

    }

    public M getModel() {
        return _widget;
    }


    protected void resizeWidget(int height) {
        // Reuses existing params and sets them again so the height change triggers a new layout.
        // Otherwise it creates params with width MATCH_PARENT.
        if (getLayoutParams() != null) {
            getLayoutParams().height = height;
            setLayoutParams(getLayoutParams());
        }
        else {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    public StickyHeaderGestureDispatcher getStickyHeaderGestureDispatcher() {
        return _stickyHeaderGestureDispatcher;
    }

    protected void getLabel(StitchWidgetInterface widget, @NonNull final ILabelRetriever listener) {
        // The cache ignores the widget argument, so after the first fetch every call returns that
        // label until updateModel clears it.
        if(TextUtils.isEmpty(_analyticsLabel)) {
            _analyticsLabelService.getWidgetLabel(widget, new ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String label) {
                    // Stored before notifying, so later calls skip the service.
                    _analyticsLabel = label;
                    listener.onLabelRetrieved(_analyticsLabel);
                }
            });
        }
        else{
            listener.onLabelRetrieved(_analyticsLabel);
        }
    }
}
