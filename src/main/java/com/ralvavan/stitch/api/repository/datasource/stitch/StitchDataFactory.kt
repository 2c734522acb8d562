/*
 * Builds a new StitchCloudDataStore around the shared RestApi on every call.
 */
package com.ralvavan.stitch.api.repository.datasource.stitch

import com.ralvavan.stitch.api.RestApi

class StitchDataFactory constructor(private val restApi: RestApi) {

    fun createCloudDataStore(): StitchDataStore {
        return StitchCloudDataStore(restApi)
    }
}
