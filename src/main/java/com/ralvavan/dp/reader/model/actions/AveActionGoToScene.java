/*
 * Scene navigation action (code -23, name "goToScene") holding a numeric article id, a scene id
 * string, a scene type string and a rectangle zone, each read and written through a plain getter
 * and setter.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Action to go to a scene.
 */
public class AveActionGoToScene extends AveActionDescription
{
    private static final long serialVersionUID = -1614537307531577576L;
    private int _articleId;
	private String _sceneId;
    private String _scenetype;
    private Constants.Rect _zone;
	
    /**
     * Constructor, set the default type for this AveActionDescription
     */
    public AveActionGoToScene()
    {
		super(SPECIAL_ACTION_TYPE_GOTOSCENE);
		// -1 marks the article id as unset. The scene type and zone are left null.
		_articleId = -1;
		_sceneId = null;
    }

	public int getArticleId() {
		return _articleId;
	}
	
	public void setArticleId(int articleId) {
		this._articleId = articleId;
	}

	public String getSceneId() {
		return _sceneId;
	}
	
	public void setSceneId(String sceneId) {
		this._sceneId = sceneId;
	}
    
    public Constants.Rect getZone()
    {
        return _zone;
    }

    public void setZone(Constants.Rect zone)
    {
        _zone = zone;
    }

    public String getSceneType()
    {
        return _scenetype;
    }

    public void setSceneType(String sceneType)
    {
        _scenetype = sceneType;
    }
}
