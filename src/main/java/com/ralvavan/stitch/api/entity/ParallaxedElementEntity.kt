/*
 * Holds a parallax element's type, ids and HTML, defaulting to empty values.
 */
package com.ralvavan.stitch.api.entity

data class ParallaxedElementEntity(val type: String,
                                   val ids: List<String> = emptyList(),
                                   val html: String = ""
)
