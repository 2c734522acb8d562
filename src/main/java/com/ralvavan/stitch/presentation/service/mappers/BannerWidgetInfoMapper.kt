/*
 * Builds a WidgetBannerInfo from a banner widget: the base mapper fills the shared fields, then
 * the parallax settings are copied on top. Subclasses override create(), so the object filled here
 * may be a subtype.
 */
package com.ralvavan.stitch.presentation.service.mappers

import android.content.Context
import com.ralvavan.stitch.domain.model.BannerWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.info.WidgetBannerInfo

/**
 * Mapper from [BannerWidget] entity to [WidgetBannerInfo]
 */
open class BannerWidgetInfoMapper : WidgetInfoMapper<WidgetBannerInfo>() {

    override fun create(): WidgetBannerInfo {
        return WidgetBannerInfo()
    }

    override fun transform(context: Context, entity: Widget): WidgetBannerInfo? {
        // Any other widget type yields null instead of a partly filled object.
        if (entity !is BannerWidget) return null

        return super.transform(context, entity)?.apply {
            setHasParallax(entity.hasParallax)
            parallaxedElementIds = entity.parallaxedElementIds
            parallaxedElementIdsString = entity.parallaxedElementIds.toString()
            parallaxedElementHtml = entity.parallaxedElementHtml
        }
    }
}
