/*
 * Base model for a cell view: a link type and link source, a list of image ids, and a flag that
 * enables an action in the banner. Subclasses add media-specific fields and reach these through
 * protected access. The constructor stores each argument as given, so the image list is the
 * caller's own list reference and not a copy.
 */
package com.ralvavan.stitch.presentation.model.cellview;

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;

import java.util.List;

public class CellViewModel {

    protected FeaturedItemInfo.FeaturedItemLinkType _mediaLinkType;

    protected String _mediaLinkSrc;

    protected List<String> _mediaImageIds;

    protected boolean _actionInBannerEnable;

    public CellViewModel(FeaturedItemInfo.FeaturedItemLinkType type, String linkSrc, List<String> imageIds, boolean actionInBannerEnable){
        _mediaLinkType = type;
        _mediaLinkSrc = linkSrc;
        _mediaImageIds = imageIds;
        _actionInBannerEnable = actionInBannerEnable;
    }

    public boolean isActionInBannerEnable() {
        return _actionInBannerEnable;
    }

    public void setActionInBannerEnable(boolean actionInBannerEnable) {
        _actionInBannerEnable = actionInBannerEnable;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference are seen by
     * this model and by whoever supplied the list.
     */
    public List<String> getMediaImageIds() {
        return _mediaImageIds;
    }

    public void setMediaImageIds(List<String> mediaImageIds) {
        _mediaImageIds = mediaImageIds;
    }

    public String getMediaLinkSrc() {
        return _mediaLinkSrc;
    }

    public void setMediaLinkSrc(String mediaLinkSrc) {
        _mediaLinkSrc = mediaLinkSrc;
    }

    public FeaturedItemInfo.FeaturedItemLinkType getMediaLinkType() {
        return _mediaLinkType;
    }

    public void setMediaLinkType(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType) {
        _mediaLinkType = mediaLinkType;
    }
}
