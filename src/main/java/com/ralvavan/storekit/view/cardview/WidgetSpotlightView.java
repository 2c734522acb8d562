/*
 * Shows a spotlight card for a single issue picked by a widget, and reports clicks and button
 * actions to tracking. updateWidget stores the widget, hides the no-content view, starts a
 * progress bar and asks the spotlight controller for an issue kiosk: the first one of a category,
 * or one issue by reference. The controller answers through onIssueKioskGot, which fetches the
 * issue's title through the inherited controller and builds a cell DTO for updateModel. Both
 * tracking paths go through getLabel, which asks the label service once an issue kiosk is known
 * and then reuses the cached label. onFinishInflate must run before updateWidget, because it binds
 * the containers that updateWidget and setNoContent use.
 */
package com.ralvavan.storekit.view.cardview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetCardInterface;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.implement.WidgetSpotlightControllerImpl;
import com.ralvavan.storekit.controller.interfaces.WidgetSpotlightControllerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.storekit.tracking.SEContainerEvent;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.detailview.issue.HighlightButtonsListener;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * The issue kiosk, title, inherited controller, button container and text views used below are not
 * declared here, so they come from the parent view.
 */
public class WidgetSpotlightView extends StoreKitHighlightIssueView implements WidgetSpotlightControllerInterface.WidgetSpotlightControllerListener {

    /** The widget under which to display the spotlight. */
    private StitchWidgetCardInterface _widget;

    /**
     * Only getLabel uses this, to turn the widget and issue kiosk into the spotlight's analytics
     * label.
     */
    protected AnalyticsLabelService _analyticsLabelService = new AnalyticsLabelService();
    /**
     * Filled by getLabel and reused while non-empty; it stays null until an issue kiosk exists and
     * the service has answered.
     */
    private String _analyticsLabel;

    /** Controller to keep the dataflow intact.*/
    private WidgetSpotlightControllerInterface _spotlightController;

    /** Shared click listener. */
    private View.OnClickListener _onClickListener;

    /**
     * The progress bar is shown and hidden inside this container while the issue and its title
     * load.
     */
    private ViewGroup _issueCoverContainer;

    /**
     * Bound in onFinishInflate; setNoContent uses it with no null check.
     */
    private BaseListNoContentItemView _noContentContainer;

    public WidgetSpotlightView(Context context) {
        super(context);
    }

    public WidgetSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetSpotlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateWidget(StitchWidgetCardInterface widget) {
        this._widget = widget;
        // Clears any no-content state left by an earlier widget before the new request starts.
        setNoContent(false, ConnectionError.NO_ERROR);

        StitchViewUtil.setProgressBar(_issueCoverContainer, true);
        // Hides the progress text so only the spinner shows over the cover.
        findViewById(R.id.sk_progressBar_text).setVisibility(View.GONE);

        // An empty widget label leaves the label text's visibility and text as they were.
        if (!TextUtils.isEmpty(_widget.getLabel())) {
            _issueLabelText.setVisibility(VISIBLE);
            _issueLabelText.setText(_widget.getLabel());
        }

        // The progress bar started above is stopped either in requestIssue, for an unsupported
        // type, or in the controller callback.
        requestIssue();
    }

    @Override
    protected void initializeController() {
        super.initializeController();
        // requestIssue depends on this controller, so initialization must happen before any widget
        // is set.
        _spotlightController = new WidgetSpotlightControllerImpl();
    }

    @Override
    protected HighlightButtonsListener getButtonsListener() {
        // The parent's button handling is kept, except that subscribe opens the subscription
        // screen for the spotlighted title.
        return new SpotlightButtonsListener();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In a layout preview nothing below is bound, so the fields set here stay null.
        if (isInEditMode())
            return;

        _noContentContainer = (BaseListNoContentItemView) findViewById(R.id.no_content_view);
        // Lets long issue names wrap to at most three lines instead of being cut to one.
        _issueNameText.setSingleLine(false);
        _issueNameText.setMaxLines(3);

        _issueCoverContainer = (ViewGroup) findViewById(R.id.sk_issue_covercontainer);

        // All four views get the same lazily created listener, so a click on the cover, name, date
        // or label behaves the same way.
        _issueCoverImage.setOnClickListener(clickForMoreInformation());
        _issueNameText.setOnClickListener(clickForMoreInformation());
        _issueDateText.setOnClickListener(clickForMoreInformation());
        _issueLabelText.setOnClickListener(clickForMoreInformation());

        moveLabelAboveTitle();
    }

    private void moveLabelAboveTitle() {
        // indexOfChild gives -1 when the label is not a direct child and 0 when it is already
        // first. For example, index 2 in the info container means the label is removed and put
        // back at index 0. Otherwise, if the label sits in a RelativeLayout, its BELOW rule is
        // cleared with anchor 0 and name and date are chained under it.
        if(_infoContainer.indexOfChild(_issueLabelText) > 0){
            // label is not the first child: move it to the top of the info container
            _infoContainer.removeView(_issueLabelText);
            _infoContainer.addView(_issueLabelText, 0);
        } else if(_issueLabelText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // relative layout: chain label, title and date below each other
            ((RelativeLayout.LayoutParams)_issueLabelText.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
            ((RelativeLayout.LayoutParams)_issueNameText.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.sk_issue_label);
            ((RelativeLayout.LayoutParams)_issueDateText.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.sk_issue_titletext);
        }
    }

    private void setNoContent(boolean display, ConnectionError err) {
        // The no-content model is only refreshed when the view is shown, so hiding needs no
        // meaningful error.
        if (display) {
            _noContentContainer.updateModel(new NoContentDto(err));
        }
        _noContentContainer.setVisibility(display ? VISIBLE : GONE);
    }

    /**
     * Requests to retrieve the {@link IssueKiosk} under the widget.
     */
    private void requestIssue() {
        // Both supported types pass the widget's reference to the controller, with this view as
        // the listener for onIssueKioskGot.
        if (StitchWidgetType.CATEGORY.equals(_widget.getType())) {
            _spotlightController.getFirstIssueKioskFromCategory(_widget.getReference(), this);
        } else if (StitchWidgetType.ISSUE.equals(_widget.getType())) {
            _spotlightController.getIssueKiosk(_widget.getReference(), this);
        } else {
            // No request is made for other widget types, so the progress bar must be stopped here
            // or it would keep spinning.
            setNoContent(true, ConnectionError.NO_ERROR);
            StitchViewUtil.setProgressBar(_issueCoverContainer, false);
        }
    }

    private View.OnClickListener clickForMoreInformation() {
        // Created once and shared. onClick reads _widget and _issueKiosk at click time, so it
        // always uses the latest widget and issue.
        if (_onClickListener == null) {
            _onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackOnMoreInformationEvent(_widget);
                    _buttonContainer.updateUIStateWithAction(_issueKiosk);
                }
            };
        }
        return _onClickListener;
    }

    @Override
    protected void updateLabelValue() {
        if (getResources().getBoolean(R.bool.afsmt_multi_title))
            _issueLabelText.setText(_widget.getLabel());
    }

    /**
     * Refresh the view with the Widget.
     *
     * @param issueKiosk the retrieved issue, or null if none
     */
    @Override
    public void onIssueKioskGot(IssueKiosk issueKiosk, ConnectionError err) {
        // The no-content view is shown only when both the new result and the issue already
        // displayed are null. If a refresh fails after an issue was shown, the old issue stays
        // visible.
        setNoContent(issueKiosk == null && _issueKiosk == null, err);
        if (issueKiosk == null) {
            StitchViewUtil.setProgressBar(_issueCoverContainer, false);
        }

        if (issueKiosk != null) {

            // The progress bar stays up on success until the title request answers.
            _controller.getTitle(issueKiosk.getTitleBundleId(), new SKHighlightButtonsControllerInterface.TitleListener() {

                // This belongs to this listener only. After a first success, a later failed call
                // rebuilds nothing and leaves the earlier display in place.
                private Title _title;

                @Override
                public void onTitleGot(Title title, int numberOfUpdatedItem, ConnectionError connectionError) {
                    // Stopped before any branch, so it ends whether the title request succeeds or
                    // fails.
                    StitchViewUtil.setProgressBar(_issueCoverContainer, false);

                    if (ConnectionError.isSuccess(connectionError) && title != null) {
                        _title = title;

                        // Once the issue exist - display the UI.
                        StoreKitCellViewDTOBuilder storeKitCellViewDTOBuilder = new StoreKitCellViewDTOBuilder(
                                getContext(), StoreKitViewUtil.getRatioDimensions(_title.getMetaDatas()));

                        IssueCellViewDTO issueCellViewDTO = storeKitCellViewDTOBuilder.buildIssueDTO(issueKiosk);
                        updateModel(issueCellViewDTO);
                    }
                    else if (_title == null) {
                        // Used when the title could not be loaded and none was loaded before. A
                        // fixed ratio of 0.8 still lets the issue be displayed.
                        StoreKitCellViewDTOBuilder storeKitCellViewDTOBuilder = new StoreKitCellViewDTOBuilder(
                                getContext(), 0.8f);

                        IssueCellViewDTO issueCellViewDTO = storeKitCellViewDTOBuilder.buildIssueDTO(issueKiosk);
                        updateModel(issueCellViewDTO);
                    }

                    // Display the issue name if there is one
                    String text = issueKiosk.getName();
                    // Runs whatever the title outcome, so a non-empty issue name is shown even
                    // when the DTO was not rebuilt.
                    if (!TextUtils.isEmpty(text)) {
                        _issueNameText.setVisibility(VISIBLE);
                        _issueNameText.setText(text);
                    }
                }
            });
        }
    }

    public void trackOnMoreInformationEvent(@android.support.annotation.NonNull final StitchWidgetCardInterface widget) {

        // The event is built only after the label is known, which may be asynchronous. If the
        // service locator has no SEContainerEvent, nothing is tracked.
        getLabel(new ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String label) {
                StoreKit storeKitControllerFactory = StoreKit.getInstance();
                ITracking trackingService = storeKitControllerFactory.getStoreKitControllerFactory().getSKTrackingController();

                SEContainerEvent trackingEvent = ServiceLocator.getInstance().getService(SEContainerEvent.class);

                if (trackingEvent != null) {
                    trackingEvent
                            .setIssueRef(_issueKiosk)
                            .setTitleRef(_title)
                            .setElementRef(widget)
                            .setReference(label)
                            .setStitchRef(widget.getStitch())
                            .setCurrentViewName(SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.se_spotlightReference.name())
                            .setType(GlobalStitchEvent.TYPE_SM_SPOTLIGHT_CLICK);
                    trackingService.onTrackEvent(trackingEvent);
                }
            }
        });
    }

    @Override
    public void onTrackEvent(Title title, Issue issue, Source source, Exception exception, int type) {
        // Same flow as the click tracking, but with a KioskElementEvent. The source, exception and
        // event type come from the caller, and the element is the current _widget.
        getLabel(new ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String label) {
                StoreKit storeKitControllerFactory = StoreKit.getInstance();
                ITracking trackingService = storeKitControllerFactory.getStoreKitControllerFactory().getSKTrackingController();

                KioskElementEvent trackingEvent = ServiceLocator.getInstance().getService(KioskElementEvent.class);

                if (trackingEvent != null) {
                    trackingEvent.setIssueRef(_issueKiosk)
                            .setTitleRef(_title)
                            .setSourceRef(source)
                            .setElementRef(_widget)
                            .setReference(label)
                            .setStitchRef(_widget.getStitch())
                            .setCurrentViewName(SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.se_spotlightReference.name())
                            .setException(exception)
                            .setType(type);

                    trackingService.onTrackEvent(trackingEvent);
                }
            }
        });
    }

    public void getLabel(@android.support.annotation.NonNull final ILabelRetriever listener) {
        // The service is asked only while no label is cached and an issue kiosk exists. Before the
        // issue loads, the listener gets the cached value, which may be null.
        if (TextUtils.isEmpty(_analyticsLabel) && _issueKiosk != null) {
            _analyticsLabelService.getSpotlightLabel(_widget, _issueKiosk, new ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String label) {
                    // Cached before the caller is notified, so a nested getLabel call from the
                    // listener finds the label already stored.
                    _analyticsLabel = label;
                    listener.onLabelRetrieved(label);
                }
            });
        } else {
            listener.onLabelRetrieved(_analyticsLabel);
        }
    }

    /**
     * Only subscribe is overridden; the other button actions keep the parent ButtonsListener
     * behaviour.
     */
    protected class SpotlightButtonsListener extends ButtonsListener {

        @Override
        public void onSubscribe() {
            // Reads the issue kiosk's title bundle id, so subscribe expects an issue to be loaded.
            SubscriptionViewUtil.getInstance()
                    .displaySubscription(getContext(), _issueKiosk.getTitleBundleId(), SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.se_spotlightReference.name());
        }
    }
}
