/*
 * Builds widget data stores; each call returns a new cloud store sharing the one RestApi.
 */
package com.ralvavan.stitch.api.repository.datasource.widget

import com.ralvavan.stitch.api.RestApi

class WidgetDataFactory(private val restApi: RestApi) {

    fun createCloudDataStore(): WidgetDataStore {
        return WidgetCloudDataStore(restApi)
    }

}
