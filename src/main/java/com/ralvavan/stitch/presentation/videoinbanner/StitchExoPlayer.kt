/*
 * Keeps a single process-wide flag, shared by every instance, that says whether some banner video
 * is playing. An explicit setPlayWhenReady(true) always sets the flag and publishes a stop event.
 * setPlayUnprioritized looks at the flag and gives way when another video plays. Only the
 * companion setter ever clears the flag.
 */
package com.ralvavan.stitch.presentation.videoinbanner

import android.content.Context

import com.ralvavan.stitch.presentation.controller.RxBus
import com.ralvavan.stitch.presentation.controller.VideoStopEvent
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.source.MediaSource

/**
 * Player of a video banner. Only one banner video plays at a time: a player that starts tells the
 * others through [RxBus] with a [VideoStopEvent], and an unprioritized start (autoplay, restored
 * state) is skipped while another video plays.
 */
class StitchExoPlayer(context: Context) : ForwardingPlayer(ExoPlayer.Builder(context).build()) {

    /**
     * The flag lives in the companion, so all players share it.
     */
    companion object {
        /**
         * True while a banner video plays.
         */
        private var playing = false

        /**
         * Lets outside code clear the flag; no instance clears it by itself.
         */
        fun setPlaying(isPlaying: Boolean) {
            playing = isPlaying
        }

    }

    /**
     * The media source has to be set before prepare(), or the player has nothing to prepare.
     */
    fun prepare(mediaSource: MediaSource) {
        (wrappedPlayer as ExoPlayer).setMediaSource(mediaSource)
        prepare()
    }

    /**
     * Starting to play takes priority over any other banner video, which is told to stop.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        super.setPlayWhenReady(playWhenReady)
        if (playWhenReady) {
            playing = true
            // The event carries this player, so receivers can tell the starter apart from the
            // players they should stop.
            RxBus.publish(VideoStopEvent(this))
        }
    }

    /**
     * Plays only if no other banner video is playing; stopping is always done.
     */
    fun setPlayUnprioritized(play: Boolean) {
        if (!play) {
            // Calls super so that stopping neither touches the shared flag nor publishes an event.
            super.setPlayWhenReady(false)
        } else if (!playing) {
            // Goes through the overridden setter, which sets the flag and tells the other players
            // to stop.
            playWhenReady = true
        }
    }
}
