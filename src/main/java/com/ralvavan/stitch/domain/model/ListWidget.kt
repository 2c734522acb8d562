/*
 * Immutable data class for one list-style widget: it overrides fourteen properties declared by
 * Widget and adds four fields of its own for the see-all button, the limit and the label.
 */
package com.ralvavan.stitch.domain.model

/**
 * As a data class, its equals, hashCode and copy cover all eighteen constructor properties,
 * including the Any-typed reference values.
 */
data class ListWidget(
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

    val hasSeeAllButton: Boolean,
    val hasLimit: Boolean,
    val limit: Int,
    val label: String
) : Widget
