/*
 * Implements the analytics label service with lookups that do nothing, so any listener passed in
 * is never called back.
 */
package com.ralvavan.stitch.presentation.service

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface
import com.ralvavan.stitch.presentation.service.tracking.AnalyticsLabelServiceInterface
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever

class EmptyAnalyticsLabelService : AnalyticsLabelServiceInterface {
    override fun getViewName(id: String, entityClazz: Class<out Any>, listener: ILabelRetriever) {}

    /**
     * A null widget is accepted and ignored like any other.
     */
    override fun getWidgetLabel(widget: StitchWidgetInterface?, listener: ILabelRetriever) {}
}
