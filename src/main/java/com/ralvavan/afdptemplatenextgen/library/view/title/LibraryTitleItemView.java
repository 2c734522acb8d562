/*
 * Shows one title as a card in a list: its name, a header picture, and colors taken from the
 * title's metadata. A tap opens the issues screen for that title. onFinishInflate must run before
 * updateModel, because it finds the label and picture views and registers the card as its own
 * click listener. updateModel stores the DTO, resets the picture state and sets the label, colors
 * and bottom margin. The next onMeasure then works out the picture height from the metadata and
 * the width ratio, and starts a single image load. loadPicture either requests a sized cover URL
 * for the header image ids or falls back to a solid background color.
 */
package com.ralvavan.afdptemplatenextgen.library.view.title;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Title Item view for LibraryFragment
 */
public class LibraryTitleItemView extends CardView implements GenericItemObserverInterface<LibraryTitleItemView.LibraryTitleItemDTO>, View.OnClickListener {

    // Constants
    public static final String CURRENT_TITLE_ID = "currentTitleId";
    /**
     * Together with CURRENT_TITLE_ID, this is an extra name on the intent built in onClick. The
     * remaining keys walk the nested metadata maps physicalData, then header, then textColor or
     * backgroundColor.
     */
    public static final String CURRENT_TITLE_NAME = "currentTitleName";
    public static final String HEADER_KEY = "header";
    public static final String PHYSICAL_DATA_KEY = "physicalData";
    public static final String TEXT_COLOR_KEY = "textColor";
    public static final String BACKGROUND_COLOR_KEY = "backgroundColor";

    // Variables
    private LibraryTitleItemDTO _data;
    private TextView _titleLabel;
    private CacheSimpleDraweeView _picture;
    /**
     * -1 means the height is not known yet. onMeasure recomputes it while it is negative, and
     * updateModel sets it back to -1 for each new model.
     */
    private int _pictureHeight = -1;
    /**
     * Keeps onMeasure from loading the same image on every layout pass. It is cleared by
     * updateModel and each time the height is recomputed.
     */
    private boolean _imageLoaded;

    private ImageServiceInterface _imageService;

    public LibraryTitleItemView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor.
        this(context, attrs, -1);
    }

    public LibraryTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageServiceInterface getImageService() {
        // Looked up from the ServiceLocator on the first call and cached for every later call.
        if (_imageService == null) {
            _imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }

        return _imageService;
    }

    /**
     * DTO needed to update model for this custom view
     */
    public static class LibraryTitleItemDTO {
        /**
         * The outer view reads these fields directly. When this flag is true, updateModel copies
         * the top margin into the bottom margin.
         */
        private boolean _isLastElement;
        private Title _title;

        public LibraryTitleItemDTO(Title title, boolean isLastElement) {
            _title = title;
            _isLastElement = isLastElement;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);

        _titleLabel = (TextView) findViewById(R.id.title_label);
        _picture = (CacheSimpleDraweeView) findViewById(R.id.picture);

        // The StoreKit banner placeholder, center-cropped, shows until an image arrives.
        // loadPicture resets the hierarchy and removes it when the title has no header images.
        _picture.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKit.getInstance().getBannerPlaceHolderView(), (ScalingUtils.ScaleType.CENTER_CROP)));
    }

    @Override
    public void updateModel(LibraryTitleItemDTO data) {
        _data = data;
        // Clearing both flags makes the next onMeasure recompute the height and load the picture
        // for the new title.
        _imageLoaded = false;
        _pictureHeight = -1;
        setLabel();
        setHeaderColors();

        if(_data != null) {
            // The existing layout params are cast to MarginLayoutParams and edited in place.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // The last item gets a bottom margin equal to its top margin. Every other item gets a
            // bottom margin of zero.
            if (_data._isLastElement) {
                marginLayoutParams.bottomMargin = marginLayoutParams.topMargin;
            } else {
                marginLayoutParams.bottomMargin = 0;
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // In the layout editor preview, the height computation and image load are skipped.
        if (this.isInEditMode()) {
            return;
        }

        // Recomputes only once the picture has a width, and either the height is still unknown or
        // heightMeasureSpec is 0 (UNSPECIFIED with size 0).
        if (_picture.getMeasuredWidth() > 0 && (_pictureHeight < 0 || heightMeasureSpec == 0)) {
            //compute our new height
            int targetWidth = this.getMeasuredWidth();

            // Example: picture width 300 and card width 400 give a scale of 0.75. The height from
            // parseHeights is converted from dips to pixels and then multiplied by 0.75.
            float pictureScale = (float) _picture.getMeasuredWidth() / (float) targetWidth;

            final HashMap<String, Object> metaDataMap = _data._title.getMetaDatas();
            if (metaDataMap != null) {
                _pictureHeight = (int) (Pixels.convertDipsToPixels(StoreKitViewUtil.parseHeights(this.getContext(), metaDataMap)) * pictureScale);
            } else {
                // Without metadata, the fixed default dimension is used and no scaling is applied.
                _pictureHeight = this.getResources().getDimensionPixelOffset(R.dimen.library_fragment_title_list_view_item_height_default);
            }

            // A newly computed height forces a reload at the new size.
            _imageLoaded = false;

            //and force view hierarchy layout update
            if (_picture.getLayoutParams().height != _pictureHeight) {
                // The second measure pass makes the card's measured size include the new picture
                // height. It runs only when the height actually changed.
                _picture.getLayoutParams().height = _pictureHeight;

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        // Loads once per model, using the picture's measured width and the computed height as the
        // requested image size.
        if (_pictureHeight > 0 && !_imageLoaded) {
            _imageLoaded = true;
            loadPicture(_picture.getMeasuredWidth(), _pictureHeight);
        }

    }

    /**
     * The defaults are the primary text color on white. The metadata path physicalData, then
     * header, can override the text color, the background color, or both. The values are cast to
     * String, and Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    private void setHeaderColors() {

        int textColor;
        int backgroundColor;
        // Resources.getColor(int, Theme) exists from API 23 (M) onward; older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColor = getResources().getColor(R.color.app_solid_primary_text_color, getContext().getTheme());
            backgroundColor = getResources().getColor(R.color.white, getContext().getTheme());
        } else {
            textColor = getResources().getColor(R.color.app_solid_primary_text_color);
            backgroundColor = getResources().getColor(R.color.white);
        }

        if (_data != null && _data._title != null) {
            Map<String, Object> metadatas = _data._title.getMetaDatas();
            if (metadatas != null && !metadatas.isEmpty() && metadatas.containsKey(PHYSICAL_DATA_KEY)) {
                Map<String, Object> physicalDataMap = (Map<String, Object>) metadatas.get(PHYSICAL_DATA_KEY);
                if (physicalDataMap.containsKey(HEADER_KEY)) {
                    Map<String, Object> headerDataMap = (Map<String, Object>) physicalDataMap.get(HEADER_KEY);
                    if (headerDataMap.containsKey(TEXT_COLOR_KEY)) {
                        textColor = Color.parseColor((String) headerDataMap.get(TEXT_COLOR_KEY));
                    }
                    if (headerDataMap.containsKey(BACKGROUND_COLOR_KEY)) {
                        backgroundColor = Color.parseColor((String) headerDataMap.get(BACKGROUND_COLOR_KEY));
                    }
                }
            }
        }

        // The label and the card share one background color.
        _titleLabel.setTextColor(textColor);
        _titleLabel.setBackgroundColor(backgroundColor);
        setCardBackgroundColor(backgroundColor);
    }

    /**
     * Load picture
     */
    private void loadPicture(int targetWidth, int targetHeight) {
        // Does nothing when there is no model or no title. With header image ids, it builds a
        // cover URL. Otherwise it colors the picture from the metadata header background, or falls
        // back to the app background color.
        if (_data != null && _data._title != null) {

            if (_data._title.getHeaderImages() != null && !_data._title.getHeaderImages().isEmpty()) {
                // Copies the header image ids into a new ArrayList, which is passed to setIds.
                ArrayList<String> idList = new ArrayList<>(_data._title.getHeaderImages());

                // Requests the image at the measured size, with the title's version and FILL
                // scaling.
                final CoverUrl coverUrl = getImageService().getUrlProvider()
                        .setIds(idList)
                        .setSize(new Point(targetWidth, targetHeight))
                        .setVersion(_data._title.getVersion())
                        .setScaleType(Kyashu.ScaleType.FILL)
                        .getCoverUrl();

                // Both the cached and the requested URL are handed to the drawee view.
                _picture.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
            } else {
                // Reset first, then remove the placeholder, so the banner placeholder from
                // onFinishInflate is not left showing when there is no image.
                _picture.getHierarchy().reset();
                _picture.getHierarchy().setPlaceholderImage(null);

                Map<String, Object> metadatas = _data._title.getMetaDatas();
                if (metadatas != null && !metadatas.isEmpty() && metadatas.containsKey(PHYSICAL_DATA_KEY)) {
                    Map<String, Object> physicalDataMap = (Map<String, Object>) metadatas.get(PHYSICAL_DATA_KEY);
                    if (physicalDataMap.containsKey(HEADER_KEY)) {
                        Map<String, Object> headerDataMap = (Map<String, Object>) physicalDataMap.get(HEADER_KEY);
                        if (headerDataMap.containsKey(BACKGROUND_COLOR_KEY)) {
                            int backgroundColor = Color.parseColor((String) headerDataMap.get(BACKGROUND_COLOR_KEY));
                            _picture.setBackgroundColor(backgroundColor);
                            // Returning here skips the app-background fallback below. The label
                            // and card keep the colors that setHeaderColors gave them.
                            return;
                        }
                    }
                }

                _picture.getHierarchy().setPlaceholderImage(null);

                int backgroundColor;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    backgroundColor = getResources().getColor(R.color.app_solid_background, getContext().getTheme());
                } else {
                    backgroundColor = getResources().getColor(R.color.app_solid_background);
                }
                // In the fallback, the label, the card and the picture all get the same app
                // background color.
                _titleLabel.setBackgroundColor(backgroundColor);
                setCardBackgroundColor(backgroundColor);
                _picture.setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * Set label for this item
     */
    private void setLabel() {
        if (_data != null && _data._title != null) {
            final String titleName = _data._title.getName();

            // A null or empty name leaves the label's current text untouched.
            if (!TextUtils.isEmpty(titleName)) {
                _titleLabel.setText(titleName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap before any model is bound does nothing.
        if (_data != null && _data._title != null) {
            // The analytics event is sent before the activity starts.
            trackTitleClickAnalyticsEvent(_data._title);

            Intent intent = new Intent(getContext(), NextGenIssuesLibraryActivity.class);
            intent.putExtra(CURRENT_TITLE_ID, _data._title.getId());
            intent.putExtra(CURRENT_TITLE_NAME, _data._title.getName());
            getContext().startActivity(intent);
        }
    }

    /**
     * Example: a title named "Daily" sends action vl_title_click, category "tt_Daily", title
     * "Daily" and view name "library".
     */
    private void trackTitleClickAnalyticsEvent(Title title) {
        ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController()
                .sendEvent(new DefaultAnalyticsEvent()
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, ModuleTrackingImpl.ModuleTrackingType.vl_title_click.name())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "tt_" + title.getName())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, title.getName())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME, "library")
                );
    }
}
