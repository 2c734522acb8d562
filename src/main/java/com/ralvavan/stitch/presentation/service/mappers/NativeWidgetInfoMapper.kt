/*
 * Maps native widgets using only the shared base fields, starting from an empty WidgetNativeInfo.
 */
package com.ralvavan.stitch.presentation.service.mappers

import com.ralvavan.stitch.domain.model.info.WidgetNativeInfo

class NativeWidgetInfoMapper : WidgetInfoMapper<WidgetNativeInfo>() {

    override fun create(): WidgetNativeInfo {
        return WidgetNativeInfo()
    }
}
