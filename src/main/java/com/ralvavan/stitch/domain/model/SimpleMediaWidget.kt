/*
 * Stores one media widget's display flags, content, references, heights and parallax details as an
 * immutable value that satisfies MediaWidget by overriding each property through the constructor.
 */
package com.ralvavan.stitch.domain.model

/**
 * As a data class, equals, hashCode and copy use all nineteen properties, so two widgets with the
 * same id but different flags compare unequal.
 */
data class SimpleMediaWidget(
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
    override val cache: Boolean
) : MediaWidget
