package com.ralvavan.stitch.presentation.videoinbanner

import android.content.Context

import com.ralvavan.stitch.presentation.model.cellview.CellViewItem
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel

/**
 * Contract between the video cell view and its presenter; the view does layout and visibility, the
 * presenter owns the player.
 */
interface ExoPlayerCellContract {

    interface IExoPlayerCellView {

        /**
         * Called with null-able player; the view only binds it, the presenter creates and releases
         * it.
         */
        fun attachPlayer(player: StitchExoPlayer?)

        /**
         * Create a placeholder image, used when video is stopped or not yet played
         */
        fun createPlaceholderImage()

        /**
         * Fetch the preview image and show it.
         */
        fun displayPreviewImage()

        /**
         * Show preview or video depending on [imageVisible]
         *
         * @param imageVisible if true only preview is visible, video otherwise
         */
        fun showPreviewImage(imageVisible: Boolean)

        /**
         * Return true if Exo player is visible
         */
        fun isVideoVisible(): Boolean

        /**
         * Return player view context
         */
        fun getViewContext(): Context

        /**
         * Set player controls
         * @param enable if true show controls, hide otherwise
         */
        fun setUserControls(enable: Boolean)

    }

    /**
     * Presenter side: keeps one player per visible cell and saves its state in a shared cache
     * keyed by cell id.
     */
    interface IExoPlayerCellPresenter {

        /**
         * Attach a player if it's the first time the cell view item is set, or retrieve player previous state.
         */
        fun onCellViewUpdated(cellViewIt: CellViewItem<VideoCellViewModel>)

        /**
         * Takes the same visibility constants as View; anything other than VISIBLE saves state and
         * releases the player.
         */
        fun onWindowVisibilityChanged(visibility: Int)

        /**
         * Returns null when the cell has no media image ids.
         */
        fun getPreviewUrl(widthPixels: Int): String?

        fun onPreviewImageClicked()

    }
}
