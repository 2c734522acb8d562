/*
 * Implements HighlightButtonsListener with an empty body for every callback, including
 * onTrackEvent inherited from TrackListener. A subclass can override only the events it handles,
 * and every other call is silently ignored.
 */
package com.ralvavan.storekit.view.detailview.issue;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;

public class BaseHighlightButtonsListener implements HighlightButtonsListener {

    /**
     * Both SourceKiosk arguments are ignored here, as they are in onRead.
     */
    @Override
    public void onBuy(SourceKiosk button, SourceKiosk drm) {

    }

    @Override
    public void onDeletePreview() {

    }

    @Override
    public void onDownload(SourceKiosk sourceKiosk) {

    }

    @Override
    public void onGetPreview(SourceKiosk sourceKiosk) {

    }

    @Override
    public void onRead(SourceKiosk button, SourceKiosk drm) {

    }

    @Override
    public void onUpdateDownloadState(SourceKiosk sourceKiosk) {

    }

    @Override
    public void onReadPreview(SourceKiosk button) {

    }

    @Override
    public void onDeleteContent() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onSubscribe() {

    }

    /**
     * This tracking callback comes from SKHighlightButtonsControllerInterface.TrackListener.
     * Tracking events reach nothing unless a subclass overrides it.
     */
    @Override
    public void onTrackEvent(Title title, Issue issue, Source source, Exception error, int eventType) {

    }


}
