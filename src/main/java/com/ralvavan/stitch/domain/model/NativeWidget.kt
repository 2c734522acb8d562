/*
 * Immutable Widget value whose fields all come from the constructor; only render is fixed, always
 * WidgetRender.Native.
 */
package com.ralvavan.stitch.domain.model

data class NativeWidget(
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
     * Set in the body, so equals, hashCode, toString and copy all ignore it.
     */
    override val render: WidgetRender = WidgetRender.Native
}
