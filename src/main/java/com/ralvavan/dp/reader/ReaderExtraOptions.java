/*
 * Holds reader options that arrive in an Android Bundle and are shared through a lazily created
 * instance. The constructor sets defaults, readExtras overwrites every option from the bundle
 * using its own per-key defaults, and the values are read back through the getters. Because
 * readExtras replaces every field, calling it after setters discards their values for any key the
 * bundle lacks.
 */
package com.ralvavan.dp.reader;

import android.os.Bundle;

import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzTestConnectionData;

public class ReaderExtraOptions
{
    /**
     * Created on the first getInstance call. The public constructor can still make separate
     * instances, and getInstance does not return those.
     */
    private static ReaderExtraOptions _instance;
    private boolean _logEnable;
    private String _logFileName;
    private boolean _sublayoutScrollBarsEnable = false;
    private boolean _sublayoutScrollBarsAlwaysVisible = false;
    private boolean _richTextScrollBarAlwaysVisible = false;
    private boolean _allowsPinchToZoom = true;
    private boolean _oldZoomMax = false;
    private boolean _displayLoadingErrors = true;
    private boolean _isReflowEnable = true;
    private String _guiXmlPath;
    /**
     * _helpDrawable and _loadingLayout hold -1 until set, both after the constructor and when
     * readExtras finds no key.
     */
    private int _helpDrawable;
    private int _loadingLayout;
    private boolean _displayGlassPan;
    private boolean _fitInBestLayout;
    /**
     * Left null by the constructor. readExtras makes it non-null by falling back to
     * QuizzTestConnectionData.
     */
    private QuizzConnectionData _quizzConnectionData;
    /**
     * These three stay null unless the bundle or a setter supplies them.
     */
    private AnnotationsSettings _annotationsSettings;
    private UserData _userData;
    private IssueData _issueData;
    private boolean _enablePdfAnnotation;

    public ReaderExtraOptions()
    {
        _logEnable = false;
        _logFileName = null;
        _sublayoutScrollBarsEnable = false;
        _sublayoutScrollBarsAlwaysVisible = false;
        _richTextScrollBarAlwaysVisible = false;
        _allowsPinchToZoom = true;
        _oldZoomMax = false;
        _displayLoadingErrors = true;
        _isReflowEnable = true;
        _guiXmlPath = null;
        _helpDrawable = -1;
        _loadingLayout = -1;
        _displayGlassPan = true;
        _fitInBestLayout = true;
        _enablePdfAnnotation = true;
    }

    /**
     * Creates the shared instance with constructor defaults on the first call and returns that
     * same object afterwards.
     */
    public static ReaderExtraOptions getInstance()
    {
        if (_instance == null)
        {
            _instance = new ReaderExtraOptions();
        }

        return _instance;
    }

    /**
     * The bundle must not be null. A key absent from the bundle takes the default given in its
     * call here, not the constructor default.
     */
    public void readExtras(Bundle bundle)
    {
        setLogEnable(bundle.getBoolean("ExtraOptionLogEnable", false));
        setLogFileName(bundle.getString("ExtraOptionLogFile"));
        setSublayoutScrollBarsEnable(bundle.getBoolean("ExtraOptionSubLayoutScrollBarEnable", false));
        setSublayoutScrollBarsAlwaysVisible(bundle.getBoolean("ExtraOptionSubLayoutScrollBarAlwaysVisible", false));
        setRichTextScrollBarAlwaysVisible(bundle.getBoolean("ExtraOptionRichTextScrollBarAlwaysVisible", false));
        setAllowsPinchToZoom(bundle.getBoolean("ExtraOptionUserScalable", true));
        setOldZoomMax(bundle.getBoolean("ExtraOptionOldZoomMax", false));
        setDisplayLoadingErrors(bundle.getBoolean("ExtraOptionDisplayloadingErrors", true));
        // Here an absent key turns reflow off, whereas the constructor leaves it on.
        setReflowEnable(bundle.getBoolean("ExtraOptionReflowOuestFrance", false));

        setGuiXmlPath(bundle.getString("ExtraOptionGui"));
        setHelpDrawable(bundle.getInt("ExtraOptionHelp", -1));
        setLoadingLayout(bundle.getInt("ExtraOptionLoading", -1));
        setDisplayGlassPan(bundle.getBoolean("ExtraOptionDisplayGlassPan", true));
        setFitInBestLayout(bundle.getBoolean("ExtraOptionFitInBestLayout", true));
        // Serializable values are cast to their expected types, so a value of another type throws
        // ClassCastException. A missing key gives null.
        setQuizzConnectionData((QuizzConnectionData) bundle.getSerializable("ExtraQuizzConnectionModel"));
        setAnnotationData((AnnotationsSettings) bundle.getSerializable("ExtraAnnotationConnectionModel"));
        setUserData((UserData) bundle.getSerializable("ExtraUserData"));
        setIssueData((IssueData) bundle.getSerializable("ExtraIssueData"));
        // As with reflow, an absent key turns PDF annotation off, although the constructor turns
        // it on.
        setEnablePdfAnnotation(bundle.getBoolean("PdfAnnotationEnable", false));

        // Ensures that getQuizzConnectionData returns an object after readExtras.
        if (_quizzConnectionData == null)
        {
            setQuizzConnectionData(new QuizzTestConnectionData());
        }
    }

    public boolean isLogEnable()
    {
        return _logEnable;
    }

    public void setLogEnable(final boolean logEnable)
    {
        _logEnable = logEnable;
    }

    public String getLogFileName()
    {
        return _logFileName;
    }

    public void setLogFileName(final String logFileName)
    {
        _logFileName = logFileName;
    }

    public boolean isSublayoutScrollBarsEnable()
    {
        return _sublayoutScrollBarsEnable;
    }

    public void setSublayoutScrollBarsEnable(boolean sublayoutScrollBarsEnable)
    {
        this._sublayoutScrollBarsEnable = sublayoutScrollBarsEnable;
    }

    public boolean isSublayoutScrollBarsAlwaysVisible()
    {
        return _sublayoutScrollBarsAlwaysVisible;
    }

    public void setSublayoutScrollBarsAlwaysVisible(boolean sublayoutScrollBarsAlwaysVisible)
    {
        this._sublayoutScrollBarsAlwaysVisible = sublayoutScrollBarsAlwaysVisible;
    }

    public boolean isRichTextScrollBarAlwaysVisible()
    {
        return _richTextScrollBarAlwaysVisible;
    }

    public void setRichTextScrollBarAlwaysVisible(boolean richTextScrollBarAlwaysVisible)
    {
        this._richTextScrollBarAlwaysVisible = richTextScrollBarAlwaysVisible;
    }

    public void setAllowsPinchToZoom(boolean allowsPinchToZoom)
    {
        this._allowsPinchToZoom = allowsPinchToZoom;
    }

    /**
     * True by default, both from the constructor and when the bundle lacks the key.
     */
    public boolean isAllowedPinchToZoom()
    {
        return _allowsPinchToZoom;
    }

    public boolean isOldZoomMax()
    {
        return _oldZoomMax;
    }

    public void setOldZoomMax(boolean oldZoomMax)
    {
        this._oldZoomMax = oldZoomMax;
    }

    public void setDisplayLoadingErrors(boolean displayLoadingErrors)
    {
        this._displayLoadingErrors = displayLoadingErrors;
    }

    /**
     * True unless the bundle or a setter turns it off.
     */
    public boolean displayLoadingErrors()
    {
        return _displayLoadingErrors;
    }

    public boolean isReflowEnable()
    {
        return _isReflowEnable;
    }

    public void setReflowEnable(boolean isReflowEnable)
    {
        this._isReflowEnable = isReflowEnable;
    }

    public String getGuiXmlPath()
    {
        return _guiXmlPath;
    }

    public void setGuiXmlPath(String guiXmlPath)
    {
        this._guiXmlPath = guiXmlPath;
    }

    public int getHelpDrawable()
    {
        return _helpDrawable;
    }

    public void setHelpDrawable(int helpDrawable)
    {
        this._helpDrawable = helpDrawable;
    }

    public void setDisplayGlassPan(boolean displayGlassPan)
    {
        this._displayGlassPan = displayGlassPan;
    }

    /**
     * True by default in both the constructor and readExtras.
     */
    public boolean displayGlassPan()
    {
        return this._displayGlassPan;
    }

    public int getLoadingLayout()
    {
        return _loadingLayout;
    }

    public void setLoadingLayout(int loadingLayout)
    {
        this._loadingLayout = loadingLayout;
    }

    public boolean isFitInBestLayout()
    {
        return _fitInBestLayout;
    }

    public void setFitInBestLayout(boolean fitInBestLayout)
    {
        this._fitInBestLayout = fitInBestLayout;
    }

    public QuizzConnectionData getQuizzConnectionData()
    {
        return _quizzConnectionData;
    }

    public void setQuizzConnectionData(QuizzConnectionData quizzConnectionData)
    {
        this._quizzConnectionData = quizzConnectionData;
    }

    public IssueData getIssueData()
    {
        return _issueData;
    }

    public void setIssueData(IssueData issueData)
    {
        this._issueData = issueData;
    }

    public UserData getUserData()
    {
        return _userData;
    }

    public void setUserData(UserData userData)
    {
        this._userData = userData;
    }

    /**
     * Stores the settings as given, including null. getAnnotationsData returns them.
     */
    public void setAnnotationData(AnnotationsSettings annotationsSettings)
    {
        _annotationsSettings = annotationsSettings;

    }

    public AnnotationsSettings getAnnotationsData()
    {
        return _annotationsSettings;
    }

    public boolean isEnablePdfAnnotation()
    {
        return _enablePdfAnnotation;
    }

    public void setEnablePdfAnnotation(boolean enablePdfAnnotation)
    {
        this._enablePdfAnnotation = enablePdfAnnotation;
    }

}
