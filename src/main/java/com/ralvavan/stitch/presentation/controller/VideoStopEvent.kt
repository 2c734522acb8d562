package com.ralvavan.stitch.presentation.controller

import com.ralvavan.stitch.presentation.videoinbanner.StitchExoPlayer

/**
 * Sending events over RxBus
 * @param sender the ExoPlayer sending the event
 */
data class VideoStopEvent(var sender: StitchExoPlayer)
