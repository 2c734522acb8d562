package com.ralvavan.stitch.domain.service.interfaces

import com.ralvavan.stitch.domain.model.info.StitchInfo
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener

import io.reactivex.Observable
import io.reactivex.Single

import java.util.Locale

/**
 * Interface to implement to distribute stitch service
 */
interface StitchService {

    /**
     * Provides the list of all available stitches
     */
    fun getStitches(): Single<List<StitchInfo>>

    /**
     * Gets a specific localized stitch based on key only
     */
    fun getLocalizedStitchWithKey(stitchId: String, stitchListener: StitchInfoListener)

    /**
     * Gets a specific stitch based on a key and locale
     */
    fun getStitchWithKeyAndLocale(stitchId: String, locale: Locale, stitchListener: StitchInfoListener)

    /**
     * Provides default stitch
     */
    fun getDefaultStitch(): Observable<StitchInfo>
}
