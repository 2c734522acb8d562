/*
 * Feeds a widget pager its featured items, looked up by the pager's reference key. One service
 * listener is used for two rounds. The first callback delivers whatever the service already holds.
 * If the key has not been requested yet, the controller asks the service to request it and passes
 * the same listener again, so the response returns into the same state.
 */
package com.ralvavan.storekit.controller.implement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetPagerInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.WidgetPagerControllerInterface;
import com.ralvavan.storekit.listener.StoreKitFeaturedItemControllerListener;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public class WidgetPagerControllerImpl implements WidgetPagerControllerInterface {
    private FeaturedItemServiceInterface _featuredItemService;

    public WidgetPagerControllerImpl() {
        super();
        _featuredItemService = StoreKit.getInstance().getKioskKitServiceFactory().getFeaturedItemService();
    }

    @Override
    public void loadFeaturedItems(final StitchWidgetPagerInterface widgetPager, final StoreKitFeaturedItemControllerListener storeKitFeaturedItemControllerListener){
        // Each load keeps its state in its own listener, so overlapping loads for different
        // pagers don't share it.
        _featuredItemService.getFeaturedItemsWithKey(widgetPager.getReference(), new FeaturedItemServiceListener() {
            // The last list that arrived with a success result, kept so an error after it can
            // still deliver that list.
            private List<FeaturedItem> loadedFeaturedItems;
            // Set once a list has been forwarded, so later errors on this load are not reported to
            // the controller listener.
            private boolean loadedFeaturedItemsNotified;

            @Override
            public void onRequestFeaturedItemsWithKeyGot(@NonNull List<FeaturedItem> featuredItems, @Nullable ConnectionError connectionError) {
                if (storeKitFeaturedItemControllerListener != null) {
                    if (connectionError == null || ConnectionError.isSuccess(connectionError)) {
                        loadedFeaturedItems = featuredItems;
                        boolean featuredItemsAlreadyBeenRequested = _featuredItemService.hasFeaturedItemsAlreadyBeenRequested(widgetPager.getReference());
                        // Notification happens when the list is non-empty or the key was already
                        // requested. An empty first result for an unrequested key is held back,
                        // and the request below supplies a second callback.
                        if ((loadedFeaturedItems != null && !loadedFeaturedItems.isEmpty() || featuredItemsAlreadyBeenRequested)) {
                            loadedFeaturedItemsNotified = true;
                            storeKitFeaturedItemControllerListener.featuredItemsLoaded(featuredItems, connectionError);
                        }
                        if (!featuredItemsAlreadyBeenRequested) {
                            // Passing this routes the response back into this listener, keeping
                            // loadedFeaturedItems and the notified flag.
                            _featuredItemService.requestFeaturedItemsWithKey(widgetPager.getReference(), this);
                        }
                    }
                    else if (!loadedFeaturedItemsNotified) {
                        storeKitFeaturedItemControllerListener.featuredItemsLoaded(loadedFeaturedItems, connectionError);
                    }
                }
            }
        });
    }
}
