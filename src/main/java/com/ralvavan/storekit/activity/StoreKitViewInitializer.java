package com.ralvavan.storekit.activity;

import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;

/**
 * Binds the screens of an application to StoreKit: the subclass gives the factories of its
 * fragments, intents, store widgets and download notifications, and {@link #initApplication(StoreKit)}
 * hands them to StoreKit once, while the splash screen starts.
 */
public abstract class StoreKitViewInitializer {

    /**
     * Sets the factories of this initializer on the StoreKit instance.
     *
     * @param storeKit the StoreKit instance
     */
    public void initApplication(StoreKit storeKit) {
        storeKit.setTaskInfoPushFactory(getTaskInfoPushFactory());
        storeKit.setFragmentFactory(getStoreKitFragmentFactory());
        storeKit.setIntentFactory(getStoreKitIntentFactory());
        storeKit.setStoreKitWidgetFactory(getStoreKitWidgetFactoryInterface());
    }

    protected abstract TaskInfoPushFactory getTaskInfoPushFactory();

    protected abstract StoreKitFragmentFactoryInterface getStoreKitFragmentFactory();

    protected abstract StoreKitIntentFactoryInterface getStoreKitIntentFactory();

    protected abstract WidgetFactoryInterface getStoreKitWidgetFactoryInterface();
}
