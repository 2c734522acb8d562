/*
 * Wraps subscription and title lookups behind listener callbacks and turns failed lookups into a
 * readable error string. Each method gives the manager an anonymous callback with its own
 * _lastResult field. Every successful response is stored there, but the listener is notified only
 * when bit 0x10000 of relevance is clear. Once a success has been stored, a later failure still
 * delivers the stored list instead of an error. Errors go through sendErrorMessage, which needs
 * the Context passed to the constructor.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.subscription.SubscriptionControllerInterface;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionErrorListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;
import com.ralvavan.storekit.controller.listener.subscription.TitlesSubscriptionListener;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionControllerImpl implements SubscriptionControllerInterface {
    private SubscriptionManagerInterface _subscriptionManager;
    private TitleManagerInterface _titleManager;

    /**
     * Used only to resolve the localized error prefix in sendErrorMessage.
     */
    private Context _context;

    public SubscriptionControllerImpl(Context context) {
        _context = context;
        _subscriptionManager = StoreKit.getInstance().getKioskKitManagerFactory().getSubscriptionManager();
        _titleManager = StoreKit.getInstance().getKioskKitManagerFactory().getTitleManager();
    }

    @Override
    public void retrieveProductsFromTitleID(final String titleID, final SubscriptionsListener listener) {
        _subscriptionManager.retrieveSubscriptionsByTitleID(titleID, false, 259, new Callback<List<Product>>() {
            // Belongs to this single request's callback, so the value persists across repeated
            // invocations of the same callback but is never shared with other requests.
            private List<Product> _lastResult;

            @Override
            public void callback(@Nullable List<Product> entity, int relevance, @NonNull ConnectionError error) {
                if (ConnectionError.isSuccess(error)) {
                    // A successful null becomes an empty list, so after any success the listener
                    // never receives null.
                    _lastResult = entity == null ? new ArrayList<Product>() : entity;
                }
                if (listener != null) {
                    // The stored result is updated even while this bit is set. For example, a
                    // first call that succeeds with [A] with the bit set is stored silently. A
                    // second call that fails with the bit clear then finds _lastResult non-null,
                    // so the listener gets [A] and not an error.
                    if ((0x10000 & relevance) == 0) {
                        // An error is reported only if no earlier invocation of this callback has
                        // succeeded.
                        if (_lastResult == null && !ConnectionError.isSuccess(error)) {
                            sendErrorMessage(listener, error);
                        } else {
                            listener.callback(titleID, _lastResult);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void retrieveUserProductsFromTitleID(final String titleID, final SubscriptionsListener listener) {
        // Uses the same store-then-gate pattern as retrieveProductsFromTitleID, applied to the
        // current user's subscriptions for the title.
        _subscriptionManager.retrieveUserSubscriptionsByTitleID(titleID, 259, new Callback<List<Product>>() {
            private List<Product> _lastResult;

            @Override
            public void callback(@Nullable List<Product> entity, int relevance, @NonNull ConnectionError error) {
                if (ConnectionError.isSuccess(error)) {
                    _lastResult = entity == null ? new ArrayList<Product>() : entity;
                }
                if (listener != null) {
                    if ((0x10000 & relevance) == 0) {
                        if (_lastResult == null && !ConnectionError.isSuccess(error)) {
                            sendErrorMessage(listener, error);
                        } else {
                            listener.callback(titleID, _lastResult);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void retrieveAllUserSubscriptions(final SubscriptionsListener listener) {
        _subscriptionManager.retrieveAllUserSubscriptions(259, new Callback<List<Product>>() {
            private List<Product> _lastResult;

            @Override
            public void callback(@Nullable List<Product> entity, int relevance, @NonNull ConnectionError error) {
                if (ConnectionError.isSuccess(error)) {
                    _lastResult = entity == null ? new ArrayList<Product>() : entity;
                }
                if (listener != null) {
                    if ((0x10000 & relevance) == 0) {
                        if (_lastResult == null && !ConnectionError.isSuccess(error)) {
                            sendErrorMessage(listener, error);
                        } else {
                            // The results here are not tied to one title, so an empty string is
                            // passed in place of a title id.
                            listener.callback("", _lastResult);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void retrieveSubscriptionsBySku(final List<String> skus, final SubscriptionsListener listener) {
        _subscriptionManager.retrieveSubscriptionsBySku(skus, 259, new Callback<List<Product>>() {
            private List<Product> _lastResult;

            @Override
            public void callback(@Nullable List<Product> entity, int relevance, @NonNull ConnectionError error) {
                if (ConnectionError.isSuccess(error)) {
                    _lastResult = entity == null ? new ArrayList<Product>() : entity;
                }
                if (listener != null) {
                    if ((0x10000 & relevance) == 0) {
                        if (_lastResult == null && !ConnectionError.isSuccess(error)) {
                            sendErrorMessage(listener, error);
                        } else {
                            // As in retrieveAllUserSubscriptions, the results span several SKUs,
                            // so an empty string stands in for a title id.
                            listener.callback("", _lastResult);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void retrieveTitlesByIDs(final List<String> titleIDs, final TitlesSubscriptionListener listener) {
        _titleManager.retrieveTitlesByBundleIDs(titleIDs, 259, false, -1, -1, new Callback<List<Title>>() {
            private List<Title> _lastResult;

            @Override
            public void callback(@Nullable List<Title> entity, int relevance, @NonNull ConnectionError error) {
                if (ConnectionError.isSuccess(error)) {
                    // Unlike the product lookups, a null list is stored as is. A success that
                    // returns null leaves _lastResult null, but the success still skips the error
                    // branch, so the listener receives null titles.
                    _lastResult = entity;
                }
                if (listener != null) {
                    if ((0x10000 & relevance) == 0) {
                        if (_lastResult == null && !ConnectionError.isSuccess(error)) {
                            sendErrorMessage(listener, error);
                        } else {
                            // The requested ids are handed back with the titles, in the listener's
                            // argument order, titles first.
                            listener.callback(_lastResult, titleIDs);
                        }
                    }
                }
            }
        });
    }


    private void sendErrorMessage(SubscriptionErrorListener listener, ConnectionError connectionError) {
        // The message is the localized R.string.error text, then " : ", then the text of the
        // connection error's type.
        listener.error(_context.getResources().getString(R.string.error) + " : " + connectionError.getType().getConnectionError());
    }

}
