/*
 * Shows one issue preview picture in a card whose width follows the picture's aspect ratio.
 * updateModel stores the picture ID, attaches the image listener, sets the transition name and
 * flags a pending load. The next onMeasure reads the measured height and requests cover URLs sized
 * to it. When the final image arrives, the listener sets the cover's width from the image ratio at
 * that height, then re-measures and requests layout; clicks go to the registered
 * OnPreviewItemClickListener, which onViewRecycled clears.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.BorderRoundedDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.service.CoverUrl;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Issue preview
 * Photo cover
 *
 */
public class IssueDetailPreviewView extends CardView implements GenericItemObserverInterface<String>, View.OnClickListener {

    /**
     * Set by updateModel and cleared by the first measure after it, so each model loads the cover
     * once even though onMeasure runs many times.
     */
    private boolean _needUpdate;
    private String _data;

    /**
     * Card height captured at that measure; both the URL request and the width calculation use it.
     */
    private int _targetHeight;
    private BorderRoundedDraweeView _cover;
    private OnPreviewItemClickListener _onPreviewItemClickListener;
    private ControllerListener<ImageInfo> _controllerListener;


    public IssueDetailPreviewView(Context context) {
        this(context, null);
    }


    public IssueDetailPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }


    public IssueDetailPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }


    public void setOnPreviewItemClickListener(OnPreviewItemClickListener onPreviewItemClickListener) {
        _onPreviewItemClickListener = onPreviewItemClickListener;
    }

    public String getPreviewId() {
        return _data;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The load waits for a measure pass because the target height is not known before then.
        if (_needUpdate) {
            _needUpdate = false;
            _targetHeight = getMeasuredHeight();
            updateCover();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void buildUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.issue_detail_preview_item_view, this, true);

        _cover = (BorderRoundedDraweeView) findViewById(R.id.picture);
        // Placeholder shown, centre-cropped, until the picture loads.
        _cover.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKit.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));


        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // These LinearLayout params replace the ViewGroup params set just above and add a 5 dp
        // margin on each side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(Pixels.convertDipsToPixels(5), 0, Pixels.convertDipsToPixels(5), 0);
        setLayoutParams(layoutParams);

        setRadius(Pixels.convertDipsToPixels(1));
        setUseCompatPadding(true);
        // The listener must exist before updateModel attaches it to the cover.
        createCoverControllerListener();
        setOnClickListener(this);
    }

    @Override
    public void updateModel(String data) {
        _data = data;
        _needUpdate = true;

        _cover.setControllerListener(_controllerListener);
        setupTransition();
    }

    private void updateCover() {
        // The Point carries MATCH_PARENT as its x value and the measured height as its y value.
        Point ratio = new Point(ViewGroup.LayoutParams.MATCH_PARENT, _targetHeight);
        CoverUrl highlightCover = IssueKioskUtils.getIssuePreviewUrlsCachedAndNotCached(getContext(), _data, ratio);
        // Both the cached URL and the requested URL are handed to the cover.
        _cover.setImageUrl(highlightCover.getCachedUrl(), highlightCover.getRequestedUrl());
    }

    private void createCoverControllerListener() {
        _controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // Width keeps the image's aspect ratio at the target height: a 600×800 image with
                // a 400 px target gives (600/800)×400 = 300 px.
                int measuredWidth = (int) (((float) imageInfo.getWidth() / (float) imageInfo.getHeight()) * _targetHeight);
                _cover.getLayoutParams().width = measuredWidth;
                _cover.getLayoutParams().height = _targetHeight;
                int widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(_targetHeight, MeasureSpec.EXACTLY);
                // The card is measured with exact specs for its new size, then layout is requested
                // so the parent places it again.
                IssueDetailPreviewView.this.measure(widthSpec, heightSpec);
                IssueDetailPreviewView.this.requestLayout();
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
            }
        };
    }

    private void setupTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transition names exist only from API 21; this name matches the one
            // IssueDetailPreviewListView uses when it starts the picture pager.
            _cover.setTransitionName(_data);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener a click does nothing.
        if(_onPreviewItemClickListener != null) {
            _onPreviewItemClickListener.onPreviewItemClick(IssueDetailPreviewView.this);
        }
    }

    public void onViewRecycled() {
        // Drops the listener reference; IssueDetailPreviewListView sets it again on the next bind.
        _onPreviewItemClickListener = null;
    }

    public interface OnPreviewItemClickListener {

        void onPreviewItemClick(IssueDetailPreviewView view);
    }
}
