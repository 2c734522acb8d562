/*
 * Interface that extends BannerWidget with two read-only boolean flags, active and cache.
 */
package com.ralvavan.stitch.domain.model

interface MediaWidget : BannerWidget {
    val active: Boolean
    val cache: Boolean
}
