/*
 * Shows one cell's image in a Fresco drawee view and, for parallax items, lays a fixed overlay
 * image and HTML text on top of it. Image loading waits until the view has a size. cellViewUpdated
 * stores the item but returns early while the size is still zero, and onMeasure later records the
 * measured size and calls cellViewUpdated again. If the item's link type is not none, a click goes
 * to the item's cell view listener when one is set, and otherwise opens the link as a URL or video
 * intent. Parallax overlays stay invisible until the background image's final image is set.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.model.cellview.ImageCellViewModel;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.view.cellview.GenericCellView;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.ralvavan.utils.service.image.UrlProviderInterface;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.List;

/**
 * View to display a single image
 */
public class ImageCellView extends GenericCellView<ImageCellViewModel>
{

    /**
     * Main image from the inflated layout; it gets the background image for parallax items or the
     * media image for none items.
     */
    protected CacheSimpleDraweeView _coverView;
    /**
     * Parallax overlays created by cellViewUpdated; null when the current item has none, and
     * removed from _container before each update.
     */
    protected CacheSimpleDraweeView _fixedImage;
    protected TextView _fixedText;

    /**
     * Filled lazily by getImageService; use that getter rather than this field.
     */
    private ImageServiceInterface _imageService;

    /**
     * Last item given to cellViewUpdated; onMeasure replays it, and the click listener reads it at
     * click time, so clicks act on the newest item.
     */
    private CellViewItem<ImageCellViewModel> _cellViewItem;

    /**
     * Size passed to the URL provider; stays (0,0) until onMeasure records a measured size.
     */
    private Point _viewSize;
    /**
     * True until one update has run with a real size; after that onMeasure no longer replays the
     * item.
     */
    private boolean _needToUpdate = true;
    private FrameLayout _container;

    private static final float WIDTH_COEFF_FOR_PARALLAX = 1f;

    /**
     * Optional placeholder; null leaves the layout's own placeholder in place.
     */
    private Drawable _defaultImageDrawable;

    /**
     * The drawable is stored before buildUI runs, because buildUI reads it to set the placeholder.
     */
    public ImageCellView(Context context, Drawable defaultImageDrawable)
    {
        super(context);
        _defaultImageDrawable = defaultImageDrawable;
        _viewSize = new Point(0, 0);

        buildUI();
    }

    public ImageCellView(Context context)
    {
        this(context, null);
    }

    /**
     * Looks the service up on the first call only and returns the cached instance after that.
     */
    public ImageServiceInterface getImageService()
    {
        if (_imageService == null) {
            _imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }

        return _imageService;
    }

    /**
     * Inflates the layout into this view, fills the parent and finds the container and cover views
     * that cellViewUpdated relies on.
     */
    protected void buildUI()
    {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.featured_item_pager_image_layout, this);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        _container = (FrameLayout)findViewById(R.id.container);
        _coverView = (CacheSimpleDraweeView) findViewById(R.id.featured_item_image);
        if(_defaultImageDrawable != null){
            // Wrapping the placeholder with CENTER_CROP scales it like the loaded images instead
            // of stretching it.
            _coverView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(_defaultImageDrawable, ScalingUtils.ScaleType.CENTER_CROP));
        }
    }

    /**
     * Binds an item: wires the click, clears old overlays, then builds URLs from _viewSize and
     * starts loading, with the path chosen by media type.
     */
    @Override
    public void cellViewUpdated(CellViewItem<ImageCellViewModel> cellViewItem)
    {
        _cellViewItem = cellViewItem;

        // Returns only when both sides are zero or less: (0,0) stops here, while (720,0) goes on
        // because x is above zero.
        if(_viewSize.x <= 0 && _viewSize.y <= 0) {
            return;
        }

        // update the layout if real view size is available
        _needToUpdate = false;

        // A null item is still stored above, so onMeasure's non-null check stops it from
        // replaying.
        if(_cellViewItem == null)
            return;

        if (!FeaturedItemInfo.FeaturedItemLinkType.none.equals(_cellViewItem.getData().getMediaLinkType())) {
            this.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A listener takes precedence, and the built-in URL or video handling is
                    // skipped.
                    if(_cellViewItem.getCellViewListener() != null){
                        _cellViewItem.getCellViewListener().onCellViewClick(_cellViewItem);
                        return;
                    }

                    // Link types other than url and video leave intent null, so the click does
                    // nothing.
                    Intent intent = null;
                    if (FeaturedItemInfo.FeaturedItemLinkType.url.equals(_cellViewItem.getData().getMediaLinkType())) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(_cellViewItem.getData().getMediaLinkSrc()));

                    } else if (FeaturedItemInfo.FeaturedItemLinkType.video.equals(_cellViewItem.getData().getMediaLinkType())) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(_cellViewItem.getData().getMediaLinkSrc()), "video/*");
                    }

                    if (intent != null) {
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this link; the click does nothing.
                        }
                    }
                }
            });
        }

        // Runs for every media type, so a non-parallax item left after a parallax one shows no
        // stale overlays.
        if (_fixedImage != null) {
            _container.removeView(_fixedImage);
            _fixedImage = null;
        }
        if (_fixedText != null) {
            _container.removeView(_fixedText);
            _fixedText = null;
        }

        if (_cellViewItem.getMediaType() == FeaturedItemInfo.FeaturedItemMediaType.parallax) {
            List<String> fixedIds = _cellViewItem.getData().getParallaxedElementIdsList();
            String fixedText = _cellViewItem.getData().getParallaxedElementHtml();

            // The overlay is requested as a PNG at the view size; an empty or null id list adds no
            // overlay image.
            if (fixedIds != null && !fixedIds.isEmpty()) {
                CoverUrl coverUrl = getImageService().getUrlProvider()
                        .setSize(new Point(_viewSize.x, _viewSize.y))
                        .setIds(fixedIds)
                        .setFormat(Kyashu.Format.PNG)
                        .getCoverUrl();
                // A new overlay view is added on every update; any added by an earlier update have
                // been removed above.
                _fixedImage = new CacheSimpleDraweeView(getContext());
                _fixedImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                _fixedImage.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
                // Hidden until the background's final image is set; the listener below makes it
                // visible.
                _fixedImage.setVisibility(View.INVISIBLE);
                _container.addView(_fixedImage);
            }
            if (fixedText != null && !fixedText.isEmpty()) {
                _fixedText = new TextView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                _fixedText.setLayoutParams(layoutParams);
                _fixedText.setGravity(Gravity.CENTER);
                // The text is parsed as HTML, so its markup is rendered and not shown literally.
                _fixedText.setText(Html.fromHtml(fixedText));
                _fixedText.setVisibility(View.INVISIBLE);
                _container.addView(_fixedText);
            }

            List<String> backgroundImageIds = _cellViewItem.getData().getBackgroundImageIds();

            // Falls back to the media image ids when the item has no background ids, for example
            // an empty list.
            if (backgroundImageIds == null || backgroundImageIds.isEmpty()) {
                backgroundImageIds = _cellViewItem.getData().getMediaImageIds();
            }

            CoverUrl coverUrl = getImageService().getUrlProvider()
                    .setSize(_viewSize)
                    .setIds(backgroundImageIds)
                    .setScaleType(Kyashu.ScaleType.FILL)
                    .getCoverUrl();

            // Only onFinalImageSet acts; intermediate images and failures leave the overlays
            // hidden.
            BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>()
            {
                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo)
                {
                }

                @Override
                public void onFailure(String id, Throwable throwable)
                {
                }

                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable)
                {
                    if (imageInfo != null) {

                        // The fields are read when the callback fires, so it shows the overlays of
                        // the latest update.
                        if (_fixedImage != null) {
                            _fixedImage.setVisibility(View.VISIBLE);
                        }

                        if (_fixedText != null) {
                            _fixedText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };

            _coverView.setControllerListener(listener);
            _coverView.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());

        } else if (_cellViewItem.getMediaType() == FeaturedItemInfo.FeaturedItemMediaType.none) {

            // The media image ids are loaded with FILL scaling; media types other than parallax
            // and none load no image.
            UrlProviderInterface iup = getImageService().getUrlProvider().setSize(_viewSize).setIds(_cellViewItem.getData().getMediaImageIds()).setScaleType(Kyashu.ScaleType.FILL);
            String cachedUrl = iup.getCacheImageUrl();

            String requestedUrl = iup.getImageUrl(true);
            _coverView.setImageUrl(cachedUrl, requestedUrl);
        }

    }

    /**
     * The temporary update path does the same work as a full update.
     */
    @Override
    public void cellViewUpdatedTemp(CellViewItem<ImageCellViewModel> cellViewItem)
    {
        cellViewUpdated(cellViewItem);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super runs first so the measured dimensions are set before the item is reloaded.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs once, on the first measure that has an item and a width size above zero, whatever
        // the spec mode. After this, _needToUpdate stays false, so
        // later size changes do not reload the images.
        if (_needToUpdate && _cellViewItem != null && MeasureSpec.getSize(widthMeasureSpec) > 0) {
            // Taken from the spec sizes: a width of 1080 with height 0 gives (1080,0), which
            // passes cellViewUpdated's size check because x is above zero.
            _viewSize = new Point(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            _needToUpdate = false;

            cellViewUpdated(_cellViewItem);
        }
    }
}
