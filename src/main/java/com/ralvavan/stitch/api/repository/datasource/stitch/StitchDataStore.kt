/*
 * Declares the stitch and locale reads that StitchDataRepository pulls from. Each takes the
 * applicationId, the stitch-scoped ones also take a stitchId, and each returns an RxJava
 * Observable of raw entities.
 */
package com.ralvavan.stitch.api.repository.datasource.stitch

import com.ralvavan.stitch.api.entity.LocaleEntity
import com.ralvavan.stitch.api.entity.StitchEntity

import io.reactivex.Observable

interface StitchDataStore {

    fun getStitches(applicationId: String): Observable<List<StitchEntity>>

    fun getStitch(applicationId: String, stitchId: Int): Observable<StitchEntity>

    fun getDefaultStitch(applicationId: String): Observable<StitchEntity>

    fun getDefaultStitchLocale(applicationId: String): Observable<LocaleEntity>

    fun getLocales(applicationId: String, stitchId: Int): Observable<List<LocaleEntity>>
}
