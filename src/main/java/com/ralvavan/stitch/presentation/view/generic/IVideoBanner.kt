/*
 * Declares what a video banner view exposes to its callers: reading its bound video cell item,
 * showing or hiding the view and its playback controls, registering a listener for video state
 * changes, and refreshing from a widget model that may be null.
 */
package com.ralvavan.stitch.presentation.view.generic

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetVideoBannerInterface
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.video.VideoStateListener

interface IVideoBanner {

    fun getCellViewItem(): CellViewItem<VideoCellViewModel>?
    fun setViewVisible(isVisible: Boolean)
    fun setVideoStateListener(videoStateListener: VideoStateListener)
    fun setCurrentState()
    fun updateModel(stitchMediaCell: StitchWidgetVideoBannerInterface?)
    fun setEnableVideoControls(enableVideoControls: Boolean)
    fun hideMediaController()

}
