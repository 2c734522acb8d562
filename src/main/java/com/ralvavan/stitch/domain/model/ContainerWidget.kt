/*
 * Widget subtype that holds a list of child widgets, so widgets can nest.
 */
package com.ralvavan.stitch.domain.model

interface ContainerWidget : Widget {
    val widgets: List<Widget>
}
