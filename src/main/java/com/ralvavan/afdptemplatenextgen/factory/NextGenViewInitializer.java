/*
 * Plugs the NextGen factories into the store's view setup by overriding the base initializer's
 * factory hooks. Task info for push notifications, fragments, intents and widgets each come from a
 * NextGen class, and every hook builds a new instance on each call. The widget factory is an inner
 * class that changes only how native widget views are created, keeping the rest of
 * WidgetFactoryImpl.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.stitch.ModuleNativeView;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetNativeInterface;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;
import com.ralvavan.storekit.activity.StoreKitViewInitializer;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.factory.WidgetFactoryImpl;
import com.ralvavan.storekit.util.factory.TaskInfoFactory;

/**
 * \brief This class is responsible to start the create of the Kiosk views
 */
public class NextGenViewInitializer extends StoreKitViewInitializer {

    @Override
    protected TaskInfoFactory getTaskInfoPushFactory() {
        return new NextGenTaskInfoFactory();
    }

    @Override
    protected StoreKitFragmentFactoryInterface getStoreKitFragmentFactory() {
        return new NextGenFragmentFactory();
    }

    @Override
    protected StoreKitIntentFactoryInterface getStoreKitIntentFactory() {
        return new NextGenIntentFactory();
    }

    @Override
    protected WidgetFactoryInterface getStoreKitWidgetFactoryInterface() {
        return new NextGentWidgetFactoryImpl();
    }

    /**
     * A non-static inner class, so each instance holds a reference to the initializer that created
     * it; only native widgets are swapped for ModuleNativeView, all other widget kinds come from
     * WidgetFactoryImpl.
     */
    public class NextGentWidgetFactoryImpl extends WidgetFactoryImpl {
        @Override
        public AbsWidgetView<StitchWidgetNativeInterface> createWidgetNativeView(Context context) {
            return new ModuleNativeView(context);
        }
    }
}
