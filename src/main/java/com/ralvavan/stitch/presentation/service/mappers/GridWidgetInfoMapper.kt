/*
 * Maps a grid widget to WidgetGridInfo: the base mapper fills the common fields, then the see-all,
 * autofill, minimum element count and label settings are copied.
 */
package com.ralvavan.stitch.presentation.service.mappers

import android.content.Context
import com.ralvavan.stitch.domain.model.GridWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.info.WidgetGridInfo

class GridWidgetInfoMapper : WidgetInfoMapper<WidgetGridInfo>() {

    override fun create(): WidgetGridInfo {
        return WidgetGridInfo()
    }

    override fun transform(context: Context, entity: Widget): WidgetGridInfo? {
        // Returns null for any widget that is not a GridWidget, before the base mapping runs.
        if (entity !is GridWidget) return null

        return super.transform(context, entity)?.apply {
            setHasSeeAllButton(entity.hasSeeAllButton)
            isAutofill = entity.autoFill
            minNumberOfElements = entity.minNumberOfElement
            label = entity.label
        }
    }
}
