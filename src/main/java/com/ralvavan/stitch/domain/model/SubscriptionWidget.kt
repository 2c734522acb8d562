/*
 * Holds a container widget's shared display fields and its child widgets, plus a hideSubscribed
 * flag; equality, hashing and copy cover every constructor property, nested widgets included.
 */
package com.ralvavan.stitch.domain.model

/**
 * hideSubscribed is the only property here that does not override a ContainerWidget member.
 */
data class SubscriptionWidget(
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
        override val widgets: List<Widget>,
        val hideSubscribed: Boolean
): ContainerWidget
