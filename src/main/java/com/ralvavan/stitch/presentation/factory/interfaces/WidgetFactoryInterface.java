/*
 * Declares a factory that builds Android views of one view type T, either for a named widget
 * layout (native, card, list, grid, banner, subscription, pager) or from an integer WidgetType. It
 * also lets callers add and remove action processors and set a default one.
 */
package com.ralvavan.stitch.presentation.factory.interfaces;

import android.content.Context;
import android.view.View;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;

public interface WidgetFactoryInterface<T extends View> {

    void addActionProcessor(StitchDefaultActionProcessor actionProcessor);
    void removeActionProcessor(StitchDefaultActionProcessor actionProcessor);
    void setDefaultActionProcessor(StitchDefaultActionProcessor defaultActionProcessor);

    T createWidgetNativeView(Context context);

    T createWidgetCardView(Context context);

    T createWidgetListView(Context context);

    T createWidgetGridView(Context context);

    T createWidgetBannerView(Context context);

    T createWidgetSubscriptionView(Context context);

    T createWidgetPagerView(Context context);

    T createWidgetView(Context context, int WidgetType);
}
