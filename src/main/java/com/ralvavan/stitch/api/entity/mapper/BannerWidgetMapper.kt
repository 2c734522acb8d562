/*
 * Turns a parsed widget entity into a SimpleBannerWidget when its type or render marks it as a
 * banner, and otherwise passes the entity to the next mapper. Nullable data fields are flattened
 * to empty strings, lists and maps, zero sizes or a _self target, so the widget holds no nulls for
 * them. The parallax element's html and ids are copied as two separate fields.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.stitch.domain.model.BannerWidget
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.SimpleBannerWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

internal class BannerWidgetMapper : WidgetMapper() {
    override fun transform(entity: WidgetEntity): Widget? {
        var widget: BannerWidget? = null
        var type = entity.type
        // store models are rendered as stitch views
        if (type == WidgetEntityType.STORE_MODEL) {
            type = WidgetEntityType.stitchView
        }
        // Either a banner or stitchView type, or a Banner render with any type, is enough for this
        // mapper to claim the entity.
        if (type == WidgetEntityType.banner
            || type == WidgetEntityType.stitchView
            || entity.data.render == WidgetRender.Banner
        ) {
            widget = SimpleBannerWidget(
                id = entity.id,
                type = WidgetType.valueOf(type.toString()),
                hasBackgroundColor = entity.data.hasBackgroundColor,
                backgroundColor = entity.data.backgroundColor ?: "",
                hidden = entity.data.hidden,
                sticky = entity.data.sticky,
                extraFields = entity.data.extraFields ?: emptyMap(),
                reference = entity.data.reference ?: "",
                references = entity.data.references ?: emptyList(),
                target = entity.data.target ?: WidgetTarget._self,
                heights = entity.data.heights ?: emptyMap(),
                content = Content(
                    width = entity.data.content?.width ?: 0,
                    height = entity.data.content?.height ?: 0
                ),
                images = entity.data.images ?: emptyList(),
                hasParallax = entity.data.hasParallax,
                parallaxedElementHtml = entity.data.parallaxedElement?.html ?: "",
                parallaxedElementIds = entity.data.parallaxedElement?.ids ?: emptyList()
            )
        }

        // An unmatched entity goes down the chain, and with no next mapper the result is null.
        return widget ?: next?.transform(entity)
    }
}
