/*
 * Contract for fetching widget entity lists as an Observable, keyed by application id, stitch id
 * and locale.
 */
package com.ralvavan.stitch.api.repository.datasource.widget

import com.ralvavan.stitch.api.entity.WidgetEntity
import io.reactivex.Observable

interface WidgetDataStore {
    fun getWidgets(applicationId: String, stitchId: Int, locale: String): Observable<List<WidgetEntity>>
}
