/*
 * Fills the fields that every widget info shares: a subclass supplies the empty object through
 * create(), this transform populates it, and the subclass then adds its own fields. Sizes are
 * converted from dips to pixels.
 */
package com.ralvavan.stitch.presentation.service.mappers

import android.content.Context
import com.ralvavan.framework.utils.view.Pixels
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.info.WidgetInfo
import com.ralvavan.stitch.domain.utils.view.StitchUtils

abstract class WidgetInfoMapper<S : WidgetInfo> : EntityInfoMapper<S, Widget> {

    abstract fun create(): S

    override fun transform(context: Context, entity: Widget): S? {
        return create().also {
            it.id = entity.id.toString()
            // valueOf throws if the entity's name matches no constant; target and render below
            // follow the same rule.
            it.type = WidgetInfo.WidgetType.valueOf(entity.type.toString())
            it.isHidden = entity.hidden
            // Reuses the map when it is already a HashMap and otherwise copies it into a new one.
            it.extraFields = entity.extraFields.let { extraFields -> (if (extraFields is HashMap<String, Any>) extraFields else HashMap(extraFields)) }
            it.content.height = Pixels.convertDipsToPixels(entity.content.height)
            it.content.width = Pixels.convertDipsToPixels(entity.content.width)
            it.images = entity.images
            it.imagesString = entity.images.toString()
            it.isSticky = entity.sticky
            // Numeric references arrive as Double and are written as integers
            it.reference = entity.reference.let { ref -> (if (ref is Double) ref.toInt().toString() else ref.toString()) }
            // Each element follows the same rule, and toInt truncates, so 3.7 becomes "3".
            it.references = entity.references.map { ref -> (if (ref is Double) ref.toInt().toString() else ref.toString()) }
            it.referencesString = entity.references.toString()
            it.target = WidgetInfo.WidgetTarget.valueOf(entity.target.toString())
            // Height is set only when resources are available; otherwise it keeps the value
            // create() gave it.
            if (context.resources != null) {
                it.height = Pixels.convertDipsToPixels(StitchUtils.parseHeightsMap(context, entity.heights))
            }
            // An empty color string is stored as null.
            it.backgroundColor = if (entity.backgroundColor.isNotEmpty()) entity.backgroundColor else null
            it.render = WidgetInfo.WidgetRender.valueOf(entity.render.toString())
            it.setHasBackgroundColor(entity.hasBackgroundColor)
        }
    }
}
