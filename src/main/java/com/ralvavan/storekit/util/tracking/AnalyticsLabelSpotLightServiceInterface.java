package com.ralvavan.storekit.util.tracking;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetCardInterface;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;

/**
 * Interface that provide Spotlight label
 * <p/>
 * <p/>
 * Default implementation is {@link AnalyticsLabelService}.
 */
public interface AnalyticsLabelSpotLightServiceInterface {

    void getSpotlightLabel(StitchWidgetCardInterface cardInterface, IssueKiosk issueKiosk, @NonNull ILabelRetriever listener);
}
