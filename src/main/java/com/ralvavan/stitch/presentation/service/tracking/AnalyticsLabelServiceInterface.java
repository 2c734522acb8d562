package com.ralvavan.stitch.presentation.service.tracking;

import android.support.annotation.NonNull;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * Service used in order to get analytics label related to {@link StitchWidgetInterface}
 * Usefull to give a common implementation in {@link InteractionStitchWidget#sendAnalyticsEvent(String, int, Object...)}
 */
public interface AnalyticsLabelServiceInterface {
    /**
     * Calls the listener with the corresponding analytics label
     * @param widget widget to get analytics lable for
     * @param labelRetriever {@link ILabelRetriever} listener called after having retrieve the label. This listener is normaly called in the main thread.
     *
     */
    void getWidgetLabel(StitchWidgetInterface widget, @NonNull ILabelRetriever labelRetriever);

    /**
     * Calls the listener with the corresponding analytics label
     * @param viewName the name of the view you want to retrieve the analytics lable for
     * @param clazz the class of the widget (or of onw of is inner fields) which holds {@link StitchWidgetInterface} &  {@link UniqueElement}.
     * @param labelRetriever {@link ILabelRetriever} listener used to return the label. This listener is normaly called in the main thread.
     *
     */
    void getViewName(@NonNull String viewName, @NonNull Class clazz, @NonNull ILabelRetriever labelRetriever);
}
