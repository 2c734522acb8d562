package com.ralvavan.dp.reader.model;

/**
 * Settings for the page curl reflow
 * 
 */
public class ReflowSettings {

    /**
     * This is a mutable static shared by every instance; it is not part of the per-book settings.
     */
    public static int REFLOW_MODE = 1;

    /**
     * Whether the reflow button in the menu bar is enabled.
     */
    private boolean _isMenuBarButtonEnabled;

    /**
     * Whether the scene highlight is enabled.
     */
    private boolean _isSceneHighlightEnabled;

    /**
     * The color used for the scene highlight.
     */
    private int _sceneHighlightColor;

    /**
     * Whether chained scenes are used.
     */
    private boolean _isChainedSceneUsed;

    /**
     * Whether the page overlay is enabled.
     */
    private boolean _isPageOverlayEnabled;

    /**
     * The color used for the page overlay.
     */
    private int _pageOverlayColor;

    /**
     * Whether the article label is enabled.
     */
    private boolean _isArticleLabelEnabled;

    /**
     * The reading mode of the page curl.
     */
    private int _readingMode;

    /**
     * Whether the reflow is available from a zoomed PDF page.
     */
    private boolean _isReflowToPDFZoomedEnabled;

    /**
     * @return the _isMenuBarButtonEnabled
     */
    public boolean isMenuBarButtonEnabled() {
        return _isMenuBarButtonEnabled;
    }

    /**
     * @param menuBarButtonEnabled the _isMenuBarButtonEnabled to set
     */
    public void setMenuBarButtonEnabled(boolean menuBarButtonEnabled) {
        this._isMenuBarButtonEnabled = menuBarButtonEnabled;
    }

    /**
     * @return the _isSceneHighlightEnabled
     */
    public boolean isSceneHighlightEnabled() {
        return _isSceneHighlightEnabled;
    }

    /**
     * @param sceneHighlightEnabled the _isSceneHighlightEnabled to set
     */
    public void setSceneHighlightEnabled(boolean sceneHighlightEnabled) {
        this._isSceneHighlightEnabled = sceneHighlightEnabled;
    }

    /**
     * @return the _sceneHighlightColor
     */
    public int getSceneHighlightColor() {
        return _sceneHighlightColor;
    }

    /**
     * @param sceneHighlightColor the _sceneHighlightColor to set
     */
    public void setSceneHighlightColor(int sceneHighlightColor) {
        this._sceneHighlightColor = sceneHighlightColor;
    }

    /**
     * @return the _isChainedSceneUsed
     */
    public boolean isChainedSceneUsed() {
        return _isChainedSceneUsed;
    }

    /**
     * @param chainedSceneUsed the _isChainedSceneUsed to set
     */
    public void setChainedSceneUsed(boolean chainedSceneUsed) {
        this._isChainedSceneUsed = chainedSceneUsed;
    }

    /**
     * @return the _isPageOverlayEnabled
     */
    public boolean isPageOverlayEnabled() {
        return _isPageOverlayEnabled;
    }

    /**
     * @param pageOverlayEnabled the _isPageOverlayEnabled to set
     */
    public void setPageOverlayEnabled(boolean pageOverlayEnabled) {
        this._isPageOverlayEnabled = pageOverlayEnabled;
    }

    /**
     * @return the _pageOverlayColor
     */
    public int getPageOverlayColor() {
        return _pageOverlayColor;
    }

    /**
     * @param pageOverlayColor the _pageOverlayColor to set
     */
    public void setPageOverlayColor(int pageOverlayColor) {
        this._pageOverlayColor = pageOverlayColor;
    }

    /**
     * @return the _isArticleLabelEnabled
     */
    public boolean isArticleLabelEnabled() {
        return _isArticleLabelEnabled;
    }

    /**
     * @param articleLabelEnabled the _isArticleLabelEnabled to set
     */
    public void setArticleLabelEnabled(boolean articleLabelEnabled) {
        this._isArticleLabelEnabled = articleLabelEnabled;
    }

    /**
     * @return the _readingMode
     */
    public int getReadingMode() {
        return _readingMode;
    }

    /**
     * @param readingMode the _readingMode to set
     */
    public void setReadingMode(int readingMode) {
        this._readingMode = readingMode;
    }

    /**
     * @return the _isReflowToPDFZoomedEnabled
     */
    public boolean isReflowToPDFZoomedEnabled() {
        return _isReflowToPDFZoomedEnabled;
    }

    /**
     * @param reflowToPDFZoomedEnabled the _isReflowToPDFZoomedEnabled to set
     */
    public void setReflowToPDFZoomedEnabled(boolean reflowToPDFZoomedEnabled) {
        this._isReflowToPDFZoomedEnabled = reflowToPDFZoomedEnabled;
    }

    @Override
    public String toString() {
        // All of the fields are printed so that the settings can be inspected in logs.
        return "ReflowSettings [_isMenuBarButtonEnabled=" + _isMenuBarButtonEnabled + ", _isSceneHighlightEnabled="
                + _isSceneHighlightEnabled + ", _sceneHighlightColor=" + _sceneHighlightColor
                + ", _isChainedSceneUsed=" + _isChainedSceneUsed + ", _isPageOverlayEnabled=" + _isPageOverlayEnabled
                + ", _pageOverlayColor=" + _pageOverlayColor + ", _isArticleLabelEnabled=" + _isArticleLabelEnabled
                + ", _readingMode=" + _readingMode + ", _isReflowToPDFZoomedEnabled=" + _isReflowToPDFZoomedEnabled
                + "]";
    }

    /**
     * This mutable static has no initialiser, so it starts at 0 until it is assigned.
     */
    public static int GUIDED_NAVIGATION_MODE;

}
