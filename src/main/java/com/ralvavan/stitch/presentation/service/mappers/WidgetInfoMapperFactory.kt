/*
 * Chooses a widget mapper by the widget's exact runtime class and returns that mapper's result.
 * The mapper table is built once in the companion object, and a lookup returns null when the class
 * has no entry.
 */
package com.ralvavan.stitch.presentation.service.mappers

import android.content.Context
import com.ralvavan.stitch.domain.model.GridWidget
import com.ralvavan.stitch.domain.model.ListWidget
import com.ralvavan.stitch.domain.model.NativeWidget
import com.ralvavan.stitch.domain.model.PagerWidget
import com.ralvavan.stitch.domain.model.SimpleBannerWidget
import com.ralvavan.stitch.domain.model.SimpleMediaWidget
import com.ralvavan.stitch.domain.model.SubscriptionWidget
import com.ralvavan.stitch.domain.model.VideoWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.info.WidgetInfo
import kotlin.reflect.KClass

/**
 * Simple factory class that creates an 'Info' object from a given entity.
 */
class WidgetInfoMapperFactory private constructor() {

    companion object {
        /**
         * Keys are matched exactly, not by subtype, so a widget class not listed here maps to null
         * even when it extends a listed one.
         */
        val mappers: Map<KClass<out Widget>, WidgetInfoMapper<out WidgetInfo>> = mapOf(
                NativeWidget::class to NativeWidgetInfoMapper(),
                PagerWidget::class to PagerWidgetInfoMapper(),
                ListWidget::class to ListWidgetInfoMapper(),
                GridWidget::class to GridWidgetInfoMapper(),
                SimpleBannerWidget::class to BannerWidgetInfoMapper(),
                SimpleMediaWidget::class to MediaWidgetInfoMapper(),
                VideoWidget::class to VideoWidgetInfoMapper(),
                SubscriptionWidget::class to SubscriptionWidgetInfoMapper()
        )

        @JvmStatic
        fun transform(context: Context, widget: Widget): WidgetInfo? {
            // A null result comes either from a missing entry or from the chosen mapper's own
            // result.
            return mappers[widget::class]?.transform(context, widget)
        }
    }
}
