/*
 * Base FrameLayout for widget items in a vertical recycler view. Subclasses supply getType and
 * receive their model through updateModel, which clears the cached analytics label, sizes the view
 * to the model's height and applies its background colour. Touch events go through a sticky-header
 * gesture dispatcher when the model is sticky. getLabel caches the label from the analytics
 * service so later calls answer synchronously. Touch handling, resizing and colouring dereference
 * the model, so updateModel must run before them.
 */
package com.ralvavan.storekit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.controller.interfaces.parallax.WidgetItemParallaxed;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.tracking.AnalyticsLabelServiceInterface;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.stitch.presentation.view.itemdecoration.sticky.StickyHeaderGestureDispatcher;
import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewVertical;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.utils.ServiceLocator;

/**
 * Base class that provide viewholder methods
 */
public abstract class WidgetView<Model extends StitchWidgetInterface> extends FrameLayout implements GenericItemObserverInterface<Model>, RecyclerViewVertical.HorizontalScrollableElementInterface, WidgetItemParallaxed {

    protected Model _widget;

    /**
     * Cached analytics label; null until the first getLabel lookup resolves, and cleared whenever
     * a new model is bound.
     */
    protected String _analyticsLabel;

    protected StickyHeaderGestureDispatcher _stickyHeaderGestureDispatcher;
    protected AnalyticsLabelServiceInterface _analyticsLabelService;

    public WidgetView(Context context) {
        this(context, null);
    }

    public WidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the constructor, before subclass field initialisers run; an override must
        // call super so the label service and dispatcher exist.
        buildUI();
    }

    @TargetApi(21)
    public WidgetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    protected void buildUI() {
        // A service registered in the ServiceLocator takes precedence; the fallback
        // AnalyticsLabelService reads its managers from the StoreKit singleton, which must be
        // initialised by then.
        _analyticsLabelService = ServiceLocator.getInstance().getService(AnalyticsLabelServiceInterface.class);
        if (_analyticsLabelService == null) {
            _analyticsLabelService = new AnalyticsLabelService();
        }
        _stickyHeaderGestureDispatcher = new StickyHeaderGestureDispatcher();
    }

    @Override
    public void updateModel(Model item) {
        // Cleared before the swap so a recycled view never reports the label of its previous
        // model.
        _analyticsLabel = null;
        _widget = item;
        updateWidgetViewSize();
        updateBackgroundColor();
    }

    /**
     * Empty hook; subclasses override it to move or animate content as the item scrolls within its
     * parent.
     */
    public void animateItemInRecyclerView(int parentHeight, int left, int right, float translationY) {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getParent() != null && changed) {
            animateItemInRecyclerView(((View) getParent()).getHeight(), 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean intercept = false;
        // The dispatcher only sees events for sticky models; for others, or if it does not consume
        // the event, the normal FrameLayout handling runs.
        if (_widget.isSticky() && _stickyHeaderGestureDispatcher != null) {
            intercept = _stickyHeaderGestureDispatcher.onTouch(this, event);
        }
        if (!intercept) {
            return super.onTouchEvent(event);
        }
        return intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Non-sticky widgets never intercept, so their children receive every touch event.
        if (_widget.isSticky() && _stickyHeaderGestureDispatcher != null) {
            return _stickyHeaderGestureDispatcher.onInterceptTouchEvent(this, ev);
        }
        return false;
    }

    /**
     * Update background color according to hexa color of the widget
     */
    public void updateBackgroundColor() {
        // Color.parseColor throws IllegalArgumentException on an unrecognised string, e.g. "#12";
        // absent or empty colours fall back to the light grey resource.
        if (_widget.hasBackgroundColor() && !TextUtils.isEmpty(_widget.getBackgroundColor())) {
            setBackgroundColor(Color.parseColor(_widget.getBackgroundColor()));
        } else {
            setBackgroundColor(getResources().getColor(R.color.stitch_grey_fafafa));
        }
    }

    /**
     * Update the height of the view according to {@link StitchWidgetInterface#getHeight()}
     */
    public void updateWidgetViewSize() {
        resizeWidget(_widget.getHeight());
    }

    /**
     * The current widget of the viewHolder
     *
     * @return the widget
     */
    public Model getModel() {
        return _widget;
    }

    /**
     * @return the type of this widget view
     */
    public abstract int getType();

    public void resizeWidget(int height)
    {
        // Existing params are changed in place and reassigned so the new height triggers a layout
        // pass; without params, new ones with MATCH_PARENT width are created.
        if (getLayoutParams() != null)
        {
            getLayoutParams().height = height;
            setLayoutParams(getLayoutParams());
        }
        else
        {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * @return {@link StickyHeaderGestureDispatcher}
     */
    public StickyHeaderGestureDispatcher getStickyHeaderGestureDispatcher() {
        return _stickyHeaderGestureDispatcher;
    }

    public void getLabel(StitchWidgetInterface swi, @NonNull final ILabelRetriever listener) {
        // An empty label counts as missing and triggers a new lookup. The cache belongs to the
        // view, not to swi, so once filled it is returned whichever widget is passed.
        if (TextUtils.isEmpty(_analyticsLabel)) {
            _analyticsLabelService.getWidgetLabel(swi, new ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String label) {
                    // Stored before forwarding so that later calls for this model answer
                    // immediately without asking the service.
                    _analyticsLabel = label;
                    listener.onLabelRetrieved(_analyticsLabel);
                }
            });
        } else {
            listener.onLabelRetrieved(_analyticsLabel);
        }
    }
}
