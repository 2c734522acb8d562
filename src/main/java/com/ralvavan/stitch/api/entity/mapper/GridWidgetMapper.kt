/*
 * Builds a GridWidget from a widget entity whose data asks for the Grid render, and passes every
 * other entity on to the next mapper. Nullable data fields become empty strings, lists or maps, a
 * _self target or a default Content. The grid settings autoFill, hasSeeAllButton and
 * minNumberOfElements are copied straight from the data.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.GridWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

internal class GridWidgetMapper : WidgetMapper() {
    override fun transform(entity: WidgetEntity): Widget? {
        var widget: GridWidget? = null

        // A non-null type is required because its name selects the WidgetType; for example,
        // CATEGORY with Grid becomes WidgetType.valueOf("CATEGORY").
        if (entity.data.render == WidgetRender.Grid && entity.type != null) {
            widget = GridWidget(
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
                content = if (entity.data.content != null) Content(
                    width = entity.data.content.width,
                    height = entity.data.content.height
                ) else Content(),
                images = entity.data.images ?: emptyList(),
                render = entity.data.render,
                autoFill = entity.data.autoFill,
                hasSeeAllButton = entity.data.hasSeeAllButton,
                minNumberOfElement = entity.data.minNumberOfElements,
                label = entity.data.label ?: ""
            )
        }

        // With no match and no next mapper, the entity maps to null and is dropped by list
        // transforms.
        return widget ?: next?.transform(entity)
    }
}
