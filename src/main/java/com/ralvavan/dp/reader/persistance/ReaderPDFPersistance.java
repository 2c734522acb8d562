/*
 * Stores the user's PDF reading settings in a Persistor bound to the app's files folder. It is
 * reached through a lazily created singleton. Every setting is stored as a string under one shared
 * entry; setters write text through String.valueOf, and getters read it back with the Persistor
 * converter that matches the default value's type. restore() copies the stored values into a
 * ReaderSettings, and save(ReaderSettings) copies them back into memory. Writing to disk happens
 * only in save() or releaseInstance().
 */
package com.ralvavan.dp.reader.persistance;

import android.content.Context;

import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.ReaderSettings;

import java.util.HashMap;
import java.util.Map;

public class ReaderPDFPersistance
{
    private static ReaderPDFPersistance _instance;
    /**
     * The name of the single Persistor entry that holds all the keys below.
     */
    private static final String PREFIX_PDF_SETTINGS = "AFPDFSettings" + "_";

    public static final String MODE_2D_KEY = "2DModeActivated";
    public static final boolean MODE_2D_DEFAULT_KEY = true;
    public static final String READ_REVERSED_KEY = "ReadInversedActivated";
    public static final boolean READ_REVERSED_DEFAULT_KEY = false;
    public static final String GUIDED_NAVIGATION_KEY = "GuidedNavigationActivated";
    public static final boolean GUIDED_NAVIGATION_DEFAULT_KEY = true;
    public static final String CONTENT_MODE_KEY = "ContentMode";
    public static final PageDisplay CONTENT_MODE_DEFAULT_KEY = PageDisplay.PageDisplayDefault;
    public static final String SNAP_KEY = "SnapActivated";
    public static final boolean SNAP_DEFAULT_KEY = true;
    public static final String ZOOM_MAX_KEY = "ZoomMax";
    public static final float ZOOM_MAX_DEFAULT_KEY = 1.0f;
    public static final String SHOW_RMBAR_AUTO_KEY = "ShowRMBarAuto";
    public static final boolean SHOW_RMBAR_AUTO_DEFAULT_KEY = true;

    private Persistor _persistor;

    private ReaderPDFPersistance(Context context)
    {
        _persistor = new Persistor();
        // The path is the app's files folder, so the settings file is ".readerpersistence" in that
        // folder.
        _persistor.initialize(context.getFilesDir().getAbsolutePath());
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static ReaderPDFPersistance getInstance(Context context)
    {
        if (_instance == null)
            _instance = new ReaderPDFPersistance(context);

        return _instance;
    }

    public static void releaseInstance()
    {
        if (_instance != null)
            _instance.save();

        _instance = null;
    }

    protected void save()
    {
        _persistor.save();
    }

    public boolean is2DMode()
    {
        return getEntry(MODE_2D_KEY, MODE_2D_DEFAULT_KEY);
    }

    public boolean isReadInversed()
    {
        return getEntry(READ_REVERSED_KEY, READ_REVERSED_DEFAULT_KEY);
    }

    public boolean isGuidedNavigationActivated()
    {
        return getEntry(GUIDED_NAVIGATION_KEY, GUIDED_NAVIGATION_DEFAULT_KEY);
    }

    public void setGuidedNavigationActivated(boolean guidedNavigationActivated)
    {
        addEntry(GUIDED_NAVIGATION_KEY, guidedNavigationActivated);
    }

    public boolean isSnapActivated()
    {
        return getEntry(SNAP_KEY, SNAP_DEFAULT_KEY);
    }

    private void setSnapActivated(boolean snap)
    {
        addEntry(SNAP_KEY, snap);
    }

    public PageDisplay getPageDisplay()
    {
        // The page display is stored in its getValue() form and turned back into a PageDisplay
        // through PageDisplay.getPageDisplay.
        return PageDisplay.getPageDisplay(getEntry(CONTENT_MODE_KEY, CONTENT_MODE_DEFAULT_KEY.getValue()));
    }

    public void setPageDisplay(PageDisplay pageDisplay)
    {
        addEntry(CONTENT_MODE_KEY, pageDisplay.getValue());
    }

    public float getZoomMaxValue()
    {
        return getEntry(ZOOM_MAX_KEY, ZOOM_MAX_DEFAULT_KEY);
    }

    private void setZoomMaxValue(float zoomMax)
    {
        addEntry(ZOOM_MAX_KEY, zoomMax);
    }

    public boolean isShowRMBarAuto()
    {
        return getEntry(SHOW_RMBAR_AUTO_KEY, SHOW_RMBAR_AUTO_DEFAULT_KEY);
    }

    private void setShowRMBarAuto(boolean showRMBarAuto)
    {
        addEntry(SHOW_RMBAR_AUTO_KEY, showRMBarAuto);
    }

    /**
     * The shared entry is created and registered the first time it is needed. Later puts go into
     * that same map, which the Persistor holds. For example, 1.5f is stored as "1.5" and true as
     * "true".
     */
    private void addEntry(String key, Object value)
    {
        Map<String, String> entry;

        entry = _persistor.getEntry(PREFIX_PDF_SETTINGS);

        if (entry == null)
        {
            entry = new HashMap<String, String>();
            _persistor.addEntry(PREFIX_PDF_SETTINGS, entry);
        }

        entry.put(key, String.valueOf(value));
    }

    private <T> T getEntry(String key, T defaultValue)
    {
        // The type of defaultValue decides the conversion: a boolean default uses the Boolean
        // converter and a float default uses the Float converter.
        return _persistor.getEntry(PREFIX_PDF_SETTINGS, key, defaultValue);
    }

    public void restore(ReaderSettings readerSettings)
    {
        readerSettings.setZoomMax(getZoomMaxValue());

        PageDisplay pageDisplay = getPageDisplay();
        // A missing or default stored display leaves the page display that readerSettings already
        // has.
        if (pageDisplay != null && pageDisplay != PageDisplay.PageDisplayDefault)
            readerSettings.setPageDisplay(getPageDisplay());

        readerSettings.setSnapActivated(isSnapActivated());
        readerSettings.setGuidedNavigationActivated(isGuidedNavigationActivated());
        readerSettings.setRMDetectorActivated(isShowRMBarAuto());
    }

    /**
     * Only the in-memory entry is updated here; the file is written by save() or
     * releaseInstance().
     */
    public void save(ReaderSettings readerSettings)
    {
        setZoomMaxValue(readerSettings.getZoomMax());
        setPageDisplay(readerSettings.getPageDisplay());
        setSnapActivated(readerSettings.isSnapActivated());
        setGuidedNavigationActivated(readerSettings.isGuidedNavigationActivated());
        setShowRMBarAuto(readerSettings.isRMDetectorActivated());
    }
}
