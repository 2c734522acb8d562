/*
 * Binds one search result that points to an issue: a cover image and up to three text lines, plus
 * a page-count label. onFinishInflate looks up the child views and sets the label colour and the
 * image placeholder. updateModel stores the SearchIssueItem and fills the text through
 * SearchViewUtils.setLines. The cover is requested later from onMeasure, once the image view has a
 * measured size, by building a sized cover URL through the image service.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchIssueItem;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.service.CoverParams;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class SearchIssueItemView extends RelativeLayout
{
    private CacheSimpleDraweeView _drawee;

    private TextView _line1;
    private TextView _line2;
    private TextView _line3;
    private TextView _result;
    private SearchIssueItem _model;

    public SearchIssueItemView(final Context context)
    {
        super(context);
    }

    public SearchIssueItemView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SearchIssueItemView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        _line1 = (TextView) findViewById(R.id.search_item_line_1);
        _line2 = (TextView) findViewById(R.id.search_item_line_2);
        _line3 = (TextView) findViewById(R.id.search_item_line_3);
        _result = (TextView) findViewById(R.id.search_item_results);
        // getTextSize returns pixels; the value is truncated to int before it is passed on.
        final int textSize = (int) _result.getTextSize();
        // White, black, the app's solid primary colour and the text size are handed to
        // AQColorUtils, and the colour it returns is used for the result label.
        final int foregroundTextColor = AQColorUtils.getForegroundTextColor(Color.WHITE, Color.BLACK, ContextCompat.getColor(getContext(), R.color.app_solid_primary_color), textSize);
        _result.setTextColor(foregroundTextColor);
        // The label colour is set before this return, so the layout editor preview also shows it.
        // The image view and its placeholder are set up only at run time.
        if (isInEditMode())
        {
            return;
        }
        _drawee = (CacheSimpleDraweeView) findViewById(R.id.search_item_image);
        final VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_search_placeholder, getContext().getTheme());
        // The placeholder is centred with FIT_CENTER inside the drawee. If the vector cannot be
        // created, null is passed and no placeholder is shown.
        _drawee.getHierarchy().setPlaceholderImage(vectorDrawable != null ? new ScaleTypeDrawable(vectorDrawable, ScalingUtils.ScaleType.FIT_CENTER) : null);
    }

    public void updateModel(SearchIssueItem item)
    {
        _model = item;

        // The page-count label appears only when the item has a non-empty reader id. Example:
        // reader id "r1" with 3 pages shows the plural form for 3, formatted with 3.
        if (!TextUtils.isEmpty(item.getReaderId()))
        {
            _result.setVisibility(VISIBLE);
            _result.setText(getResources().getQuantityString(R.plurals.search_pages, _model.getPageCount(), _model.getPageCount()));
        }
        else
        {
            // INVISIBLE rather than GONE, so the label still keeps its space in the
            // RelativeLayout.
            _result.setVisibility(INVISIBLE);
        }

        // Publication date arrives in seconds as a long and is scaled to
        // milliseconds, so a value like 1500000000 becomes 1500000000000 without int overflow.
        SearchViewUtils.setLines(_model.getName(), _model.getTitleName(), _model.getPublicationDate() * 1000, _line1, _line2, _line3);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isInEditMode())
        {
            return;
        }
        // A width of 0 means the image view has not been laid out yet, so no URL is built. This
        // runs on every measure pass with a positive width, and each such pass asks for the cover
        // again.
        if (_drawee.getMeasuredWidth() > 0)
        {

            updateImage(_drawee.getMeasuredWidth(), _drawee.getMeasuredHeight());
        }
    }

    private void updateImage(final int width, final int height)
    {
        // The service is looked up on each call. The cover id list is read from _model, so
        // updateModel must have run before the first measure with a positive width.
        final ImageServiceInterface imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        final CoverUrl coverUrl = imageService.getUrlProvider()
                .setCoverParams(new CoverParams(_model.getCoverIdList()))
                .setSize(new Point(width, height))
                .getCoverUrl();
        // Both the cached URL and the requested URL go to the drawee, which receives them as a
        // pair.
        _drawee.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
    }
}
