package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.util.date.StoreKitDateFormat;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Cell for a title item. It reuses the base store cell but shows the DTO's name as the title and
 * its formatted creation date as the subtitle, and it fits the placeholder instead of cropping it.
 * updateModel lets the superclass lay out and fill the texts first, then overwrites them, so the
 * order of these two steps matters.
 */
public class TitleCellView<V extends TitleCellViewDTO> extends StoreKitCellView<V> implements View.OnClickListener{

    /**
     * Cached separately from the superclass's private field and filled on the first
     * getImageService call.
     */
    private ImageServiceInterface _imageService;

    public TitleCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ImageServiceInterface getImageService() {
        if (_imageService == null){
            _imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return _imageService;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);

        // The placeholder is fitted inside the cover rather than cropped. Unlike in the
        // superclass, this is not guarded by isInEditMode.
        _coverAsyncImageView.getHierarchy().setPlaceholderImage(
                new ScaleTypeDrawable(StoreKit.getInstance().getItemPlaceHolderView(),
                        ScalingUtils.ScaleType.FIT_CENTER));
    }

    @Override
    public void updateModel(V dtoSetup) {
        super.updateModel(dtoSetup);
        // Overwrites the title the superclass set from getTitle.
        _titleTextView.setText(_dto.getName());

        // The date is written only when the subtitle is shown.
        if (!_subtitleHidden) {
            _subtitleTextView.setText(StoreKitDateFormat.customFormat(getContext(), _dto.getCreationDate()));
        }
    }


    @Override
    protected void updateImage(int width, int height) {
        // Builds the URL the same way as the superclass, but is gated by checkImageDimension
        // instead of the Integer.MAX_VALUE test.
        if (!checkImageDimension(width, height)) {
            return;
        }

        CoverUrl url = getImageService().getUrlProvider()
                .setCoverParams(_dto.getCoverParams())
                .setSize(new Point(width, height))
                .getCoverUrl();

        _coverAsyncImageView.setImageUrl(url.getCachedUrl(), url.getRequestedUrl());
    }
}
