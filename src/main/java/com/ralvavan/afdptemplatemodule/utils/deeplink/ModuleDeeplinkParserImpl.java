/*
 * Builds the Android intent a deep link opens, adding this module's screens on top of the StoreKit
 * parser. getIntent first asks the base class. Only when that yields nothing does it ask the
 * injected URL strategy for a target name and map that name to a screen through the ModuleKiosk
 * intent factory, tagging most intents with the boolean extras defined on ModuleDeepLinkHandler.
 * The strategy supplies both the target and the parameter names, so this one class serves both URL
 * formats. Login requests from the issue action handler are redirected to the account creation
 * screen through ModuleActionListener.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.utils.issueAction.ModuleIssueActionHandler;
import com.ralvavan.afdptemplatemodule.utils.issueAction.ModuleIssueActionHandlerImpl;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.util.deeplink.DeeplinkParserInterface;
import com.ralvavan.storekit.util.deeplink.DeeplinkUrlStrategy;
import com.ralvavan.storekit.util.deeplink.StoreKitDeeplinkParserImpl;

public class ModuleDeeplinkParserImpl extends StoreKitDeeplinkParserImpl {

    public ModuleDeeplinkParserImpl(Context appContext, KioskDialogListener listener, DeeplinkUrlStrategy deeplinkUrlStrategy) {
        super(appContext, listener, deeplinkUrlStrategy);
    }

    @Override
    public ModuleIntentFactoryInterface getIntentFactoryInterface() {
        // The factory is fetched from the ModuleKiosk singleton on every call rather than passed
        // in through the constructor.
        return ModuleKiosk.getInstance().getIntentFactory();
    }

    @Override
    protected ModuleIssueActionHandler createIssueActionHandler(DeeplinkParserInterface.DeeplinkParserListener deeplinkListener) {
        // Wrapping the deep link listener in ModuleActionListener routes login requests from issue
        // actions to its onLogin override.
        return new ModuleIssueActionHandlerImpl(new ModuleActionListener(deeplinkListener));
    }

    @Override
    protected Intent getIntent() {
        // Base-class targets take precedence; module targets are tried only when the base produces
        // no intent and a URI is set.
        Intent intent = super.getIntent();
        if(intent == null && _uri != null) {
            String obtainedTarget = _deeplinkUrlStrategy.getTarget(_uri);

            if(!TextUtils.isEmpty(obtainedTarget)) {
                ModuleIntentFactoryInterface moduleIntentFactory = getIntentFactoryInterface();
                // Lower-casing makes the match case-insensitive; a target with no case here leaves
                // the intent null, and null is returned.
                switch (obtainedTarget.toLowerCase()) {
                    case ModuleDeepLinkHandler.SOCIAL_SHARING_ACCOUNT_HOST_KEY:
                        intent = getAccountIntent(moduleIntentFactory);
                        break;
                    case ModuleDeepLinkHandler.SOCIAL_SHARING_ACCOUNT_CREATION_HOST_KEY:
                        intent = getAccountCreationIntent(moduleIntentFactory);
                        break;
                    case ModuleDeepLinkHandler.SOCIAL_SHARING_LIBRARY_HOST_KEY:
                        intent = getLibraryIntent(moduleIntentFactory);
                        break;
                    case ModuleDeepLinkHandler.SOCIAL_SHARING_PROFILE_HOST_KEY:
                        intent = moduleIntentFactory.getProfileActivityIntent(_appContext);
                        break;
                    case ModuleDeepLinkHandler.SOCIAL_SHARING_SETTINGS_HOST_KEY:
                        intent = moduleIntentFactory.getSettingsActivityIntent(_appContext);
                        break;
                    case ModuleDeepLinkHandler.SOCIAL_SHARING_STORE_OLD_HOST_KEY:
                    // "storemodel" opens the same store screen as "store", which
                    // ModuleDeepLinkUrlParser produces from a "home" host.
                    case "storemodel":
                        intent = moduleIntentFactory.getStoreActivityIntent(_appContext);
                        break;
                    case ModuleDeepLinkHandler.SOCIAL_SHARING_VOUCHER_HOST_KEY:
                        intent = getVoucherIntent(moduleIntentFactory);
                        break;
                    case ModuleDeepLinkHandler.SOCIAL_SHARING_SHOW_DEVICE_ID_OLD_HOST_KEY :
                        intent = getShowDeviceIdIntent(moduleIntentFactory);
                        break;
                    case ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_HOST_KEY:
                        intent = getProductIntent(moduleIntentFactory);
                        break;
                    case ModuleDeepLinkHandler.SOCIAL_SHARING_SUBSCRIBE_ACTION_KEY:
                        intent = getSubscribeIntent(moduleIntentFactory);
                        break;

                }
            }
        }
        return intent;
    }

    @NonNull
    private Intent getLibraryIntent(ModuleIntentFactoryInterface moduleIntentFactory) {
        Intent intent;
        intent = moduleIntentFactory.getLibraryActivityIntent(_appContext);
        intent.putExtra(ModuleDeepLinkHandler.INTENT_GO_TO_LIBRARY_KEY, true);
        return intent;
    }

    @NonNull
    private Intent getAccountIntent(ModuleIntentFactoryInterface moduleIntentFactory) {
        Intent intent;
        intent = moduleIntentFactory.getAccountActivityIntent(_appContext);
        intent.putExtra(ModuleDeepLinkHandler.INTENT_OPEN_ACCOUNT_KEY, true);
        return intent;
    }

    /**
     * This uses the same getAccountActivityIntent as getAccountIntent; only the boolean extra set
     * on it tells the two screens apart.
     */
    @NonNull
    private Intent getAccountCreationIntent(ModuleIntentFactoryInterface moduleIntentFactory) {
        Intent intent;
        intent = moduleIntentFactory.getAccountActivityIntent(_appContext);
        intent.putExtra(ModuleDeepLinkHandler.INTENT_OPEN_ACCOUNT_CREATION_KEY, true);
        return intent;
    }

    /**
     * The device id is shown over the store screen rather than in its own activity, selected by
     * the INTENT_SHOW_DEVICE_ID_KEY extra.
     */
    @NonNull
    private Intent getShowDeviceIdIntent(ModuleIntentFactoryInterface moduleIntentFactory) {
        Intent intent;
        intent = moduleIntentFactory.getStoreActivityIntent(_appContext);
        intent.putExtra(ModuleDeepLinkHandler.INTENT_SHOW_DEVICE_ID_KEY, true);
        return intent;
    }

    /**
     * Returns null when the URI carries no title id, and getIntent passes that on as no intent.
     */
    @Nullable
    private Intent getProductIntent(ModuleIntentFactoryInterface moduleIntentFactory) {
        Intent intent = null;

        String titleID = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getTitleIdKey(), _uri);
        if(!TextUtils.isEmpty(titleID)) {
            // On tablets the store screen gets the title id under "title_id" plus the
            // show-products flag.
            if (_appContext.getResources().getBoolean(R.bool.app_is_tablet)) {
                intent = moduleIntentFactory.getStoreActivityIntent(_appContext);
                intent.putExtra("title_id", titleID);
                intent.putExtra(ModuleDeepLinkHandler.INTENT_SHOW_PRODUCTS_KEY, true);
            } else {
                // On phones, the subscription screen is opened directly
                Bundle bundle = new Bundle();
                bundle.putString("subscription_title_ID_key", titleID);
                intent = StoreKit.getInstance().getIntentFactory().getNewSubscriptionActivityIntent(_appContext);
                intent.putExtras(bundle);
            }
        }

        return intent;
    }

    /**
     * Returns null when no product id is found; otherwise the store screen gets the id under
     * "product_id" plus the subscribe flag.
     */
    @Nullable
    private Intent getSubscribeIntent(ModuleIntentFactoryInterface moduleIntentFactory) {
        Intent intent = null;

        // The parameter name comes from the strategy, e.g. "product" with ModuleDeepLinkUrlParser.
        String productID = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getProductIdKey(), _uri);
        if(!TextUtils.isEmpty(productID)) {
            intent = moduleIntentFactory.getStoreActivityIntent(_appContext);
            intent.putExtra(ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_ID_PARAM_KEY, productID);
            intent.putExtra(ModuleDeepLinkHandler.INTENT_SUBSCRIBE_KEY, true);
        }

        return intent;
    }

    /**
     * A missing voucher id does not stop the intent: the voucher screen opens with an empty
     * "voucher_id" extra. The parameter read, "voucher" or "voucher_id", depends on which strategy
     * this parser was built with.
     */
    private Intent getVoucherIntent(ModuleIntentFactoryInterface moduleIntentFactory) {
        Intent intent;
        String voucherIdentifier = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getVoucherIdKey(), _uri);
        intent = moduleIntentFactory.getVoucherActivityIntent(_appContext);
        intent.putExtra("voucher_id",
                TextUtils.isEmpty(voucherIdentifier) ? "" : voucherIdentifier);
        return intent;
    }

    /**
     * Declared as an inner class so it can reuse the outer parser's account creation intent and
     * application context.
     */
    protected class ModuleActionListener extends SKActionListener implements ModuleIssueActionHandler.ModuleActionListener {

        public ModuleActionListener(DeeplinkParserInterface.DeeplinkParserListener deeplinkListener) {
            super(deeplinkListener);
        }

        @Override
        public void onLogin(int backgroundId) {
            // By sign in,
            // we have to go in "account creation" screen.
            Intent accountIntent = ModuleDeeplinkParserImpl.this.getAccountCreationIntent(getIntentFactoryInterface());
            // Started from the application context, hence the new-task flag.
            accountIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _appContext.startActivity(accountIntent);
        }
    }
}
