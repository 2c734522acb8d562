package com.ralvavan.afdptemplatenextgen;

import android.app.Application;
import android.support.v4.content.ContextCompat;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.afdptemplatenextgen.factory.NextGenKioskControllerFactory;
import com.ralvavan.afdptemplatenextgen.factory.NextGenTaskInfoFactory;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.utils.theme.KioskThemeImpl;

/**
 * The NextGen kiosk: the StoreKit singleton of this application, built once by the Application.
 */
public class NextGen extends ModuleKiosk
{
    public NextGen(Application application)
    {
        super(application);
    }

    /**
     * Get the {@link NextGen} instance.
     *
     * @return the current {@link NextGen} instance
     */
    public static NextGen getInstance()
    {
        return (NextGen) sInstance;
    }

    @Override
    public Class getBuildConfig()
    {
        return R.class;
    }

    /**
     * Runs from the StoreKit constructor: the instance is published first, so that everything
     * initialized from here on can reach it.
     */
    @Override
    protected void initializeApplication()
    {
        sInstance = this;
        setKioskTheme(new KioskThemeImpl(ContextCompat.getColor(_context, R.color.app_solid_primary_color),
                ContextCompat.getColor(_context, R.color.app_solid_primary_text_color),
                ContextCompat.getColor(_context, R.color.app_solid_text_light_color)));
        super.initializeApplication();
    }

    @Override
    protected void setControllerFactory()
    {
        setKioskControllerFactory(new NextGenKioskControllerFactory(_context));
    }

    @Override
    public NextGenKioskControllerFactory getKioskControllerFactory()
    {
        return (NextGenKioskControllerFactory) super.getKioskControllerFactory();
    }

    @Override
    protected void defineNoticationActivityLauncher()
    {
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = NextGenKioskSplashscreenActivity.class;
    }

    /**
     * Download notifications show the cover and open the issue from the splashscreen.
     */
    @Override
    public TaskInfoPushFactory getPushInfoFactory()
    {
        return new NextGenTaskInfoFactory();
    }
}
