/*
 * Names copy the HTML target keywords; valueOf needs this exact spelling.
 */
package com.ralvavan.stitch.domain.model

enum class WidgetTarget {
    _self,
    _blank
}
