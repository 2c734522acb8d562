/*
 * Builds a CardWidget from a widget entity whose data asks for the Card render, and hands every
 * other entity to the next mapper. Nullable data fields become empty strings, lists or maps, a
 * _self target or a default Content. The render and label are carried over as well.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.domain.model.CardWidget
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

internal class CardWidgetMapper : WidgetMapper() {
    override fun transform(entity: WidgetEntity): Widget? {
        var widget: CardWidget? = null

        // Both a Card render and a non-null type are needed, since the type's name picks the
        // WidgetType; for example, TITLE with Card maps to WidgetType.valueOf("TITLE").
        if (entity.data.render == WidgetRender.Card && entity.type != null) {
            widget = CardWidget(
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
                label = entity.data.label ?: ""
            )
        }

        // A null result here means neither this mapper nor any after it matched.
        return widget ?: next?.transform(entity)
    }
}
