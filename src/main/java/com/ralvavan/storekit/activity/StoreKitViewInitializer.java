package com.ralvavan.storekit.activity;

import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.stitch.presentation.factory.impl.AbstractWidgetViewFactoryInterface;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.utils.ServiceLocator;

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
        WidgetFactoryInterface widgetFactory = getStoreKitWidgetFactoryInterface();
        storeKit.setStoreKitWidgetFactory(widgetFactory);
        // the store pages' widget adapter looks the factory up here
        if (widgetFactory instanceof AbstractWidgetViewFactoryInterface) {
            ServiceLocator.getInstance().register(AbstractWidgetViewFactoryInterface.class, (AbstractWidgetViewFactoryInterface) widgetFactory);
        }
    }

    protected abstract TaskInfoPushFactory getTaskInfoPushFactory();

    protected abstract StoreKitFragmentFactoryInterface getStoreKitFragmentFactory();

    protected abstract StoreKitIntentFactoryInterface getStoreKitIntentFactory();

    protected abstract WidgetFactoryInterface getStoreKitWidgetFactoryInterface();
}
