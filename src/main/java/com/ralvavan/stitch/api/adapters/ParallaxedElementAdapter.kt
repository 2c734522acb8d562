/*
 * Turns a parallaxed element, which Moshi first decodes into a map, into a
 * ParallaxedElementEntity. Only the "image" and "text/html" types are supported, and anything else
 * gives null.
 */
package com.ralvavan.stitch.api.adapters

import com.ralvavan.stitch.api.entity.ParallaxedElementEntity
import com.squareup.moshi.FromJson

class ParallaxedElementAdapter {
    @FromJson
    fun fromJson(parallaxedElementMap: Map<String, Any>?) : ParallaxedElementEntity? {
        if (parallaxedElementMap == null) {
            return null
        }
        if (parallaxedElementMap.isEmpty()) {
            return null
        } else {
            // A missing or non-string type throws here. For example,
            // {"type":"image","value":["a.png"]} gives an image list and an empty html string.
            val type = parallaxedElementMap["type"] as String
            return when (type) {
                "image" -> ParallaxedElementEntity(
                    type,
                    parallaxedElementMap["value"] as List<String>,
                    "")
                "text/html" -> ParallaxedElementEntity(
                    type,
                    emptyList(),
                    parallaxedElementMap["value"] as String)
                else -> null
            }
        }
    }
}
