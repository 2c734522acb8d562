/*
 * Serves stitch and locale entities straight from RestApi, with no caching or mapping. Each method
 * forwards its arguments to the matching call and returns that Observable unchanged.
 */
package com.ralvavan.stitch.api.repository.datasource.stitch

import com.ralvavan.stitch.api.RestApi
import com.ralvavan.stitch.api.entity.LocaleEntity
import com.ralvavan.stitch.api.entity.StitchEntity

import io.reactivex.Observable

class StitchCloudDataStore constructor(private val restApi: RestApi) : StitchDataStore {

    override fun getStitches(applicationId: String): Observable<List<StitchEntity>> =
            restApi.getStitches(applicationId)

    override fun getStitch(applicationId: String, stitchId: Int): Observable<StitchEntity> =
            restApi.getStitch(applicationId, stitchId)

    override fun getDefaultStitch(applicationId: String): Observable<StitchEntity> =
            restApi.getDefaultStitch(applicationId)

    override fun getDefaultStitchLocale(applicationId: String): Observable<LocaleEntity> =
            restApi.getDefaultStitchLocale(applicationId)

    /**
     * The store method is named getLocales, while the REST call is getStitchLocales; both take the
     * application and stitch ids.
     */
    override fun getLocales(applicationId: String, stitchId: Int): Observable<List<LocaleEntity>> =
            restApi.getStitchLocales(applicationId, stitchId)
}
