package com.ralvavan.stitch.domain.repository

import com.ralvavan.stitch.domain.model.Locale
import com.ralvavan.stitch.domain.model.StitchModel

import io.reactivex.Observable

/**
 * Interface to implement to request stitch data source
 * This data source can be remote (network), local cache, ...
 */
interface StitchRepository {

    /**
     * Application id
     */
    val applicationId: String

    /**
     * Provides the list of all available stitches
     */
    fun getStitches(): Observable<List<StitchModel>>

    /**
     * Provides a specific stitch
     * @param stitchId [Int] id of the stitch to return
     */
    fun getStitch(stitchId: Int): Observable<StitchModel>

    /**
     * Provides a list of available locales for the specified stitch
     */
    fun getLocales(stitchId: Int): Observable<List<Locale>>

    /**
     * Provides default stitch
     */
    fun getDefaultStitch(): Observable<StitchModel>

    /**
     * Provides default locale for default stitch
     */
    fun getDefaultStitchLocale(): Observable<Locale>
}
