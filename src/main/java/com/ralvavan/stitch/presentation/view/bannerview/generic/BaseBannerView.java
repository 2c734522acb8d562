/*
 * Builds three stacked children: a background image, a fixed image and a centred HTML text, added
 * in that order so each draws over the one before. updateModel and onSizeChanged call
 * displayBannerImages, which needs a known width because image URLs are requested at the view's
 * size. animateItemInRecyclerView moves the background's focus point as the banner scrolls.
 * Subclasses supply the click handling required by View.OnClickListener.
 */
package com.ralvavan.stitch.presentation.view.bannerview.generic;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetBannerInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;

import java.util.List;

/**
 * Banner widget: its images fill the view, and with parallax the parallaxed element (fixed image
 * or HTML text) stays over a background that moves as the list scrolls.
 */
public abstract class BaseBannerView<M extends StitchWidgetBannerInterface> extends AbsWidgetView<M> implements View.OnClickListener {

    /**
     * True while the images of the current model still have to be requested at the view size.
     */
    protected boolean _needToUpdate = true;
    protected CacheSimpleDraweeView _parallaxedImageDraweeView;
    protected CacheSimpleDraweeView _simpleDraweeViewFixedImage;
    protected TextView _fixedTextView;

    public BaseBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _parallaxedImageDraweeView = new CacheSimpleDraweeView(context);
        // FOCUS_CROP is what makes the focus point set in moveParallaxBackground take effect.
        _parallaxedImageDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        BannerPlaceHolderViewFactoryInterface placeHolderFactory = ServiceLocator.getInstance().getService(BannerPlaceHolderViewFactoryInterface.class);
        if (placeHolderFactory != null) {
            Drawable placeholder = placeHolderFactory.create(context);
            if (placeholder != null) {
                // Only the background view gets the placeholder.
                _parallaxedImageDraweeView.getHierarchy().setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_CROP);
            }
        }
        _simpleDraweeViewFixedImage = new CacheSimpleDraweeView(context);
        _simpleDraweeViewFixedImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        _fixedTextView = new TextView(context);
        _fixedTextView.setGravity(Gravity.CENTER);

        addView(_parallaxedImageDraweeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(_simpleDraweeViewFixedImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(_fixedTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Clicks go to this view's own onClick, which subclasses implement.
        setOnClickListener(this);
    }

    @Override
    public void updateModel(M widget) {
        super.updateModel(widget);
        // The flag is set first. If the view has no width yet, onSizeChanged displays the images
        // once it has one.
        _needToUpdate = true;
        if (getWidth() > 0) {
            displayBannerImages();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change asks for images again because the URL size follows the width. A height
        // change alone does not.
        if (_widget != null && w > 0 && (_needToUpdate || w != oldw)) {
            displayBannerImages();
        }
    }

    /**
     * Requests the banner images at the view size: the widget images as background and, with
     * parallax, the parallaxed element over them.
     */
    protected void displayBannerImages() {
        _needToUpdate = false;
        ImageServiceInterface imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        // Width is at least 1 and height at least the widget's height. For example, a 1080x0 view
        // with widget height 600 asks for 1080x600.
        Point size = new Point(Math.max(getWidth(), 1), Math.max(getHeight(), _widget.getHeight()));

        List<String> imageIds = _widget.getImageIdList();
        if (imageService != null && imageIds != null && !imageIds.isEmpty()) {
            // Without an image service or image ids, the background view is hidden.
            CoverUrl coverUrl = imageService.getUrlProvider().setSize(size).setIds(imageIds).setScaleType(Kyashu.ScaleType.FILL).getCoverUrl();
            _parallaxedImageDraweeView.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
            _parallaxedImageDraweeView.setVisibility(View.VISIBLE);
        } else {
            _parallaxedImageDraweeView.setVisibility(View.GONE);
        }

        // Without parallax, neither the fixed image nor the text is shown.
        List<String> fixedIds = _widget.hasParallax() ? _widget.getParallaxElementIdList() : null;
        if (imageService != null && fixedIds != null && !fixedIds.isEmpty()) {
            // PNG can carry transparency, so the fixed element can show the background around it.
            CoverUrl coverUrl = imageService.getUrlProvider().setSize(size).setIds(fixedIds).setFormat(Kyashu.Format.PNG).getCoverUrl();
            _simpleDraweeViewFixedImage.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
            _simpleDraweeViewFixedImage.setVisibility(View.VISIBLE);
        } else {
            _simpleDraweeViewFixedImage.setVisibility(View.GONE);
        }

        String fixedHtml = _widget.hasParallax() ? _widget.getParallaxElementHtml() : null;
        if (!TextUtils.isEmpty(fixedHtml)) {
            _fixedTextView.setText(Html.fromHtml(fixedHtml));
            _fixedTextView.setVisibility(View.VISIBLE);
        } else {
            _fixedTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void animateItemInRecyclerView(int parentHeight, int dx, int dy) {
        // Uses the banner's own top inside the list.
        moveParallaxBackground(parentHeight, getTop());
    }

    /**
     * Moves the background's focus from its bottom, when the banner enters at the bottom of the
     * list, to its top when it leaves at the top.
     */
    protected void moveParallaxBackground(int parentHeight, int top) {
        if (_widget == null || !_widget.hasParallax() || parentHeight <= 0) {
            return;
        }
        int height = Math.max(getHeight(), 1);
        // Example with parentHeight 1000 and height 500: a banner entering at top 1000 gives
        // 1500/1500 = 1, the bottom. One leaving at top -500 gives 0, the top. One at top 250
        // gives 750/1500 = 0.5.
        float progress = (float) (top + height) / (parentHeight + height);
        // Clamped to 0..1 while the banner is partly or fully off-screen.
        float focusY = Math.max(0f, Math.min(1f, progress));
        _parallaxedImageDraweeView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, focusY));
    }

    @Override
    public int getType() {
        return _widget.getRender().getTypeCode();
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return false;
    }
}
