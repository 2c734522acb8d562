/*
 * Data class of a card widget: all its Widget overrides come in through the constructor, plus a
 * label of its own.
 */
package com.ralvavan.stitch.domain.model

/**
 * As a data class, its equality, hashCode and copy cover all fifteen constructor values, including
 * the Any-typed reference fields.
 */
data class CardWidget(override val id: Int,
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
                      val label: String) : Widget
