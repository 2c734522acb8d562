/*
 * Immutable pairing of a numeric id with a locale string.
 */
package com.ralvavan.stitch.domain.model

data class Locale(
    val id: Int,
    val locale: String
)
