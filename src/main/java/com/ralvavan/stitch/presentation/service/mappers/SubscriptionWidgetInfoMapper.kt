/*
 * Maps a subscription widget to WidgetSubscriptionInfo, adding only the hide-subscribed flag on
 * top of the fields the base mapper fills.
 */
package com.ralvavan.stitch.presentation.service.mappers

import android.content.Context
import com.ralvavan.stitch.domain.model.SubscriptionWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.info.WidgetSubscriptionInfo

class SubscriptionWidgetInfoMapper : WidgetInfoMapper<WidgetSubscriptionInfo>() {

    override fun create(): WidgetSubscriptionInfo {
        return WidgetSubscriptionInfo()
    }

    override fun transform(context: Context, entity: Widget): WidgetSubscriptionInfo? {
        // Returns null for any widget that is not a SubscriptionWidget, before any field is set.
        if (entity !is SubscriptionWidget) return null

        return super.transform(context, entity)?.apply {
            setHideSubscription(entity.hideSubscribed)
        }
    }
}
