/*
 * Holds a widget's display settings and content, with Moshi field renames, as a data class that
 * can nest child widgets through elements. Most fields default when omitted; extraFields,
 * backgroundColor, heights and render have no default and must be supplied, possibly as null.
 */
package com.ralvavan.stitch.api.entity

import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.squareup.moshi.Json

/**
 * loop and autoPlay default to whatever active holds, so passing only active = true makes both
 * true. This works because Kotlin default expressions may read earlier parameters. The JSON keys
 * autoplay and autofill map to autoPlay and autoFill.
 */
data class DataEntity(
    val hidden: Boolean = false,
    val sticky: Boolean = false,
    val extraFields: Map<String, Any>?,
    val reference: Any? = "",
    val references: List<Any>? = emptyList(),
    val target: WidgetTarget? = WidgetTarget._self,
    val images: List<String>? = emptyList(),
    val hideSubscribed: Boolean = false,
    val backgroundColor: String?,
    val hasBackgroundColor: Boolean = false,
    val hasParallax: Boolean = false,
    val parallaxedElement: ParallaxedElementEntity? = null,
    val heights: Map<String, Int>?,
    val content: ContentEntity? = ContentEntity(),
    val render: WidgetRender?,
    val active: Boolean = false,
    val cache: Boolean = false,
    val publicProvider: Boolean = false,
    val loop: Boolean = active,
    @Json(name = "autoplay")
    val autoPlay: Boolean = active,
    val resizable: Boolean = false,
    val label: String? = "",
    @Json(name = "autofill")
    val autoFill: Boolean = false,
    val minNumberOfElements: Int = 10,
    val hasSeeAllButton: Boolean = true,
    val hasLimit: Boolean = true,
    val limit: Int = 0,
    val elements: List<WidgetEntity>? = emptyList()
)
