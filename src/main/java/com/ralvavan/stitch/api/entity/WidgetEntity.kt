/*
 * Parsed widget JSON; "localized_store_front_id" fills localizedStitchId, and a missing type
 * defaults to UNKNOWN.
 */
package com.ralvavan.stitch.api.entity

import com.squareup.moshi.Json

data class WidgetEntity(
    val id: Int,
    val type: WidgetEntityType? = WidgetEntityType.UNKNOWN,
    val index: Int,
    @Json(name = "localized_store_front_id")
    val localizedStitchId: Long,
    val data: DataEntity
)
