/*
 * Holds the reader's display and behaviour settings and lets other code watch some of them. The
 * setters for zoom, snapping, paging mode, document type, page display, transition type, guided
 * navigation, reading direction, RM detector and page caption summary store the value and then
 * report it through a PropertyChangeSupport, under the name from the Properties enum. The other
 * setters store silently, so their values must be read when needed. Paging mode and best-layout
 * fitting are derived from the document type, so that type should be set first.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants.PageCaptionSummary;
import com.ralvavan.dp.reader.model.PageTransition.TransitionType;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ReaderSettings {

    /**
     * toString gives the property name used both when firing and when registering per-property
     * listeners, so READINVERSED fires as "readInverse".
     */
    public enum Properties {

        ZOOMMAX("zoomMax"),
        CANZOOM("canZoom"),
        PAGEDISPLAY("pageDisplay"),
        SNAPACTIVATED("snapActivated"),
        DOCUMENTTYPE("documentType"),
        PAGINGMODE("pagingMode"),
        TRANSITIONTYPE("transitionType"),
        GUIDEDNAVIGATIONACTIVATED("guidedNavigationActivated"),
        READINVERSED("readInverse"),
        RMDETECTORACTIVATED("rmDetectorActivated"),
        PAGECAPTIONSUMMARY("pageCaptionSummary");

        // type as string
        private final String _text;

        private Properties(String text) {
            _text = text;
        }

        @Override
        public String toString() {
            return _text;
        }
    };

    /**
     * Set by disableGlasspanPreview and returned by ignoreGlasspanPreview; it is independent of
     * _hasGlassPan.
     */
    private boolean _noGlasspanPreview = false;

    private boolean _readInversed;

    private boolean _canZoom;
    private float _zoomMax;

    /**
     * Starts false and is changed only by setOldZoomMax, never by setZoomMax.
     */
    private boolean _oldZoomMax;

    private int _backgroundColor = Color.WHITE;

    private Constants.PageDisplay _pageDisplay;
    private Constants.AVEDocumentType _documentType;
    private Constants.PageCaptionSummary _pageCaptionSummary;

    private LinkHighlighter _linkHighlighter = new LinkHighlighter();

    private SearchSettings _searchSettings = new SearchSettings();

    private boolean _isSnapActivated;

    private int _pagingMode;

    private TransitionType _transitionType;

    /**
     * Created in the constructor with this object as the event source; every setter that fires an
     * event depends on it.
     */
    private PropertyChangeSupport _changeSupport;

    private boolean _isGuidedNavigationActivated;

    private boolean _isRMDetectorActivated;

    private boolean _isSubLayoutScrollBarsEnable;

    private boolean _isSubLayoutScrollBarsAlwaysVisible;

    private boolean _isFitInBestLayout;

    private ReflowSettings _reflowSettings;

    private boolean _hasGlassPan;

    private int _glassPanTimeOut;

    private Point _previewsResolution;

    private UserData _userData;
    private IssueData _issueData;

    private WebServerControllerListener _webServerControllerListener;

    private QuizzConnectionData _quizzConnectionData;

    private boolean _pdfAnnotationEnabled;

    private boolean _skipPreviews;

    /**
     * _documentType and _pageCaptionSummary stay null until set, and _pagingMode starts at -1,
     * which means not yet resolved by getPagingMode.
     */
    public ReaderSettings() {

        super();

        _changeSupport = new PropertyChangeSupport(this);
        _canZoom = true;
        _zoomMax = 1.0f;
        _oldZoomMax = false;

        _pageDisplay = Constants.PageDisplay.PageDisplayDefault;

        _isSnapActivated = true;

        _pagingMode = -1;

        _transitionType = TransitionType.SCROLL;

        _isGuidedNavigationActivated = true;

        _isRMDetectorActivated = true;

        _isSubLayoutScrollBarsEnable = false;
        _isSubLayoutScrollBarsAlwaysVisible = false;

        _isFitInBestLayout = true;

        _reflowSettings = new ReflowSettings();

        _hasGlassPan = true;
        _glassPanTimeOut = 2000;

        _previewsResolution = null;
    }

    /**
     * firePropertyChange sends nothing when the old and new values are equal, so setting the
     * current value notifies no one; listeners run on the calling thread while this object's lock
     * is held.
     */
    public synchronized void setCanZoom(boolean canZoom) {

        boolean old = _canZoom;
        _canZoom = canZoom;
        _changeSupport.firePropertyChange(Properties.CANZOOM.toString(), old, this._canZoom);
    }

    public boolean canZoom() {

        return _canZoom;
    }

    public synchronized float getZoomMax() {

        return _zoomMax;
    }

    /**
     * Both floats are boxed and compared with equals, so replacing 2.0 with 2.0 fires nothing.
     */
    public synchronized void setZoomMax(float zoomMax) {

        float old = _zoomMax;
        _zoomMax = zoomMax;
        _changeSupport.firePropertyChange(Properties.ZOOMMAX.toString(), old, this._zoomMax);
    }

    public synchronized boolean isSnapActivated() {

        return _isSnapActivated;
    }

    public synchronized void setSnapActivated(boolean snapActivated) {

        boolean old = _isSnapActivated;
        _isSnapActivated = snapActivated;
        _changeSupport.firePropertyChange(Properties.SNAPACTIVATED.toString(), old, this._isSnapActivated);
    }

    /**
     * Resolves the -1 sentinel on the first call: a magazine gets 0, and any other or null
     * document type gets 1. The result is written back without an event, so a later
     * setDocumentType does not change it. For example, type Mag with mode -1 returns 0 and stores
     * 0.
     */
    public synchronized int getPagingMode() {

        int pagingMode = _pagingMode;

        if (pagingMode == -1) {

            pagingMode = 1;

            if (getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag) {

                pagingMode = 0;
            }
        }

        this._pagingMode = pagingMode;

        return this._pagingMode;
    }

    /**
     * The old value may be -1 if the mode was never resolved; setting -1 again restores the lazy
     * default for the next getPagingMode.
     */
    public synchronized void setPagingMode(int pagingMode) {

        int old = _pagingMode;
        _pagingMode = pagingMode;
        _changeSupport.firePropertyChange(Properties.PAGINGMODE.toString(), old, this._pagingMode);
    }

    public synchronized Constants.AVEDocumentType getDocumentType() {

        return _documentType;
    }

    /**
     * Leaves an already resolved paging mode as it is, but isFitInBestLayout sees the new type at
     * once.
     */
    public synchronized void setDocumentType(Constants.AVEDocumentType documentType) {

        Constants.AVEDocumentType old = this._documentType;
        this._documentType = documentType;
        _changeSupport.firePropertyChange(Properties.DOCUMENTTYPE.toString(), old, this._documentType);
    }

    public synchronized Constants.PageDisplay getPageDisplay() {

        return _pageDisplay;
    }

    public synchronized void setPageDisplay(Constants.PageDisplay pageDisplay) {

        Constants.PageDisplay old = _pageDisplay;
        this._pageDisplay = pageDisplay;
        _changeSupport.firePropertyChange(Properties.PAGEDISPLAY.toString(), old, this._pageDisplay);
    }

    /**
     * The identity check covers only listeners registered for all properties, because
     * getPropertyChangeListeners returns named registrations wrapped in
     * PropertyChangeListenerProxy objects. A listener added both ways therefore gets a named event
     * twice.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener pcl) {

        PropertyChangeListener[] listeners = _changeSupport.getPropertyChangeListeners();
        boolean isExisting = false;

        for(PropertyChangeListener listener : listeners)
        {
            if (listener == pcl) {

                isExisting = true;
                break;
            }
        }

        if (!isExisting) {

            _changeSupport.addPropertyChangeListener(pcl);
        }
    }

    /**
     * Removes only the registration for all properties; a per-property registration of the same
     * listener stays.
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener pcl) {

        _changeSupport.removePropertyChangeListener(pcl);
    }

    /**
     * Checks only the listeners already registered under this property name, so the same listener
     * can still be added for other properties.
     */
    public synchronized void addPropertyChangeListener(Properties property, PropertyChangeListener pcl) {

        PropertyChangeListener[] arrListener = _changeSupport.getPropertyChangeListeners(property.toString());
        boolean isExisting = false;

        for(PropertyChangeListener listener : arrListener)
        {
            if (listener == pcl) {

                isExisting = true;
                break;
            }
        }

        if (!isExisting) {

            _changeSupport.addPropertyChangeListener(property.toString(), pcl);
        }
    }

    public synchronized void removePropertyChangeListener(Properties property, PropertyChangeListener pcl) {

        _changeSupport.removePropertyChangeListener(property.toString(), pcl);
    }

    public TransitionType getTransitionType() {
        return _transitionType;
    }

    /**
     * Not synchronized, so its listeners run without this object's lock, unlike those of
     * setPagingMode.
     */
    public void setTransitionType(TransitionType transitionType) {

        TransitionType old = this._transitionType;
        this._transitionType = transitionType;
        _changeSupport.firePropertyChange(Properties.TRANSITIONTYPE.toString(), old, this._transitionType);
    }

    public boolean isGuidedNavigationActivated() {
        return _isGuidedNavigationActivated;
    }

    public void setGuidedNavigationActivated(boolean isGuidedNavigationActivated) {

        boolean old = _isGuidedNavigationActivated;
        this._isGuidedNavigationActivated = isGuidedNavigationActivated;
        _changeSupport.firePropertyChange(Properties.GUIDEDNAVIGATIONACTIVATED.toString(), old, this._isGuidedNavigationActivated);
    }

    public boolean isReadInversed() {
        return _readInversed;
    }

    public void setReadInversed(boolean readInversed) {

        boolean old = _readInversed;
        this._readInversed = readInversed;
        _changeSupport.firePropertyChange(Properties.READINVERSED.toString(), old, this._readInversed);
    }

    public boolean isRMDetectorActivated() {
        return _isRMDetectorActivated;
    }

    public void setRMDetectorActivated(boolean isRMDetectorActivated) {

        boolean old = _isRMDetectorActivated;
        this._isRMDetectorActivated = isRMDetectorActivated;
        _changeSupport.firePropertyChange(Properties.RMDETECTORACTIVATED.toString(), old, this._isRMDetectorActivated);
    }

    public boolean isSubLayoutScrollBarsEnable() {
        return _isSubLayoutScrollBarsEnable;
    }

    /**
     * From here to the end, every setter except setPageCaptionSummary stores its value without
     * firing, so registered listeners never hear of these changes.
     */
    public void setSubLayoutScrollBarsEnable(boolean enable) {

        this._isSubLayoutScrollBarsEnable = enable;
    }

    public boolean isSubLayoutScrollBarsAlwaysVisible() {
        return _isSubLayoutScrollBarsAlwaysVisible;
    }

    public void setSubLayoutScrollBarsAlwaysVisible(boolean enable) {

        this._isSubLayoutScrollBarsAlwaysVisible = enable;
    }

    public ReflowSettings getReflowSettings() {
        return _reflowSettings;
    }

    public void setReflowSettings(ReflowSettings reflowSettings) {
        this._reflowSettings = reflowSettings;
    }

    /**
     * A flag separate from _noGlasspanPreview; displayGlassPan reads it, and it starts true.
     */
    public void setDisplayGlasspan(boolean display) {
        this._hasGlassPan = display;
    }

    public boolean displayGlassPan() {
        return this._hasGlassPan;
    }


    public int getGlassPanTimeOut() {
        return _glassPanTimeOut;
    }

    public void setGlassPanTimeOut(int glassPanTimeOut) {
        this._glassPanTimeOut = glassPanTimeOut;
    }

    /**
     * A PDF document always gives false whatever the stored flag is. With the flag true, type Mag
     * gives true, type Pdf gives false, and a null type leaves the flag alone to decide.
     */
    public boolean isFitInBestLayout() {
        return _isFitInBestLayout && _documentType != Constants.AVEDocumentType.AVEDocumentTypePdf;
    }

    public void setFitInBestLayout(boolean _isFitInBestLayout) {
        this._isFitInBestLayout = _isFitInBestLayout;
    }

    /**
     * Null until set, since the constructor clears it.
     */
    public Point getPreviewsResolution() {
        return _previewsResolution;
    }

    public void setPreviewsResolution(Point previewsResolution) {
        this._previewsResolution = previewsResolution;
    }

    public PageCaptionSummary getPageCaptionSummary() {
        return _pageCaptionSummary;
    }

    /**
     * Fires PAGECAPTIONSUMMARY with the previous value, which is null on the first call.
     */
    public synchronized void setPageCaptionSummary(Constants.PageCaptionSummary pageCaptionSummary) {

        PageCaptionSummary old = _pageCaptionSummary;
        this._pageCaptionSummary = pageCaptionSummary;
        _changeSupport.firePropertyChange(Properties.PAGECAPTIONSUMMARY.toString(), old, this._pageCaptionSummary);
    }

    /**
     * Returns the live object, so changes made through it are not reported as property changes.
     */
    public LinkHighlighter getLinkHighlighter() {
        return _linkHighlighter;
    }

    public void setLinkHighlighter(LinkHighlighter _linkHighlighter) {
        this._linkHighlighter = _linkHighlighter;
    }

    public SearchSettings getSearchSettings()
    {
        return _searchSettings;
    }

    public void setSearchSettings(SearchSettings searchSettings)
    {
        this._searchSettings = searchSettings;
    }

    public QuizzConnectionData getQuizzConnectionData() {
        return _quizzConnectionData;
    }

    public void setQuizzConnectionData(QuizzConnectionData quizzConnectionData) {
        this._quizzConnectionData = quizzConnectionData;
    }

    public WebServerControllerListener getWebServerControllerListener() {
        return _webServerControllerListener;
    }

    public void setWebServerControllerListener(WebServerControllerListener webServerControllerListener) {
        this._webServerControllerListener = webServerControllerListener;
    }

    public UserData getUserData() {
        return _userData;
    }

    public void setUserData(UserData userData) {
        this._userData = userData;
    }

    public IssueData getIssueData() {
        return _issueData;
    }

    public void setIssueData(IssueData issueData) {
        this._issueData = issueData;
    }

    public boolean isPDFAnnotationEnabled() {
        return _pdfAnnotationEnabled;
    }

    public void setPDFAnnotationEnabled(boolean pdfAnnotationEnabled) {
        this._pdfAnnotationEnabled = pdfAnnotationEnabled;
    }

    public boolean isSkipPreviews() {
        return _skipPreviews;
    }

    public void setSkipPreviews(boolean skipPreviews) {
        this._skipPreviews = skipPreviews;
    }

    public void disableGlasspanPreview(boolean doDisable){
        _noGlasspanPreview = doDisable;
    }

    public boolean ignoreGlasspanPreview(){
        return _noGlasspanPreview;
    }

    /**
     * A packed ARGB int that starts as Color.WHITE.
     */
    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public void setBackgroundColor(int _backgroundColor) {
        this._backgroundColor = _backgroundColor;
    }

    public boolean isOldZoomMax() {
        return _oldZoomMax;
    }

    public void setOldZoomMax(boolean _oldZoomMax) {
        this._oldZoomMax = _oldZoomMax;
    }
}
