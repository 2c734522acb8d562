/*
 * Wraps the player cell so a banner widget can drive it as an IVideoBanner. updateModel turns the
 * video widget into a cell item and hands it to cellViewUpdated. The visibility calls all go
 * through onWindowVisibilityChanged, so showing or hiding the banner takes the same path as the
 * window itself changing. Play-state changes of the attached player reach the listener set through
 * setVideoStateListener.
 */
package com.ralvavan.stitch.presentation.videoinbanner

import android.content.Context
import android.view.View

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetVideoBannerInterface
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.video.VideoStateListener
import com.ralvavan.stitch.presentation.view.generic.IVideoBanner
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Video cell shown in a banner widget: the widget's reference is the video source and its images
 * the preview.
 */
class ExoPlayerCellViewBanner(context: Context) : ExoPlayerCellView(context), IVideoBanner {

    /**
     * Read only when a callback arrives, so a listener set after the player is attached still
     * receives later changes.
     */
    private var videoStateListener: VideoStateListener? = null

    /**
     * A single instance serves every player attached to this cell.
     */
    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            videoStateListener?.onVideoStateChanged(isPlaying)
        }
    }

    override fun attachPlayer(player: StitchExoPlayer?) {
        super.attachPlayer(player)
        // Added after the base class has attached the player; a null player gets no listener.
        player?.addListener(playerListener)
    }

    /**
     * Hiding saves the player state and releases the player, showing brings the state back.
     */
    override fun setViewVisible(isVisible: Boolean) {
        visibility = if (isVisible) View.VISIBLE else View.GONE
        // A hidden banner reports GONE even while its window is visible. A shown banner reports
        // the window's real visibility, so a banner shown inside a hidden window still counts as
        // not visible.
        onWindowVisibilityChanged(if (isVisible) windowVisibility else View.GONE)
    }

    override fun setVideoStateListener(videoStateListener: VideoStateListener) {
        this.videoStateListener = videoStateListener
    }

    override fun setCurrentState() {
        // Applies the same rule as setViewVisible, using the visibility the view already has.
        onWindowVisibilityChanged(if (visibility == View.VISIBLE) windowVisibility else View.GONE)
    }

    /**
     * A null cell hides the banner video.
     */
    override fun updateModel(stitchMediaCell: StitchWidgetVideoBannerInterface?) {
        if (stitchMediaCell == null) {
            setViewVisible(false)
            return
        }
        // The video carries no link, since its link type is none.
        val model = VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType.none, null, stitchMediaCell.reference,
                stitchMediaCell.isUserInteractionEnable, stitchMediaCell.imageIdList,
                stitchMediaCell.isAutoPlay, stitchMediaCell.isLoop, stitchMediaCell.isCacheEnable)
        // The cell item takes the widget's id and the video media type.
        cellViewUpdated(CellViewItem(stitchMediaCell.id, model, FeaturedItemInfo.FeaturedItemMediaType.video, null))
    }

    /**
     * Controls are only offered when the widget allows actions in the banner.
     */
    override fun setEnableVideoControls(enableVideoControls: Boolean) {
        // With no cell item yet, or no data, the comparison is false, so controls stay off even
        // when enable is true.
        setUserControls(enableVideoControls && getCellViewItem()?.data?.isActionInBannerEnable == true)
    }

    override fun hideMediaController() {
        // Only PlayerViews that are direct children are reached.
        for (i in 0 until childCount) {
            (getChildAt(i) as? PlayerView)?.hideController()
        }
    }
}
