/*
 * Connects widget code to the subscription service and the kiosk controller. Catalogue lookups go
 * straight to the injected service, while purchases first resolve a title and then go through the
 * controller. Callers must run initialize, which obtains the controller, and must call
 * setSubscriptionService before using the methods that depend on each. Subscribing by SKU fetches
 * the product, takes its first title ID and reuses the product-based subscribe. Its outcome
 * reaches the listener as one PurchaseCallbackType, together with the product and the title ID.
 */
package com.ralvavan.dp.kioskwidgets.manager.subscription;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.product.SubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.dp.kioskkit.service.subscription.listener.TitleForSubscriptionListener;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public class SubscriptionManagerImpl implements SubscriptionManagerInterface
{
    /**
     * The constructor sets this, and initialize replaces it, so it holds whichever context was
     * passed last.
     */
    protected Context _context;

    /**
     * This stays null until initialize runs, so subscribe, isDeviceLinked and getAppStoreName
     * throw NullPointerException if called before then.
     */
    private KioskKitController _kkController;

    public SubscriptionManagerImpl(Context context)
    {
        _context = context;
    }

    /**
     * Only setSubscriptionService sets this, so every retrieve method, invalidateCaches and the
     * SKU-based subscribe throw NullPointerException while it is null.
     */
    private SubscriptionServiceInterface _subscriptionService;

    @Override
    public void initialize(Context context)
    {
        _context = context;
        // The controller comes from KioskKitController.getInstance, using the context just passed
        // in.
        _kkController = KioskKitController.getInstance(context);
    }

    @Override
    public void setSubscriptionService(SubscriptionServiceInterface subscriptionService)
    {
        _subscriptionService = subscriptionService;
    }

    @Override
    public void retrieveSubscriptionsByTitleID(String titleID, boolean isCurrentUser, int sourceProduct, Callback<List<Product>> subscriptionsCallback)
    {
        _subscriptionService.retrieveSubscriptionsByTitleID(titleID, isCurrentUser, sourceProduct, subscriptionsCallback);
    }

    @Override
    public void retrieveUserSubscriptionsByTitleID(String titleID, int sourceProduct, Callback<List<Product>> subscriptionsCallback)
    {
        _subscriptionService.retrieveUserSubscriptionsByTitleID(titleID, sourceProduct, subscriptionsCallback);
    }

    @Override
    public void retrieveAllUserSubscriptions(int sourceProduct, Callback<List<Product>> subscriptionsCallback)
    {
        _subscriptionService.retrieveAllUserSubscriptions(sourceProduct, subscriptionsCallback);
    }

    @Override
    public void retrieveSubscriptionBySku(String sku, final int sourceProduct, Callback<Product> productCallback)
    {
        _subscriptionService.retrieveSubscriptionBySku(sku, sourceProduct, productCallback);
    }

    @Override
    public void retrieveSubscriptionsBySku(List<String> skus, final int sourceProduct, Callback<List<Product>> productCallback)
    {
        _subscriptionService.retrieveSubscriptionsBySku(skus, sourceProduct, productCallback);
    }

    @Override
    public void subscribe(final Product product, final String titleID, final SubscriptionListener callback)
    {
        // The title is resolved before the purchase because subscribeForProduct needs a title ID.
        // The listener may run at once from the controller's cached title, or later when a request
        // completes.
        checkAndRequestTitleByID(titleID, new TitleForSubscriptionListener()
        {
            @Override
            public void callback(Title title, ConnectionError error)
            {
                if (ConnectionError.isSuccess(error))
                {
                    // The title is copied into a final local so that the inner purchase listener
                    // can read it.
                    final Title titleAssociated = title;
                    if (titleAssociated != null)
                    {
                        _kkController.subscribeForProduct(product, titleAssociated.getId(), new KioskKitPurchaseListener()
                        {
                            @Override
                            public void onPurchaseFailed(String productId, ConnectionError error, boolean isSubscriptionPurchase)
                            {
                                PurchaseCallbackType purchaseCallbackType;
                                // Maps the failure's error type to an outcome. For example,
                                // UserCancelNoError becomes USER_CANCEL, and any type not matched
                                // here becomes ERROR.
                                if (error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError)
                                {
                                    purchaseCallbackType = PurchaseCallbackType.CONNECTIVITY_ERROR;
                                }
                                else if (error.getType() == ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError)
                                {
                                    purchaseCallbackType = PurchaseCallbackType.ALREADY_BOUGHT;
                                }
                                else if (error.getType() == ConnectionError.ConnectionErrorType.UserCancelNoError)
                                {
                                    purchaseCallbackType = PurchaseCallbackType.USER_CANCEL;
                                }
                                else
                                {
                                    purchaseCallbackType = PurchaseCallbackType.ERROR;
                                }
                                // Reports the resolved title's ID rather than the titleID
                                // argument, and passes the product back even on failure.
                                callback.callback(product, titleAssociated.getId(), purchaseCallbackType);
                            }

                            @Override
                            public void onPurchaseCompleted(String productId, String transactionIdentifier)
                            {
                                callback.callback(product, titleAssociated.getId(), PurchaseCallbackType.SUCCESS);
                            }
                        });
                    }
                    else
                    {
                        // The lookup succeeded but yielded no title, so no purchase is attempted
                        // and the product is reported as null.
                        callback.callback(null, titleID, PurchaseCallbackType.NO_TITLE);
                    }
                }
                else
                {
                    // A failed lookup reports ERROR with a null product and the caller's titleID.
                    callback.callback(null, titleID, PurchaseCallbackType.ERROR);
                }
            }
        });


    }

    @Override
    public void subscribe(String productSku, final SubscriptionListener callback)
    {
        // Looks up the product with a fixed source product of 2, with no caller-supplied value.
        _subscriptionService.retrieveSubscriptionBySku(productSku, 2, new Callback<Product>()
        {
            @Override
            public void callback(@Nullable Product product, int i, @NonNull ConnectionError connectionError)
            {
                if (product != null)
                {
                    // Only the first title ID is used, and a null or empty list passes null on as
                    // the title ID.
                    subscribe(product, product.getTitleIDs() != null && !product.getTitleIDs().isEmpty() ? product.getTitleIDs().get(0) : null, callback);
                }
                else
                {
                    // Whenever no product comes back, whatever the connection error, the listener
                    // gets NO_PRODUCT with both the product and the title ID null.
                    callback.callback(null, null, PurchaseCallbackType.NO_PRODUCT);
                }
            }
        });
    }

    @Override
    public void invalidateCaches()
    {
        _subscriptionService.invalidateCaches();
    }

    @Override
    public boolean isDeviceLinked()
    {
        return _kkController.isLinked();
    }

    @Override
    public String getAppStoreName()
    {
        return _kkController.getInAppStoreDisplayName();
    }

    /**
     * Serves the title from the controller's cache when it is present, reporting NO_ERROR.
     * Otherwise it requests the title using titleId as the bundle ID and hands on whatever title
     * and error arrive.
     */
    private void checkAndRequestTitleByID(@NonNull String titleId, final TitleForSubscriptionListener checkListener)
    {
        Title title = _kkController.getTitleWithId(titleId);
        if (title == null)
        {
            _kkController.requestTitleByBundleId(titleId, new KioskKitTitleListener()
            {
                @Override
                public void onTitleUpdated(Title title, ConnectionError error)
                {
                    checkListener.callback(title, error);
                }

                // Only single-title updates reach checkListener, and a batch update is ignored
                // here.
                @Override
                public void onTitlesUpdated(List<Title> titles, ConnectionError error)
                {
                }
            });
        }
        else
        {
            checkListener.callback(title, ConnectionError.NO_ERROR);
        }
    }
}
