/*
 * Maps widget entities of type video or VIDEO to a VideoWidget and hands all others to the next
 * mapper. Both type spellings produce WidgetType.video, and the render is fixed to Banner whatever
 * the entity carries. Besides the common fields and the parallax, active and cache fields shared
 * with the web mapper, it copies publicProvider, loop, autoPlay and resizable straight from the
 * data.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.VideoWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class VideoWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {

        val widget: Widget? =
            if (entity.type != null && (entity.type == WidgetEntityType.video || entity.type == WidgetEntityType.VIDEO)) {
                // Parallax element html and ids default to an empty string and an empty list when
                // parallaxedElement is absent. hasParallax itself is copied as it stands, so it
                // can be true while both of those are empty.
                VideoWidget(
                    id = entity.id,
                    type = WidgetType.video,
                    hasBackgroundColor = entity.data.hasBackgroundColor,
                    backgroundColor = entity.data.backgroundColor ?: "",
                    hidden = entity.data.hidden,
                    sticky = entity.data.sticky,
                    extraFields = entity.data.extraFields ?: emptyMap(),
                    reference = entity.data.reference ?: "",
                    references = entity.data.references ?: emptyList(),
                    target = entity.data.target ?: WidgetTarget._self,
                    heights = entity.data.heights ?: emptyMap(),
                    content = entity.data.content?.let {
                        Content(
                            width = it.width,
                            height = it.height
                        )
                    } ?: Content(),
                    images = entity.data.images ?: emptyList(),
                    render = WidgetRender.Banner,
                    hasParallax = entity.data.hasParallax,
                    parallaxedElementHtml = entity.data.parallaxedElement?.html ?: "",
                    parallaxedElementIds = entity.data.parallaxedElement?.ids ?: emptyList(),
                    active = entity.data.active,
                    cache = entity.data.cache,
                    publicProvider = entity.data.publicProvider,
                    loop = entity.data.loop,
                    autoPlay = entity.data.autoPlay,
                    resizable = entity.data.resizable
                )
            } else {
                null
            }

        // For any other type the widget is null and the entity passes to next. The result is null
        // only if no later mapper claims it.
        return widget ?: next?.transform(entity)
    }
}
