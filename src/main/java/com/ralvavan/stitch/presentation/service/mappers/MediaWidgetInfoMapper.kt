/*
 * Extends the banner mapping for media widgets, adding the active and cache flags after the base
 * and banner fields are set.
 */
package com.ralvavan.stitch.presentation.service.mappers

import android.content.Context
import com.ralvavan.stitch.domain.model.MediaWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.info.WidgetMediaInfo

open class MediaWidgetInfoMapper : BannerWidgetInfoMapper() {

    override fun create(): WidgetMediaInfo {
        return WidgetMediaInfo()
    }

    override fun transform(context: Context, entity: Widget): WidgetMediaInfo? {
        if (entity !is MediaWidget) return null

        // The parent fills the object built by create(), which is a WidgetMediaInfo or a subtype,
        // so the cast holds; a null passes through.
        return (super.transform(context, entity) as WidgetMediaInfo?)?.apply {
            isActive = entity.active
            isCache = entity.cache
        }
    }
}
