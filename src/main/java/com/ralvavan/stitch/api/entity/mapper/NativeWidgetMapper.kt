/*
 * Maps widget entities of type VIEW to a NativeWidget and passes every other entity to the next
 * mapper. Only the common widget fields are carried over. Nullable strings, lists and maps become
 * empty values, a missing target becomes _self and missing content becomes Content().
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.NativeWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class NativeWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {

        val widget: Widget? =
            if (entity.type == WidgetEntityType.VIEW) NativeWidget(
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
                images = entity.data.images ?: emptyList()
            ) else null


        return widget ?: next?.transform(entity)
    }
}
