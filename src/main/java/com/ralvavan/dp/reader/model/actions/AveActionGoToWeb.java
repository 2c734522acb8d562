/*
 * Holds the settings of a go-to-web action: the target url, whether the page opens outside the
 * reader, and the title, message and two button labels of the warning shown first.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * An Action to open a web page, in the reader or outside it, after an optional warning.
 */
public class AveActionGoToWeb extends AveActionDescription
{
    private static final long serialVersionUID = 1L;

    private String _url;
    /**
     * False by default, so a page opens in the reader unless this is set.
     */
    private boolean _externMode;
    private boolean _local;
    /**
     * The warning title, message and both labels stay null until their setters run.
     */
    private String _warningTitle;
    private String _warningMessage;
    /**
     * Label of the button that cancels, shown in the warning.
     */
    private String _cancelLabel;
    /**
     * Label of the button that confirms, shown in the warning.
     */
    private String _validLabel;

    public AveActionGoToWeb()
    {
	// Tags this description with the go-to-web action type.
	super(ACTION_TYPE_GOTOWEB);
    }

    public String getUrl()
    {
	return _url;
    }

    public void setUrl(String url)
    {
	_url = url;
    }

    /**
     * True when the page opens outside the reader.
     */
    public boolean isExternMode()
    {
	return _externMode;
    }

    public void setExternMode(boolean externMode)
    {
	_externMode = externMode;
    }

    /**
     * True when the url names a file of the issue.
     */
    public void setLocal(boolean local)
    {
	_local = local;
    }

    public String getWarningTitle()
    {
	return _warningTitle;
    }

    public void setWarningTitle(String warningTitle)
    {
	_warningTitle = warningTitle;
    }

    public String getWarningMessage()
    {
	return _warningMessage;
    }

    public void setWarningMessage(String warningMessage)
    {
	_warningMessage = warningMessage;
    }

    public String getCancelLabel()
    {
	return _cancelLabel;
    }

    public void setCancelLabel(String cancelLabel)
    {
	_cancelLabel = cancelLabel;
    }

    public String getValidLabel()
    {
	return _validLabel;
    }

    public void setValidLabel(String validLabel)
    {
	_validLabel = validLabel;
    }
}
