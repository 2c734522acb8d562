/*
 * Shows the header of the search results for one issue: a cover image, three text lines, download
 * progress and a set of action buttons. After inflation, onFinishInflate looks up the child views,
 * colours the buttons and connects them to a highlight-buttons controller through
 * SearchButtonsListener. Each updateModel call sizes the cover from the item's ratio, switches the
 * observed IssueKiosk and fills the text. It also raises _needUpdate, so the next onMeasure that
 * finds a non-zero cover size loads a cover URL fitted to that size. The kiosk observer is added
 * on attach and removed on detach, and it refreshes the buttons whenever the kiosk notifies.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchHeaderItem;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.detailview.issue.BaseHighlightButtonsListener;
import com.ralvavan.storekit.view.detailview.issue.HighlightButtonView;
import com.ralvavan.storekit.view.detailview.issue.SimpleButtonView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.observer.IObserver;
import com.ralvavan.utils.service.CoverUrl;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

public class SearchHeaderView extends LinearLayout {
    /**
     * Registered on the current kiosk so its changes refresh the button states; a null
     * notification is ignored.
     */
    protected IObserver<IssueKiosk> _issueObserver = new IObserver<IssueKiosk>() {
        @Override
        public void updateModel(IssueKiosk issueKiosk) {
            if (issueKiosk != null) {
                _buttonContainer.updateUIState(issueKiosk);
            }
        }
    };
    private CacheSimpleDraweeView _issueCoverImage;
    private TextView _line1;
    private TextView _line2;
    private TextView _line3;
    private ProgressBar _downloadIndicator;
    private TextView _issueProgressText;
    private IssueKiosk _issueKiosk;
    private HighlightButtonView _buttonContainer;
    /**
     * Set by updateModel and cleared by onMeasure once the cover has been requested, so the image
     * loads only once per bound model.
     */
    private boolean _needUpdate = false;

    public SearchHeaderView(Context context) {
        super(context);
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the view stops here, skipping the child lookups and the StoreKit
        // singleton, which are not available there.
        if (isInEditMode()) {
            return;
        }

        _issueCoverImage = (CacheSimpleDraweeView) findViewById(R.id.sk_search_coverdrawee);
        // Shows the shared StoreKit placeholder, fitted to the view, until the cover image
        // arrives.
        _issueCoverImage.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKit.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
        _issueCoverImage.setControllerListener(new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
            }
        });


        _line1 = (TextView) findViewById(R.id.sk_search_line1);
        _line2 = (TextView) findViewById(R.id.sk_search_line2);
        _line3 = (TextView) findViewById(R.id.sk_search_line3);

        _downloadIndicator = (ProgressBar) findViewById(R.id.sk_issue_progress);
        _issueProgressText = (TextView) findViewById(R.id.sk_issue_progress_text);

        _buttonContainer = (HighlightButtonView) findViewById(R.id.sk_search_button_container);

        //Click on Cover to open Issue
        _issueCoverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before any model is bound do nothing. Otherwise the detail screen is
                // opened with the issue id and the Issue class as extras.
                if (_issueKiosk != null) {
                    String issueId = _issueKiosk.getId();
                    Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                    intent.putExtra("EXTRA_ITEM_ID", issueId);
                    intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                    ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    getContext().startActivity(intent);
                }
            }
        });

        SimpleButtonView buttonPrim = (SimpleButtonView) findViewById(R.id.sk_issue_button_prim);

        SimpleButtonView buttonSec1 = (SimpleButtonView) findViewById(R.id.sk_issue_button_sec_1);
        SimpleButtonView buttonSec2 = (SimpleButtonView) findViewById(R.id.sk_issue_button_sec_2);

        // Get StoreKit color
        int textSize = (int) buttonPrim.getTextView().getTextSize();
        // Text colours for the buttons are derived from the app's primary colour and the primary
        // button's text size. One colour is used for the primary button and the other for both
        // secondary buttons.
        int primColor = ContextCompat.getColor(getContext(), R.color.app_solid_primary_color);
        int whiteTextColor = AQColorUtils.getForegroundTextColor(Color.WHITE, Color.BLACK, primColor, textSize);
        int primTextColor = AQColorUtils.getForegroundTextColor(primColor, Color.BLACK, Color.WHITE, textSize);

        // Apply StoreKit color to buttons
        buttonPrim.getTextView().setTextColor(whiteTextColor);
        buttonSec1.getTextView().setTextColor(primTextColor);
        buttonSec2.getTextView().setTextColor(primTextColor);

        SKHighlightButtonsControllerInterface controller = StoreKit.getInstance().getStoreKitControllerFactory().getHighlightButtonsController();

        //Set Custom color to the progress bar
        StoreKitViewUtil.setProgressBarColorFilter(getContext(), _downloadIndicator);

        // The buttons report user actions and download state back through SearchButtonsListener,
        // which updates this view's cover and progress widgets.
        _buttonContainer.initialize(this, new SearchButtonsListener(), controller);
    }

    /**
     * Raises the flag before the cover is resized, so the resize triggers a measure pass that
     * loads the new cover.
     */
    public void updateModel(SearchHeaderItem item) {
        _needUpdate = true;
        this.setCoverRatio(item.getRatio());
        internalUpdateModel(item, item.getIssueKiosk());
    }

    private void internalUpdateModel(SearchHeaderItem item, IssueKiosk issueKiosk) {
        // Unregisters from the previously bound kiosk so a recycled header no longer reacts to the
        // old issue's changes.
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(_issueObserver);
        }

        _issueKiosk = issueKiosk;
        // issueKiosk is dereferenced here, so the item must carry a non-null kiosk.
        _issueKiosk.addObserver(_issueObserver);

        SearchViewUtils.setLines(_issueKiosk.getName(), _issueKiosk.getTitleName(), _issueKiosk.getPublicationDate().getTime(), _line1, _line2, _line3);

        // Sets a provisional button state right away; full states arrive later through the
        // observer.
        _buttonContainer.updateIntermediateUIState(_issueKiosk);

        setupTransitions(_issueKiosk.getId());
    }

    /**
     * The height is fixed by a dimension, and the width is the height times the ratio, capped at
     * the height. With a height of 300 px, a ratio of 0.75 gives a width of 225, and a ratio of
     * 1.5 gives 450, capped to 300.
     */
    private void setCoverRatio(float ratio) {
        ViewGroup.LayoutParams layoutParams = _issueCoverImage.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.search_page_header_height);
        layoutParams.width = (int) Math.min(layoutParams.height, layoutParams.height * ratio);
        _issueCoverImage.setLayoutParams(layoutParams);
    }

    public void setupTransitions(String issueId) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isInEditMode() || ! _needUpdate) {
            return;
        }

        // The cover URL needs a real target size. Until the cover is measured with a non-zero
        // width and height, the flag stays raised and a later measure pass tries again.
        if (_issueKiosk != null && _issueCoverImage.getMeasuredHeight() > 0 && _issueCoverImage.getMeasuredWidth() > 0) {
            _needUpdate = false;

            Point preffereSize = new Point(_issueCoverImage.getMeasuredWidth(), _issueCoverImage.getMeasuredHeight());
            // The measured cover size is passed as the preferred size, so the URL chosen matches
            // the space actually shown.
            CoverUrl coverUrl = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _issueKiosk, preffereSize);
            _issueCoverImage.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach and reattach so the buttons keep following the bound kiosk.
        if (_issueKiosk != null) {
            _issueKiosk.addObserver(_issueObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops notifications while the view is off screen so the kiosk holds no reference to a
        // detached view.
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(_issueObserver);
        }
    }

    protected class SearchButtonsListener extends BaseHighlightButtonsListener {

        @Override
        public void onSubscribe() {
            super.onSubscribe();

            // Opens the subscription screen for the bound issue's title bundle and tags it with a
            // tracking source name.
            SubscriptionViewUtil.getInstance().displaySubscription(getContext(), _issueKiosk.getTitleBundleId(),
                    SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.se_spotlightReference.name());
        }

        @Override
        public void onUpdateDownloadState(SourceKiosk sourceKiosk) {
            // While downloading, the cover is dimmed and the bar shown. Otherwise the filter, the
            // text and the bar are cleared.
            if (sourceKiosk != null && sourceKiosk.isDownloading()) {
                _issueCoverImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_light_transparent), PorterDuff.Mode.SRC_ATOP);
                _downloadIndicator.setVisibility(View.VISIBLE);
                _downloadIndicator.setEnabled(true);
            } else {
                _issueCoverImage.setColorFilter(null);
                _issueProgressText.setText("");
                _downloadIndicator.setVisibility(View.GONE);
            }

            // Numbers are written only when either progress is above 0. For example, a global
            // value of 40 and a first-part value of 60 set the bar to 40, the secondary bar to 60
            // and the text to the formatted 40 plus " %".
            if (sourceKiosk != null && sourceKiosk.isDownloading() && (sourceKiosk.getGlobalDownloadProgress() > 0 || sourceKiosk.getFirstPartDownloadProgress() > 0)) {
                _downloadIndicator.setProgress(sourceKiosk.getGlobalDownloadProgress());

                // A first-part value of -1 or lower leaves the secondary progress untouched.
                if (sourceKiosk.getFirstPartDownloadProgress() > -1) {
                    _downloadIndicator.setSecondaryProgress(sourceKiosk.getFirstPartDownloadProgress());
                }

                _issueProgressText.setText(getResources().getString(R.string.issue_detail_progress_text, sourceKiosk.getGlobalDownloadProgress()) + " %");
            }
        }

        @Override
        public void onCancel() {
            // Clears the text, both progress values and the bar's visibility so no stale progress
            // remains after a cancelled download.
            _issueProgressText.setText("");
            _downloadIndicator.setProgress(0);
            _downloadIndicator.setSecondaryProgress(0);
            _downloadIndicator.setVisibility(View.GONE);
        }
    }
}
