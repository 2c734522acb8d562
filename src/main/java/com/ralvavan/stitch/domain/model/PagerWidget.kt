/*
 * Immutable Widget value whose fields all come from the constructor; render is the one fixed
 * property, always WidgetRender.Pager.
 */
package com.ralvavan.stitch.domain.model

data class PagerWidget(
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
) : Widget {
    /**
     * Being outside the primary constructor, copy cannot change it and equals ignores it.
     */
    override val render: WidgetRender = WidgetRender.Pager
}
