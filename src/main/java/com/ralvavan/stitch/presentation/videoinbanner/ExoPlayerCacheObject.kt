/*
 * Mutable saved playback state for one video cell, kept between views.
 */
package com.ralvavan.stitch.presentation.videoinbanner

data class ExoPlayerCacheObject(var isPlaying: Boolean,
                                var currentPosition: Long,
                                var previewVisibility: Boolean)
