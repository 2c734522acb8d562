/*
 * Displays the header banner of the title detail grid, with a gradient overlay on a background
 * image. onFinishInflate sets up the gradient and the placeholder, and updateModel stores the DTO,
 * sets the banner height and starts the shared-element transition. The image is loaded from
 * onMeasure, once the view has a positive size, because image URLs depend on that size. updateUI
 * takes the back image ids, or the front ids when there are no back ids, and gives the drawee view
 * a cached URL (looked up at size 0×0) together with a URL sized to the measured view.
 */
package com.ralvavan.storekit.view.detailview.generic;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.List;

/**
 * Highlight banner view with a gradient overlay background
 */
public class StoreKitHighlightGenericView extends FrameLayout implements GenericItemObserverInterface<HighlightViewDTO> {

    /**
     * Null until updateModel receives a DTO; until then updateUI does nothing.
     */
    protected HighlightViewDTO _dto;
    protected GradientOverlayDraweeView _highlightDraweeView;
    /**
     * Looked up lazily from the ServiceLocator the first time getImageService is called.
     */
    private ImageServiceInterface _imageService;

    public StoreKitHighlightGenericView(Context context) {
        super(context);
    }

    public StoreKitHighlightGenericView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreKitHighlightGenericView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageServiceInterface getImageService() {
        if (_imageService == null) {
            _imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return _imageService;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor, setup stops here and the drawee view stays null.
        if (isInEditMode()) {
            return;
        }

        // Init the itemView :
        _highlightDraweeView = (GradientOverlayDraweeView) findViewById(R.id.sk_highlight_gradient_background);

        // The gradient uses the app's solid background colour at three alpha levels: opaque at
        // position 0, alpha 230 of 255 at 0.55, and alpha 150 of 255 at 1.0.
        int colorSolidBackground = getContext().getResources().getColor(R.color.app_solid_background);

        int startColor = colorSolidBackground;
        float start = 0f;

        int middleColor = AQColorUtils.setColorAlpha(colorSolidBackground, (byte) 230);
        float middle = 0.55f;

        int endColor = AQColorUtils.setColorAlpha(colorSolidBackground, (byte) 150);
        float end = 1.0f;

        int[] gradientColors = new int[]{startColor, middleColor, endColor};
        float[] gradientPositions = new float[]{start, middle, end};

        _highlightDraweeView.setGradientColors(gradientColors, gradientPositions);
        // Sets the overlay alpha to 0.
        _highlightDraweeView.setOverlayAlpha(0);

        // The placeholder is the StoreKit banner placeholder, centre-cropped, shown until an image
        // is set.
        _highlightDraweeView.getHierarchy().setPlaceholderImage(
                new ScaleTypeDrawable(StoreKit.getInstance().getBannerPlaceHolderView(getContext()), ScalingUtils.ScaleType.CENTER_CROP));
    }

    @Override
    public void updateModel(HighlightViewDTO dto) {
        // A null DTO is ignored and the previous one is kept.
        if (dto == null) {
            return;
        }

        this._dto = dto;

        int height;
        // A positive DTO height wins; for example, a height of 0 falls back to the
        // storekit_detailview_title_banner_height dimension.
        if (_dto.getHeight() > 0) {
            height = _dto.getHeight();
        } else {
            height = getResources().getDimensionPixelOffset(R.dimen.storekit_detailview_title_banner_height);
        }
        // Requires existing layout params, which the view has once it has been inflated into a
        // parent.
        getLayoutParams().height = height;

        // The DTO id becomes the transition name; this needs _highlightDraweeView, which is set in
        // onFinishInflate.
        setupTransitions(dto.getId());
    }

    protected void updateUI(int width, int height) {
        if (_dto == null || _highlightDraweeView == null) {
            return;
        }

        List<String> imageIdList = getBackgroundImageIdList();
        if (imageIdList == null || imageIdList.isEmpty()) {
            return;
        }

        // Looks in the cache at size 0×0 through the one-argument overload and may return null.
        String uri = searchInURLCache(imageIdList);

        String imageURL = getBackgroundImageURL(width, height, imageIdList);

        _highlightDraweeView.setImageUrl(uri, imageURL);
    }

    public void setupTransitions(String transitionName) {
        // Transition names exist only on Lollipop and later, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _highlightDraweeView.setTransitionName(transitionName);
            TransitionUtils.startPostponedTransitionOnViewAvailable(_highlightDraweeView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // We need this size, to get the right cache image (size is important in the identifier of the image)
        if (this.getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0) {
            // Runs on every measure pass that has a positive size, so the image URLs follow size
            // changes.
            updateUI(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    protected List<String> getBackgroundImageIdList() {
        // Back image ids are preferred, and front ids are used only when the back list is empty;
        // both lists must be non-null.
        return _dto.getBackImageIdsList().isEmpty() ? _dto.getFrontImageIdsList() : _dto.getBackImageIdsList();
    }

    protected String searchInURLCache(List<String> idList) {
        return searchInURLCache(idList, 0, 0);
    }

    /**
     * Returns the cache URL for the first id that has one, or null when none of the ids are cached
     * at that size.
     */
    protected String searchInURLCache(List<String> idList, int width, int height) {
        String result = null;
        for (String id : idList) {
            String cacheImageUrl = getImageService().getUrlProvider().setId(id).setSize(new Point(width, height)).getCacheImageUrl();

            if (cacheImageUrl != null) {
                result = cacheImageUrl;
                break;
            }
        }
        return result;
    }

    protected String getBackgroundImageURL(int width, int height, List<String> idList) {
        // Builds one URL for all ids at the measured size, using the FILL scale type.
        return getImageService().getUrlProvider()
                .setSize(new Point(width, height))
                .setIds(idList)
                .setScaleType(Kyashu.ScaleType.FILL)
                .getImageUrl(true);
    }

}
