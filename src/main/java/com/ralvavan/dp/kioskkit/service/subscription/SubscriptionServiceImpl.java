/*
 * Retrieves subscription products for a title, for the current user, for all the user's
 * subscriptions, or by SKU. Each public method builds a Scheduler job keyed by a task id and hands
 * it to the Scheduler field for that retrieval kind. A job has three parts: a local path (runDB)
 * that reads the KioskKitController's stored data and reports NO_ERROR, a network path (runWS)
 * that asks the controller for fresh data and passes on the error from the listener, and notifyCB,
 * which forwards the result to the caller's Callback. invalidateCaches clears all four schedulers
 * at once.
 */
package com.ralvavan.dp.kioskkit.service.subscription;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.product.ProductType;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.product.ProductsBySku;
import com.ralvavan.dp.kioskkit.listener.subscription.AllUserSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.subscription.TitleSubscriptionsListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscriptionServiceImpl implements SubscriptionServiceInterface {

    //Data
    private KioskKitController _kkController;

    /**
     * There is one scheduler per retrieval kind, so each kind keeps its own task ids and cache,
     * and each can be cleared on its own.
     */
    private Scheduler<Callback<List<Product>>, List<Product>> _retrieveSubscriptionsByTitleID = new Scheduler<>();
    private Scheduler<Callback<List<Product>>, List<Product>> _retrieveUserSubscriptionByTitleID = new Scheduler<>();
    private Scheduler<Callback<List<Product>>, List<Product>> _retrieveSubscriptionsBySku = new Scheduler<>();
    private Scheduler<Callback<List<Product>>, List<Product>> _retrieveAllUserSubscriptions = new Scheduler<>();

    /**
     * The controller is the shared singleton for this context, and every job reads from it and
     * requests through it.
     */
    public SubscriptionServiceImpl(Context context) {
        _kkController = KioskKitController.getInstance(context);
    }

    //
    // Subscriptions for a title
    //
    @Override
    public void retrieveSubscriptionsByTitleID(@NonNull final String titleID, final boolean familiesOnly, final int flags, @NonNull final Callback<List<Product>> callback) {

        // The task id is the method name, the title id and the account's crypted mail. The same
        // title asked for by two accounts therefore gets two distinct ids.
        // getUserData().getAccount() is dereferenced here, so an account must exist when this
        // method is called.
        String taskId = getTaskId("retrieveSubscriptionsByTitleID", titleID, _kkController.getUserData().getAccount().getCryptedMail());
        Scheduler.Job job = _retrieveSubscriptionsByTitleID.new Job(taskId, flags) {

            @Override
            public void runDB(int flags) {
                // familiesOnly chooses between product families and all products of the title. A
                // local read has no connection error, so it always reports NO_ERROR.
                List<Product> subscriptions = familiesOnly ? _kkController.getProductFamiliesFromTitle(titleID) : _kkController.getProductsFromTitle(titleID);
                cacheAndNotify(subscriptions, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {

                // Only onTitleUpdated produces a result. Once the title is refreshed, the products
                // are read again from the controller rather than from kioskKitTitle. A null title
                // gives an empty list, reported together with the listener's error.
                KioskKitTitleListener kkTitleListener = new KioskKitTitleListener() {
                    @Override
                    public void onTitleUpdated(Title kioskKitTitle, ConnectionError error) {
                        List<Product> products = new ArrayList<>();

                        if (kioskKitTitle != null) {
                            products = familiesOnly ? _kkController.getProductFamiliesFromTitle(titleID) : _kkController.getProductsFromTitle(titleID);
                        }

                        cacheAndNotify(products, flags, error);
                    }

                    @Override
                    public void onTitlesUpdated(List<Title> titles, ConnectionError error) {

                    }
                };

                _kkController.requestTitleByBundleId(titleID, kkTitleListener);
            }

            @Override
            public void notifyCB(Callback<List<Product>> cb, List<Product> result, int flags, @NonNull ConnectionError error) {
                // The result, flags and error are passed through unchanged. Here flags is the
                // value that runDB or runWS handed to cacheAndNotify.
                cb.callback(result, flags, error);
            }
        };

        _retrieveSubscriptionsByTitleID.schedule(taskId, flags, job, callback);

    }

    //
    // User's subscriptions for a title
    //
    @Override
    public void retrieveUserSubscriptionsByTitleID(@NonNull final String titleID, final int flags, @NonNull final Callback<List<Product>> callback) {
        // The task id is built like the one in retrieveSubscriptionsByTitleID but starts with a
        // different method name, so the two retrievals never share an id for the same title.
        String taskId = getTaskId("retrieveUserSubscriptionsByTitleID", titleID, _kkController.getUserData().getAccount().getCryptedMail());

        Scheduler.Job job = _retrieveUserSubscriptionByTitleID.new Job(taskId, flags) {

            @Override
            public void runDB(int flags) {
                List<Product> products = _kkController.getUserProductsFromTitle(titleID);
                cacheAndNotify(products, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {

                TitleSubscriptionsListener userTitleSubscriptionsListener = new TitleSubscriptionsListener() {

                    @Override
                    public void callback(String titleId, List<Product> products, ConnectionError error) {
                        // The listener's product list and error are forwarded exactly as received.
                        // Its titleId argument is not used.
                        cacheAndNotify(products, flags, error);
                    }
                };

                _kkController.requestUserSubscriptionsForTitleID(titleID, userTitleSubscriptionsListener);
            }

            @Override
            public void notifyCB(Callback<List<Product>> cb, List<Product> result, int flags, @NonNull ConnectionError error) {
                cb.callback(result, flags, error);
            }
        };
        _retrieveUserSubscriptionByTitleID.schedule(taskId, flags, job, callback);
    }

    @Override
    public void retrieveAllUserSubscriptions(int flags, Callback<List<Product>> callback) {
        // This id has no title part, so all calls for one account share a single task id.
        String taskId = getTaskId("retrieveAllUserSubscriptions", _kkController.getUserData().getAccount().getCryptedMail());

        Scheduler.Job job = _retrieveAllUserSubscriptions.new Job(taskId, flags) {

            @Override
            public void runDB(int flags) {
                // The local path returns every subscribed product the controller holds for the
                // current user.
                List<Product> products = _kkController.getAllSubscribedProducts();
                cacheAndNotify(products, flags, ConnectionError.NO_ERROR);

            }

            @Override
            public void runWS(final int flags) {
                AllUserSubscriptionsListener allUserSubscriptionsListener = new AllUserSubscriptionsListener() {
                    @Override
                    public void callback(List<Product> allSubscribedProducts, ConnectionError error) {
                        cacheAndNotify(allSubscribedProducts, flags, error);
                    }
                };
                _kkController.requestApplicationUserSubscriptions(allUserSubscriptionsListener);
            }

            @Override
            public void notifyCB(Callback<List<Product>> cb, List<Product> result, int flags, @NonNull ConnectionError error) {
                cb.callback(result, flags, error);
            }
        };
        _retrieveAllUserSubscriptions.schedule(taskId, flags, job, callback);

    }

    //
    // Retrieve from SKU
    //
    @Override
    public void retrieveSubscriptionBySku(final String sku, final int flags, final Callback<Product> callback) {

        // A single SKU is wrapped in a one-element list so the list-based job, its task id format
        // and its cache are reused.
        retrieveSubscriptionsBySku(Collections.singletonList(sku), flags, new Callback<List<Product>>() {

            @Override
            public void callback(@Nullable List<Product> result, int progress, @NonNull ConnectionError error) {
                Product subscription = null;
                // A null or empty result gives a null product. Otherwise the first element is
                // taken, and the progress and error are passed on as received.
                if (result != null && result.size() > 0) {
                    subscription = result.get(0);
                }
                callback.callback(subscription, progress, error);
            }
        });

    }

    @Override
    public void retrieveSubscriptionsBySku(final List<String> subscriptionSkuList, final int flags, final Callback<List<Product>> callback) {
        // The whole SKU list is one join parameter, so it becomes a single part of the task id.
        String taskId = getTaskId("retrieveSubscriptionsBySku", subscriptionSkuList, _kkController.getUserData().getAccount().getCryptedMail());

        Scheduler.Job job = _retrieveSubscriptionsBySku.new Job(taskId, flags) {

            @Override
            public void runDB(int flags) {
                List<Product> products = _kkController.getProductsFromSku(subscriptionSkuList);
                cacheAndNotify(products, flags, ConnectionError.NO_ERROR);

            }

            @Override
            public void runWS(final int flags) {
                // The request is restricted to ProductType.SUBSCRIPTION_PRODUCT.
                _kkController.requestProductsFromSku(subscriptionSkuList, ProductType.SUBSCRIPTION_PRODUCT, new ProductsBySku() {

                    @Override
                    public void callback(List<Product> product, boolean success, ConnectionError error) {
                        // The extra bit is ORed into a local copy only when success is true. For
                        // example, flags 0 becomes 0x20000, while a failed request leaves the
                        // flags as they were.
                        int notifyFlags = flags;
                        if (success) {
                            // extra progress flag added when the request reports success
                            notifyFlags |= 0x20000;
                        }
                        cacheAndNotify(product, notifyFlags, error);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Product>> cb, List<Product> result, int flags, @NonNull ConnectionError error) {
                cb.callback(result, flags, error);
            }
        };
        _retrieveSubscriptionsBySku.schedule(taskId, flags, job, callback);

    }

    /**
     * Joins the parameters with single spaces. For example, "retrieveAllUserSubscriptions" and a
     * mail value m give "retrieveAllUserSubscriptions m".
     */
    private String getTaskId(Object... params) {
        return StringUtils.join(params, " ");
    }

    //
    // Invalidate Caches
    //
    @Override
    public void invalidateCaches() {
        // All four caches are cleared, so the next call of any kind cannot be answered from a
        // previous result.
        _retrieveSubscriptionsByTitleID.clearCache();
        _retrieveUserSubscriptionByTitleID.clearCache();
        _retrieveSubscriptionsBySku.clearCache();
        _retrieveAllUserSubscriptions.clearCache();
    }
}
