/*
 * Adds a video source and three playback flags to the cell view model: autoplay, loop and cached.
 * The short constructor delegates to the full one with all three flags false. A caller that needs
 * any of them must use the long form or the setters afterwards.
 */
package com.ralvavan.stitch.presentation.model.cellview;

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;

import java.util.List;

public class VideoCellViewModel extends CellViewModel {

    private String _mediaSrc;

    private boolean _autoPlay;

    private boolean _loop;

    private boolean _cached;

    public VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType type, String linkSrc, String mediaSrc, boolean actionInBannerEnable, List<String> imageIds) {
        this(type, linkSrc, mediaSrc, actionInBannerEnable, imageIds, false, false, false);
    }

    /**
     * The argument order differs from the parent: the action flag comes before the image ids here,
     * and the two are passed to super in the parent's order.
     */
    public VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType type, String linkSrc, String mediaSrc, boolean actionInBannerEnable, List<String> imageIds, boolean autoPlay, boolean loop, boolean cached) {
        super(type, linkSrc, imageIds, actionInBannerEnable);
        _mediaSrc = mediaSrc;
        _autoPlay = autoPlay;
        _loop = loop;
        _cached = cached;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }

    public void setMediaSrc(String mediaSrc) {
        _mediaSrc = mediaSrc;
    }

    public boolean isAutoPlay() {
        return _autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        _autoPlay = autoPlay;
    }

    public boolean isLoop() {
        return _loop;
    }

    public void setLoop(boolean loop) {
        _loop = loop;
    }

    public boolean isCached() {
        return _cached;
    }

    public void setCached(boolean cached) {
        _cached = cached;
    }
}
