/*
 * Immutable model of a video widget, a MediaWidget with four playback and display flags. As a data
 * class, its equals, hashCode, toString and copy cover all 23 constructor properties.
 */
package com.ralvavan.stitch.domain.model

/**
 * Every property is a val, so a changed widget is made with copy; equality also compares the
 * Any-typed reference values.
 */
data class VideoWidget(
    override val id: Int,
    override val type: WidgetType,
    override val hasBackgroundColor: Boolean,
    override val backgroundColor: String,
    override val hidden: Boolean,
    override val sticky: Boolean,
    override val extraFields: Map<String, Any>,
    override val reference: Any,
    override val references: List<Any>,
    override val target: WidgetTarget,
    override val heights: Map<String, Int>,
    override val content: Content,
    override val images: List<String>,
    override val render: WidgetRender,
    override val hasParallax: Boolean,
    override val parallaxedElementHtml: String,
    override val parallaxedElementIds: List<String>,
    override val active: Boolean,
    override val cache: Boolean,
    val publicProvider: Boolean,
    val loop: Boolean,
    val autoPlay: Boolean,
    val resizable: Boolean
) : MediaWidget
