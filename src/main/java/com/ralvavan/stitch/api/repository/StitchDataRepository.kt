/*
 * Implements StitchRepository for the applicationId given at construction. Each call asks the
 * factory for a new cloud store and maps the returned entities to domain models. It uses one
 * StitchMapper and one LocaleMapper, both held for the repository's lifetime. Every method returns
 * the store's Observable with a map step added, so store errors pass through and any mapper
 * exception becomes an error.
 */
package com.ralvavan.stitch.api.repository

import com.ralvavan.stitch.api.entity.mapper.LocaleMapper
import com.ralvavan.stitch.api.entity.mapper.StitchMapper
import com.ralvavan.stitch.api.repository.datasource.stitch.StitchDataFactory
import com.ralvavan.stitch.domain.model.Locale
import com.ralvavan.stitch.domain.model.StitchModel
import com.ralvavan.stitch.domain.repository.StitchRepository

import io.reactivex.Observable

class StitchDataRepository constructor(override val applicationId: String, private val dataFactory: StitchDataFactory) : StitchRepository {

    private val _stitchMapper: StitchMapper = StitchMapper()
    private val localeMapper: LocaleMapper = LocaleMapper()

    /**
     * The same transform name takes a list here and a single entity in getStitch, so StitchMapper
     * must accept both shapes.
     */
    override fun getStitches(): Observable<List<StitchModel>> =
            dataFactory.createCloudDataStore().getStitches(applicationId)
                    .map { _stitchMapper.transform(it) }

    override fun getStitch(stitchId: Int): Observable<StitchModel> =
            dataFactory.createCloudDataStore().getStitch(applicationId, stitchId)
                    .map { _stitchMapper.transform(it) }

    override fun getDefaultStitch(): Observable<StitchModel> =
            dataFactory.createCloudDataStore().getDefaultStitch(applicationId)
                    .map { _stitchMapper.transform(it) }

    override fun getDefaultStitchLocale(): Observable<Locale> =
            dataFactory.createCloudDataStore().getDefaultStitchLocale(applicationId)
                    .map { localeMapper.transform(it) }

    override fun getLocales(stitchId: Int): Observable<List<Locale>> =
            dataFactory.createCloudDataStore().getLocales(applicationId, stitchId)
                    .map { localeMapper.transform(it) }
}
