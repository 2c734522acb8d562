package com.ralvavan.stitch.presentation.service.tracking;

/**
 * Listener called while trying to retrieve an analytics label from a {@link StitchWidgetInterface}.
 * See {@link AnalyticsLabelServiceInterface#getWidgetLabel(StitchWidgetInterface, ILabelRetriever)} or rather {@link AnalyticsLabelServiceInterface#getViewName(String, Class, ILabelRetriever)} methods.
 */
public interface ILabelRetriever {

    /**
     * Notify that label has been retrieved.
     * This notifier is nomrally notified in the main thread
     * @param analyticsLabel the retrieved label
     */
    void onLabelRetrieved(String analyticsLabel);
}
