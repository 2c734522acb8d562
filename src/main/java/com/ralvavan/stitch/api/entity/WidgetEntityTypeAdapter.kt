/*
 * Moshi adapter that turns a JSON value into a WidgetEntityType by exact constant name; any other
 * name or any non-string value becomes UNKNOWN.
 */
package com.ralvavan.stitch.api.entity

import com.squareup.moshi.FromJson

internal class WidgetEntityTypeAdapter {
    @FromJson
    fun fromJson(value: Any?): WidgetEntityType? {
        return if (value is String) {
            try {
                // valueOf is case-sensitive, so "BANNER" gives UNKNOWN while "banner" gives
                // banner.
                WidgetEntityType.valueOf(value)
            }
            catch (e: IllegalArgumentException) {
                WidgetEntityType.UNKNOWN
            }
        }
        else {
            WidgetEntityType.UNKNOWN
        }
    }
}
