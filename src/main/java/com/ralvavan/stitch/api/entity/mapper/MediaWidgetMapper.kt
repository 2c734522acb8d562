/*
 * Maps web-type widget entities (HTML_WEB or web) to a SimpleMediaWidget, but only when the
 * reference parses as a URL. Any other entity, or a web entity that fails that check, goes to the
 * next mapper. Unlike the list mapper, the output type is fixed to WidgetType.web and the render
 * to Banner, rather than copied from the entity.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.SimpleMediaWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType
import com.ralvavan.utils.Logger
import com.ralvavan.utils.LoggerInterface
import okhttp3.HttpUrl

class MediaWidgetMapper : WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {

        val widget: Widget? =
            if (entity.type == WidgetEntityType.HTML_WEB || entity.type == WidgetEntityType.web) {
                // The is-String test also rules out a null reference and smart-casts it for the
                // constructor below. HttpUrl.parse returns null for text that is not an http or
                // https URL, so a bare path or an ftp link fails here just like a missing
                // reference.
                if (entity.data.reference is String && HttpUrl.parse(entity.data.reference) != null) {
                    SimpleMediaWidget(
                        type = WidgetType.web,
                        id = entity.id,
                        hasBackgroundColor = entity.data.hasBackgroundColor,
                        backgroundColor = entity.data.backgroundColor ?: "",
                        hidden = entity.data.hidden,
                        sticky = entity.data.sticky,
                        extraFields = entity.data.extraFields ?: emptyMap(),
                        reference = entity.data.reference,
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
                        cache = entity.data.cache
                    )
                } else {
                    // A rejected web entity is logged at INFO with its id and yields null. It
                    // still reaches next rather than stopping the chain, so a later mapper may map
                    // it.
                    Logger.getInstance().log(
                        LoggerInterface.Priority.INFO,
                        "MediaWidgetMapper",
                        "Widget web (id: ${entity.id}) has been ignored due to empty reference."
                    )
                    null
                }
            } else {
                null
            }

        // Chain hand-off: a non-web entity or a rejected web entity is tried by next.
        return widget ?: next?.transform(entity)
    }
}
