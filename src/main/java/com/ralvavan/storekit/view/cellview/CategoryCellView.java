/*
 * Shows a category as a card with its name and a cover image. The image service is looked up once
 * and cached. When the cover is measured, a URL is built for that size from the DTO's image ids,
 * with fill scaling. The title's alignment and visibility come from shared preferences, with
 * defaults of 1 and false.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavan.stitch.domain.sharedpref.StitchSharedPreferences;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Category cell view
 */
public class CategoryCellView extends StoreKitCellView<CategoryCellViewDTO> implements View.OnClickListener {

    private ImageServiceInterface _imageService;

    public CategoryCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ImageServiceInterface getImageService() {
        // Fetched from the service locator on the first call, then reused for every later image
        // request.
        if (_imageService == null) {
            _imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return _imageService;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The whole cell is registered as its own click listener.
        setOnClickListener(this);
        // While the cover loads, a fit-center placeholder from StoreKit is shown.
        _coverAsyncImageView.getHierarchy().setPlaceholderImage(
                new ScaleTypeDrawable(StoreKit.getInstance()
                        .getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
    }

    @Override
    public void updateModel(CategoryCellViewDTO dto) {
        super.updateModel(dto);

        _titleTextView.setText(_dto.getName());
    }

    @Override
    protected void updateImage(int width, int height) {
        // The request is made if either dimension is positive and not Integer.MAX_VALUE. For
        // example, width 0 and height 300 still request an image.
        if (checkImageDimension(width, height)) {
            CoverUrl coverUrl = getImageService().getUrlProvider()
                    .setSize(new Point(width, height))
                    .setIds(_dto.getImageIdList())
                    .setScaleType(Kyashu.ScaleType.FILL)
                    .getCoverUrl();
            // Both the cached and the requested URL are passed, so the image view can show a
            // cached copy first.
            _coverAsyncImageView.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
        }
    }

    @Override
    protected void initTextViewProperties() {
        // The stored value is used directly as gravity for both the layout params and the text.
        int res = StitchSharedPreferences.getIntPref(getContext(), "AFKKCategoryCellViewTitleAlignement", 1);
        setTextViewAlignment(_titleTextView, res);

        boolean hide = StitchSharedPreferences.getBooleanPref(getContext(), "AFKKCategoryCellViewTitleHidden", false);
        // Hiding uses INVISIBLE, so the title keeps its space and the cell height does not change.
        setTextViewHidden(_titleTextView, hide);
    }
}
