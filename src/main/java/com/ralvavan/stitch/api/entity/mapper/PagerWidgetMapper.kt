/*
 * Maps widget entities of type FEATURED_ITEM to a PagerWidget and lets all other entities fall
 * through to next. It copies the common widget fields and replaces nulls with empty strings, lists
 * or maps, a default Content or target _self. The type is again looked up by name, so
 * FEATURED_ITEM becomes WidgetType.FEATURED_ITEM.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.PagerWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class PagerWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        val widget: Widget? =
            if (entity.type == WidgetEntityType.FEATURED_ITEM) PagerWidget(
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
                    // A present content block is copied as width and height only. A missing one
                    // becomes Content() with its default values.
                    Content(
                        width = it.width,
                        height = it.height
                    )
                } ?: Content(),
                images = entity.data.images ?: emptyList()

            ) else null

        // If the type did not match, the entity is tried by next. With no next mapper the result
        // is null.
        return widget ?: next?.transform(entity)
    }
}
