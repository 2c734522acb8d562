/*
 * Read-only contract shared by widget models, covering identity, styling, visibility, linking,
 * content and layout.
 */
package com.ralvavan.stitch.domain.model

interface Widget {
    val id: Int
    val type: WidgetType
    val hasBackgroundColor: Boolean
    val backgroundColor: String
    val hidden: Boolean
    val sticky: Boolean
    val extraFields: Map<String, Any>
    /**
     * Typed Any, so callers must check its runtime type.
     */
    val reference: Any
    val references: List<Any>
    val target: WidgetTarget
    val heights: Map<String, Int>
    val content: Content
    val images: List<String>
    val render: WidgetRender
}
