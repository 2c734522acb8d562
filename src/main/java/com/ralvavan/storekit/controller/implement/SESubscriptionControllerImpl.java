/*
 * Answers subscription questions for the store UI by asking the shared subscription manager for
 * data and reducing the asynchronous result to a boolean or a product list for the caller's
 * listener. Each public method starts one manager request and does its work inside the callback,
 * so the answer arrives later, not on return. All three drop the result silently when the listener
 * is null. They send failures through sendErrorMessage, which builds a text from a string resource
 * and the error type.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.subscription.SESubscriptionControllerInterface;
import com.ralvavan.storekit.controller.listener.subscription.CheckSubscriptionListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionErrorListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SESubscriptionControllerImpl implements SESubscriptionControllerInterface {

    private Context _context;
    private SubscriptionManagerInterface _subscriptionManager;

    public SESubscriptionControllerImpl(Context context) {
        _context = context;
        // Taken once from the StoreKit singleton's manager factory; every request in this class
        // goes through this same instance.
        _subscriptionManager = StoreKit.getInstance().getKioskKitManagerFactory().getSubscriptionManager();
    }

    @Override
    public void isSubscribedToTitles(final List<String> titleBundleIDs, final boolean isAtLeastOneSubscription,
                                     final CheckSubscriptionListener listener) {

        _subscriptionManager.retrieveAllUserSubscriptions(
                259, new Callback<List<Product>>() {
                    @Override
                    public void callback(@Nullable List<Product> items, int flags,
                                         @NonNull ConnectionError connectionError) {
                        if (listener != null) {
                            // Both a null list and any error type other than NoError count as
                            // failure, so a list that arrives together with an error is never
                            // evaluated.
                            if (items == null || connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {
                                sendErrorMessage(listener, connectionError);
                                return;
                            }

                            // Merges the title IDs of all the user's products into one set, so
                            // each requested ID costs one lookup and duplicates across products
                            // collapse.
                            Set<String> titleIDs = new HashSet<>();
                            for (Product subscription : items) {
                                titleIDs.addAll(subscription.getTitleIDs());
                            }

                            boolean isSubscribed = false;

                            // In at-least-one mode the first found ID sets true and stops. In all
                            // mode each found ID sets true and the first missing one sets false
                            // and stops. For held IDs {A,B}, [A,C] gives true in at-least-one mode
                            // and false in all mode, while [A,B] gives true in both. An empty
                            // request list leaves the initial false in both modes.
                            for (String titleId : titleBundleIDs) {
                                if (isAtLeastOneSubscription) {
                                    if (titleIDs.contains(titleId)) {
                                        isSubscribed = true;
                                        break;
                                    }
                                } else {
                                    if (!titleIDs.contains(titleId)) {
                                        isSubscribed = false;
                                        break;
                                    }

                                    isSubscribed = true;
                                }
                            }

                            // The listener gets the original request list back along with the
                            // result.
                            listener.callback(titleBundleIDs, isSubscribed);
                        }
                    }
                });
    }

    @Override
    public void retrieveSubscriptionsBySku(List<String> subscriptionSKUs, final SubscriptionsListener listener) {
        _subscriptionManager.retrieveSubscriptionsBySku(subscriptionSKUs,
                259,
                new Callback<List<Product>>() {
                    @Override
                    public void callback(@Nullable List<Product> items, int flags,
                                         @NonNull ConnectionError connectionError) {
                        if (listener != null) {
                            // Only the error type decides success here; on NoError the list is
                            // forwarded as received, with an empty string as the first argument.
                            if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                listener.callback("", items);
                            } else {
                                sendErrorMessage(listener, connectionError);
                            }
                        }
                    }
                });
    }

    @Override
    public void isAlreadySubscribed(final List<Product> specificSubscriptions, final CheckSubscriptionListener listener) {
        _subscriptionManager.retrieveAllUserSubscriptions(
                259,
                new Callback<List<Product>>() {
                    @Override
                    public void callback(@Nullable List<Product> allSubscriptions, int flags,
                                         @NonNull ConnectionError connectionError) {
                        if (listener != null) {
                            if (allSubscriptions != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {

                                // Copying leaves the caller's list unchanged. retainAll then keeps
                                // the entries that Product.equals matches in the user's list, so
                                // the answer is true when at least one given product is already
                                // held.
                                List<Product> specificSubscriptionCopy = new ArrayList<Product>(specificSubscriptions);
                                specificSubscriptionCopy.retainAll(allSubscriptions);
                                boolean isSubscribed = !specificSubscriptionCopy.isEmpty();
                                // Unlike isSubscribedToTitles, the first argument here is null.
                                listener.callback(null, isSubscribed);
                            } else {
                                sendErrorMessage(listener, connectionError);
                            }
                        }
                    }
                });

    }

    private void sendErrorMessage(SubscriptionErrorListener listener, ConnectionError connectionError) {
        // The message is the localised error string, then " : ", then the error type's
        // getConnectionError() text.
        listener.error(_context.getResources().getString(R.string.error) + " : " + connectionError.getType().getConnectionError());
    }
}
