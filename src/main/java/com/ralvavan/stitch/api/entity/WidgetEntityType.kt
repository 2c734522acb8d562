/*
 * Widget types in mixed casing, matched by exact constant name when parsing JSON.
 */
package com.ralvavan.stitch.api.entity

enum class WidgetEntityType {
    banner,
    web,
    video,
    stitchView,
    CATEGORY,
    TITLE,
    ISSUE,
    STORE_MODEL,
    HTML_WEB,
    VIDEO,
    FEATURED_ITEM,
    VIEW,
    UNKNOWN,
    SUBSCRIPTION
}
