/*
 * Implements WidgetRepository for one application, stitch and locale, all fixed at construction.
 * getWidgets takes a new cloud store from the factory, fetches the widgets for that scope and maps
 * them through a WidgetMapper, whose single-entity transform forwards to the shared chain.
 */
package com.ralvavan.stitch.api.repository

import com.ralvavan.stitch.api.entity.mapper.WidgetMapper
import com.ralvavan.stitch.api.repository.datasource.widget.WidgetDataFactory
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.repository.WidgetRepository

import io.reactivex.Observable

class WidgetDataRepository constructor(override val applicationId: String,
                                       override val stitchId: Int,
                                       override val locale: String,
                                       private val dataFactory: WidgetDataFactory) : WidgetRepository {

    private val widgetMapper: WidgetMapper = WidgetMapper()

    override fun getWidgets(): Observable<List<Widget>> =
            dataFactory.createCloudDataStore().getWidgets(applicationId, stitchId, locale)
                    .map { widgetMapper.transform(it) }
}
