/*
 * Banner widget that pages through featured items inside a stitch layout. The constructor builds
 * the page-indicator selector, reads the auto-scroll flag and the interval from resources, creates
 * the pager, and then calls updateModel. updateModel asks the controller to load items, with this
 * view as the listener. featuredItemsLoaded turns each item into a video, web or image cell,
 * depending on its media type, and hands the list to the pager. A cell click is tracked, then
 * opens a detail screen, a deep link or a video viewer, depending on its link type.
 */
package com.ralvavan.storekit.view.featureditem;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.cellview.ImageCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.featureditem.pager.FeaturedItemPagerView;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.presentation.entity.StitchWidgetPager;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel;
import com.ralvavan.stitch.presentation.model.cellview.WebCellViewModel;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.stitch.presentation.view.cellview.listener.OnCellViewClick;
import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewVertical;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.WidgetPagerControllerInterface;
import com.ralvavan.storekit.listener.StoreKitFeaturedItemControllerListener;
import com.ralvavan.storekit.tracking.SEContainerEvent;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget view displaying the featured items in a banner pager.
 */
public class WidgetFeaturedItemView extends AbsWidgetView<StitchWidgetPager> implements StoreKitFeaturedItemControllerListener,
        OnCellViewClick, RecyclerViewVertical.HorizontalScrollableElementInterface {

    /**
     * Obtained from the StoreKit controller factory; loadFeaturedItems reports back through
     * featuredItemsLoaded.
     */
    private WidgetPagerControllerInterface _controller;
    private FeaturedItemPagerView _featuredItemsPagerView;
    private List<CellViewItem> _cellViewItems;
    /**
     * Set only by updateModel with a non-null item; getType and click tracking read it.
     */
    private StitchWidgetPager _widgetFeaturedItem;

    private AnalyticsLabelService _analyticsLabelService = new AnalyticsLabelService();

    private boolean _launchingDeeplink = false;

    public WidgetFeaturedItemView(Context context) {
        this(context, null);
    }

    public WidgetFeaturedItemView(Context context, StitchWidgetPager pager) {
        super(context);

        // Fills its parent in both dimensions.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _controller = StoreKit.getInstance().getStoreKitControllerFactory().getWidgetFeaturedItemController();

        int colorInactive = getResources().getColor(R.color.storekit_pageindicator_main);
        int colorActive;
        // Shifts the indicator colour toward contrast: a bright base colour, with luminance above
        // 0.2, is darkened by 0.2, and a dark one is lightened. Example: white has luminance 1.0,
        // so it is darkened.
        if (ColorUtils.calculateLuminance(colorInactive) > 0.2f) {
            colorActive = AQColorUtils.shiftLuminosity(colorInactive, -0.2f);
        } else {
            colorActive = AQColorUtils.shiftLuminosity(colorInactive, 0.2f);
        }

        // Despite the variable names, the selected state shows the unmodified resource colour and
        // the default state shows the shifted colour.
        Drawable drawableActive = getResources().getDrawable(R.drawable.issue_pager_indicator_shape);
        Drawable drawableInactive = drawableActive.getConstantState().newDrawable();
        drawableActive.setColorFilter(colorInactive, PorterDuff.Mode.MULTIPLY);
        drawableInactive.setColorFilter(colorActive, PorterDuff.Mode.MULTIPLY);

        StateListDrawable selectorDrawable = new StateListDrawable();
        // StateListDrawable picks the first matching entry, and the empty state set matches every
        // state. The selected entry must therefore come first or it would never be used.
        selectorDrawable.addState(new int[]{android.R.attr.state_selected}, drawableActive);
        selectorDrawable.addState(new int[]{}, drawableInactive);

        String animated = getResources().getString(R.string.storekit_featured_items_animated_enable);
        // Auto-scroll turns on only for the exact text "true"; any other value disables it.
        final boolean bannerIsAutoScrollable = animated != null && animated.contentEquals("true");

        int bannerInterval;
        try {
            // A non-numeric interval resource is logged and replaced by 0.
            bannerInterval = Integer.valueOf(getResources().getString(R.string.storekit_featured_items_interval));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            bannerInterval = 0;
        }

        _featuredItemsPagerView = new FeaturedItemPagerView(context, bannerIsAutoScrollable, bannerInterval, selectorDrawable,
                StoreKit.getInstance().getBannerPlaceHolderView(context));

        addView(_featuredItemsPagerView);

        // The single-argument constructor passes null here, so it skips loading.
        updateModel(pager);

    }

    @Override
    public void updateModel(StitchWidgetPager item) {
        if (item != null) {
            // The base class receives the model first, then the pager gets the widget id and the
            // controller starts loading.
            super.updateModel(item);

            _widgetFeaturedItem = item;
            _featuredItemsPagerView.setUniqueId(_widgetFeaturedItem.getId());

            _controller.loadFeaturedItems(item, this);
        }
        // The spinner is shown on every call, including with a null item, and is hidden only in
        // featuredItemsLoaded.
        StitchViewUtil.setProgressBar(this, true);
    }

    @Override
    public void featuredItemsLoaded(final List<FeaturedItem> featuredItems, ConnectionError connectionError) {

        StitchViewUtil.setProgressBar(this, false);

        // An error result or an empty or null list only hides the spinner and leaves the pager's
        // current content as it is.
        if ((connectionError == null || ConnectionError.isSuccess(connectionError)) && featuredItems != null && !featuredItems.isEmpty()) {
            // Each successful load builds a new list that replaces the previous cells.
            _cellViewItems = new ArrayList<CellViewItem>();
            for (FeaturedItem featuredItem : featuredItems) {

                // Video and web items get their own cell models, and every other media type falls
                // to the image cell with its parallax data. In all three, a cell is clickable only
                // when its link type is not none.
                switch (featuredItem.getMediaType()) {
                    case video:
                        _cellViewItems.add(new CellViewItem(featuredItem.getId(),
                                new VideoCellViewModel(featuredItem.getLinkType(), featuredItem.getLinkSource(), featuredItem.getMediaSrc(),
                                        !featuredItem.getLinkType().equals(FeaturedItemInfo.FeaturedItemLinkType.none),
                                        featuredItem.getBackgroundImageList()),
                                featuredItem.getMediaType(), this));
                        break;
                    case web:
                        _cellViewItems.add(new CellViewItem(featuredItem.getId(),
                                new WebCellViewModel(featuredItem.getLinkType(), featuredItem.getLinkSource(), featuredItem.getMediaSrc(),
                                        !featuredItem.getLinkType().equals(FeaturedItemInfo.FeaturedItemLinkType.none),
                                        featuredItem.getBackgroundImageList()),
                                featuredItem.getMediaType(), this));
                        break;
                    default:
                        _cellViewItems.add(new CellViewItem(featuredItem.getId(),
                                new ImageCellViewModel(featuredItem.getLinkType(), featuredItem.getLinkSource(),
                                        featuredItem.getParallaxedElementIdsList(),
                                        !featuredItem.getLinkType().equals(FeaturedItemInfo.FeaturedItemLinkType.none),
                                        featuredItem.getParallaxedElementHtml(),
                                        featuredItem.getBackgroundImageList(),
                                        featuredItem.getParallaxedBackgroundIdList()),
                                featuredItem.getMediaType(), this));
                }
            }
            _featuredItemsPagerView.loadBannerItems(_cellViewItems);
        }
    }

    @Override
    public void onCellViewClick(CellViewItem cellView) {
        // Tracking runs before the source check, so a click on an item with no link source is
        // still tracked.
        if (cellView != null) {

            trackOnClickEvent(cellView);

            String src = cellView.getData().getMediaLinkSrc();
            FeaturedItemInfo.FeaturedItemLinkType type = cellView.getData().getMediaLinkType();

            // A null source stops here after tracking, and nothing is launched.
            if (src == null) {
                return;
            }
            Class<?> itemClass = null;
            Intent intentToLaunch = null;
            // Category, title and issue links all open the same detail activity, told apart by the
            // model class sent as an extra.
            if (type == FeaturedItemInfo.FeaturedItemLinkType.category) {
                itemClass = Category.class;
            } else if (type == FeaturedItemInfo.FeaturedItemLinkType.title) {
                itemClass = Title.class;
            } else if (type == FeaturedItemInfo.FeaturedItemLinkType.issue) {
                itemClass = Issue.class;
            }

            if (itemClass != null) {
                intentToLaunch = buildDetailActivityIntent(itemClass, src);
            } else {
                // URL links resolve asynchronously through the deep-link handler and launch from
                // its callback; intentToLaunch stays null, so the launch block below is skipped.
                // The context is cast to AppCompatActivity for the handler.
                if (type == FeaturedItemInfo.FeaturedItemLinkType.url) {
                    Uri uri = Uri.parse(src);
                    StoreKitDeepLinkHandlerInterface deepLinkHandler = StoreKit.getInstance().getDeepLinkHandler();
                    // The progress bar stays visible while the link resolves and is hidden in the
                    // callback.
                    StitchViewUtil.showProgressBar(this, 3000);
                    deepLinkHandler.handleDeepLink((AppCompatActivity) getContext(), Uri.parse(src), new OnDeepLinkHandledListener() {
                        @Override
                        public void onDeepLinkHandled(@Nullable Intent intent) {
                            StitchViewUtil.setProgressBar(WidgetFeaturedItemView.this, false);
                            // A null result from the handler hides the spinner and starts nothing.
                            if (intent != null) {
                                getContext().startActivity(intent);
                            }
                        }
                    }, DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromBanner);
                } else if (type == FeaturedItemInfo.FeaturedItemLinkType.video) {
                    // Video links open any installed viewer through ACTION_VIEW with a video MIME
                    // type.
                    Uri uri = Uri.parse(src);
                    intentToLaunch = buildVideoIntent(uri);
                }
            }

            // Other link types, such as none, leave this null and do nothing. When no app can
            // handle the intent, the exception is logged instead of crashing.
            if (intentToLaunch != null) {
                try {
                    getContext().startActivity(intentToLaunch);
                } catch (ActivityNotFoundException e) {
                    Log.e("DeepLink", "ActivityNotFoundException : " + e.getMessage());
                }
            }
        }
    }

    public Intent buildDetailActivityIntent(Class<?> detailClass, String itemId) {
        // The item id and its model class travel as the extras EXTRA_ITEM_ID and EXTRA_ITEM_CLASS.
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
        intent.putExtra("EXTRA_ITEM_CLASS", detailClass);
        intent.putExtra("EXTRA_ITEM_ID", itemId);
        return intent;
    }

    public Intent buildVideoIntent(Uri videoUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(videoUri, "video/*");
        return intent;
    }

    /**
     * Tracks a click on the given featured item.
     *
     * @param featuredItem the clicked featured item
     */
    public void trackOnClickEvent(@NonNull CellViewItem featuredItem) {

        // The event is sent only once the label service returns the label. It is skipped when no
        // SEContainerEvent service is registered in the ServiceLocator.
        _analyticsLabelService.getFeatureItemLabel(featuredItem, new ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String itemLabel) {
                // Tracking on click
                ITracking skTrackingController = StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController();

                SEContainerEvent sEContainerEvent = ServiceLocator.getInstance().getService(SEContainerEvent.class);
                if (sEContainerEvent != null) {
                    // Links the event to the current widget model and its stitch, so
                    // _widgetFeaturedItem must already be set.
                    sEContainerEvent.setItemName(itemLabel).setElementRef(_widgetFeaturedItem).setStitchRef(_widgetFeaturedItem.getStitch()).setType(GlobalStitchEvent.TYPE_SM_FEATURE_ITEM_CLICK);
                    skTrackingController.onTrackEvent(sEContainerEvent);
                }
            }
        });
    }

    @Override
    public int getType() {
        // Throws NullPointerException if updateModel never received a non-null item.
        return _widgetFeaturedItem.getType().getTypeCode();
    }

    //#region HorizontalScrollableElementInterface implementation
    @Override
    public void animateItemInRecyclerView(int animationType, int callerListPosition, int verticalScrollState) {

    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        // Always reports the banner as horizontally scrollable to the enclosing vertical recycler
        // view.
        return true;
    }


    //#endregion

}
