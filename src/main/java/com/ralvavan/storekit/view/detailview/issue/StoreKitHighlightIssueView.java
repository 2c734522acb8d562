/*
 * Displays one highlighted issue: a cover image, a blurred background built from the same cover,
 * the issue name, subtitle and title label, a download progress bar and a row of action buttons.
 * onFinishInflate looks up the child views, gets the buttons controller and sets up the background
 * blur. updateModel binds a new IssueCellViewDTO, sizes the cover from its ratio and registers an
 * observer on the IssueKiosk. The next onMeasure that finds a measured cover loads both images,
 * once per bind. ButtonsListener turns button and download events into progress-bar changes and
 * tracking calls. The observer is added on attach and removed on detach.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.utils.view.StitchUtils;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.data.DescriptionType;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.observer.IObserver;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.error.ConnectionError;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

public class StoreKitHighlightIssueView extends RelativeLayout implements GenericItemObserverInterface<IssueCellViewDTO>, SKHighlightButtonsControllerInterface.TrackListener
{

    /**
     * Comes from the StoreKit controller factory in initializeController; it is handed to the
     * button container and also fetches the title for the label.
     */
    protected SKHighlightButtonsControllerInterface _controller;

    /**
     * Cover aspect ratio taken from the DTO and then clamped against the resource max ratio; a
     * value of zero or less means the cover gets a fixed width instead.
     */
    protected float _ratio = 0f;
    protected ViewGroup _rootContainer;
    protected LinearLayout _infoContainer;
    protected PostProcessorCacheDraweeView _backgroundImage;
    protected CacheSimpleDraweeView _issueCoverImage;
    protected TextView _issueNameText;
    protected TextView _issueDateText;
    protected TextView _issueLabelText;
    protected ProgressBar _downloadIndicator;
    protected TextView _issueProgressText;

    protected HighlightButtonView _buttonContainer;
    protected IssueKiosk _issueKiosk;
    protected Title _title;

    /**
     * Passes every change of the bound issue to the button container so it can show intermediate
     * states; null updates are ignored. It is added in updateModel and onAttachedToWindow, and
     * removed on rebind and in onDetachedFromWindow.
     */
    protected IObserver<IssueKiosk> _issueObserver = new IObserver<IssueKiosk>()
    {
        @Override
        public void updateModel(IssueKiosk issueKiosk)
        {
            if (issueKiosk == null)
            {
                return;
            }
            _buttonContainer.updateIntermediateUIState(issueKiosk);
        }
    };

    /**
     * Set on every bind and cleared by onMeasure once the covers are requested, so each bind loads
     * its images once, at the cover's measured size.
     */
    protected boolean _needUpdate = true;

    public StoreKitHighlightIssueView(Context context)
    {
        super(context);
    }

    public StoreKitHighlightIssueView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StoreKitHighlightIssueView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreKitHighlightIssueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Subclasses can override this to supply another controller; it must run before
     * _buttonContainer.initialize, which receives the controller.
     */
    protected void initializeController()
    {
        // Instantiate the highlight buttons controller
        _controller = StoreKit.getInstance().getStoreKitControllerFactory().getHighlightButtonsController();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // In edit mode the StoreKit singleton lookups and child wiring are skipped, so only the
        // inflated XML is rendered.
        if (isInEditMode())
        {
            return;
        }

        initializeController();

        _backgroundImage = (PostProcessorCacheDraweeView) findViewById(R.id.sk_issue_background);
        _issueCoverImage = (CacheSimpleDraweeView) findViewById(R.id.sk_issue_coverdrawee);
        _issueCoverImage.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKit.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
        _issueNameText = (TextView) findViewById(R.id.sk_issue_titletext);
        _issueDateText = (TextView) findViewById(R.id.sk_issue_date);
        _issueLabelText = (TextView) findViewById(R.id.sk_issue_label);
        _downloadIndicator = (ProgressBar) findViewById(R.id.sk_issue_progress);
        _issueProgressText = (TextView) findViewById(R.id.sk_issue_progress_text);

        _infoContainer = (LinearLayout) findViewById(R.id.sk_issue_container);
        _rootContainer = (ViewGroup) findViewById(R.id.sk_issue_root_container);

        _buttonContainer = (HighlightButtonView) findViewById(R.id.sk_issue_button_container_top);
        // The button container gets the root container, the listener from getButtonsListener and
        // the controller; the cover click and the observer depend on this having run.
        _buttonContainer.initialize(_rootContainer, getButtonsListener(), _controller);

        int rightInfoWidth = getResources().getDimensionPixelOffset(R.dimen.sk_highlight_maxwidth);

        // A positive max-width dimension makes the root wrap its content and gives the info column
        // that fixed width; otherwise the widths from the layout XML stay.
        if (rightInfoWidth > 0 && _infoContainer != null && _rootContainer != null)
        {
            _rootContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            _infoContainer.getLayoutParams().width = rightInfoWidth;
        }

        setUIListeners();

        // The blur postprocessor has to be installed before setCovers gives the background a URL.
        initializePreviewBackground();

        StoreKitViewUtil.setProgressBarColorFilter(getContext(), _downloadIndicator);

    }

    /**
     * Overridable factory, so subclasses can supply their own button behaviour.
     */
    protected HighlightButtonsListener getButtonsListener()
    {
        return new ButtonsListener();
    }

    protected void setUIListeners()
    {
        // Tapping the cover runs the same action the button container would run for the issue's
        // current state; taps do nothing until a model is bound.
        _issueCoverImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_issueKiosk != null)
                {
                    _buttonContainer.updateUIStateWithAction(_issueKiosk);
                }
            }
        });
    }

    @Override
    public void updateModel(IssueCellViewDTO cellViewDTO)
    {

        // Detaches from the previously bound issue so that a reused view stops reacting to it.
        if (_issueKiosk != null)
        {
            _issueKiosk.removeObserver(_issueObserver);
        }

        _issueKiosk = cellViewDTO.getIssueKiosk();
        _needUpdate = true;
        _ratio = cellViewDTO.getRatio();
        // The max ratio is stored as a percentage, so a resource value of 75 gives 0.75. On
        // phablets and tablets the ratio is capped, so 0.9 becomes 0.75 and the width wraps. On
        // phones it is floored, so 0.5 becomes 0.75 while 0.9 stays, and the height wraps.
        if (_ratio > 0)
        {
            float maxRatio = getResources().getInteger(R.integer.sk_highlight_maxratio) / 100f;

            if (StitchUtils.isPhablet(getContext()) || StitchUtils.isTablet(getContext()))
            {
                _issueCoverImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                _ratio = _ratio > maxRatio ? maxRatio : _ratio;

                int rightInfoWidth = getResources().getDimensionPixelOffset(R.dimen.sk_highlight_maxwidth);
                // The info column widths are set again on every bind because a non-positive
                // dimension switches both containers to MATCH_PARENT.
                if (rightInfoWidth > 0)
                {
                    _rootContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    _infoContainer.getLayoutParams().width = rightInfoWidth;
                }
                else
                {
                    _rootContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    _infoContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
            else
            {
                _issueCoverImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                _ratio = _ratio < maxRatio ? maxRatio : _ratio;
            }
            _issueCoverImage.setAspectRatio(_ratio);
        }
        else
        {
            // Without a ratio the cover only gets the fixed width from the image max-width
            // dimension.
            _issueCoverImage.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.sk_highlight_image_maxwidth);
        }

        setupTransitions(_issueKiosk.getId());

        // Observation begins only after the new issue is stored, so observer callbacks and button
        // updates refer to the same issue.
        _issueKiosk.addObserver(_issueObserver);

        updateTextValues(cellViewDTO);
        _buttonContainer.updateUIState(_issueKiosk);

    }

    public void setupTransitions(String id)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // No transition is set up here
        }
    }

    protected void updateTextValues(IssueCellViewDTO cellViewDTO)
    {
        if (_issueKiosk != null)
        {
            _issueNameText.setText(_issueKiosk.getName());
            // The date line is hidden when the subtitle type is DescriptionType.name and shown
            // otherwise; its text is set in both cases.
            _issueDateText.setVisibility((DescriptionType.name.equals(cellViewDTO.getSubtitleType()) ? View.GONE : View.VISIBLE));
            _issueDateText.setText(cellViewDTO.getSubtitle());
            updateLabelValue();
        }
    }

    protected void updateLabelValue()
    {
        // With the multi-title flag on, the label shows the title name, which is fetched through
        // the controller. The view is made visible again on each bind because an earlier callback
        // may have hidden it.
        boolean isMultiTitle = getResources().getBoolean(R.bool.afsmt_multi_title);
        if (isMultiTitle)
        {
            _issueLabelText.setVisibility(VISIBLE);

            final SKHighlightButtonsControllerInterface.TitleListener titleListener = new SKHighlightButtonsControllerInterface.TitleListener()
            {
                @Override
                public void onTitleGot(Title title, int status, ConnectionError error)
                {
                    // _title is stored even when it is null; a missing title or name hides the
                    // label with INVISIBLE, so its space in the layout is kept.
                    _title = title;

                    if (title == null || title.getName() == null)
                    {
                        _issueLabelText.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        _issueLabelText.setText(title.getName());
                    }
                }
            };

            _controller.getTitle(_issueKiosk.getTitleBundleId(), titleListener);

        }
        else
        {
            _issueLabelText.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Loading waits for a positive measured width and height because the cover URL is chosen
        // for that size; _needUpdate stops later measure passes from requesting the images again.
        if (!isInEditMode() && _needUpdate && _issueKiosk != null && _issueCoverImage.getMeasuredHeight() > 0 && _issueCoverImage.getMeasuredWidth() > 0)
        {
            _needUpdate = false;
            setCovers(_issueCoverImage.getMeasuredWidth(), _issueCoverImage.getMeasuredHeight());
        }
    }

    private void setCovers(int maxWidth, int maxHeight)
    {
        // The cover is requested at its measured size, for example 300 by 400 px.
        Point requestedSize = new Point(maxWidth, maxHeight);
        CoverUrl coverUrl = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _issueKiosk, requestedSize);

        _issueCoverImage.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());

        // The background uses a small 100×100 request because it is shown blurred and
        // center-cropped.
        CoverUrl blurCoverUrl = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _issueKiosk, new Point(100, 100), false);
        _backgroundImage.setImageUrl(blurCoverUrl.getCachedUrl(), blurCoverUrl.getRequestedUrl());

    }

    protected void initializePreviewBackground()
    {
        // The action draws the blurred copy, runs Palette on the cover and picks the colors before
        // the background is shown.
        _backgroundImage.init("_issueDetailViewBlurPostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction()
        {
            @Override
            public CloseableReference<Bitmap> process(Bitmap outputBitmap, PlatformBitmapFactory platformBitmapFactory)
            {
                CloseableReference<Bitmap> bitmapRef = null;

                try
                {
                    // A bitmap of the same size as the decoded one is allocated, and the image is
                    // blurred into it with radius 20.
                    bitmapRef = platformBitmapFactory.createBitmap(outputBitmap.getWidth(), outputBitmap.getHeight());
                    Bitmap blured = bitmapRef.get();

                    BitmapUtils.fastblur(getContext(), outputBitmap, blured, 20);

                    // The clone is what the caller owns; the finally block closes only the local
                    // reference, so the bitmap outlives this method. On an exception the reference
                    // is closed too, and null is returned.
                    return CloseableReference.cloneOrNull(bitmapRef);
                }
                catch (Exception e)
                {
                    Log.d("HightlightIssue", "Exception while blurring bitmap");
                    e.printStackTrace();
                }
                finally
                {
                    CloseableReference.closeSafely(bitmapRef);
                }

                return null;
            }

            @Override
            public Bitmap postProcessBeforeDisplay(Bitmap bitmap)
            {

                return null;
            }

            @Override
            public void postProcess(Bitmap coverBitmap, Bitmap bitmap)
            {
                // Palette runs only when a cover bitmap exists and the resource flag is on;
                // generation is asynchronous, so the callback can arrive after the view has been
                // rebound.
                if (coverBitmap != null && getResources().getBoolean(R.bool.app_is_palette_enable))
                {
                    try
                    {
                        Palette.from(coverBitmap).generate(new Palette.PaletteAsyncListener()
                        {
                            public void onGenerated(Palette p)
                            {
                                // Colors are applied only when the hosting context provides a
                                // StoreKit palette; any other context is left untouched.
                                if (getContext() instanceof StoreKitPalette.StoreKitPaletteInterface)
                                {
                                    StoreKitPalette.StoreKitPaletteInterface storeKitPaletteInterface = (StoreKitPalette.StoreKitPaletteInterface) getContext();
                                    int dark = getResources().getColor(R.color.app_solid_primary_color);

                                    // Each color falls back in steps: dark muted, then dark
                                    // vibrant, then the app primary color. Light is chosen the
                                    // same way from the light swatches.
                                    dark = p.getDarkMutedColor(p.getDarkVibrantColor(dark));
                                    storeKitPaletteInterface.getStoreKitPalette().setDarkColor(dark);

                                    int light = getResources().getColor(R.color.app_solid_primary_color);
                                    light = p.getLightMutedColor(p.getLightVibrantColor(light));
                                    storeKitPaletteInterface.getStoreKitPalette().setLightColor(light);

                                    storeKitPaletteInterface.getStoreKitPalette().notifyPaletteListener(p);

                                    // The color filter on the progress bar is applied again after
                                    // the palette colors change.
                                    StoreKitViewUtil.setProgressBarColorFilter(getContext(), _downloadIndicator);
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        });

        _backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Fills a KioskElementEvent from the ServiceLocator with the issue, title, source, exception
     * and event type, tags it with the detailview name and sends it to the StoreKit tracking
     * controller. Nothing is sent when no such event service is registered.
     */
    public void onTrackEvent(Title title, Issue issue, Source source, Exception downloadException, int trackEventValue)
    {
        ITracking tracking = StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController();
        KioskElementEvent kioskElementEvent = ServiceLocator.getInstance().getService(KioskElementEvent.class);
        if (kioskElementEvent != null)
        {
            kioskElementEvent.setIssueRef(issue).setTitleRef(title).setSourceRef(source).setException(downloadException).setCurrentViewName(SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.detailview.name()).setType(trackEventValue);

            tracking.onTrackEvent(kioskElementEvent);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the issue from calling back into a view that is off
        // screen; onAttachedToWindow registers it again if an issue is still bound.
        if(_issueKiosk != null)
        {
            _issueKiosk.removeObserver(_issueObserver);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (_issueKiosk != null)
        {
            _issueKiosk.addObserver(_issueObserver);
        }
    }

    /**
     * The listener the button container calls; each callback reads the fields of the outer view,
     * so it relies on onFinishInflate and updateModel having run.
     */
    public class ButtonsListener extends BaseHighlightButtonsListener{
        protected ButtonsListener()
        {
        }

        @Override
        public void onSubscribe()
        {
            // Opens the subscription screen for the bound issue's title bundle and tags it with
            // the detailview name for tracking.
            SubscriptionViewUtil.getInstance().displaySubscription(getContext(), _issueKiosk.getTitleBundleId(), SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.detailview.name());
        }

        @Override
        public void onUpdateDownloadState(SourceKiosk sourceKiosk)
        {
            // While a download runs, the cover is dimmed by the translucent black filter and the
            // indicator is shown. In any other state, null included, the filter, the progress text
            // and the indicator are cleared.
            if (sourceKiosk != null && sourceKiosk.isDownloading())
            {
                _issueCoverImage.setColorFilter(getResources().getColor(R.color.black_translucent), PorterDuff.Mode.DST_ATOP);
                _downloadIndicator.setVisibility(View.VISIBLE);
                _downloadIndicator.setEnabled(true);
            }
            else
            {
                _issueCoverImage.setColorFilter(null);
                _issueProgressText.setText("");
                _downloadIndicator.setVisibility(View.GONE);
            }

            // Numbers are shown only once the global or first-part progress is above zero. A
            // first-part value of -1 or below leaves the secondary progress unchanged. A global
            // value of 42 is formatted with the progress string, and " %" is appended.
            if (sourceKiosk != null && sourceKiosk.isDownloading() && (sourceKiosk.getGlobalDownloadProgress() > 0 || sourceKiosk.getFirstPartDownloadProgress() > 0))
            {
                _downloadIndicator.setProgress(sourceKiosk.getGlobalDownloadProgress());
                if (sourceKiosk.getFirstPartDownloadProgress() > -1)
                {
                    _downloadIndicator.setSecondaryProgress(sourceKiosk.getFirstPartDownloadProgress());
                }

                String textProgress = getResources().getString(R.string.issue_detail_progress_text, sourceKiosk.getGlobalDownloadProgress());
                _issueProgressText.setText(textProgress + " %");
            }

        }


        /**
         * Cancelling hides the indicator and resets both progress values to zero, so a restarted
         * download begins from an empty bar.
         */
        @Override
        public void onCancel()
        {
            _downloadIndicator.setVisibility(View.GONE);
            _issueProgressText.setText("");
            _downloadIndicator.setProgress(0);
            _downloadIndicator.setSecondaryProgress(0);
        }

        @Override
        public void onTrackEvent(Title title, Issue issue, Source source, Exception downloadException, int trackEventValue)
        {
            super.onTrackEvent(title, issue, source, downloadException, trackEventValue);
            // The base listener handles the event first, then the outer view sends it to tracking.
            StoreKitHighlightIssueView.this.onTrackEvent(title, issue, source, downloadException, trackEventValue);
        }
    }

}
