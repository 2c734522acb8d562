/*
 * Shows one subscription banner that switches between a media banner and an automatic subscription
 * view, depending on whether the user already holds a subscription for the widget's SKU
 * references. updateModel stores the widget through the parent and sets which child is visible
 * from isAutomatic. It then asks the controller for products matching the references. When
 * products come back, it asks the controller whether the user is already subscribed, and that
 * answer routes to displaySubscribedView or displayNoSubscribedView. An empty result or any error
 * falls back to the not-subscribed display. Both child views are created once in the constructor,
 * and after that only their visibility and the widget height change.
 */
package com.ralvavan.storekit.view.containerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.entity.StitchWidgetBanner;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetSubscriptionInterface;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.BaseBannerView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.controller.implement.SESubscriptionControllerImpl;
import com.ralvavan.storekit.controller.interfaces.subscription.SESubscriptionControllerInterface;
import com.ralvavan.storekit.controller.listener.subscription.CheckSubscriptionListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;
import com.ralvavan.storekit.factory.WidgetFactoryImpl;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.view.automatic.SubscriptionAutomaticView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;

import java.util.List;

/**
 * StitchWidgetView to display a subscription widget view
 *
 * The subscriptionView is displayed in 3 cases : No subscribed
 * (StitchWidgetContainableInterface subWidget is a StitchWidgetBannerInterface),
 * Subscribed (subWidget is a StitchWidgetBannerInterface or
 * hide if HideSubscription is to True in the Json), Automatic (simple
 * subscription views to buy or unsubscribe).
 *
 */
public class WidgetSubscriptionView
        extends BaseBannerView<StitchWidgetSubscriptionInterface> {

    private MediaBannerView _targetView;
    /**
     * Banner model currently shown in _targetView. It is assigned only on the non-automatic paths
     * and is never cleared here, so it keeps the last banner after a switch to automatic mode.
     */
    private StitchWidgetBanner _currentWidget;
    private SubscriptionAutomaticView _automaticView;

    /**
     * Performs both asynchronous steps, the product lookup by SKU and the subscribed check. Its
     * callbacks drive every display change after updateModel.
     */
    private SESubscriptionControllerInterface _controller;

    public WidgetSubscriptionView(Context context) {
        super(context, null);
        buildSubscriptionViewUi();
    }

    private void buildSubscriptionViewUi() {
        WidgetFactoryInterface<AbsWidgetView> widgetFactoryImpl = new WidgetFactoryImpl();
        _controller = new SESubscriptionControllerImpl(getContext());
        // Inflated with attachToRoot false so the call returns the view itself, which can then be
        // cast. It is attached explicitly further down.
        _automaticView = (SubscriptionAutomaticView) LayoutInflater.from(getContext())
                .inflate(R.layout.storekit_subscription_automatic_view, this, false);
        _targetView = (MediaBannerView) widgetFactoryImpl.createWidgetBannerView(getContext());
        _needToUpdate = false;
        // Both children are attached here once. From then on setAutomaticViewEnabled only toggles
        // their visibility.
        addView(_targetView);
        addView(_automaticView);
    }

    @Override
    public void updateModel(StitchWidgetSubscriptionInterface widget) {
        super.updateModel(widget);
        // Sets the visible child before the asynchronous lookup, so the matching child shows while
        // results are pending. If the widget has no references, this is the final state.
        setAutomaticViewEnabled(_widget.isAutomatic());
        retrieveSubscriptions();
    }

    @Override
    public int getType() {
        return _widget.getType().getTypeCode();
    }

    @Override
    public void animateItemInRecyclerView(int position, int screenWidth, int screenHeight) {
        // The banner-specific animation runs only when a banner model has been shown and this view
        // is attached. Otherwise the parent's animation is used.
        if (_targetView != null && _currentWidget != null && getParent() != null) {
            if (_currentWidget instanceof StitchWidgetBanner) {
                _targetView.animateItemInRecyclerView(position, screenWidth, screenHeight, getTop());
            }
        } else {
            super.animateItemInRecyclerView(position, screenWidth, screenHeight);
        }
    }

    /**
     * This method is displayed if the user hasn't made a
     * subscription purchase
     */
    private void displayNoSubscribedView() {
        if (_widget.isAutomatic()) {
            setAutomaticViewEnabled(true);
            // Automatic mode takes its height from a dimension resource. Banner mode below uses
            // the widget's own height instead.
            resizeWidget(getResources().getDimensionPixelSize(R.dimen.subscription_widget_automatic_height));
            _automaticView.updateToNoSubscribedView();
            _automaticView.setSkuList(_widget.getReferences());
        } else {
            // NotSubscribedWidget
            setAutomaticViewEnabled(false);
            // Cast to StitchWidgetBanner, so the not-subscribed widget must be a banner or a
            // ClassCastException is thrown.
            _currentWidget = (StitchWidgetBanner) _widget.getNoSubscribedWidget();
            resizeWidget(_widget.getHeight());
            _targetView.updateModel(_currentWidget);
        }
    }

    /**
     * This method is displayed if the user has already made a
     * subscription purchase
     */
    private void displaySubscribedView() {
        if (_widget.hideSubscription()) {
            // Hidden by collapsing the height to zero. Child visibility is left as it was.
            resizeWidget(0);
        } else {
            if (_widget.isAutomatic()) {
                setAutomaticViewEnabled(true);
                resizeWidget(getResources().getDimensionPixelSize(R.dimen.subscription_widget_automatic_height));
                _automaticView.updateToSubscribedView();
                _automaticView.setSkuList(_widget.getReferences());

            } else if (!_widget.isAutomatic()) {
                // SubscribedWidget
                setAutomaticViewEnabled(false);
                // Same cast requirement as the not-subscribed path: the subscribed widget must be
                // a StitchWidgetBanner.
                _currentWidget = (StitchWidgetBanner) _widget.getSubscribedWidget();
                resizeWidget(_widget.getHeight());
                _targetView.updateModel(_currentWidget);

            }
        }
    }

    /**
     * Keeps exactly one of the two children visible. The inherited banner images are hidden in
     * both cases.
     */
    private void setAutomaticViewEnabled(boolean enabled) {
        _automaticView.setVisibility(enabled ? VISIBLE : GONE);
        _targetView.setVisibility(enabled ? GONE : VISIBLE);
        _parallaxedImageDraweeView.setVisibility(GONE);
        _simpleDraweeViewFixedImage.setVisibility(View.GONE);
    }

    @Override
    protected void displayBannerImages() {
        // The parent may make its banner images visible, so they are hidden again right after.
        // Only the child views should show.
        super.displayBannerImages();
        _parallaxedImageDraweeView.setVisibility(GONE);
        _simpleDraweeViewFixedImage.setVisibility(View.GONE);
    }

    /**
     * This method retrieves all the subscription of stitchWidget
     * and launches subscription views
     */
    private void retrieveSubscriptions() {
        // With null or empty references no lookup is made, and the view stays as updateModel left
        // it.
        if (_widget.getReferences() != null && !_widget.getReferences().isEmpty()) {
            _controller.retrieveSubscriptionsBySku(_widget.getReferences(), new SubscriptionsListener() {
                @Override
                public void callback(String action, List<Product> productSkusToTest) {
                    // A null or empty product list means nothing can be subscribed, so the
                    // not-subscribed view is shown without a second request.
                    if (productSkusToTest != null && !productSkusToTest.isEmpty()) {
                        checkIfIsAlreadySubscribed(productSkusToTest);
                    } else {
                        displayNoSubscribedView();
                    }
                }

                @Override
                public void error(String message) {
                    // A failed lookup is treated the same as having no subscription.
                    displayNoSubscribedView();
                }
            });
        }
    }

    /**
     * This method checks if a subscription is or not subscribed
     *
     * @param skuList list of SKU
     */
    private void checkIfIsAlreadySubscribed(List<Product> skuList) {
        if (skuList != null && !skuList.isEmpty()) {
            _controller.isAlreadySubscribed(skuList, new CheckSubscriptionListener() {
                @Override
                public void callback(List<String> skuList, boolean isAlreadySubscribed) {
                    if (!isAlreadySubscribed) {
                        // The subscribed display is reached only when the controller reports true.
                        // Every other outcome, including an error, shows the not-subscribed
                        // display.
                        displayNoSubscribedView();

                    } else {
                        displaySubscribedView();
                    }
                }

                @Override
                public void error(String error) {
                    // A failed check also falls back to the not-subscribed display.
                    displayNoSubscribedView();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the subscription display for all of the widget's references, tagged with the
        // subscription view type for tracking.
        SubscriptionViewUtil.getInstance().displaySubscription(getContext(), _widget.getReferences(), SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.se_subscription.name());
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        // This widget never reports itself as horizontally scrollable.
        return false;
    }
}
