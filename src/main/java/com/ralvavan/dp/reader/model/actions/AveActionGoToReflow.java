/*
 * Reflow navigation action (code 807, name "goToReflow") carrying four strings: an issue file
 * path, a template folder path, a reflow target id and a scene id. The constructor sets all four
 * to null, and each has a plain getter and setter, so any value not set reads back as null.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Action to go to reflow
 */
public class AveActionGoToReflow extends AveActionDescription
{
    private static final long serialVersionUID = -4538948332295996023L;
    private String _issueFilePath;
    private String _templateFolderPath; /* the template folder path */
    private String _reflowTargetId;
    private String _sceneId;
    
    /**
     * Constructor, set the default type for this AveActionDescription
     */
    public AveActionGoToReflow()
    {
	super(ACTION_TYPE_GOTOREFLOW);
	_issueFilePath = null;
	_templateFolderPath = null;
	_reflowTargetId = null;
	_sceneId = null;
    }

    public String getIssueFilePath()
    {
	return _issueFilePath;
    }

    /**
     * The argument is stored as the issue file path; no other field is touched.
     */
    public void setIssueFilePath(String reflowFilePath)
    {
	_issueFilePath = reflowFilePath;
    }

    public String getTemplateFolderPath()
    {
	return _templateFolderPath;
    }

    public void setTemplateFolderPath(String templateFolderPath)
    {
	_templateFolderPath = templateFolderPath;
    }

    public String getReflowTargetId()
    {
	return _reflowTargetId;
    }

    public void setReflowTargetId(String reflowTargetId)
    {
	_reflowTargetId = reflowTargetId;
    }
    
    public String getSceneId()
	{
		return _sceneId;
	}

	public void setSceneId(String sceneId)
	{
		_sceneId = sceneId;
	}
}
