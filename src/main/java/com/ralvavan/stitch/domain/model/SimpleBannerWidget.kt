/*
 * Holds one banner widget's data as an immutable value, taking every constructor property from
 * BannerWidget and fixing its render mode to the banner style.
 */
package com.ralvavan.stitch.domain.model

data class SimpleBannerWidget(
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
    override val hasParallax: Boolean,
    override val parallaxedElementHtml: String,
    override val parallaxedElementIds: List<String>
) : BannerWidget {
    /**
     * Declared in the body, not the constructor, so equals, hashCode and copy ignore it and every
     * instance reports Banner.
     */
    override val render: WidgetRender
        get() = WidgetRender.Banner
}
