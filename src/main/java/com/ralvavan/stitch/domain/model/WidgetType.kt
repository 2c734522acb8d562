/*
 * Widget kinds with mixed-case names; valueOf matching is case-sensitive.
 */
package com.ralvavan.stitch.domain.model

enum class WidgetType {
    CATEGORY,
    FEATURED_ITEM,
    web,
    ISSUE,
    VIEW,
    stitchView,
    TITLE,
    UNKNOWN,
    video,
    SUBSCRIPTION,
    banner
}
