/*
 * Pairs a numeric id with a locale string as an immutable value.
 */
package com.ralvavan.stitch.api.entity

data class LocaleEntity(
    val id: Int,
    val locale: String,
)
