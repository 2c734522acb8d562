package com.ralvavan.stitch.domain.repository

import com.ralvavan.stitch.domain.model.Widget

import io.reactivex.Observable

/**
 * Interface to implement to request widget data
 * The data source can be remote (network), local cache, ...
 */
interface WidgetRepository {

    /**
     * Application id seen by the widget
     */
    val applicationId: String

    /**
     * Stitch id seen by the widget
     */
    val stitchId: Int

    /**
     * Locale seen by the widget
     */
    val locale: String

    /**
     * Provides stitch available widgets
     */
    fun getWidgets(): Observable<List<Widget>>
}
