package com.ralvavan.dp.reader.model.locations;

import android.support.annotation.NonNull;

public class SceneLocation extends ReaderLocation
{
    private static final long serialVersionUID = 1L;
    
    private String _sceneId;

    /**
     * Leaves the scene id and the reader id null. The factories in ReaderLocation use this
     * constructor before calling setLocation.
     */
    @Deprecated
    public SceneLocation()
    {
        super(ReaderLocation.LOCATION_TYPE_SCENE);
    }

    @Deprecated
    public SceneLocation(String sceneId)
    {
        super(ReaderLocation.LOCATION_TYPE_SCENE);
        setSceneId(sceneId);
    }
    
    public SceneLocation(@NonNull String readerId, @NonNull String sceneId)
    {
        super(ReaderLocation.LOCATION_TYPE_SCENE, readerId);
        _sceneId = sceneId;
    }

    @Override
    public String getLocation()
    {
        return _sceneId;
    }

    @Override
    public void setLocation(String location)
    {
        _sceneId = location;
    }

    public String getSceneId()
    {
        return _sceneId;
    }

    public void setSceneId(String sceneId)
    {
        this._sceneId = sceneId;
    }
    
    @Override
    public String toString()
    {
        return "SceneLocation [_sceneId=" + _sceneId + "]";
    }
}
