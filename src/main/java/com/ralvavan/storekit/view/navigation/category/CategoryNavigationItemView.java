/*
 * Shows a category as a tappable tile with its name, a subcategory arrow, and an optional
 * background image behind both. After inflation it tints the arrow, builds a bordered drawee view
 * with a gradient overlay, and inserts it as the first child so that it draws beneath the other
 * children. updateModel binds the text and visibility and resets a loaded flag. The next measure
 * pass then requests the header image at the measured size, only when background images are
 * enabled and only once per model.
 */
package com.ralvavan.storekit.view.navigation.category;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

public class CategoryNavigationItemView extends FrameLayout {

    protected ImageButton _goToSubcategoriesControl;
    protected TextView _titleView;
    protected GradientOverlayDraweeView _backgroundDraweeView;
    protected Category _category;
    protected boolean _isPictureLoaded;
    /**
     * Read by updateModel and onMeasure, so it must be set before updateModel to affect that
     * binding.
     */
    protected boolean _enableBackgroundImage = false;

    public CategoryNavigationItemView(final Context context) {
        super(context);
    }

    public CategoryNavigationItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryNavigationItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CategoryNavigationItemView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Looked up from the ServiceLocator on first use and cached after that.
     */
    private ImageServiceInterface _imageService;

    public ImageServiceInterface getImageService() {
        if (_imageService == null) {
            _imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return _imageService;
    }

    public Category getCategory() {
        return _category;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _goToSubcategoriesControl = (ImageButton) findViewById(R.id.category_navigation_item_control);
        _titleView = (TextView) findViewById(R.id.category_navigation_item_text);
        // SRC_ATOP paints the primary dark color only where the drawable already has pixels, so
        // its shape is kept.
        _goToSubcategoriesControl.getDrawable().setColorFilter(getResources().getColor(R.color.app_solid_primary_dark_color), PorterDuff.Mode.SRC_ATOP);

        initBackgroundView();
        // Index 0 puts the background first, so it draws under the title and the arrow.
        addView(_backgroundDraweeView, 0);
    }

    public void updateModel(Category category) {
        _category = category;
        // Clearing the flag lets the next measure pass load the image for this category.
        _isPictureLoaded = false;

        _titleView.setText(_category.getName());
        // The arrow shows only when the category reports at least one subcategory.
        _goToSubcategoriesControl.setVisibility(_category.getSubcategoriesCount() == 0 ? GONE : VISIBLE);
        _backgroundDraweeView.setVisibility(_enableBackgroundImage ? VISIBLE : GONE);

        setupTransitions(category.getId());
    }

    public void setEnableBackgroundImage(boolean enable) {
        _enableBackgroundImage = enable;
    }

    /**
     * The image is requested here because its size is only known after measuring. The flag stops
     * repeat requests on later measure passes until updateModel clears it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (_category != null && !_isPictureLoaded && _enableBackgroundImage) {
            _isPictureLoaded = true;
            loadPicture(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    private void loadPicture(int pictureWidth, int pictureHeight) {

        // A size of zero or less is replaced by the MATCH_PARENT constant (-1), so an unmeasured
        // width of 0 reaches the URL provider as -1.
        if (pictureHeight <= 0)
            pictureHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        if (pictureWidth <= 0)
            pictureWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        Point pictureSize = new Point(pictureWidth, pictureHeight);
        // A category with header image ids gets a fill-scaled cover URL at the measured size; one
        // without them has its image cleared with null URLs.
        if (hasHeaderImage()) {
            CoverUrl coverUrl = getImageService().getUrlProvider()
                    .setIds(_category.getHeaderImagesIds())
                    .setSize(pictureSize)
                    .setScaleType(Kyashu.ScaleType.FILL)
                    .getCoverUrl();
            _backgroundDraweeView.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
        } else {
            _backgroundDraweeView.setImageUrl(null, null);
        }
    }

    public void setupTransitions(String transitionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }
    }

    public boolean hasHeaderImage() {
        // The header image id list must not be null; an empty list counts as no header image.
        return _category != null && !_category.getHeaderImagesIds().isEmpty();
    }

    public CacheSimpleDraweeView getBackgroundDraweeView() {
        return _backgroundDraweeView;
    }

    /**
     * The gradient runs from the solid background color at the top, to alpha 230 at 0.55, to alpha
     * 150 at the end. The image fades in over 300 ms and is center-cropped to fill the tile. The
     * tile itself is made transparent so only the drawee view paints the background.
     */
    private void initBackgroundView() {
        _backgroundDraweeView = new GradientOverlayDraweeView(getContext());

        int defaultBackgroundColor = getContext().getResources().getColor(R.color.app_solid_background);
        _backgroundDraweeView.setGradientColors(new int[]{defaultBackgroundColor, AQColorUtils.setColorAlpha(defaultBackgroundColor, (byte) 230), AQColorUtils.setColorAlpha(defaultBackgroundColor, (byte) 150)},
                new float[]{0.0f, 0.55f, 1.0f});
        _backgroundDraweeView.setOnBorders(12);
        _backgroundDraweeView.setBorderColor(getResources().getColor(R.color.app_solid_primary_dark_color));
        _backgroundDraweeView.setRelativeBorders(false);


        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = hierarchyBuilder
                .setFadeDuration(300).setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).build();
        _backgroundDraweeView.setHierarchy(hierarchy);

        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _backgroundDraweeView.setLayoutParams(vlp);

        setBackgroundColor(Color.TRANSPARENT);
    }
}
