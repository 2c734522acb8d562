/*
 * Backs the home kiosk screen with subscription purchase, push notification setup and settings
 * queries. Every collaborator comes from the StoreKit and ModuleKiosk singletons in the
 * constructor, so both must be ready before construction. Purchase results from the presentation
 * layer are reduced to success or failure. Push subscription first retrieves the titles and then
 * subscribes to their ids. The remaining methods each read one stored push, analytics or SAML
 * setting.
 */
package com.ralvavan.afdptemplatemodule.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

public class HomeKioskControllerImpl implements HomeKioskControllerInterface {
    private Context _context;
    private SubscriptionPresentationInterface _subscriptionPresentation;
    private TitleManagerInterface _titleManager;
    protected ModuleSharedPrefManager _moduleSharedPrefManager;
    private AccountServiceInterface _accountService;

    public HomeKioskControllerImpl(Context context) {
        _context = context;
        _subscriptionPresentation = StoreKit.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
        _titleManager = StoreKit.getInstance().getKioskKitManagerFactory().getTitleManager();
        _moduleSharedPrefManager = ModuleKiosk.getInstance().getKioskControllerFactory().getSharePreferenceController();
        _accountService = ModuleKiosk.getInstance().getKioskKitServiceFactory().getAccountService();
    }

    @Override
    public void subscribe(String productReferenceID, String applicationUserName,
            final SubscriptionListener subscriptionListener) {
        _subscriptionPresentation.subscribe(productReferenceID, applicationUserName, new SubscriptionPresentationInterface.SubscriptionPresentationListener() {
            @Override
            public void onSubscribe(@Nullable Product product, @Nullable String pushNotificationToken,
                    @NonNull PurchaseCallbackType purchaseCallbackType) {
                // Only SUCCESS counts as success; every other PurchaseCallbackType is passed
                // unchanged to subscriptionFailed.
                switch (purchaseCallbackType) {
                    case SUCCESS:
                        subscriptionListener.subscriptionSucceeded();
                        break;
                    default:
                        subscriptionListener.subscriptionFailed(purchaseCallbackType);
                }
            }

        });
    }

    @Override
    public void activateTextualPush(boolean active) {
        // Turning push off unsubscribes at once. Turning it on needs the title list first, so the
        // subscription happens later, inside the callback.
        if (!active) {
            PushController.getInstance(_context).unsubscribeToNotification();
        }
        else {
            _titleManager.retrieveTitles(2, new Callback<List<Title>>() {
                @Override
                public void callback(@Nullable List<Title> data, int flags, @NonNull ConnectionError error) {
                    // On a failed request or a null list nothing is subscribed, and no caller is
                    // told.
                    if (data != null && ConnectionError.isSuccess(error)) {
                        List<String> titlesId = new ArrayList<>();
                        for (Title title : data) {
                            titlesId.add(title.getId());
                        }

                        PushController.getInstance(_context).subscribeToNotifications(titlesId);
                    }
                }
            });
        }
    }

    @Override
    public void subscribeToAllTitlesNotification(@Nullable final PushController.PushControllerTitleListener listener) {
        _titleManager.retrieveTitles(2, new Callback<List<Title>>() {
            @Override
            public void callback(@Nullable List<Title> data, int flags, @NonNull ConnectionError error) {
                // Unlike activateTextualPush, the id list is built even when data is null, so an
                // error can still be reported with whatever ids arrived, possibly an empty list.
                List<String> titlesId = new ArrayList<>();
                if (data != null) {
                    for (Title title : data) {
                        titlesId.add(title.getId());
                    }
                }
                // On success, the wrapper forwards PushController's results to the caller's
                // listener, which may be null. On failure, the ids gathered above and the error
                // are reported directly.
                if (ConnectionError.isSuccess(error)) {
                    PushController.getInstance(_context).subscribeToDownloadInBackground(titlesId, new PushController.PushControllerTitleListener() {

                        @Override
                        public void onPushSubscribedToTitle(List<String> listOfIds) {
                            if (listener != null) {
                                listener.onPushSubscribedToTitle(listOfIds);
                            }
                        }

                        @Override
                        public void onPushTitleError(@Nullable List<String> listOfIds, ConnectionError error) {
                            if (listener != null) {
                                listener.onPushTitleError(listOfIds, error);
                            }
                        }
                    });
                }
                else if (listener != null) {
                    listener.onPushTitleError(titlesId, error);
                }
            }
        });

    }

    @Override
    public boolean isPushSet() {
        // The answer depends only on PushController's stored "isSubscribedToPush" entry for this
        // context.
        return PushController.getInstance(_context).containsValue(_context, "isSubscribedToPush");
    }

    @Override
    public boolean isAnalyticsOptionInitialized() {
        return _moduleSharedPrefManager.isAnalyticsOptionInitialized();
    }

    @Override
    public boolean isSamlLoginEnable() {
        // SAML login counts as enabled whenever the account service returns a non-null SAML entity
        // id.
        return (_accountService.getSamlEntityId() != null);
    }
}
