/*
 * Maps pager widgets with only the shared base fields into a WidgetPagerInfo.
 */
package com.ralvavan.stitch.presentation.service.mappers

import com.ralvavan.stitch.domain.model.info.WidgetPagerInfo

class PagerWidgetInfoMapper : WidgetInfoMapper<WidgetPagerInfo>() {

    override fun create(): WidgetPagerInfo {
        return WidgetPagerInfo()
    }
}
