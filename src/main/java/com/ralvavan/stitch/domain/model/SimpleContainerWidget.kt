package com.ralvavan.stitch.domain.model

/**
 * Default implementation of [ContainerWidget].
 *
 * @property id The widget identifier.
 * @property type The [WidgetType] of this widget.
 * @property hasBackgroundColor Whether a background color is explicitly defined.
 * @property backgroundColor Background color.
 * @property hidden Whether this widget is hidden.
 * @property sticky Whether this widget is sticky.
 * @property extraFields Additional fields of this widget.
 * @property reference The reference of this widget.
 * @property references The references of this widget.
 * @property target Navigation target of this widget.
 * @property heights Heights of the widget, by key.
 * @property content The [Content] entity.
 * @property images Widget images.
 * @property render The [WidgetRender] entity.
 * @property widgets The children of this container.
 */
data class SimpleContainerWidget(
    override val id: Int,
    override val type: WidgetType,
    override val hasBackgroundColor: Boolean,
    override val backgroundColor: String,
    override val hidden: Boolean,
    override val sticky: Boolean,
    override val extraFields: Map<String, Any>,
    override val reference: String,
    override val references: List<String>,
    override val target: WidgetTarget,
    override val heights: Map<String, Int>,
    override val content: Content,
    override val images: List<String>,
    override val render: WidgetRender,
    override val widgets: List<Widget>,
) : ContainerWidget
