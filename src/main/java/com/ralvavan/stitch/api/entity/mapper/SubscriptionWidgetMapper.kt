/*
 * Maps widget entities of type SUBSCRIPTION to a SubscriptionWidget. Besides the common widget
 * fields, this widget holds its own child widgets, built from the entity's elements. Other
 * entities fall through to the next mapper.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.SubscriptionWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class SubscriptionWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        // Render is kept from the entity when present and falls back to WidgetRender.Unknown when
        // null, so a subscription widget is built whatever its render. The children come from a
        // freshly created WidgetMapper's transform over data.elements, not from this mapper or its
        // next.
        val widget: Widget? =
            if (entity.type == WidgetEntityType.SUBSCRIPTION) SubscriptionWidget(
                type = WidgetType.valueOf(entity.type.toString()),
                id = entity.id,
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
                render = entity.data.render ?: WidgetRender.Unknown,
                widgets = WidgetMapper().transform(entity.data.elements),
                hideSubscribed = entity.data.hideSubscribed
            ) else null

        // Non-subscription entities go on to next, and the result is null when there is none.
        return widget ?: next?.transform(entity)
    }
}
