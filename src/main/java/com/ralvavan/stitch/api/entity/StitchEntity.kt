/*
 * Moshi model of a stitch, mapping "application_id" to accountId and "is_default" to isDefault.
 */
package com.ralvavan.stitch.api.entity

import com.squareup.moshi.Json

data class StitchEntity(
    val id: Int,
    val name: String,
    @Json(name = "application_id")
    val accountId: String?,
    @Json(name = "is_default")
    val isDefault: Boolean)
