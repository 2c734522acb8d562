/*
 * Width and height of widget content; both default to zero when omitted.
 */
package com.ralvavan.stitch.domain.model

data class Content(
        val width: Int = 0,
        val height: Int = 0
)
