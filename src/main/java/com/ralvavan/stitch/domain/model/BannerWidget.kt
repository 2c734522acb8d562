/*
 * Widget subtype adding parallax settings: a flag, element HTML and element ids.
 */
package com.ralvavan.stitch.domain.model

interface BannerWidget : Widget {
    val hasParallax: Boolean
    val parallaxedElementHtml: String
    val parallaxedElementIds: List<String>
}
