package com.ralvavan.dp.reader.engine;

/**
 * Definition of the constants of the reader.
 */
public class ReaderEngineConstants
{
    /**
     * Indicates if the debug mode should be activated, globally.
     * Also overrides the specific debug application settings.
     */
    public static boolean DEBUG_MODE = false;
    
    /**
     * Used to addData StrictMode.
     */
    public static final boolean DEBUG_STRICTMODE = DEBUG_MODE;
    
    /**
     * Used to addData ViewServer for HierarchyViewer debugging.
     */
    public static final boolean DEBUG_HIERARCHY_VIEWER = DEBUG_MODE;
    
    /**
     * Used to addData debug information on enrichment.
     */
    public static boolean DEBUG_ENRICHMENTS_INFO = DEBUG_MODE;
    
    /**
     * Used to activate webview debugging.
     */
    public static boolean DEBUG_WEBVIEW = DEBUG_MODE;

    /**
     * Const to cache PDF tiles on device.
     */
    public static final boolean CACHE_PDF_TILE_ENABLED = true;
    
    /**
     * Const use to add or not the indexing feature.
     */
    public static final boolean INDEXING_ENABLED = true;
    
    /**
     * Const use to add or not the search feature.
     */
    public static final boolean SEARCH_ENABLED = true;
    
    
    /**
     * Const use to test RTL
     */
    public static final boolean DEBUG_FORCE_RTL = false;
    
    /**
     * Const to enable guided reading
     */
    public static boolean DEBUG_GUIDED_READING = DEBUG_MODE;
    
    /**
     * Const to display mask
     */
    public static boolean DEBUG_MASK = DEBUG_MODE;

    /**
     * Const to enable long press menu
     */
    public static boolean DEBUG_FORCE_MENUBAR = DEBUG_MODE;
    
    /**
     * Const to disable comics reading navigation
     */
    public static boolean DEBUG_DISABLE_COMICS_READING_NAVIGATION = false;
    
    /**
     * Const to force display of ave actions info
     */
    public static boolean DEBUG_ACTIONS = DEBUG_MODE;
    
    /**
     * Const to force display of physics data
     */
    public static boolean DEBUG_PHYSICS = DEBUG_MODE;
    
    /**
     * Application and Reader logs are displayed in full or partial mode.
     */
    public static boolean LOW_PERF = false;

    /**
     * Option to enable/disable highest resolution for preview.
     */
    public static final boolean LOW_PREVIEW_QUALITY_OPTION_ENABLED = false;

    /**
     * Const to specify the resolution for low quality or high quality reading,
     * if the low quality option is enabled.
     */
    public static final int GENERATING_PREVIEW_SIZE = 1280;

    /**
     * Const to generate the preview automatically in low quality or not (only if the low quality option is disabled).
     */
    public static final boolean GENERATING_PREVIEW = true;

    /**
     * Compile-time constant: branches guarded by it are fixed when the code is built.
     */
    public static final boolean MONKEYRUNNER_TEST_MODE = false;

	/**
	 * Two spellings that differ only in case, kept apart so both folder names can be handled on
	 * case-sensitive storage.
	 */
	public static String ZAVE_PART_FOLDER = ".zavePart";

	public static String ZAVE_PART_FOLDER_OLD = ".zavepart";
}
