/*
 * Holds a width and height, each of which defaults to zero.
 */
package com.ralvavan.stitch.api.entity

data class ContentEntity(
    val width: Int = 0,
    val height: Int = 0
)
