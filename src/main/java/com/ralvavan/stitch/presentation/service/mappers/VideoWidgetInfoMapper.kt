/*
 * Last step of the banner-to-media chain: maps a video widget by reusing the media and banner
 * mapping, then sets the provider, autoplay, loop and resize flags.
 */
package com.ralvavan.stitch.presentation.service.mappers

import android.content.Context
import com.ralvavan.stitch.domain.model.VideoWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.info.WidgetVideoInfo

class VideoWidgetInfoMapper : MediaWidgetInfoMapper() {

    override fun create(): WidgetVideoInfo {
        return WidgetVideoInfo()
    }

    override fun transform(context: Context, entity: Widget): WidgetVideoInfo? {
        if (entity !is VideoWidget) return null

        // The parents fill the WidgetVideoInfo built by this class's create(), so the cast matches
        // the object returned.
        return (super.transform(context, entity) as WidgetVideoInfo?)?.apply {
            isProviderPublic = entity.publicProvider
            isAutoplay = entity.autoPlay
            isLoop = entity.loop
            isResizable = entity.resizable
        }
    }
}
