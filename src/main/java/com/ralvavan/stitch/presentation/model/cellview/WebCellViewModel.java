/*
 * Adds a media source to the cell view model for web content. Unlike the inherited fields, it is
 * final and has no setter, so it is fixed at construction.
 */
package com.ralvavan.stitch.presentation.model.cellview;

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;

import java.util.List;

public class WebCellViewModel extends CellViewModel {

    private final String _mediaSrc;

    public WebCellViewModel(FeaturedItemInfo.FeaturedItemLinkType type, String linkSrc, String mediaSrc, boolean actionInBannerEnable, List<String> imageIds){
        super(type, linkSrc, imageIds, actionInBannerEnable);
        _mediaSrc = mediaSrc;
    }

    public String getMediaSrc(){
        return _mediaSrc;
    }

}
