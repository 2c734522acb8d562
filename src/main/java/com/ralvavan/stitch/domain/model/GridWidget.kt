/*
 * Immutable model of a grid widget: it fills every Widget property through constructor overrides
 * and adds grid-only settings for auto-fill, a see-all button, a minimum element count and a
 * label.
 */
package com.ralvavan.stitch.domain.model

/**
 * As a data class, equals, hashCode and copy cover every constructor property, both inherited and
 * grid-specific.
 */
data class GridWidget(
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
    val autoFill: Boolean,
    val hasSeeAllButton: Boolean,
    val minNumberOfElement: Int,
    val label: String
): Widget
