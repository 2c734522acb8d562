/*
 * Stacks a PlayerView and a preview image inside one cell and leaves all playback decisions to an
 * ExoPlayerCellPresenter created with this view. Binding arrives through cellViewUpdated and
 * window visibility through onWindowVisibilityChanged; both are forwarded to the presenter. The
 * presenter calls back to attach the player, swap between preview and video, and set controls.
 * Touches go to a GestureDetector that consumes most gestures.
 */
package com.ralvavan.stitch.presentation.videoinbanner

import android.content.Context
import android.graphics.Color
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import com.ralvavan.stitch.presentation.R
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel
import com.ralvavan.stitch.presentation.view.cellview.GenericCellView
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CustomSimpleDraweeView
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Cell view used to display a video with preview.
 */
open class ExoPlayerCellView @JvmOverloads constructor(context: Context) :
        GenericCellView<VideoCellViewModel>(context),
        ExoPlayerCellContract.IExoPlayerCellView,
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {

    private var playerView: PlayerView
    private lateinit var videoPreviewImage: CustomSimpleDraweeView
    /**
     * Created during property initialization, before init runs. Its constructor only stores this
     * view and looks up services, so the view does not need to be fully built yet.
     */
    private var presenter = ExoPlayerCellPresenter(this)
    private var gestureDetector: GestureDetector

    init {
        // Inflated without attaching, so setVideoLayoutParams can replace its layout params.
        playerView = LayoutInflater.from(context).inflate(R.layout.playerview_stitch, this, false) as PlayerView
        gestureDetector = GestureDetector(context, this)
        addView(playerView)
        setVideoLayoutParams()
        setBackgroundColor(Color.BLACK)
        gestureDetector.setOnDoubleTapListener(this)
        // Added after the player view, so the preview is drawn over it.
        createPlaceholderImage()
    }

    /**
     * Each call adds a new preview view and replaces the field; init calls it once.
     */
    override fun createPlaceholderImage() {
        videoPreviewImage = CustomSimpleDraweeView(context)
        videoPreviewImage.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Tapping the preview restarts the video through the presenter.
        videoPreviewImage.setOnClickListener { presenter.onPreviewImageClicked() }
        addView(videoPreviewImage)
    }

    private fun setVideoLayoutParams() {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        playerView.layoutParams = params
    }

    override fun cellViewUpdated(cellViewIt: CellViewItem<VideoCellViewModel>) {
        presenter.onCellViewUpdated(cellViewIt)
    }

    override fun attachPlayer(player: StitchExoPlayer?) {
        playerView.player = player
    }

    override fun displayPreviewImage() {
        //Use the screen width to compute the image size
        val screenWidth: Int = context.resources.displayMetrics.widthPixels
        // The preview is shown even when the presenter returns a null URL.
        videoPreviewImage.setImageURI(presenter.getPreviewUrl(screenWidth))
        showPreviewImage(true)
    }

    /**
     * Show preview or video depending on [imageVisible]
     *
     * @param imageVisible if true only preview is visible, video otherwise
     */
    override fun showPreviewImage(imageVisible: Boolean) {
        // After each call, exactly one of the two children is visible.
        if (imageVisible) {
            playerView.visibility = View.GONE
            videoPreviewImage.visibility = View.VISIBLE
        } else {
            videoPreviewImage.visibility = View.GONE
            playerView.visibility = View.VISIBLE
        }

    }

    /**
     * Return true if Exo player is visible
     */
    override fun isVideoVisible(): Boolean = visibility == View.VISIBLE

    /**
     * Return player view context
     */
    override fun getViewContext(): Context = context

    override fun setUserControls(enable: Boolean) {
        // With false, the PlayerView shows no playback controls.
        playerView.useController = enable
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        // super runs first, then the presenter saves or restores state.
        super.onWindowVisibilityChanged(visibility)
        presenter.onWindowVisibilityChanged(visibility)
    }

    /**
     * Null until an item with an id is bound.
     */
    fun getCellViewItem(): CellViewItem<VideoCellViewModel>? = presenter.cellViewItem

    //Gesture
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returns the detector's result, so the view claims the touches that the listener methods
        // below return true for.
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Double taps are consumed and do nothing.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return true
    }

    /**
     * A confirmed single tap is left unconsumed.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return false
    }

    /**
     * Returning true from onDown keeps the detector receiving the rest of each gesture.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }

    /**
     * Scrolls are consumed without any action.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return true
    }

    override fun onLongPress(e: MotionEvent) {
    }

    /**
     * Flings are consumed without any action.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return true
    }


}
