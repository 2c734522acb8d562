/*
 * Callback contract with one method per action, some of them passing the SourceKiosk involved,
 * plus the tracking callback inherited from SKHighlightButtonsControllerInterface.TrackListener.
 * Implementers must supply every method, and BaseHighlightButtonsListener gives each one an empty
 * body.
 */
package com.ralvavan.storekit.view.detailview.issue;

import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;

public interface HighlightButtonsListener extends SKHighlightButtonsControllerInterface.TrackListener {

    public void onReadPreview(SourceKiosk button);

    public void onDownload(SourceKiosk sourceKiosk);

    public void onGetPreview(SourceKiosk sourceKiosk);

    public void onDeletePreview();

    public void onRead(SourceKiosk button, SourceKiosk drm);

    public void onBuy(SourceKiosk button, SourceKiosk drm);

    public void onUpdateDownloadState(SourceKiosk sourceKiosk);

    public void onDeleteContent();

    public void onCancel();

    public void onLogin();

    public void onSubscribe();
}
