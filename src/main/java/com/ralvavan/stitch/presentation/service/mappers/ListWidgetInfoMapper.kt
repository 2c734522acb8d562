/*
 * Maps a list widget to WidgetListInfo: the base mapper fills the shared fields, then the label,
 * the limit and the has-limit and see-all flags are added.
 */
package com.ralvavan.stitch.presentation.service.mappers

import android.content.Context
import com.ralvavan.stitch.domain.model.ListWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.info.WidgetListInfo

class ListWidgetInfoMapper : WidgetInfoMapper<WidgetListInfo>() {

    override fun create(): WidgetListInfo {
        return WidgetListInfo()
    }

    override fun transform(context: Context, entity: Widget): WidgetListInfo? {
        // A widget that is not a ListWidget maps to null, so callers must handle a missing result.
        if (entity !is ListWidget) return null

        return super.transform(context, entity)?.apply {
            label = entity.label
            limit = entity.limit
            setHasLimit(entity.hasLimit)
            setHasSeeAllButton(entity.hasSeeAllButton)
        }
    }
}
