/*
 * Cell view model that adds parallax data and background image ids to the base cell; the
 * constructor hands type, id, image ids and the enable flag to the superclass, keeps the other
 * three values, and the getters return those stored references as given.
 */
package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.presentation.model.cellview.CellViewModel;

import java.util.List;

public class ImageCellViewModel extends CellViewModel{

    private List<String> _parallaxedElementIdsList;
    private String _parallaxedElementHtml;
	private List<String> _backgroundImageIds;

	public ImageCellViewModel(FeaturedItemInfo.FeaturedItemLinkType type, String id, List<String> parallaxedElementIdsList
			, boolean isEnable, String parallaxedElementHtml, List<String> imageIds, List<String> backgroundImageIds) {
        // Image ids are held by the superclass; only background image ids are stored here.
        super(type, id, imageIds, isEnable);
        _parallaxedElementHtml = parallaxedElementHtml;
        _parallaxedElementIdsList = parallaxedElementIdsList;
		_backgroundImageIds = backgroundImageIds;
    }

    public List<String> getParallaxedElementIdsList() {
        return _parallaxedElementIdsList;
    }

    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

	public List<String> getBackgroundImageIds() { return _backgroundImageIds; }
}
