/*
 * Layout kinds held by a widget's render property, including Unknown.
 */
package com.ralvavan.stitch.domain.model

enum class WidgetRender {
    List,
    Grid,
    Card,
    Banner,
    Pager,
    Native,
    Container,
    Unknown
}
