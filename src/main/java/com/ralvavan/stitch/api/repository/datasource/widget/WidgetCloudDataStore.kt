/*
 * Fetches widget lists from the remote RestApi: each call passes its arguments on unchanged and
 * returns that Observable as is.
 */
package com.ralvavan.stitch.api.repository.datasource.widget

import com.ralvavan.stitch.api.RestApi
import com.ralvavan.stitch.api.entity.WidgetEntity
import io.reactivex.Observable

class WidgetCloudDataStore(private val restApi: RestApi) : WidgetDataStore {

    override fun getWidgets(applicationId: String, stitchId: Int, locale: String): Observable<List<WidgetEntity>> {
        return restApi.getWidgets(applicationId, stitchId, locale)
    }

}
