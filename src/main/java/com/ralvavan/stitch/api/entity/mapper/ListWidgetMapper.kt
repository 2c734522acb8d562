/*
 * Turns a WidgetEntity whose data render is List into a ListWidget and hands every other entity to
 * the next mapper in the chain. Nullable entity fields get neutral defaults: empty strings, lists
 * and maps, target _self and a default Content. Because of this, the ListWidget gets no null
 * strings, lists or maps from these fields.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.ListWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class ListWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        // Both checks must pass. The type is looked up by name in WidgetType from its toString
        // text, and a null type would give the text "null", so the null check comes first. For
        // example, render List with a null type gives no widget here, and the entity goes on to
        // next.
        val widget: Widget? =
            if (entity.data.render == WidgetRender.List && entity.type != null) ListWidget(
                id = entity.id,
                type = WidgetType.valueOf(entity.type.toString()),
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
                render = entity.data.render,
                hasSeeAllButton = entity.data.hasSeeAllButton,
                hasLimit = entity.data.hasLimit,
                limit = entity.data.limit,
                label = entity.data.label ?: ""
            ) else null

        // A null widget means this mapper did not claim the entity. If next is also null, the
        // whole transform returns null.
        return widget ?: next?.transform(entity)
    }
}
