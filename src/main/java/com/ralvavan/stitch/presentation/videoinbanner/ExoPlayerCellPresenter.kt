/*
 * Drives one video cell: it builds a player for the bound item, loads the item's media through a
 * proxy URL, and saves or restores playback state as the cell's window hides or shows. The view
 * calls onCellViewUpdated when an item is bound and onWindowVisibilityChanged when its window
 * changes; both lead to retrieveCache, which creates the player only while the view is visible.
 * Hiding calls cache() before release(), because release() drops the player that cache() reads.
 * Saved state lives in videoCache under the item id, and a VideoStopEvent from another player
 * makes this one call setPlayUnprioritized(false).
 */
package com.ralvavan.stitch.presentation.videoinbanner

import android.graphics.Point
import android.net.Uri
import android.util.LruCache
import android.view.View

import com.ralvavan.stitch.presentation.controller.RxBus
import com.ralvavan.stitch.presentation.controller.VideoStopEvent
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel
import com.ralvavan.utils.ServiceLocator
import com.ralvavan.utils.service.Kyashu
import com.ralvavan.utils.service.image.ImageServiceInterface
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import io.reactivex.disposables.Disposable

class ExoPlayerCellPresenter(
        val exoPlayerView: ExoPlayerCellContract.IExoPlayerCellView) : ExoPlayerCellContract.IExoPlayerCellPresenter {

    private val serviceLocator: ServiceLocator = ServiceLocator.getInstance()
    private val imageService: ImageServiceInterface = serviceLocator.getService(ImageServiceInterface::class.java) as ImageServiceInterface
    private val videoProxy: VideoProxy = serviceLocator.getService(VideoProxy::class.java) as VideoProxy
    /**
     * Saved playback state keyed by cell item id, written by cache() and read when the item is
     * bound or becomes visible again.
     */
    private val videoCache = ServiceLocator.getInstance().getService(LruCache::class.java) as LruCache<String, ExoPlayerCacheObject>
    /**
     * Item bound by onCellViewUpdated, also read back by the view through getCellViewItem.
     */
    var cellViewItem: CellViewItem<VideoCellViewModel>? = null
    /**
     * Non-null only between initializePlayer and release.
     */
    private var player: StitchExoPlayer? = null
    /**
     * Bus subscription made together with the player and disposed in release.
     */
    private var subscription: Disposable? = null

    /**
     * Attach a player if it's the first time the cell view item is set, or retrieve player previous state.
     */
    override fun onCellViewUpdated(cellViewIt: CellViewItem<VideoCellViewModel>) {
        // An item without an id is ignored, so the previous item and its player stay as they are.
        cellViewIt.id?.let {
            // Release first so a recycled view never keeps the player of its previous item, nor
            // the global playing flag that player set.
            release()
            cellViewItem = cellViewIt
            // Only an item with no saved state shows its preview here; retrieveCache then makes the
            // player and applies the saved state, if any.
            if (videoCache.get(it) == null) {
                if (isPreviewAvailable()) {
                    exoPlayerView.displayPreviewImage()
                }
            }
            retrieveCache()
        }

    }

    private inline fun <reified T> getService(): T {
        return ServiceLocator.getInstance().getService(T::class.java)
    }

    /**
     * The end listener is added before loadThroughProxy prepares the source, so it sees every
     * state change of that load.
     */
    private fun initializePlayer() {
        player = serviceLocator.getService(StitchExoPlayer::class.java)
        subscription = RxBus.listen(VideoStopEvent::class.java).subscribe({
            // If this cell's own player sent the event, the video is shown. If any other player
            // sent it, this player calls setPlayUnprioritized(false).
            if (it.sender == player) {
                exoPlayerView.showPreviewImage(false)
            } else {
                player?.setPlayUnprioritized(false)
            }
        })

        val listener = object : Player.Listener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // When playback ends, the global playing flag is cleared and, if the item has
                // images, the preview replaces the video.
                if (playbackState == Player.STATE_ENDED) {
                    StitchExoPlayer.setPlaying(false)
                    if (isPreviewAvailable()) {
                        exoPlayerView.displayPreviewImage()
                    }
                }
            }
        }

        player?.addListener(listener)
        exoPlayerView.attachPlayer(player)
        loadThroughProxy()
    }

    private fun loadThroughProxy() {
        // A null proxy or null URL leaves the player unprepared, so nothing plays and no controls
        // or repeat mode are set.
        val proxiedUrl = videoProxy.getProxy(exoPlayerView.getViewContext())?.getProxyUrl(cellViewItem?.data?.mediaSrc)

        proxiedUrl?.let {
            val packageManager = exoPlayerView.getViewContext().packageManager
            // The app's label is used as the HTTP user agent.
            val userAgent = packageManager?.getApplicationLabel(packageManager.getApplicationInfo(exoPlayerView.getViewContext().packageName, 0)).toString()
            val dataSourceFactory = DefaultDataSourceFactory(exoPlayerView.getViewContext(), userAgent, null)
            val src = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(it)))
            player?.prepare(src)
            cellViewItem?.data?.let { cellData ->
                exoPlayerView.setUserControls(cellViewItem?.data?.isActionInBannerEnable ?: false)
                if (cellData.isLoop) {
                    player?.repeatMode = Player.REPEAT_MODE_ONE
                }
            }
        }
    }

    private fun retrieveCache() {
        cellViewItem?.id?.let {
            // Nothing is restored or created while this cell view is not VISIBLE; the next visible
            // window event tries again.
            if (exoPlayerView.isVideoVisible()) {
                val cachedVideo = videoCache.get(it)
                if (player == null) {
                    initializePlayer()
                }
                // For example, a cache of (true, 12000, false) shows the video, seeks to 12000 ms
                // and resumes play.
                cachedVideo?.let { cache ->
                    exoPlayerView.showPreviewImage(cache.previewVisibility)
                    player?.seekTo(cache.currentPosition)
                    if (cache.isPlaying) {
                        player?.setPlayUnprioritized(true)
                    }
                } ?: run {
                    // Autoplay is applied only if the player is not already set to play.
                    if (player?.playWhenReady == false) {
                        //No cached state: use the cell's autoplay setting
                        player?.setPlayUnprioritized(cellViewItem!!.data.isAutoPlay)
                    }

                }
            }
        }
    }

    /**
     * Saves the player state when the window is no longer visible
     */
    private fun cache() {
        val playerTmp = player
        val itemTmp = cellViewItem
        // A position of 0 means nothing was played, so no entry is written and any older entry for
        // this id stays.
        if (playerTmp != null && itemTmp != null && playerTmp.currentPosition > 0) {
            // isPlaying is the real playWhenReady only when controls exist; otherwise it is saved
            // as true so the video resumes. previewVisibility is saved as true when the cell view
            // itself is not VISIBLE.
            videoCache.put(itemTmp.id, ExoPlayerCacheObject(if (itemTmp.data.isActionInBannerEnable) playerTmp.playWhenReady else true, playerTmp.currentPosition, exoPlayerView.isVideoVisible().not()))
        }

    }

    private fun release() {
        // Only a player set to play clears the global playing flag, so releasing a paused player
        // leaves the flag as it is.
        if (player?.playWhenReady == true) {
            StitchExoPlayer.setPlaying(false)
        }
        subscription?.dispose()
        player?.release()
        player = null
    }

    /**
     * Any value other than VISIBLE, such as INVISIBLE or GONE, saves the state and drops the
     * player.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        if (visibility == View.VISIBLE) {
            retrieveCache()
        } else {
            cache()
            release()
        }
    }

    private fun isPreviewAvailable(): Boolean {
        // True only for a non-null, non-empty id list.
        return cellViewItem?.data?.mediaImageIds?.isNullOrEmpty() == false
    }

    override fun onPreviewImageClicked() {
        // Restarts from the beginning and sets playWhenReady directly rather than through
        // setPlayUnprioritized. With no player yet, only the preview is hidden.
        exoPlayerView.showPreviewImage(false)
        player?.seekTo(0L)
        player?.playWhenReady = true
    }


    override fun getPreviewUrl(widthPixels: Int): String? {
        val cellData = cellViewItem?.data
        val mediaImageIds = cellData?.mediaImageIds
        if (cellData != null && mediaImageIds != null && mediaImageIds.isNotEmpty()) {
            // Uses the first image id at the given width, with height -1 and FILL scaling. Returns
            // null when there are no ids.
            return imageService
                    .urlProvider
                    .setId(mediaImageIds[0])
                    .setSize(Point(widthPixels, -1))
                    .setScaleType(Kyashu.ScaleType.FILL)
                    .imageUrl
        }
        return null
    }
}
