package com.ralvavan.storekit.util.tracking;

import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.service.tracking.AnalyticsLabelServiceInterface;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;

/**
 * Interface that provide Featureitem label
 * <p/>
 * <p/>
 * Default implementation is {@link AnalyticsLabelService}.
 */
public interface AnalyticsLabelFeatureItemServiceInterface extends AnalyticsLabelServiceInterface {

    /**
     * Reports the label through the listener, possibly asynchronously, instead of returning it.
     */
    void getFeatureItemLabel(CellViewItem cellViewItem, ILabelRetriever listener);
}
