/*
 * Builds widget views from render codes and keeps a chain of action processors that each banner
 * view receives. The chain head is created lazily as a UrlAction, and added processors are
 * appended after it, so URL handling runs first and later processors run only when it declines.
 * Only the Banner code produces a MediaBannerView; any other code gets a placeholder view.
 */
package com.ralvavan.stitch.presentation.factory.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetRender;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetNativeInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.MediaBannerView;

/**
 * Default implementation of the WidgetFactory.
 * The factory does not support other widget render mode than Banner
 */
public class StitchWidgetFactoryImpl implements AbstractWidgetViewFactoryInterface {

    /**
     * Head of the processor chain; it stays null until first requested or set, so removal on an
     * untouched factory does nothing.
     */
    private @Nullable StitchDefaultActionProcessor _defaultActionProcessor;

    /**
     * Creates a UrlAction on the first call, so banner views and added processors always have a
     * chain to attach to.
     */
    private @NonNull StitchDefaultActionProcessor getDefaultActionProcessor() {
        if (_defaultActionProcessor == null) {
            // default action: Url's action
            _defaultActionProcessor = new UrlAction();
        }
        return _defaultActionProcessor;
    }

    @Override
    public void setDefaultActionProcessor(@NonNull StitchDefaultActionProcessor defaultActionProcessor) {
        // Replaces the whole head; the chain after the old head is reachable only if the new
        // processor links to it.
        _defaultActionProcessor = defaultActionProcessor;
    }

    @Override
    public void addActionProcessor(@NonNull StitchDefaultActionProcessor defaultActionProcessor) {
        // We add the processor at the end of the chain
        StitchDefaultActionProcessor defaultAction = getDefaultActionProcessor();
        // Walks the next links to the tail and attaches the new processor there; for example,
        // UrlAction > A, after adding B, becomes UrlAction > A > B.
        defaultAction.setLastAction(defaultActionProcessor);
        setDefaultActionProcessor(defaultAction);
    }

    @Override
    public void removeActionProcessor(@Nullable StitchDefaultActionProcessor defaultActionProcessor) {
        if (defaultActionProcessor != null && _defaultActionProcessor != null) {
            // removeAction returns the new head: the next processor when the head itself is
            // removed, otherwise the same head with the matching link spliced out.
            _defaultActionProcessor = _defaultActionProcessor.removeAction(defaultActionProcessor);
        }
    }

    @Override
    public AbsWidgetView createWidgetView(Context context, int viewType) {
        // Starts with a placeholder, so an unsupported render code still gets a view that reports
        // that code.
        AbsWidgetView view = new EmptyWidgetView(context, viewType);
        // Only the Banner code, 1, is matched; for example, Card code 0 keeps the placeholder.
        if (viewType == StitchWidgetRender.Banner.getTypeCode())
            view =  createWidgetBannerView(context);
        return view;
    }

    @Override
    public AbsWidgetView createWidgetGridView(Context context) {
        return null;
    }

    @Override
    public AbsWidgetView createWidgetListView(Context context) {
        return null;
    }

    @Override
    public AbsWidgetView createWidgetPagerView(Context context) {
        return null;
    }

    @Override
    public AbsWidgetView<StitchWidgetNativeInterface> createWidgetNativeView(Context context) {
        return null;
    }

    @Override
    public AbsWidgetView createWidgetSubscriptionView(Context context) {
        return null;
    }

    @Override
    public AbsWidgetView createWidgetBannerView(Context context) {
        // Each banner view is given the current chain head, and the default UrlAction is created
        // first if none exists yet.
        return new MediaBannerView<>(context, getDefaultActionProcessor());
    }

    @Override
    public AbsWidgetView createWidgetCardView(Context context) {
        return null;
    }

    /**
     * EmptyWidgetView extends AbsWidgetView
     * Empty view class use in case of the render mode is not supported
     */
    private static class EmptyWidgetView extends AbsWidgetView {

        /**
         * The render code given at creation, returned by getType so the unsupported code stays
         * visible.
         */
        private final int _viewType;

        public EmptyWidgetView(Context context, int type) {
            super(context);
            _viewType = type;
        }

        /**
         * Ignores any model, including null, because the placeholder shows no content.
         */
        @Override
        public void updateModel(@Nullable Object model) {
            // NOTHING
        }

        @Override
        public boolean isElementHorizontallyScrollable() {
            return false;
        }

        @Override
        public void animateItemInRecyclerView(int itemPosition, int translationX, int translationY) {
            // NOTHING
        }

        @Override
        public int getType() {
            return _viewType;
        }
    }
}
