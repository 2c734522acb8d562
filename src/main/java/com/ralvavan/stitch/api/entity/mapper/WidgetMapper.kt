/*
 * Maps a WidgetEntity to a Widget by passing it to the head of a linked chain of WidgetMapper
 * subtypes. The file-level initMappers builds this chain in a fixed order when the companion first
 * loads.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.domain.model.Widget

open class WidgetMapper : EntityMapper<WidgetEntity, Widget> {

    companion object {

        var firstMapper: WidgetMapper? = null
        var lastMapper: WidgetMapper? = null

        init {
            // Touching the file-level chain makes sure all mappers are linked before use
            initMappers
        }

        /**
         * Appends a mapper to the tail of the chain. The first call sets both ends, and each later
         * call sets the old tail's next. For example, after Native and then Pager, firstMapper is
         * Native and its next is Pager.
         */
        internal fun link(mapper: WidgetMapper) {
            when {
                lastMapper == null -> {
                    firstMapper = mapper
                    lastMapper = mapper
                }

                else -> {
                    lastMapper!!.next = mapper
                    lastMapper = mapper
                }
            }
        }
    }

    var next: WidgetMapper? = null

    override fun transform(entity: WidgetEntity): Widget? {
        return firstMapper?.transform(entity)
    }

}

internal val initMappers = WidgetMapper.apply {
    link(NativeWidgetMapper())
    link(PagerWidgetMapper())
    link(SubscriptionWidgetMapper())
    link(VideoWidgetMapper())
    link(MediaWidgetMapper())
    link(BannerWidgetMapper())
    link(ListWidgetMapper())
    link(GridWidgetMapper())
    link(CardWidgetMapper())
}
